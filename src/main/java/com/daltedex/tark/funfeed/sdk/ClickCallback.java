/*
 * Host callback that FunFeedManager.dispatchClick runs when one is set.
 */
package com.daltedex.tark.funfeed.sdk;

public interface ClickCallback {
    void onClick();
}
