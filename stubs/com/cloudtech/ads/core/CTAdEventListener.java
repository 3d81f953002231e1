// Stand-in for CloudTech's (YeahMobi) com.cloudtech.ads.core.CTAdEventListener: an ad's callbacks.
package com.cloudtech.ads.core;

public interface CTAdEventListener {
    void onAdviewGotAdSucceed(CTNative result);

    void onAdviewGotAdFail(CTNative result);

    void onAdviewClicked(CTNative result);

    void onAdviewClosed(CTNative result);
}
