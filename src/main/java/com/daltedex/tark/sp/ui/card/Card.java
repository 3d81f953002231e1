package com.daltedex.tark.sp.ui.card;

import android.view.View;

import com.daltedex.tark.sp.wrapper.CardWrapper;

/**
 * Provide high level API and state description for the real showable content of all kinds of card.
 */
public interface Card {
    /**
     * Get the view that displays the real content of the card.
     */
    View getView();

    /**
     * Get the target height of the card.
     */
    int getCardHeight();

    /**
     * Is the card ready to be showed.
     */
    boolean isReady();

    /**
     * May return null, so callers check before use.
     */
    CardWrapper getCardWrapper();

    /**
     * CardSwitcher calls this only on the card it picks.
     */
    void refresh();
}
