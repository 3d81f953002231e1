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
        public AdsLoader create(AdsSourceInfo info, String posId, int priority) {
            return new FacebookNativeLoader(info, posId, priority);
        }

        @Override
        public boolean canWork() {
            return AdManager.sDebugMode || Utility.hasGoogleInstaller(AdManager.sContext);
        }
    },
    flurry_native {
        @Override
        public AdsLoader create(AdsSourceInfo info, String posId, int priority) {
            return new FlurryNativeLoader(info, posId, priority);
        }
    },
    admob_native {
        @Override
        public AdsLoader create(AdsSourceInfo info, String posId, int priority) {
            return new AdmobNativeLoader(info, posId, priority);
        }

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

    public String getName() {
        return name();
    }
}
