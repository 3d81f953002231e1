package com.daltedex.tark.funfeed.sdk;

import com.eldedor.android.mediation.core.NativeAds;
import com.eldedor.android.mediation.sdk.AdsSource;

import java.util.List;

/**
 * Host-supplied source of native ads; loadAds answers through the mediation callback.
 */
public interface NativeAdsProvider {

    public List<NativeAds> getNativeAds(int number);

    public void loadAds(int number, AdsSource.LoadAdsCallBack callBack);

}
