/*
 * Answers the YW component's open-state questions per slot by reading each slot's open flag from
 * the yw section of bbase's config. Every check catches any exception from the lookup chain,
 * prints it and returns false, so a slot whose lookup throws counts as closed. isVip2 instead
 * reads the account's VIP status and also falls back to false.
 */
package com.daltedex.business.func.yw;

import com.daltedex.business.bbase;
import com.daltedex.tark.yw.api.YwStateSource;

class YwStateProvider implements YwStateSource {

    @Override
    public boolean isWfOpen() {
        // Stays false when the lookup below throws, treating the slot as closed.
        boolean isOpen = false;
        try {
            isOpen = bbase.config().getYw().getWf().isYwOpen();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpen;
    }

    @Override
    public boolean isXsOpen() {
        boolean isOpen = false;
        try {
            isOpen = bbase.config().getYw().getXs().isYwOpen();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpen;
    }

    @Override
    public boolean isTzOpen() {
        boolean isOpen = false;
        try {
            isOpen = bbase.config().getYw().getTz().isYwOpen();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpen;
    }

    @Override
    public boolean isBOpen() {
        boolean isOpen = false;
        try {
            isOpen = bbase.config().getYw().getB().isYwOpen();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpen;
    }

    @Override
    public boolean isCp2Open() {
        boolean isOpen = false;
        try {
            isOpen = bbase.config().getYw().getCp2().isYwOpen();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpen;
    }

    @Override
    public boolean isHyOpen() {
        boolean isOpen = false;
        try {
            isOpen = bbase.config().getYw().getHy().isYwOpen();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpen;
    }

    @Override
    public boolean isGdOpen() {
        boolean isOpen = false;
        try {
            isOpen = bbase.config().getYw().getGd().isYwOpen();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpen;
    }

    @Override
    public boolean isVip2() {
        // Stays false if the account lookup throws, so the user counts as non-VIP.
        boolean isVip = false;
        try {
            isVip = bbase.account().isVip();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isVip;
    }
}
