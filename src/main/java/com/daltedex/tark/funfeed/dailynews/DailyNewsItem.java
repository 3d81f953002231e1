/*
 * Wraps one FeedCard as a daily-news entry: building it starts loading the card's image, and
 * getImage stays null until that load finishes for the card's current image url. The shown and
 * click reports go out once each per instance, and reporting shown also tells the DailyNewsLoader,
 * which then moves on to its next item.
 */
package com.daltedex.tark.funfeed.dailynews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.daltedex.tark.funfeed.R;
import com.daltedex.tark.funfeed.card.CardUtils;
import com.daltedex.tark.funfeed.card.FeedCard;
import com.daltedex.tark.funfeed.sdk.WebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class DailyNewsItem {
    private Context appContext;
    private FeedCard card;
    private BitmapDrawable cachedImage;
    /**
     * Set on any non-null load result, even one whose url no longer matched and so left
     * cachedImage unset.
     */
    private boolean isLoaded = false;

    private DailyNewsLoader loader;
    private boolean reported = false;
    private boolean clickReported = false;

    private long lastClickTime = 0;

    public DailyNewsItem(Context appContext, FeedCard card, DailyNewsLoader loader) {
        // Only the application context is kept; it supplies resources and starts the web view.
        this.appContext = appContext.getApplicationContext();
        this.card = card;
        this.loader = loader;
        ImageLoader.getInstance().loadImage(this.card.getImageUrl(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(final String uri, final View view, Bitmap bitmap) {
                if (bitmap != null) {
                    final String oldUri = DailyNewsItem.this.card.getImageUrl();
                    // The bitmap is kept only if the loaded url still equals the card's image url.
                    if (oldUri.equals(uri)) {
                        cachedImage = new BitmapDrawable(DailyNewsItem.this.appContext.getResources(), bitmap);
                    }
                    isLoaded = true;
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    public String getId() {
        return card.getId();
    }

    public String getTitle() {
        return card.getTitle();
    }

    public String getSummary() {
        return card.getSummary();
    }

    public String getButtonText() {
        // Falls back to the read-more string resource when the card has no action title.
        if (!TextUtils.isEmpty(card.getActionTitle())) {
            return card.getActionTitle();
        }

        return appContext.getResources().getString(R.string.daily_news_notice_read_more);
    }

    public void reportShown() {
        if (!reported) {
            CardUtils.reportShown(card);
            loader.markShown(card.getId());
            reported = true;
        }
    }

    public void onClick(Context context, Intent dailyNewsIntent) {
        long now = System.currentTimeMillis();
        // A click within 1000 ms of the last one that opened the page does not open it again, but
        // the click report below still runs on the first call.
        if (now - lastClickTime > 1000) {
            Intent intent = WebViewActivity.createIntent(appContext, card.getActionUrl(), card.getTitle(), card.getId());
            intent.putExtra("from", "daily_news");

            intent.putExtra("SHOW_EXIT_ADS", true);
            // Copies SHOW_WHEN_LOCKED from the caller's intent only when it is present there, so
            // the web view gets the same value.
            if (dailyNewsIntent != null && dailyNewsIntent.hasExtra("SHOW_WHEN_LOCKED")) {
                intent.putExtra("SHOW_WHEN_LOCKED",
                        dailyNewsIntent.getBooleanExtra("SHOW_WHEN_LOCKED", false));
            }
            // A failure to start the activity is swallowed, and lastClickTime is still updated.
            try {
                appContext.startActivity(intent);
            } catch (Exception e) {
                // ignore
            }

            lastClickTime = now;
        }

        if (!clickReported) {
            CardUtils.reportClicked(card);
            clickReported = true;
        }
    }

    public Drawable getImage() {
        return cachedImage;
    }

}
