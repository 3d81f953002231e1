/*
 * Process-wide singleton that keeps one ads source per ad space and type and fronts the rest of
 * the SDK. initialize() must run first: it publishes the shared static services (settings, data
 * collector, impression, refresh and function-config helpers) and starts a background read of the
 * platform init config. Until it has run, many public methods return null, false, an empty value
 * or do nothing. Sources are registered once per ad space through the create methods, and
 * requestAd, triggerAutoCache and the fetch methods look them up by ad space. Each successful
 * lookup in a fetch method is followed by an AutoCache check.
 */
package com.eldedor.android.mediation.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.eldedor.android.mediation.core.AdViewElement;
import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.core.BannerAds;
import com.eldedor.android.mediation.core.InterstitialAds;
import com.eldedor.android.mediation.core.NativeAds;
import com.eldedor.android.mediation.core.RewardAds;
import com.eldedor.android.mediation.sdk.func.FunctionConfig;
import com.eldedor.android.mediation.sdk.func.FunctionConfigUpdater;
import com.eldedor.android.mediation.sdk.impression.AdImpressionController;
import com.eldedor.android.mediation.sdk.refresh.AdRefreshController;
import com.eldedor.android.mediation.utility.AdLog;
import com.eldedor.android.mediation.utility.AdSettings;
import com.eldedor.android.mediation.utility.SSPInfo;
import com.eldedor.android.mediation.utility.Utility;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AdManager
{
    private static final String TAG = "AdManager";
    /**
     * Eager singleton. The static fields below are shared by the whole process and are read
     * directly by other SDK classes such as AdConfigUpdater.
     */
    private static AdManager sInst = new AdManager();
    public static Context sContext;
    /**
     * Set true as soon as initialize() runs, before the init config read has finished;
     * sInitConfigReady tracks that read.
     */
    public static boolean sInitialized = false;
    static boolean sAdmobInitialized = false;
    /**
     * Ads parked per request id until withdrawn. A ConcurrentHashMap, so deposits and withdrawals
     * from different threads need no extra locking.
     */
    private ConcurrentHashMap<Long, Ads> mAdBank = new ConcurrentHashMap<Long, Ads>();

    public static IAdDataCollector sDataCollect;
    public static IAdSettings sSettings;
    public static IUtility sUtility;
    /**
     * Ad space ids marked through changeCTABrowser.
     */
    private HashSet<Integer> ctaToBrowserSources = new HashSet<Integer>();
    public static AdImpressionController sImpressionController;
    public static AdRefreshController sRefreshController;
    public static FunctionConfigUpdater sFunctionConfigUpdater;

    private AdNotification mAdNotification;
    public static boolean sDebugMode = false;

    public static AdInitConfig sInitConfig = new AdInitConfig();
    /**
     * Becomes true in InitializeTask.onPostExecute once Platform has read its init config. The
     * create methods check it to decide whether to assign supported loaders themselves.
     */
    private static boolean sInitConfigReady = false;

    /**
     * Keyed by ad space id. One id may appear in several of these maps; findAdsSource decides
     * which one wins.
     */
    private HashMap<Integer, NativeAdsSource> mNativeSources = new HashMap<Integer, NativeAdsSource>();
    private HashMap<Integer, InterstitialAdsSource> mInterstitialSources = new HashMap<Integer, InterstitialAdsSource>();
    private HashMap<Integer, BannerAdsSource> mBannerSources = new HashMap<Integer, BannerAdsSource>();
    private HashMap<Integer, RewardAdsSource> mRewardSources = new HashMap<Integer, RewardAdsSource>();

    /**
     * Reads the platform init config in the background, then in onPostExecute assigns each type's
     * supported loader list to every source created so far. The ready flag is set only after those
     * sources are updated; sources created after that get their loaders in the create methods
     * instead.
     */
    private class InitializeTask extends AsyncTask<Context, Object, Object> {

        @Override
        protected Object doInBackground(Context... params) {
            Platform.readInitConfig(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            for (AdsSource source : mNativeSources.values()) {
                source.setSupportedLoaders(Platform.getNativeTypes());
            }
            for (AdsSource source : mBannerSources.values()) {
                source.setSupportedLoaders(Platform.getBannerTypes());
            }
            for (AdsSource source : mInterstitialSources.values()) {
                source.setSupportedLoaders(Platform.getInterstitialTypes());
            }
            for (AdsSource source : mRewardSources.values()) {
                source.setSupportedLoaders(Platform.getRewardTypes());
            }
            sInitConfigReady = true;
        }
    }
    private AdManager()
    {
    }

    public static AdManager getInstance()
    {
        return sInst;
    }

    public void initialize(Context context, IAdDataCollector dataCollect, IUtility utility)
    {
        initialize(context, new AdSettings(context), dataCollect, utility);
    }

    /**
     * Runs only once, and later calls are ignored even with different arguments. A null settings
     * falls back to an AdSettings built from the context. settings is assigned before the function
     * config updater is built, because the updater is built from it.
     */
    public void initialize(Context context, IAdSettings settings, IAdDataCollector dataCollect, IUtility utility)
    {
        if(!sInitialized)
        {
            sContext = context;
            // The task runs asynchronously, so the init config may not be ready when this method
            // returns.
            new InitializeTask().execute(context);
            if(settings != null)
                sSettings = settings;
            else
                sSettings = new AdSettings(context);
            sImpressionController = new AdImpressionController(sContext);
            sRefreshController = new AdRefreshController(sContext);
            sFunctionConfigUpdater = new FunctionConfigUpdater(sSettings);
            sDataCollect = dataCollect;
            sUtility = utility;
            sInitialized = true;
        }
    }

    public void createNativeAdsSource(int adSpace, int adsCount) {
        createNativeAdsSource(adSpace, adsCount, null);
    }

    /**
     * Does nothing if a native source already exists for the id, so adsCount and bannerSize from a
     * repeat call are ignored. If the init config has been read, loaders are assigned now;
     * otherwise InitializeTask assigns them later. checkAutoCache runs right after registration.
     */
    public void createNativeAdsSource(int adSpaceId, int adsCount, BannerSize bannerSize)
    {
        if(!mNativeSources.containsKey(adSpaceId))
        {
            AdsSourceInfo sourceInfo = new AdsSourceInfo(adSpaceId);
            if (bannerSize != null) {
                sourceInfo.bannerSize = bannerSize;
            }
            sourceInfo.adsCount = adsCount;
            NativeAdsSource source = new NativeAdsSource(sourceInfo);
            if (sInitConfigReady) {
                source.setSupportedLoaders(Platform.getNativeTypes());
            }
            mNativeSources.put(adSpaceId, source);
            source.checkAutoCache();
        }
    }

    public void createInterstitialAdsSource(int adSpaceId) {
        createInterstitialAdsSource(adSpaceId, null);
    }

    /**
     * Like native creation, this is ignored for an id that already has an interstitial source.
     */
    public void createInterstitialAdsSource(int adSpaceId, BannerSize bannerSize)
    {
        if(!mInterstitialSources.containsKey(adSpaceId))
        {
            AdsSourceInfo sourceInfo = new AdsSourceInfo(adSpaceId);
            InterstitialAdsSource source = new InterstitialAdsSource(sourceInfo);
            if (bannerSize != null) {
                sourceInfo.bannerSize = bannerSize;
            }
            if (sInitConfigReady) {
                source.setSupportedLoaders(Platform.getInterstitialTypes());
            }
            mInterstitialSources.put(adSpaceId, source);
            source.checkAutoCache();
        }
    }

    public void createBannerAdsSource(int adSpaceId)
    {
        if(!mBannerSources.containsKey(adSpaceId))
        {
            AdsSourceInfo sourceInfo = new AdsSourceInfo(adSpaceId);
            BannerAdsSource source = new BannerAdsSource(sourceInfo);
            if (sInitConfigReady) {
                source.setSupportedLoaders(Platform.getBannerTypes());
            }
            mBannerSources.put(adSpaceId, source);
            source.checkAutoCache();
        }
    }

    public void createRewardAdsSource(int adSpaceId)
    {
        if(!mRewardSources.containsKey(adSpaceId))
        {
            AdsSourceInfo sourceInfo = new AdsSourceInfo(adSpaceId);
            RewardAdsSource source = new RewardAdsSource(sourceInfo);
            if (sInitConfigReady) {
                source.setSupportedLoaders(Platform.getRewardTypes());
            }
            mRewardSources.put(adSpaceId, source);
            source.checkAutoCache();
        }
    }

    /**
     * Checks native, banner, interstitial, then reward, and a later match overwrites an earlier
     * one. For example, if id 5 has both a native and a reward source, the reward source is
     * returned. Returns null when no map has the id.
     */
    public AdsSource findAdsSource(int adSpaceId) {
        AdsSource source = null;
        if (mNativeSources.containsKey(adSpaceId)) {
            source = mNativeSources.get(adSpaceId);
        }
        if (mBannerSources.containsKey(adSpaceId)) {
            source = mBannerSources.get(adSpaceId);
        }
        if (mInterstitialSources.containsKey(adSpaceId)) {
            source = mInterstitialSources.get(adSpaceId);
        }
        if (mRewardSources.containsKey(adSpaceId)) {
            source = mRewardSources.get(adSpaceId);
        }
        return source;
    }

    private NativeAdsSource findNativeAdsSource(int adSpaceId) {
        NativeAdsSource source = null;
        if (mNativeSources.containsKey(adSpaceId)) {
            source = mNativeSources.get(adSpaceId);
        }
        return source;
    }

    private InterstitialAdsSource findInterstitialAdsSource(int adSpaceId) {
        InterstitialAdsSource source = null;
        if (mInterstitialSources.containsKey(adSpaceId)) {
            source = mInterstitialSources.get(adSpaceId);
        }
        return source;
    }

    private BannerAdsSource findBannerAdsSource(int adSpaceId) {
        BannerAdsSource source = null;
        if (mBannerSources.containsKey(adSpaceId)) {
            source = mBannerSources.get(adSpaceId);
        }
        return source;
    }

    private RewardAdsSource findRewardAdsSource(int adSpaceId) {
        RewardAdsSource source = null;
        if (mRewardSources.containsKey(adSpaceId)) {
            source = mRewardSources.get(adSpaceId);
        }
        return source;
    }

    /**
     * Never returns null. When not initialized, the callback's onFailed is called directly, since
     * the callback is not yet attached to the request. When offline or with no source for the id,
     * failure goes through request.onAdFailed. Otherwise the source's startRequest result, which
     * may be a different AdRequest, is what the caller receives.
     */
    public AdRequest requestAd(Context context,  int adSpace, AdsSource.LoadAdsCallBack callBack)
    {
        AdRequest request = new AdRequest(adSpace);
        if (!sInitialized) {
            if (callBack != null) {
                callBack.onFailed();
            }
            return request;
        }

        request.callBack = callBack;
        if(!Utility.isNetworkAvailable(sContext))
        {
            request.onAdFailed();
        }
        else {
            AdsSource source = findAdsSource(adSpace);
            if (source != null)
            {
                request = source.startRequest(context, request);
            }
            else
            {
                if (sDebugMode) {
                    AdLog.e(new AdsSourceInfo(adSpace), "ad source cannot be found");
                }
                request.addAction("AD_SOURCE_NOT_FOUND", true);
                request.onAdFailed();
            }
        }
        return request;
    }

    /**
     * Does nothing when offline; a missing source is only logged in debug mode.
     */
    void triggerAutoCache(Context context, int adSpaceId) {
        AdRequest request = new AdRequest(adSpaceId);
        if (Utility.isNetworkAvailable(sContext)) {
            AdsSource source = findAdsSource(adSpaceId);
            if (source != null) {
                source.triggerAutoCacheRequest(context, request);
            } else {
                if (sDebugMode) {
                    AdLog.e(new AdsSourceInfo(adSpaceId), "ad source cannot be found");
                }
            }
        }
    }

    /**
     * Returns null when not initialized, when offline, or when no native source exists for the id.
     * After a fetch, AutoCache checks the space so its cache can be refilled.
     */
    public List<NativeAds> fetchNativeAd(Context context, int adSpaceId )
    {
        if (!sInitialized) {
            return null;
        }

        List<NativeAds> ret = null;
        if (Utility.isNetworkAvailable(sContext))
        {
            NativeAdsSource source = findNativeAdsSource(adSpaceId);
            if (source != null) {
                ret = source.fetchAd(context);
                if (sDebugMode) {
                    AdLog.i(source.mSourceInfo, "checkAndInit cache after ads fetched");
                }
                AutoCache.getInstance().checkCache(context, adSpaceId);
            }
        }
        return ret;
    }

    /**
     * Same rules as the overload above, but numAdsRequested is passed to the source.
     */
    public List<NativeAds> fetchNativeAd(Context context, int adSpaceId, int numAdsRequested)
    {
        if (!sInitialized) {
            return null;
        }

        List<NativeAds> ret = null;
        if (Utility.isNetworkAvailable(sContext))
        {
            NativeAdsSource source = findNativeAdsSource(adSpaceId);
            if (source != null) {
                ret = source.fetchAd(context, numAdsRequested);
                if (sDebugMode) {
                    AdLog.i(new AdsSourceInfo(adSpaceId), "checkAndInit cache after ads fetched");
                }
                AutoCache.getInstance().checkCache(context, adSpaceId);
            }
        }
        return ret;
    }

    /**
     * Follows the same null rules and AutoCache check as fetchNativeAd, as do fetchBannerAds and
     * fetchRewardAds below.
     */
    public InterstitialAds fetchInterstitialAds(Context context, int adSpaceId)
    {
        if (!sInitialized) {
            return null;
        }

        InterstitialAds ret = null;
        if (Utility.isNetworkAvailable(sContext))
        {
            InterstitialAdsSource source = findInterstitialAdsSource(adSpaceId);
            if (source != null) {
                ret = source.fetchAd(context);
                if (sDebugMode) {
                    AdLog.i(new AdsSourceInfo(adSpaceId), "checkAndInit cache after ads fetched");
                }
                AutoCache.getInstance().checkCache(context, adSpaceId);
            }
        }
        return ret;
    }

    public BannerAds fetchBannerAds(Context context, int adSpaceId)
    {
        if (!sInitialized) {
            return null;
        }

        BannerAds ret = null;
        if (Utility.isNetworkAvailable(sContext))
        {
            BannerAdsSource source = findBannerAdsSource(adSpaceId);
            if (source != null) {
                ret = source.fetchAd(context);
                if (sDebugMode) {
                    AdLog.i(new AdsSourceInfo(adSpaceId), "checkAndInit cache after ads fetched");
                }
                AutoCache.getInstance().checkCache(context, adSpaceId);
            }
        }
        return ret;
    }

    public RewardAds fetchRewardAds(Context context, int adSpaceId)
    {
        if (!sInitialized) {
            return null;
        }

        RewardAds ret = null;
        if (Utility.isNetworkAvailable(sContext))
        {
            RewardAdsSource source = findRewardAdsSource(adSpaceId);
            if (source != null) {
                ret = source.fetchAd(context);
                if (sDebugMode) {
                    AdLog.i(new AdsSourceInfo(adSpaceId), "checkAndInit cache after ads fetched");
                }
                AutoCache.getInstance().checkCache(context, adSpaceId);
            }
        }
        return ret;
    }

    /**
     * Ignored before initialization. A second deposit under the same request id replaces the
     * first.
     */
    public void depositAd(long requestId, Ads ad) {
        if (!sInitialized) {
            return;
        }
        mAdBank.put(requestId, ad);
    }

    /**
     * Removes the ad, so each deposit can be withdrawn once. Later calls, unknown ids and calls
     * before initialization return null.
     */
    public Ads withDrawAd(long requestId) {
        if (!sInitialized) {
            return null;
        }
        return mAdBank.remove(requestId);
    }

    /**
     * Forwards to the source for the id, if there is one.
     */
    public void finishRequest(int adSpaceId) {
        if (!sInitialized) {
            return;
        }

        AdsSource source = findAdsSource(adSpaceId);
        if (source != null) {
            source.finishRequest();
        }
    }

    /**
     * Empty. Auto caching is driven by checkAutoCache at source creation and by
     * AutoCache.checkCache after fetches.
     */
    @Deprecated
    public void startAutoCache(int adSpaceId) {
    }

    @Deprecated
    public void stopAutoCache(int adSpaceId) {
    }

    public AdNotificationError showAdNotification(NativeAds ad, int customerId, int adSpace) {
        return showAdNotification(ad, customerId, adSpace, null);
    }

    public AdNotificationError showAdNotification(NativeAds ad, int customerId, int adSpace, AdNotificationListener callback) {
        return showAdNotification(ad, customerId, adSpace, callback, true, true);
    }

    /**
     * The AdNotification helper is created lazily on the first show call. The shorter overloads
     * pass a null listener and true for both autoDismiss and showBadge.
     */
    public AdNotificationError showAdNotification(NativeAds ad, int customerId, int adSpace, AdNotificationListener callback, boolean autoDismiss, boolean showBadge) {
        if (!sInitialized) {
            return AdNotificationError.NOT_INITIALIZED;
        }
        if (mAdNotification == null) {
            mAdNotification = new AdNotification(sContext);
        }
        return mAdNotification.showAdNotification(ad, customerId, adSpace, callback, autoDismiss, showBadge);
    }

    /**
     * Before the first show call there is no helper, so this and the click, cancel and expire
     * handlers below do nothing.
     */
    public void cancelAdNotification(NativeAds ad) {
        if (!sInitialized) {
            return;
        }
        if (mAdNotification != null) {
            mAdNotification.cancelAdNotification(ad);
        }
    }

    public static boolean supportAdNotification(Context context) {
        return AdNotification.supportAdNotification(context);
    }

    public void onAdNotificationClicked(long adUniqueId) {
        if (!sInitialized) {
            return;
        }
        if (mAdNotification != null) {
            mAdNotification.onAdNotificationClicked(adUniqueId);
        }
    }

    public void onAdNotificationCancelled(long adUniqueId) {
        if (!sInitialized) {
            return;
        }
        if (mAdNotification != null) {
            mAdNotification.onAdNotificationCancelled(adUniqueId);
        }
    }

    public void expireAd(long adUniqueId) {
        if (!sInitialized) {
            return;
        }
        if (mAdNotification != null) {
            mAdNotification.expireAd(adUniqueId);
        }
    }

    public boolean needChangeCTABrowser(int adSpaceId) {

        if (!sInitialized) {
            return false;
        }

        return ctaToBrowserSources.contains(adSpaceId);
    }

    /**
     * Unlike the readers, this does not check sInitialized, so marks set before initialize() still
     * take effect afterwards.
     */
    public void changeCTABrowser(int adSpaceId, boolean need) {

        if (need) {
            ctaToBrowserSources.add(adSpaceId);
        } else {
            ctaToBrowserSources.remove(adSpaceId);
        }
    }

    /**
     * True only when the space is marked and Utility reports a non-empty browser package.
     */
    public boolean isCTABrowserChanged(int adSpaceId) {

        if (!sInitialized) {
            return false;
        }

        if (ctaToBrowserSources.contains(adSpaceId)) {
            return !TextUtils.isEmpty(Utility.getBrowserPackage());
        }
        return false;
    }

    /**
     * Returns a fresh default FunctionConfig when not initialized or when no updater exists.
     */
    public FunctionConfig updateFunctionConfig(int adSpaceId) {
        if (!sInitialized) {
            return new FunctionConfig();
        }
        if (sFunctionConfigUpdater == null) {
            return new FunctionConfig();
        }
        return sFunctionConfigUpdater.updateFunctionConfig(adSpaceId);
    }

    /**
     * Has no sInitialized check. Before initialize() the updater is null, so a default
     * FunctionConfig is returned.
     */
    public FunctionConfig getCurrentFunctionConfig(int adSpaceId) {

        if (sFunctionConfigUpdater == null) {
            return new FunctionConfig();
        }
        return sFunctionConfigUpdater.getSavedFunctionConfig(adSpaceId);
    }

    /**
     * Returns silently before initialization. Throws IllegalStateException if no source exists for
     * the id.
     */
    public void setClickableView(int adSpaceId, List<AdViewElement> elementList, boolean clickable) {

        if (!sInitialized) {
            return;
        }

        AdsSource source = findAdsSource(adSpaceId);
        if (source == null) {
            throw new IllegalStateException("create ads source before configuring clickable views");
        }
        source.getAdClickController().setUserClickControl(elementList, clickable);
    }

    /**
     * Same checks as the overload above, but also passes the loader type to the click controller.
     */
    public void setClickableView(int adSpaceId, IAdsLoaderType ads, List<AdViewElement> elementList, boolean clickable) {

        if (!sInitialized) {
            return;
        }

        AdsSource source = findAdsSource(adSpaceId);
        if (source == null) {
            throw new IllegalStateException("create ads source before configuring clickable views");
        }
        source.getAdClickController().setUserClickControl(ads, elementList, clickable);
    }

    /**
     * Returns an empty string before initialization.
     */
    public String getSearchId(int adSpaceId) {

        if(!sInitialized) {
            return "";
        }

        return Utility.getSearchId(adSpaceId);
    }

    /**
     * sendSSPEd and sendSSPClick differ only in the first SSPInfo argument (3 versus 4). Both do
     * nothing before initialization.
     */
    public void sendSSPEd(int adSpace, int adType, String AdvertisingID, String extension) {
        if (!sInitialized) {
            return;
        }

        new SSPInfo(3, adType, adSpace, AdvertisingID, extension).sendSSP();
    }

    public void sendSSPClick(int adSpace, int adType, String AdvertisingID, String extension) {
        if (!sInitialized) {
            return;
        }

        new SSPInfo(4, adType, adSpace, AdvertisingID, extension).sendSSP();
    }
}
