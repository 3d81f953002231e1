/*
 * Contract exposing an expiry flag and a string key for a card.
 */
package com.daltedex.tark.sp.api;

public interface CardInfo {

    boolean isExpired();

    String getKey();
}
