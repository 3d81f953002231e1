/*
 * Gson reads the config asset into nested holders: ad slots, the init switch and the yw slots.
 * load never returns null. When the asset is missing, unreadable or empty, it returns an empty
 * config whose getAds, getInit and getYw return null. Callers therefore check each section and
 * each slot for null before use.
 */
package com.daltedex.business.base;

import android.content.Context;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * The SDK's account config: the ad ids and feature switches of this app. No fetcher for it is
 * present, so it is read from the default config asset.
 */
public class AccountConfig {

    /**
     * A path relative to the app's assets folder; load reads it as UTF-8.
     */
    public static final String ASSET = "bbase_account_config.json";

    private Ads ads;
    private Init init;
    private Yw yw;

    /**
     * Gson fills the private fields by their JSON names, so names such as davinci_id,
     * gbjs_feeds_large and yw_open are the JSON keys. Renaming a field breaks its mapping. Any
     * exception, such as a missing asset or malformed JSON, is printed, and the method falls
     * through to an empty config.
     */
    public static AccountConfig load(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(ASSET), "UTF-8")) {
            AccountConfig config = new Gson().fromJson(reader, AccountConfig.class);
            // Gson returns null for an empty stream, so this check keeps null from reaching
            // callers.
            if (config != null) {
                return config;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new AccountConfig();
    }

    public Ads getAds() {
        return ads;
    }

    public Init getInit() {
        return init;
    }

    public Yw getYw() {
        return yw;
    }

    public static class ADBean {
        /**
         * Stays 0 when the key is absent; the ad start and exit-ad code treat an id of 0 or below
         * as no slot.
         */
        private int davinci_id;

        public int getDavinciId() {
            return davinci_id;
        }
    }

    public static class Ads {
        private ADBean exitad;
        private List<ADBean> others;
        private ADBean gbjs_feeds_large;
        private ADBean gbjs_feeds_small;
        private ADBean gbjs;
        private ADBean gbjs_clean;
        private ADBean gbjs_dk_water;
        private ADBean gbjs_spine;

        public ADBean getExitad() {
            return exitad;
        }

        public List<ADBean> getOthers() {
            return others;
        }

        public ADBean getGbjsFeedsLarge() {
            return gbjs_feeds_large;
        }

        public ADBean getGbjsFeedsSmall() {
            return gbjs_feeds_small;
        }

        public ADBean getGbjs() {
            return gbjs;
        }

        public ADBean getGbjsClean() {
            return gbjs_clean;
        }

        public ADBean getGbjsDkWater() {
            return gbjs_dk_water;
        }

        public ADBean getGbjsSpine() {
            return gbjs_spine;
        }
    }

    public static class Init {
        /**
         * False when the key is absent.
         */
        private boolean gbjs;

        public boolean isGbjs() {
            return gbjs;
        }
    }

    /**
     * The slot id of ADBean and the yw_open switch are read from the same JSON object.
     */
    public static class YwBean extends ADBean {
        private boolean yw_open;

        public boolean isYwOpen() {
            return yw_open;
        }
    }

    public static class Yw {
        private YwBean wf;
        private YwBean xs;
        private YwBean tz;
        private YwBean gd;
        private YwBean cp;
        private YwBean cp2;
        private YwBean hy;
        private YwBean b;
        private YwBean bt;

        public YwBean getWf() {
            return wf;
        }

        public YwBean getXs() {
            return xs;
        }

        public YwBean getTz() {
            return tz;
        }

        public YwBean getGd() {
            return gd;
        }

        public YwBean getCp() {
            return cp;
        }

        public YwBean getCp2() {
            return cp2;
        }

        public YwBean getHy() {
            return hy;
        }

        public YwBean getB() {
            return b;
        }

        public YwBean getBt() {
            return bt;
        }
    }
}
