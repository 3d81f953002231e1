/*
 * Enumerates the interstitial ad sources, each constant acting as a factory that builds its loader
 * from an AdsSourceInfo, a placement and a config id. Shared defaults say a source can work,
 * supports multiple floors and needs a placement, and constants override canWork or needPlacement
 * where that differs. Platform links each constant to the platform that registers it, and its
 * getInterstitialTypes hands the registered ones out as IAdsLoaderType values.
 */
package com.eldedor.android.mediation.sdk;

import android.os.Build;

import com.eldedor.android.mediation.loader.AdsLoader;
import com.eldedor.android.mediation.loader.InterstitialAdsLoader;
import com.eldedor.android.mediation.loader.interstitialloader.AdmobInterstitialLoader;
import com.eldedor.android.mediation.loader.interstitialloader.ApplovinInterstitialLoader;
import com.eldedor.android.mediation.loader.interstitialloader.FacebookInterstitialAdsLoader;
import com.eldedor.android.mediation.loader.interstitialloader.MopubInterstitialLoader;
import com.eldedor.android.mediation.loader.interstitialloader.MyTargetInterstitialLoader;
import com.eldedor.android.mediation.loader.interstitialloader.YeahMobiInterstitialAdsLoader;
import com.eldedor.android.mediation.utility.Utility;

public enum  InterstitialAdsLoaderType implements IAdsLoaderType{

    facebook_interstitial {
        @Override
        public InterstitialAdsLoader create(AdsSourceInfo info, String placement,int configId) {
            return new FacebookInterstitialAdsLoader(info, placement,configId);
        }
        
        @Override
        public boolean canWork() {
            // In debug mode the Utility.hasGoogleInstaller check is skipped, so this source can be
            // tried on any device.
            return AdManager.sDebugMode || Utility.hasGoogleInstaller(AdManager.sContext);
        }
    },

    admob_interstitial {
        @Override
        public InterstitialAdsLoader create(AdsSourceInfo info, String placement,int configId) {
            return new AdmobInterstitialLoader(info, placement,configId);
        }
        
        @Override
        public boolean canWork() {
            // Platform.admob.checkAndInit sets this flag after MobileAds.initialize and
            // setAppMuted both return; if the WebView check fails or either call throws, nothing
            // there sets it.
            return AdManager.sAdmobInitialized;
        }
    },

    /**
     * my_target_interstitial and yeahmobi_interstitial keep every default: they can always work
     * and need a placement.
     */
    my_target_interstitial {
        @Override
        public InterstitialAdsLoader create(AdsSourceInfo info, String placement,int configId){
            return new MyTargetInterstitialLoader(info, placement,configId);
        }
    },
    yeahmobi_interstitial {
        @Override
        public AdsLoader create(AdsSourceInfo info, String placement, int configId) {
            return new YeahMobiInterstitialAdsLoader(info, placement, configId);
        }
    },
    applovin_interstitial {
        @Override
        public AdsLoader create(AdsSourceInfo info, String placement, int configId) {
            return new ApplovinInterstitialLoader(info, placement, configId);
        }
        @Override
        public boolean needPlacement() {
            return false;
        }
    },
    mopub_interstitial{

        @Override
        public AdsLoader create(AdsSourceInfo info, String placement, int configId) {
            // The MoPub loader takes the config id before the placement, unlike the other loaders.
            return new MopubInterstitialLoader(info,configId,placement);
        }

        @Override
        public boolean canWork() {
            // JELLY_BEAN is API level 16, so on API 15 and below the mopub source reports that it
            // cannot work.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        }
    };

    public String getName() {
        // Returns the constant's identifier as written, for example "mopub_interstitial".
        return name();
    }
    public boolean canWork() {
        return true;
    }
    public boolean supportMultiFloor() {
        // No constant overrides this, so every interstitial source reports multi-floor support.
        return true;
    }
    public boolean needPlacement() {
        return true;
    }
}
