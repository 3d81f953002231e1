/*
 * Kinds of card. Each Card subclass returns one of these from getType, and GroupItem also returns
 * FEED.
 */
package com.daltedex.tark.funfeed.card;

public enum CardType {
    AD, FEED, GROUP, CUSTOM
}
