/*
 * Drives the article reader activity under Robolectric. One test walks through the toolbar colour,
 * the loaded URL, the detail-show event, the progress bar, the back key, the share menu, link
 * handling and the finish broadcast. Another opens the reader over the lock screen. The last two
 * share a helper that caches an exit interstitial first, then tell closing from recreating by the
 * exit-ad event count. Feed-manager settings are undone in finally blocks so later tests see the
 * defaults.
 */
package com.daltedex.tark.funfeed.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.daltedex.tark.funfeed.FeedTestSupport;
import com.daltedex.tark.funfeed.R;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSource;
import com.eldedor.android.mediation.sdk.IUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewActivityTest {

    /**
     * Used for the interstitial source, the cached ad and the feed manager's exit space, so all
     * three refer to one space.
     */
    private static final int EXIT_AD_SPACE = 801;
    private static final String URL = "http://127.0.0.1:9/feed/article?id=n1";

    @Test
    public void readerShowsTheArticleWalksBackSharesAndClosesOnTheFinishBroadcast() throws Exception {
        Application app = FeedTestSupport.setUp(FeedTestSupport.FEED_KEY);
        // Set before the activity is built, since the test expects the toolbar to carry this
        // colour right after setup.
        FunFeedManager.getInstance().setToolbarColor(Color.RED);
        WebViewActivity activity;
        try {
            activity = Robolectric.buildActivity(WebViewActivity.class,
                    WebViewActivity.createIntent(app, URL, "Park news", "n1")).setup().get();
        } finally {
            FunFeedManager.getInstance().setToolbarColor(0);
        }
        assertEquals(Color.RED, ((ColorDrawable) activity.findViewById(R.id.base_toolbar).getBackground()).getColor());
        ViewGroup container = activity.findViewById(R.id.layout);
        WebView webView = (WebView) container.getChildAt(0);
        ShadowWebView web = shadowOf(webView);
        assertEquals(URL, web.getLastLoadedUrl());
        // The first recorded event is the detail show; its name is followed by an equals sign and
        // the tracked value.
        assertTrue(FeedTestSupport.events.get(0).startsWith("/COMMERCIAL/NF/DETAIL_SHOW="));

        // At 50 percent the bar, the container's second child, is half the screen width, for
        // example 240 pixels on a 480-pixel-wide screen.
        web.getWebChromeClient().onProgressChanged(webView, 50);
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        assertEquals(screen.x / 2, container.getChildAt(1).getLayoutParams().width);

        web.setCanGoBack(true);
        // With history present, the back key is consumed and goes back one page rather than
        // closing the reader.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web.getGoBackInvocations());

        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.base_toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_item_share));
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        // The share goes out wrapped in a chooser; the inner intent's text is the title, a space
        // and the URL.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Park news " + URL, share.getStringExtra(Intent.EXTRA_TEXT));

        // A mailto link is kept out of the web view and becomes a send intent whose recipient is
        // the address without its query part; a geo link becomes a view intent.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:news@example.com?subject=Hi"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("news@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "geo:0,0?q=park"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        assertFalse(activity.isFinishing());
        FunFeedManager.getInstance().sendFinishBroadcast(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void readerOverTheLockScreenHasNoShareMenu() throws Exception {
        Application app = FeedTestSupport.setUp(FeedTestSupport.FEED_KEY);
        // Title and id may be null; the extra asks for the window flag checked below.
        Intent intent = WebViewActivity.createIntent(app, URL, null, null).putExtra("SHOW_WHEN_LOCKED", true);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.base_toolbar);
        // Over the lock screen the toolbar menu has no share item.
        assertNull(toolbar.getMenu().findItem(R.id.menu_item_share));
    }

    @Test
    public void readerShowsTheExitInterstitialWhenItCloses() throws Exception {
        ActivityController<WebViewActivity> reader = openWithExitAd();
        // Taking the reader all the way to destroy shows the exit ad exactly once.
        reader.pause().stop().destroy();

        assertEquals(1, FeedTestSupport.count("/COMMERCIAL/NF/DETAIL_EXIT_AD_SHOW="));
    }

    @Test
    public void readerShowsNoExitInterstitialWhenTurned() throws Exception {
        // A recreate, as on rotation, must not count as closing, so no exit-ad event is logged.
        openWithExitAd().recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, FeedTestSupport.count("/COMMERCIAL/NF/DETAIL_EXIT_AD_SHOW="));
    }

    private static ActivityController<WebViewActivity> openWithExitAd() throws Exception {
        final Application app = FeedTestSupport.setUp(FeedTestSupport.FEED_KEY);
        AdManager.getInstance().initialize(app, (event, params) -> { }, new IUtility() {
        });
        AdManager.sContext = app;
        AdManager.getInstance().createInterstitialAdsSource(EXIT_AD_SPACE);
        // an ad in the cache first, so that the reader's request is answered at once
        final int[] loaded = {0};
        // The lambda is written to be polled: 0 means no request in flight, -1 a request waiting,
        // 1 an ad loaded; a failure sets it back to 0 so the next poll asks again. A one-element
        // array lets the lambda and callback change it.
        FeedTestSupport.await(() -> {
            if (loaded[0] == 0) {
                loaded[0] = -1;
                AdManager.getInstance().requestAd(app, EXIT_AD_SPACE, new AdsSource.LoadAdsCallBack() {
                    @Override
                    public void onFinished() {
                        loaded[0] = 1;
                    }

                    @Override
                    public void onFailed() {
                        loaded[0] = 0;
                    }
                });
            }
            return loaded[0] == 1;
        });
        // The exit space is set only while the reader is built, and is reset in finally even if
        // building throws.
        FunFeedManager.getInstance().setExitAdSpace(EXIT_AD_SPACE);
        ActivityController<WebViewActivity> reader;
        try {
            reader = Robolectric.buildActivity(WebViewActivity.class,
                    WebViewActivity.createIntent(app, URL, null, null).putExtra("SHOW_EXIT_ADS", true)).setup();
        } finally {
            FunFeedManager.getInstance().setExitAdSpace(0);
        }
        // Lets the reader's ad request, answered from the cache, finish before the controller is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }
}
