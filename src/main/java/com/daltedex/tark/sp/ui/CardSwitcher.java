/*
 * Picks one of five cards by slot type (ad, drink water, news, stock, app) and shows its view in a
 * shared container. refresh() builds the slot order from the recommend controller's list, always
 * putting the ad slot first. It pushes each slot into its card's wrapper, then keeps the first
 * ready card and swaps its view in only when the type changes. currentType records the shown card
 * and decides what getCardHeight, isReady, getCardWrapper, onShow and onIntent act on, while
 * pause, resume and destroy reach every card. Ad calls go straight to the ad card.
 */
package com.daltedex.tark.sp.ui;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.tark.sp.api.CardLifecycle;
import com.daltedex.tark.sp.wrapper.CardWrapper;
import com.daltedex.tark.sp.ui.card.AdCard;
import com.daltedex.tark.sp.ui.card.AppCard;
import com.daltedex.tark.sp.ui.card.BaseCard;
import com.daltedex.tark.sp.ui.card.Card;
import com.daltedex.tark.sp.ui.card.DrinkWaterCard;
import com.daltedex.tark.sp.ui.card.NewsCard;
import com.daltedex.tark.sp.ui.card.StockCard;
import com.daltedex.tark.sp.config.RecommendController;
import com.daltedex.tark.sp.recommend.ServiceRegistry;
import com.daltedex.tark.sp.config.recommend.RecommendItem;
import com.eldedor.android.mediation.core.NativeAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the first ready card and forwards lifecycle events to the cards.
 */
public class CardSwitcher extends BaseCard {
    private static final String className = CardSwitcher.class.getSimpleName();

    /**
     * Slot of type 1, the ad card's key. refresh puts it ahead of the server slots, so a ready ad
     * is always chosen first.
     */
    private static final RecommendItem defaultSlot = new RecommendItem();

    private RecommendController recommendController;
    private AdCard adCard;
    /**
     * Keyed by slot type. Only keys 1 to 5 exist, so a slot of any other type, 0 included, matches
     * no card.
     */
    private final HashMap<Integer, BaseCard> cards;
    /**
     * Type of the card whose view is in the container, or 0 when none is shown. Only refresh
     * changes it.
     */
    private int currentType = 0;
    private LifecycleForwarder lifecycle;

    static {
        defaultSlot.setType(1);
    }

    public CardSwitcher(Context context, ViewGroup container) {
        super(context, container);

        adCard = new AdCard(context, container);

        cards = new HashMap<>();
        cards.put(1, adCard);
        cards.put(2, new DrinkWaterCard(context, container));
        cards.put(3, new NewsCard(context, container));
        cards.put(4, new StockCard(context, container));
        cards.put(5, new AppCard(context, container));

        // Looked up once here; refresh reads its card list again on every call.
        recommendController = ServiceRegistry.getInstance().get(RecommendController.class);
        lifecycle = new LifecycleForwarder();
    }

    private BaseCard findCard(int type) {
        return findCard(type, true);
    }

    /**
     * With checkReady false a card comes back even when it has nothing to show, which the wrapper
     * update and the lifecycle forwarding rely on.
     */
    private BaseCard findCard(int type, boolean checkReady) {
        BaseCard card = cards.get(type);
        if (card == null) {
            return null;
        }

        if (checkReady && !card.isReady()) {
            return null;
        }

        return card;
    }

    @Override
    public void onShow() {
        super.onShow();
        // The current card gets onShow first. The delayed refresh then re-picks a second later, so
        // a card that became ready in that time, such as a newly bound ad, can take over.
        lifecycle.onShow();

        // Refresh again after a short delay.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycle.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycle.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycle.onPause();
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        lifecycle.onIntent(intent);
    }

    @Override
    public int getCardHeight() {
        Card card = findCard(currentType);
        // When the current card is missing or not ready, the height falls back to the drink water
        // card's, so callers get a height even when nothing is shown.
        return card != null ? card.getCardHeight() : cards.get(2).getCardHeight();
    }

    @Override
    public boolean isReady() {
        Card card = findCard(currentType);
        // findCard already drops a card that is not ready, so this is true exactly when the
        // current card is ready.
        return card != null ? card.isReady() : false;
    }

