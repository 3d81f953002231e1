package com.daltedex.tark.sp.ads;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Names of the mediation SDK's ad types (Ads.getAdsType), as the lock-screen config's per-type
 * keys use them.
 */
public final class AdTypes {

    public static final Map<Integer, String> NAME_BY_TYPE;

    static {
        LinkedHashMap<Integer, String> names = new LinkedHashMap<>();
        names.put(1, "facebook");
        names.put(4, "admob");
        names.put(5, "flurry");
        names.put(7, "mytarget");
        names.put(9, "yeahmobi");
        names.put(10, "applovin");
        names.put(31, "mopub");
        NAME_BY_TYPE = Collections.unmodifiableMap(names);
    }

    public static final Iterable<String> NAMES = NAME_BY_TYPE.values();

    private AdTypes() {
    }
}
