package com.daltedex.tark.yw.api;

/**
 * Supplies the davinci ad id of each yw feature.
 */
public interface YwIdSource {

    int getWfId();

    int getXsId();

    int getTzId();

    int getGdId();

    int getCpId();

    int getCp2Id();

    int getHyId();

    int getBId();

    int getBtId();
}