    @Override
    public CardWrapper getCardWrapper() {
        Card card = findCard(currentType);
        return card != null ? card.getCardWrapper() : null;
    }

    @Override
    public void refresh() {
        // A null or empty server list leaves only the default slot, so then only the ad card can
        // be shown.
        List<RecommendItem> serverSlots = recommendController.getCards();
        ArrayList<RecommendItem> slots = new ArrayList<>();
        if (serverSlots != null && !serverSlots.isEmpty()) {
            slots.addAll(serverSlots);
        }
        // Index 0 makes the ad slot the first one tried.
        slots.add(0, defaultSlot);

        int newType = 0;
        Card picked = null;
        boolean pickSelected = false;
        for (RecommendItem slot : slots) {
            int type = slot.getType();

            Card card;
            // Update every card's wrapper with its slot.
            if ((card = findCard(type, false)) != null) {
                // Every slot whose type has a card is pushed into that card's wrapper, ready or
                // not. The ad card has no wrapper and is skipped. When a type repeats, the later
                // slot is applied last.
                CardWrapper wrapper = card.getCardWrapper();
                if (wrapper != null) {
                    wrapper.onDismiss();
                    if (slot != null) {
                        wrapper.applySlot(slot);
                    }
                }
            }

            // Pick out the first available card to be showed.
            if ((card = findCard(type)) != null && !pickSelected) {
                // The view is swapped only when the type changes. A ready card with no view is
                // passed over, leaving the container as it is, and the next ready card is tried.
                if (currentType != type) {
                    // Example: currentType is 3, the ad is not ready and news is ready. Slot 1
                    // fails findCard, and slot 3 matches currentType, so it is kept without
                    // touching the container.
                    View view = card.getView();
                    if (view != null) {
                        container.removeAllViews();
                        container.addView(view);

                        picked = card;
                        newType = type;
                        pickSelected = true;
                    }
                } else {
                    picked = card;
                    newType = type;
                    pickSelected = true;
                }
            }
        }

        // Also runs when no ready card had a view, so a card left over from an earlier refresh is
        // removed.
        if (picked == null || newType == 0) {
            container.removeAllViews();
        }

        // Becomes 0 when nothing was picked.
        currentType = newType;
        if (picked != null) {
            // Only the chosen card is refreshed. For the ad card this schedules a re-layout; for
            // cards built on LSCardBase it rebinds the card view.
            picked.refresh();
        }
    }

    /**
     * Ad calls reach the ad card even when another card is on screen.
     */
    public void dispatchTouch(MotionEvent event, View view) {
        adCard.dispatchTouch(event, view);
    }

    public boolean showAd(NativeAds ads) {
        return adCard.showAd(ads);
    }

    public NativeAds getNativeAds() {
        return adCard.getNativeAds();
    }

    public LSAdView.ViewState getAdViewState() {
        return adCard.getAdViewState();
    }

    @Override
    public View getView() {
        // Returns the container, not a card view; the container holds whichever card refresh
        // picked.
        return container;
    }

    /**
     * Sends onShow to the current card whatever its readiness, and onIntent only when it is ready.
     * Pause, resume and destroy go to all five cards.
     */
    private class LifecycleForwarder implements CardLifecycle {
        @Override
        public void onShow() {
            BaseCard card = findCard(currentType, false);
            if (card != null) {
                card.onShow();
            }
        }

        @Override
        public void onResume() {
            for (BaseCard card : cards.values()) {
                if (card != null) {
                    card.onResume();
                }
            }
        }

        @Override
        public void onDestroy() {
            for (BaseCard card : cards.values()) {
                if (card != null) {
                    card.onDestroy();
                }
            }
        }

        @Override
        public void onPause() {
            for (BaseCard card : cards.values()) {
                if (card != null) {
                    card.onPause();
                }
            }
        }

        @Override
        public void onIntent(Intent intent) {
            BaseCard card = findCard(currentType);
            if (card != null) {
                card.onIntent(intent);
            }

            // After each intent, onExpose runs on every card, not just the current one.
            for (BaseCard other : cards.values()) {
                if (other != null) {
                    other.onExpose(context);
                }
            }
        }
    }
}
