/*
 * Supplies the integer that EnterSkipAds uses as its ad id.
 */
package com.daltedex.business.func.ads.enterskip;

public interface SkipDurationProvider {

    int getDuration();

}
