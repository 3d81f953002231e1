/*
 * Holds one card wrapper and one card view bound to it. refresh rebinds the view, and each
 * lifecycle call goes on to the wrapper. Readiness is fixed here as isAvailable applied to the
 * subclass's wrapper; subclasses can narrow it but not replace it.
 */
package com.daltedex.tark.sp.ui.card;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.tark.sp.api.ClickableCard;
import com.daltedex.tark.sp.wrapper.CardWrapper;
import com.daltedex.tark.sp.ui.LSCardView;

/**
 * Base for cards shown through an {@link LSCardView}.
 */
public abstract class LSCardBase extends BaseCard {
    /**
     * Read once in the constructor, so later changes to the view's height are not seen.
     */
    private int cardViewHeight;

    protected LSCardView cardView;
    protected CardWrapper cardWrapper;

    public LSCardBase(Context context, ViewGroup container) {
        super(context, container);

        cardWrapper = new CardWrapper(context);

        // Create card view.
        cardView = new LSCardView(context);
        cardView.setCardWrapper(cardWrapper);

        cardViewHeight = (int) cardView.getCardViewHeight();
    }

    @Override
    public View getView() {
        return cardView;
    }

    @Override
    public int getCardHeight() {
        return cardViewHeight;
    }

    @Override
    public void refresh() {
        cardView.bind();
    }

    @Override
    public void onShow() {
        if (cardWrapper != null) {
            cardWrapper.onShow();
        }

        // The wrapper's onShow runs before the rebind, so the view binds after the wrapper has
        // seen the show.
        refresh();
    }

    @Override
    public void onPause() {
        if (cardWrapper != null) {
            cardWrapper.onPause();
        }
    }

    @Override
    public void onResume() {
        if (cardWrapper != null) {
            cardWrapper.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (cardWrapper != null) {
            cardWrapper.onDestroy();
        }
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);

        if (cardWrapper != null) {
            cardWrapper.onIntent(intent);
        }
    }

    @Override
    public final boolean isReady() {
        // Final, so a subclass changes readiness only by overriding isAvailable or getCardWrapper.
        return isAvailable(getCardWrapper());
    }

    protected boolean isAvailable(ClickableCard card) {
        // A null card or empty description means not ready; otherwise isLarge decides. Example: a
        // title with isLarge false gives false.
        return (card != null &&
                !TextUtils.isEmpty(card.getDescription(context))) ?
                    card.isLarge() : false;
    }

    /**
     * Here it only forwards to the wrapper's onExpose.
     */
    @Override
    public void onExpose(Context context) {
        if (cardWrapper != null) {
            cardWrapper.onExpose(context);
        }
    }
}
