package com.daltedex.tark.yw.api;

/**
 * Tells whether each yw feature is switched on, and whether the user is VIP.
 */
public interface YwStateSource {

    boolean isWfOpen();

    boolean isXsOpen();

    boolean isTzOpen();

    boolean isBOpen();

    boolean isCp2Open();

    boolean isHyOpen();

    boolean isGdOpen();

    boolean isVip2();
}
