/*
 * Gives each card the context and container, and makes every lifecycle call a no-op with no card
 * wrapper, so subclasses override only what they need.
 */
package com.daltedex.tark.sp.ui.card;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.daltedex.tark.sp.api.CardLifecycle;
import com.daltedex.tark.sp.wrapper.CardWrapper;

/**
 * Base for all card implementations.
 */
public abstract class BaseCard implements CardLifecycle, Card {
    protected Context context;
    /**
     * The shared parent that CardSwitcher fills; cards also post delayed tasks on it.
     */
    protected ViewGroup container;

    public BaseCard(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    @Override
    public CardWrapper getCardWrapper() {
        return null;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onIntent(Intent intent) {

    }

    /**
     * CardSwitcher calls this on every card after each intent.
     */
    public void onExpose(Context context) { }
}
