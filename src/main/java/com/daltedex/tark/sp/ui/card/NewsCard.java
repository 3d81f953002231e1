/*
 * Shows one item from the FunFeed daily news as a card. The adapter holds the current item,
 * fetches one when it has none, and fetches a fresh one after each click. The card is ready only
 * when the SpSdk news switch is on and an item with a non-empty title is held. A listener on the
 * feed's activity lifecycle pauses ads when that activity pauses.
 */
package com.daltedex.tark.sp.ui.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltedex.tark.funfeed.dailynews.DailyNewsItem;
import com.daltedex.tark.funfeed.sdk.ActivityLifecycleListener;
import com.daltedex.tark.funfeed.sdk.FunFeedManager;
import com.daltedex.tark.sp.R;
import com.daltedex.tark.sp.SpSdk;
import com.daltedex.tark.sp.api.ClickableCard;
import com.daltedex.tark.sp.wrapper.CardAdapter;
import com.daltedex.tark.sp.wrapper.CardWrapper;

/**
 * News card backed by FunFeed.
 */
public class NewsCard extends LSCardBase {
    private static final String className = NewsCard.class.getSimpleName();

    private NewsAdapter adapter;

    public NewsCard(Context context, ViewGroup container) {
        super(context, container);

        cardWrapper.setSource("news_ls_card");

        adapter = new NewsAdapter();
        cardWrapper.setCard(adapter);

        // Sets the listener on the FunFeed singleton each time a NewsCard is built.
        FunFeedManager.getInstance().setLifecycleListener(new NewsFeedListener());
    }

    @Override
    protected boolean isAvailable(ClickableCard card) {
        if (!SpSdk.isNewsEnabled()) {
            return false;
        }

        return super.isAvailable(card);
    }

    @Override
    public CardWrapper getCardWrapper() {
        return cardWrapper;
    }

    private static class NewsAdapter extends CardAdapter {
        /**
         * Null until the first fetch, or when the feed returned no item.
         */
        private DailyNewsItem feedItem;

        /**
         * With force false an item already held is kept; with force true it is replaced, even by
         * null.
         */
        private void loadFeed(boolean force) {
            if (feedItem == null || force) {
                feedItem = FunFeedManager.getInstance().getAdSource();
            }
        }

        @Override
        public void onDismiss() {
            super.onDismiss();
            // Fetches only when no item is held, so dismissing keeps the same news item.
            loadFeed(false);
        }

        @Override
        public void onExpose(Context context) {
            FunFeedManager.getInstance().sendFinishBroadcast(context);
        }

        @Override
        public String getDescription(Context context) {
            return feedItem != null ? feedItem.getTitle() : null;
        }

        @Override
        public String getSubtitle(Context context) {
            return feedItem != null ? feedItem.getSummary() : null;
        }

        @Override
        public String getButtonText(Context context) {
            return feedItem != null ? feedItem.getButtonText() : null;
        }

        @Override
        public Drawable getIcon(Context context) {
            // No drawable here; bindImage supplies the picture instead.
            return null;
        }

        @Override
        public void bindImage(ImageView iconView) {
            if (feedItem != null) {
                // Centre-crop fills the icon view with the news image.
                iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iconView.setImageDrawable(feedItem.getImage());
            }
        }

        @Override
        public Drawable getButtonBackground(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.bg_ls_card_dw_cta);
        }

        @Override
        public boolean isLarge() {
            // Holding an item makes the card large, which together with a non-empty title makes it
            // ready.
            return feedItem != null;
        }

        @Override
        public void onShown(Context context) {
            if (feedItem != null) {
                feedItem.reportShown();
            }
        }

        @Override
        public boolean onClick(Context context, Intent intent) {
            if (feedItem != null) {
                // The SHOW_WHEN_LOCKED extra goes on the intent handed to the item.
                intent.putExtra("SHOW_WHEN_LOCKED", true);

                feedItem.onClick(context, intent);
            }

            // Forced after every click, even with no item, so the next bind shows a new item or
            // none.
            loadFeed(true);
            return false;
        }

        @Override
        public String getName() {
            return "News Card";
        }
    }

    private static class NewsFeedListener implements ActivityLifecycleListener {
        @Override
        public void onStart() {}

        @Override
        public void onStop() {}

        @Override
        public void onResume() {}

        @Override
        public void onPause() {
            // Pausing the feed activity pauses ads using the context from SpSdk.
            SpSdk.pauseAds(SpSdk.getContext());
        }

        @Override
        public void onDestroy() {}
    }
}
