package com.eldedor.android.mediation.sdk;

import com.eldedor.android.mediation.loader.AdsLoader;
import com.eldedor.android.mediation.loader.bannerloader.AdmobBannerLoader;

/**
 * Banner loader kinds. Kinds whose loader is not in this SDK create none, and a source skips them.
 */
public enum BannerAdsLoaderType implements IAdsLoaderType {
    facebook_banner,
    admob_banner {
        @Override
        public AdsLoader create(AdsSourceInfo info, String placement, int configId) {
            return new AdmobBannerLoader(info, placement, configId);
        }

        @Override
        public boolean canWork() {
            return AdManager.sAdmobInitialized;
        }
    },
    mopub_banner;

    public String getName() {
        return name();
    }
}
