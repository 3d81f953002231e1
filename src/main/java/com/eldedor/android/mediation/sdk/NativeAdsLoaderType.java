/*
 * Lists the native network kinds the ad config can name; three of them build a loader, while the
 * rest fall back on the interface's defaults and create none. facebook_native and admob_native
 * also override canWork, gating on the install source or on AdMob having been initialized, and
 * every kind keeps the defaults for multiple floors and placement ids.
 */
package com.eldedor.android.mediation.sdk;

import com.eldedor.android.mediation.loader.AdsLoader;
import com.eldedor.android.mediation.loader.nativeloader.AdmobNativeLoader;
import com.eldedor.android.mediation.loader.nativeloader.FacebookNativeLoader;
import com.eldedor.android.mediation.loader.nativeloader.FlurryNativeLoader;
import com.eldedor.android.mediation.utility.Utility;

/**
 * Native loader kinds. Kinds whose loader is not in this SDK create none, and a source skips
 * them.
 */
public enum NativeAdsLoaderType implements IAdsLoaderType {
    da_vinci,
    facebook_native {
        @Override
        public AdsLoader create(AdsSourceInfo info, String placement, int configId) {
            return new FacebookNativeLoader(info, placement, configId);
        }

        // In debug mode Facebook always counts as working; otherwise only when Google Play
        // installed the app.
        @Override
        public boolean canWork() {
            return AdManager.sDebugMode || Utility.hasGoogleInstaller(AdManager.sContext);
        }
    },
    flurry_native {
        @Override
        public AdsLoader create(AdsSourceInfo info, String placement, int configId) {
            return new FlurryNativeLoader(info, placement, configId);
        }
    },
    admob_native {
        @Override
        public AdsLoader create(AdsSourceInfo info, String placement, int configId) {
            return new AdmobNativeLoader(info, placement, configId);
        }

        // Works only once AdManager has set sAdmobInitialized.
        @Override
        public boolean canWork() {
            return AdManager.sAdmobInitialized;
        }
    },
    mopub_native,
    my_target_native,
    iron_source_js,
    dunative_native,
    yeahmobi_native;

    /**
     * Returns the constant's own name, so renaming a constant changes the string the ad config
     * must use to select it.
     */
    public String getName() {
        return name();
    }
}
