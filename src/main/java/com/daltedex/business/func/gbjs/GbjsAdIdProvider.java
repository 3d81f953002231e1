/*
 * Reads the ad id for each SpSdk placement from the ads section of bbase's config, with one getter
 * per placement, each returning that entry's davinci id. If anything in the lookup chain throws,
 * for example a NullPointerException from an absent entry, the getter prints the stack trace and
 * returns 0. Callers therefore get 0 instead of an exception. GbjsManager passes an instance to
 * SpSdk.
 */
package com.daltedex.business.func.gbjs;

import com.daltedex.business.bbase;
import com.daltedex.tark.sp.api.AdIdProvider;

public class GbjsAdIdProvider implements AdIdProvider {

    @Override
    public int getFeedsLargeId() {
        // Stays 0 when the lookup below throws.
        int id = 0;
        try {
            id = bbase.config().getAds().getGbjsFeedsLarge().getDavinciId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public int getFeedsSmallId() {
        int id = 0;
        try {
            id = bbase.config().getAds().getGbjsFeedsSmall().getDavinciId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public int getGbjsId() {
        int id = 0;
        try {
            id = bbase.config().getAds().getGbjs().getDavinciId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public int getCleanId() {
        int id = 0;
        try {
            id = bbase.config().getAds().getGbjsClean().getDavinciId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public int getDkWaterId() {
        int id = 0;
        try {
            id = bbase.config().getAds().getGbjsDkWater().getDavinciId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public int getSpineId() {
        int id = 0;
        try {
            id = bbase.config().getAds().getGbjsSpine().getDavinciId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
}
