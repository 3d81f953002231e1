/*
 * Holds a lazily created singleton that connects the SpSdk component to this app's config and
 * account. init creates the instance once and registers it with bbase.Registry. activate does
 * nothing unless the init config's gbjs flag is set. When it is set, activate hands SpSdk the id
 * and ads providers and an enable checker, then turns SpSdk on. It also switches the dk water and
 * spine features by whether their configured ids are positive, and records the SDK's priority once
 * per install through an SdkPrefs flag.
 */
package com.daltedex.business.func.gbjs;

import com.daltedex.business.bbase;
import com.daltedex.business.func.ads.GbjsAdsProvider;
import com.daltedex.business.func.firebase.UserProperty;
import com.daltedex.business.utils.SdkPrefs;
import com.daltedex.tark.sp.SpSdk;

public final class GbjsManager implements GbjsComponent {

    /**
     * volatile is needed for the double-checked locking in init, so another thread never sees a
     * partly constructed instance.
     */
    private static volatile GbjsManager instance;
    private static final Object lock = new Object();

    public static void init() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new GbjsManager();
                }
            }
        }

        // Runs on every init call, not only the first, so repeated calls register the same
        // instance again.
        bbase.Registry.registerGbjs(instance);
    }

    private GbjsManager() {
    }

    private GbjsAdIdProvider adIdProvider;

    private GbjsAdIdProvider getAdIdProvider() {
        if (adIdProvider == null) {
            adIdProvider = new GbjsAdIdProvider();
        }
        return adIdProvider;
    }

    private GbjsAdsProvider adsProvider;

    private GbjsAdsProvider getAdsProvider() {
        if (adsProvider == null) {
            adsProvider = new GbjsAdsProvider();
        }
        return adsProvider;
    }

    @Override
    public void activate() {
        if (bbase.config().getInit().isGbjs()) {
            SpSdk.setAdIdProvider(getAdIdProvider());

            SpSdk.setAdsProvider(getAdsProvider());

            // Unlike the one-time gbjs check above, this lambda reads the gbjs flag and VIP state
            // each time it is called, so later config or account changes affect it.
            SpSdk.setEnableChecker(bbase.app(), () -> bbase.config().getInit().isGbjs() && !bbase.account().isVip());

            try {
                // A failure to enable is only printed; the feature toggles and priority report
                // below still run.
                SpSdk.setEnabled(bbase.app(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An absent dk water entry or an id of 0 or below turns the feature off; the spine
            // check below follows the same rule.
            if (bbase.config().getAds().getGbjsDkWater() != null && bbase.config().getAds().getGbjsDkWater().getDavinciId() > 0) {
                SpSdk.setDkWaterEnabled(true);
            } else {
                SpSdk.setDkWaterEnabled(false);
            }

            if (bbase.config().getAds().getGbjsSpine() != null && bbase.config().getAds().getGbjsSpine().getDavinciId() > 0) {
                SpSdk.setSpineEnabled(true);
            } else {
                SpSdk.setSpineEnabled(false);
            }

            // report the priority only once per install
            if (!SdkPrefs.getInstance().getBoolean(CHECKED_KEY, false)) {
                // The flag is written before the record call, so if recording throws, later
                // activations still skip the report.
                SdkPrefs.getInstance().putBoolean(CHECKED_KEY, true);
                if (SpSdk.isHighPriority()) {
                    bbase.usage().record(PRIORITY_HIGH_KEY, UserProperty.getName());
                } else {
                    bbase.usage().record(PRIORITY_LOW_KEY, UserProperty.getName());
                }
            }
        }
    }

    public static String CHECKED_KEY = "bbase_checked_gbjs";
    public static String PRIORITY_HIGH_KEY = "gbjs_priority_high";
    public static String PRIORITY_LOW_KEY = "gbjs_priority_low";
}
