package com.eldedor.android.mediation.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.http.AdvertiseConfigResponseData;
import com.eldedor.android.mediation.loader.AdsLoader;
import com.eldedor.android.mediation.utility.TestAdConfig;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The ads of one ad space. Its ad config (from the ad-config server through AdConfigUpdater, kept
 * in the settings) lists the networks to load from in order; a request loads from them in turn
 * until the source holds adsInfo.adsCount valid ads, and the cached ads are handed out by fetch
 * until they expire. Everything runs on the main thread.
 */
public abstract class AdsSource {

    public interface LoadAdsCallBack {
        void onFinished();

        void onFailed();
    }

    AdsSourceInfo mSourceInfo;
    int mConfigId;
    private Set<IAdsLoaderType> mSupportedLoaders = new HashSet<>();
    private boolean mLoaderTypesReady;
    private final List<AdsLoader> mLoaders = new ArrayList<>();
    private final List<Ads> mCache = new ArrayList<>();
    private final List<AdRequest> mPending = new ArrayList<>();
    private final AdConfigUpdater mConfigUpdater;
    private final AdClickController mClickController = new AdClickController();
    private boolean mConfigUpdating;
    /**
     * Index of the loader now loading, -1 when none is.
     */
    private int mLoadingIndex = -1;
    /**
     * Bumped whenever the loaders are replaced or a request is finished, so that answers to an
     * earlier load are dropped.
     */
    private int mGeneration;
    private Context mContext;

    AdsSource(AdsSourceInfo sourceInfo) {
        mSourceInfo = sourceInfo;
        mConfigUpdater = new AdConfigUpdater(this, AdManager.sFunctionConfigUpdater);
    }

    /**
     * The cached ad as this source hands it out, or null when the source cannot use the kind.
     */
    abstract Ads adapt(Ads ad);

    /**
     * Called once the init config says which networks work. Loads the saved config, then asks the
     * server for a newer one.
     */
    void setSupportedLoaders(Set<IAdsLoaderType> loaderTypes) {
        mSupportedLoaders = loaderTypes;
        mLoaderTypesReady = true;
        applyConfig(AdManager.sSettings.getAdConfig(mSourceInfo.adSpace));
        updateConfig();
        servePending();
    }

