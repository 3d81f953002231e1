/*
 * Supplies the YW component with the davinci id of each of its slots, read from the yw section of
 * bbase's config, with one getter per slot. Every getter catches any exception from the lookup
 * chain, prints its stack trace and returns 0. A slot whose config lookup throws, for example
 * because an entry is absent, therefore reports id 0 instead of failing the caller. The class is
 * package-private and shares its config source with YwStateProvider.
 */
package com.daltedex.business.func.yw;

import com.daltedex.business.bbase;
import com.daltedex.tark.yw.api.YwIdSource;

class YwDavinciProvider implements YwIdSource {

    @Override
    public int getWfId() {
        // Stays 0 when the lookup below throws.
        int id = 0;
        try {
            id = bbase.config().getYw().getWf().getDavinciId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public int getXsId() {
        int id = 0;
        try {
            id = bbase.config().getYw().getXs().getDavinciId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public int getTzId() {
        int id = 0;
        try {
            id = bbase.config().getYw().getTz().getDavinciId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public int getGdId() {
        int id = 0;
        try {
            id = bbase.config().getYw().getGd().getDavinciId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public int getCpId() {
        int id = 0;
        try {
            id = bbase.config().getYw().getCp().getDavinciId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public int getCp2Id() {
        int id = 0;
        try {
            id = bbase.config().getYw().getCp2().getDavinciId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public int getHyId() {
        int id = 0;
        try {
            id = bbase.config().getYw().getHy().getDavinciId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public int getBId() {
        int id = 0;
        try {
            id = bbase.config().getYw().getB().getDavinciId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public int getBtId() {
        int id = 0;
        try {
            id = bbase.config().getYw().getBt().getDavinciId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
}
