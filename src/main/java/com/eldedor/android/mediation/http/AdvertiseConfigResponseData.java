package com.eldedor.android.mediation.http;

import java.util.List;

/**
 * An ad space's ad config as the ad-config server sends it: the networks to load from in order,
 * how long their ads stay valid, and the auto-cache settings.
 */
public class AdvertiseConfigResponseData {
    public int error_code;
    public int config_id;
    /**
     * Seconds an ad stays valid; 0 keeps the loaders' default.
     */
    public long expire_time;
    public boolean auto_cache;
    /**
     * Daily auto-cache windows, "hh:mm-hh:mm,...".
     */
    public String rb_time;
    /**
     * Daily auto-cache limit, a number.
     */
    public String rb_limit;
    /**
     * The config's version, sent back with the next request.
     */
    public String trans_back;
    public List<AdItem> ad_list;

    public static class AdItem {
        public String platform;
        public String placement;
    }
}