    String getSupportedLoader() {
        StringBuilder sb = new StringBuilder();
        for (IAdsLoaderType type : mSupportedLoaders) {
            if (type.canWork()) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(type.getName());
            }
        }
        return sb.toString();
    }

    private void updateConfig() {
        if (!mConfigUpdating && !mConfigUpdater.skipConfigUpdating()) {
            mConfigUpdating = true;
            mConfigUpdater.update();
        }
    }

    void onConfigUpdated(String response) {
        mConfigUpdating = false;
        AdManager.sSettings.setAdConfig(mSourceInfo.adSpace, response);
        applyConfig(response);
        servePending();
    }

    void onConfigNotChanged() {
        mConfigUpdating = false;
        servePending();
    }

    /**
     * The saved config, if any, stays in force.
     */
    void onConfigError() {
        mConfigUpdating = false;
        servePending();
    }

    private static AdvertiseConfigResponseData parseConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        try {
            return new Gson().fromJson(config, AdvertiseConfigResponseData.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void applyConfig(String config) {
        AdvertiseConfigResponseData data = parseConfig(config);
        if (data == null || !mLoaderTypesReady) {
            return;
        }
        stopLoading();
        for (AdsLoader loader : mLoaders) {
            loader.destroy();
        }
        mLoaders.clear();
        mConfigId = data.config_id;
        List<AdvertiseConfigResponseData.AdItem> items = adItems(data);
        if (items != null) {
            for (AdvertiseConfigResponseData.AdItem item : items) {
                AdsLoader loader = createLoader(item);
                if (loader != null) {
                    if (data.expire_time > 0) {
                        loader.setAdExpireTime(TimeUnit.SECONDS.toMillis(data.expire_time));
                    }
                    mLoaders.add(loader);
                }
            }
        }
        updateAutoCache(data);
    }

    /**
     * The networks to load from: the config's, or, when test groups were added for the ad space
     * (TestAdConfig.addGroup), the groups' platforms in order with their default placements.
     */
    private List<AdvertiseConfigResponseData.AdItem> adItems(AdvertiseConfigResponseData data) {
        List<TestAdConfig.TestGroupConfig> groups = TestAdConfig.getTestGroupConfigs(mSourceInfo.adSpace);
        if (groups == null) {
            return data.ad_list;
        }
        List<AdvertiseConfigResponseData.AdItem> items = new ArrayList<>();
        for (TestAdConfig.TestGroupConfig group : groups) {
            for (IAdsLoaderType platform : group.platforms) {
                AdvertiseConfigResponseData.AdItem item = new AdvertiseConfigResponseData.AdItem();
                item.platform = platform.getName();
                items.add(item);
            }
        }
        return items;
    }

    private AdsLoader createLoader(AdvertiseConfigResponseData.AdItem item) {
        for (IAdsLoaderType type : mSupportedLoaders) {
            if (type.getName().equals(item.platform) && type.canWork()) {
                String placement = item.placement;
                if (TextUtils.isEmpty(placement)) {
                    placement = TestAdConfig.getDefaultPlacement(type.getName());
                }
                if (type.needPlacement() && TextUtils.isEmpty(placement)) {
                    return null;
                }
                return type.create(mSourceInfo, placement, mConfigId);
            }
        }
        return null;
    }

    /**
     * A test auto-cache config set for the ad space wins over the server's.
     */
    private void updateAutoCache(AdvertiseConfigResponseData data) {
        TestAdConfig.TestAutoCacheConfig testConfig = TestAdConfig.sTestAutoCacheConfig.get(mSourceInfo.adSpace);
        AutoCacheConfig config = testConfig != null ? new AutoCacheConfig(testConfig) : new AutoCacheConfig(data);
        // TestAdConfig.enableAutoCache turns it on whatever the config says.
        config.enabled |= TestAdConfig.autoCache(mSourceInfo.adSpace);
        AutoCache.getInstance().updateConfig(AdManager.sContext, mSourceInfo.adSpace, config);
    }

    /**
     * Applies the saved config's auto-cache settings when the source is created.
     */
    void checkAutoCache() {
        AdvertiseConfigResponseData data = parseConfig(AdManager.sSettings.getAdConfig(mSourceInfo.adSpace));
        if (data != null) {
            updateAutoCache(data);
        }
    }

    /**
     * Ends at once when the cache already holds enough ads; otherwise the request waits for the
     * loaders, or for the config when the source has no loader yet.
     */
    AdRequest startRequest(Context context, AdRequest request) {
        mContext = context.getApplicationContext();
        removeExpired();
        if (mCache.size() >= mSourceInfo.adsCount) {
            request.addAction("CACHE_HIT", true);
            request.onAdLoaded();
            return request;
        }
        mPending.add(request);
        if (mLoaderTypesReady && mLoaders.isEmpty()) {
            updateConfig();
        }
        servePending();
        return request;
    }

    void triggerAutoCacheRequest(Context context, AdRequest request) {
        request.addAction("AUTO_CACHE", true);
        startRequest(context, request);
    }

    private void servePending() {
        if (mPending.isEmpty() || mLoadingIndex >= 0 || !mLoaderTypesReady || mConfigUpdating) {
            return;
        }
        removeExpired();
        if (mCache.size() >= mSourceInfo.adsCount) {
            finishPending(true);
        } else if (mLoaders.isEmpty()) {
            for (AdRequest request : mPending) {
                request.addAction("NO_LOADER", true);
            }
            finishPending(false);
        } else {
            loadFrom(0);
        }
    }

    /**
     * Loads from the loader at index; a success asks the same network again until the cache is
     * full, a failure moves on to the next one. After the last one the requests end with whatever
     * the cache holds.
     */
    private void loadFrom(final int index) {
        if (index >= mLoaders.size()) {
            mLoadingIndex = -1;
            finishPending(!mCache.isEmpty());
            return;
        }
        mLoadingIndex = index;
        final int generation = mGeneration;
        mLoaders.get(index).load(mContext, new AdsLoader.LoadListener() {
            @Override
            public void onLoaded(AdsLoader loader, Ads ad) {
                Ads adapted = generation == mGeneration ? adapt(ad) : null;
                if (adapted == null) {
                    ad.destroy();
                    if (generation == mGeneration) {
                        loadFrom(index + 1);
                    }
                    return;
                }
                mCache.add(adapted);
                if (mCache.size() >= mSourceInfo.adsCount) {
                    mLoadingIndex = -1;
                    finishPending(true);
                } else {
                    loadFrom(index);
                }
            }

            @Override
            public void onFailed(AdsLoader loader, String reason) {
                if (generation == mGeneration) {
                    loadFrom(index + 1);
                }
            }
        });
    }

    private void finishPending(boolean success) {
        List<AdRequest> requests = new ArrayList<>(mPending);
        mPending.clear();
        for (AdRequest request : requests) {
            if (success) {
                request.onAdLoaded();
            } else {
                request.onAdFailed();
            }
        }
    }

    private void stopLoading() {
        mGeneration++;
        if (mLoadingIndex >= 0) {
            mLoaders.get(mLoadingIndex).destroy();
            mLoadingIndex = -1;
        }
    }

    /**
     * Drops the waiting requests without answering them and stops the load under way.
     */
    void finishRequest() {
        mPending.clear();
        stopLoading();
    }

    private void removeExpired() {
        Iterator<Ads> it = mCache.iterator();
        while (it.hasNext()) {
            Ads ad = it.next();
            if (ad.isExpired()) {
                it.remove();
                ad.destroy();
            }
        }
    }

    /**
     * Takes up to count valid ads out of the cache, oldest first.
     */
    List<Ads> takeAds(int count) {
        removeExpired();
        List<Ads> ads = new ArrayList<>();
        while (ads.size() < count && !mCache.isEmpty()) {
            ads.add(mCache.remove(0));
        }
        return ads;
    }

    /**
     * How long the cached ads stay valid, 0 when the cache is empty.
     */
    long getCacheValidTime() {
        removeExpired();
        long validTime = 0;
        for (Ads ad : mCache) {
            validTime = validTime == 0 ? ad.getValidTime() : Math.min(validTime, ad.getValidTime());
        }
        return validTime;
    }

    public AdClickController getAdClickController() {
        return mClickController;
    }
}
