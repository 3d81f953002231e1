/*
 * EnterSkipAds calls onSkip on a skip click, a countdown-text click, or when the countdown ends.
 */
package com.daltedex.business.func.ads.enterskip;

/**
 * 跳过开屏页时的回调接口
 */

public interface SkipListener {

    void onSkip();

}
