/*
 * Observer callbacks DrinkManager broadcasts for slot changes and landing-ad events.
 */
package com.daltedex.lsextdrink;

public interface DrinkListener {

    void onCountChanged(int count);

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onAdSkipped();
}
