/*
 * Shows a feed page in a WebView under a toolbar; createIntent and start pass the URL, plus
 * optional share text and card id, as extras. onCreate reads the extras and may request an exit
 * interstitial ad in the background. It then builds the WebView with a progress bar and an
 * optional floating view, and loads the URL. The WebViewClient keeps http links inside the page
 * and hands other schemes to the system. On destroy the page reports viewing time, removes its
 * receiver and observer, and either shows the fetched ad or destroys it, with a FunFeedManager
 * lifecycle listener told of each stage.
 */
package com.daltedex.tark.funfeed.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.daltedex.tark.funfeed.R;
import com.daltedex.tark.funfeed.feed.FeedDataSource;
import com.daltedex.tark.funfeed.utils.NetworkHelper;
import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.core.InterstitialAds;
import com.eldedor.android.mediation.core.NativeInterstitialAds;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSource;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Full-screen page for a feed URL. Optionally shows over the lock screen and shows an interstitial
 * ad when it is destroyed (not when it is recreated for a configuration change). It also observes
 * the view provider's observable so it can rebind its floating view.
 */
public class WebViewActivity extends AppCompatActivity implements Observer {

    private Toolbar toolbar;

    private WebView webView;

    private RelativeLayout container;

    private View progressBar, floatingView;

    /**
     * url follows the page currently shown, since link clicks overwrite it; extra is text put
     * before the URL when sharing, and cardId enables the display-time event.
     */
    private String url, from, extra, cardId;

    /**
     * Display width in pixels, captured in setupWebView and used to scale the progress bar.
     */
    private int screenWidth;

    /**
     * Set in onCreate after the first load starts; onDestroy subtracts it to get the TIME
     * attribute in milliseconds.
     */
    private long startTime;

    /**
     * Read from the SHOW_EXIT_ADS extra; cleared by the finish broadcast so a remotely requested
     * finish closes without an ad.
     */
    private boolean showExitAds;

    private boolean showWhenLocked;

    /**
     * Read from FunFeedManager only when exit ads are on; otherwise it stays 0 and is reported as
     * 0.
     */
    private int adSpace;

    /**
     * Filled asynchronously when the ad request finishes; stays null if no ad was requested, the
     * request failed, or the page was already finishing.
     */
    private InterstitialAds interstitialAds;

    /**
     * Lets another component close this page by broadcasting the finish action. It is registered
     * in onCreate and unregistered unconditionally in onDestroy, so the two must stay paired.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The isFinishing check avoids calling finish again on a page that is already closing.
            if ("com.daltedex.tark.funfeed.ACTION_FINISH_ACTIVITY".equals(intent.getAction()) && !isFinishing()) {
                showExitAds = false;
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);

        Intent intent = getIntent();

        IntentFilter intentFilter = new IntentFilter("com.daltedex.tark.funfeed.ACTION_FINISH_ACTIVITY");
        registerReceiver(finishReceiver, intentFilter);

        showWhenLocked = intent.getBooleanExtra("SHOW_WHEN_LOCKED", false);
        if (showWhenLocked) {
            // Lets the page appear above the keyguard; the same flag hides the share menu and is
            // passed on to native interstitial ads.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        showExitAds = intent.getBooleanExtra("SHOW_EXIT_ADS", false);
        if (showExitAds) {
            // Requested at creation so the ad can load while the user reads; it is shown only from
            // onDestroy.
            requestExitAds();
        }

        from = intent.getStringExtra("from");
        url = intent.getStringExtra("url");

        if (intent.hasExtra("extra")) {
            extra = intent.getStringExtra("extra");
        }

        if (intent.hasExtra("card_id")) {
            cardId = intent.getStringExtra("card_id");
        }

        toolbar = findViewById(R.id.base_toolbar);
        // From KitKat on, the toolbar becomes 56 dp plus the status bar height, with the extra
        // space as top padding; on a density-3 screen with a 72 px status bar that is 168 + 72 =
        // 240 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // make room for the status bar above the toolbar content
            toolbar.getLayoutParams().height = getToolbarHeight();
            toolbar.setPadding(toolbar.getPaddingLeft(), getStatusBarHeight(),
                    toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        }

        // A toolbar colour of 0 falls back to the
        // webview_process_bar colour.
        int toolbarColor = FunFeedManager.getInstance().getToolbarColor();
        if (toolbarColor == 0) {
            toolbarColor = getResources().getColor(R.color.webview_process_bar);
        }

        toolbar.setBackgroundColor(toolbarColor);

        // A nonzero toolbar background resource replaces the colour set above.
        int toolbarBackground = FunFeedManager.getInstance().getToolbarBackground();
        if (toolbarBackground != 0) {
            toolbar.setBackgroundResource(toolbarBackground);
        }

        DrawableProvider drawableProvider = FunFeedManager.getInstance().getDrawableProvider();
        if (drawableProvider != null) {
            // The provider's loading drawable serves as the navigation (up) icon.
            Drawable drawable = drawableProvider.getLoadingDrawable();
            if (drawable != null) {
                toolbar.setNavigationIcon(drawable);
            }
        }

        setSupportActionBar(toolbar);
        // The title is cleared after setSupportActionBar and title display is turned off, so the
        // toolbar shows only the up arrow and the menu.
        toolbar.setTitle(null);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        container = findViewById(R.id.layout);

        // setupWebView must run before loadUrl, because it creates webView and installs the
        // clients that route links and progress.
        setupWebView();
        webView.loadUrl(url);

        startTime = System.currentTimeMillis();

        ActivityLifecycleListener listener = FunFeedManager.getInstance().getLifecycleListener();
        if (listener != null) {
            listener.onStart();
        }

        // Runs after the extras and exit-ad setup, so the event carries from, show_exit_ads and
        // ad_space.
        reportDetailShow();
    }

    private void setupWebView() {
        // Clearing the container first means a repeat call replaces the old WebView, progress bar
        // and floating view instead of stacking them.
        container.removeAllViews();
        webView = new WebView(this);
        configureWebSettings();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(webView, layoutParams);

        // WebView timers are process-wide, so this undoes a pause left by any other WebView.
        webView.resumeTimers();

        progressBar = new View(this);
        int processBarColor = FunFeedManager.getInstance().getProgressBarColor();
        if (processBarColor == 0) {
            processBarColor = getResources().getColor(R.color.webview_process_bar);
        }
        progressBar.setBackgroundColor(processBarColor);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.height = getResources().getDimensionPixelOffset(R.dimen.webview_process_bar_height);
        // The bar starts at zero width and is widened by onProgressChanged.
        params.width = 0;
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        screenWidth = point.x;

        container.addView(progressBar, params);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // mailto links become an email send intent with to, body, subject and cc; if no
                // app can take it, returning false lets the WebView load the URL itself.
                if (url.startsWith("mailto:")) {
                    MailTo mt = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL,
                            new String[] {mt.getTo()});
                    i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                    i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                    i.putExtra(Intent.EXTRA_CC, mt.getCc() == null ? null : new String[] {mt.getCc()});
                    i.setType("message/rfc822");
                    try {
                        startActivity(i);
                    } catch (Exception e){
                        return false;
                    }
                    return true;
                }
                // newsapp links are left to the WebView's default handling.
                if (url.startsWith("newsapp:")) {
                    return false;
                }
                // Other schemes go to the system as a browsable view intent, with component and
                // selector cleared. An https link also starts with http, so it stays in the page.
                // If no app takes the intent, the WebView gets the URL.
                if (!url.startsWith("http")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    i.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        i.setSelector(null);
                    }
                    try {
                        startActivity(i);
                    } catch (Exception e) {
                        return false;
                    }
                    return true;
                }

                // Links kept in the page load here, and url is updated so sharing uses the current
                // page.
                WebViewActivity.this.url = url;
                webView.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // the bar grows across the screen width with the loading progress
                ViewGroup.LayoutParams params = progressBar.getLayoutParams();
                // Integer arithmetic: on a 1080 px screen at 45 percent the width is 1080 * 45 /
                // 100 = 486 px.
                params.width = screenWidth * newProgress / 100;
                progressBar.setLayoutParams(params);
                if (newProgress == 100) {
                    // At 100 the bar is taken out of the container, and nothing here adds it back
                    // for later loads.
                    container.removeView(progressBar);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are passed to the system as a view intent for the URL; if no app
                // handles it, the exception is swallowed.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch(Exception e) {
                }
            }
        });
        loadFloatingView();
    }

    public void configureWebSettings() {
        WebSettings settings = webView.getSettings();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // JavaScript and DOM storage are on, as pages that use localStorage need.
        settings.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            settings.setDomStorageEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // Called through reflection; the method is static, hence the null receiver. Remote
                // debugging of page contents is enabled only when the app is built debuggable.
                Method method = WebView.class.getMethod("setWebContentsDebuggingEnabled", boolean.class);
                method.invoke(null, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            } catch (Exception e) {
                // nothing to do
            }
        }
    }

    /**
     * Adds the provider's view over the page, at the bottom end corner unless the provider gives
     * layout params. It subscribes to the provider's observable even when the view is null.
     */
    public void loadFloatingView() {
        AdViewProvider provider = FunFeedManager.getInstance().getViewProvider();
        if (provider != null) {
            floatingView = provider.getView();

            if (floatingView != null) {
                ViewGroup.LayoutParams params = provider.getLayoutParams();
                if (params == null) {
                    params = createFloatingLayoutParams();
                }
                container.addView(floatingView, params);
            }
            // While floatingView is null, update ignores every notification.
            registerObserver();
        }
    }

    private ViewGroup.LayoutParams createFloatingLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // Square button sized by floating_button_width, set off from the bottom and right by
        // floating_button_margin.
        params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        params.height = getResources().getDimensionPixelOffset(R.dimen.floating_button_width);
        params.width = getResources().getDimensionPixelOffset(R.dimen.floating_button_width);
        params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.floating_button_margin);
        params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.floating_button_margin);
        return params;
    }

    private void requestExitAds() {
        adSpace = FunFeedManager.getInstance().getExitAdSpace();
        // Ads are requested only when the ad manager is initialized and the exit ad space
        // is positive.
        if (AdManager.sInitialized && (adSpace > 0)) {
            AdManager.getInstance().requestAd(getApplicationContext(), adSpace, new AdsSource.LoadAdsCallBack() {
                @Override
                public void onFinished() {
                    // The callback can arrive after the page has begun finishing; then no ad is
                    // fetched and interstitialAds stays null.
                    if (!isFinishing()) {
                        interstitialAds = AdManager.getInstance().fetchInterstitialAds(getApplicationContext(), adSpace);
                    }
                }

                @Override
                public void onFailed() {
                }
            });
        }
    }

    /**
     * Installs click and close listeners that report the ad event and tell the lifecycle listener
     * onPause or onDestroy. It then shows the ad and reports the show after calling onResume. Any
     * exception from the ad object is swallowed.
     */
    private void showExitAd() {
        if (interstitialAds != null) {
            try {
                // Captured once so the show, click and close reports all carry the same type.
                final int adsType = interstitialAds.getAdsType();
                interstitialAds.setOnAdsClickListener(new Ads.OnAdsClickListener() {
                    @Override
                    public void onAdsClick() {
                        ActivityLifecycleListener listener = FunFeedManager.getInstance().getLifecycleListener();
                        if (listener != null) {
                            listener.onPause();
                        }

                        reportExitAd("DETAIL_EXIT_AD_CLICK", adsType);
                    }
                });

                interstitialAds.setOnAdsCloseListener(new Ads.OnAdsCloseListener() {
                    @Override
                    public void onAdsClose() {
                        ActivityLifecycleListener listener = FunFeedManager.getInstance().getLifecycleListener();
                        if (listener != null) {
                            listener.onDestroy();
                        }

                        reportExitAd("DETAIL_EXIT_AD_CLOSE", adsType);
                    }
                });
                if (interstitialAds instanceof NativeInterstitialAds) {
                    ((NativeInterstitialAds) interstitialAds).setShowTopOnLS(showWhenLocked);
                }
                // Called from onDestroy, so the ad appears after this page is gone; the lifecycle
                // listener gets this onResume before the page's onStop.
                interstitialAds.showAsInterstitial();

                ActivityLifecycleListener listener = FunFeedManager.getInstance().getLifecycleListener();
                if (listener != null) {
                    listener.onResume();
                }

                reportExitAd("DETAIL_EXIT_AD_SHOW", adsType);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; only when there is none does the default handling
        // close the page.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    try {
                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                        break;
                    } catch (Exception e) {
                        break;
                    }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Display time is reported only for pages opened with a card id, as CARD_ID plus
        // milliseconds since onCreate.
        if (cardId != null) {
            Map<String, Object> attributes = new HashMap<>();
            attributes.put("CARD_ID", cardId);
            attributes.put("TIME", System.currentTimeMillis() - startTime);
            if (FunFeedManager.getInstance().getEventReporter() != null) {
                FunFeedManager.getInstance().getEventReporter().trackEvent("WEBVIEW_DISPLAY_TIME", attributes);
            }
        }
        unregisterReceiver(finishReceiver);
        // Removing the observer here stops update from scheduling binds on floatingView after the
        // page is torn down.
        unregisterObserver();
        if (container != null) {
            container.removeAllViews();
        }
        // The WebView is destroyed after removeAllViews has detached it from the container.
        webView.destroy();

        // Either the loaded ad is shown or it is released; it is never left undestroyed. A
        // configuration change (a rotation) releases it: the recreated page requests its own.
        if (showExitAds && !isChangingConfigurations()) {
            showExitAd();
        } else if (interstitialAds != null){
            interstitialAds.destroy();
        }

        // The listener's onStop is sent here on destroy, not from this activity's onStop.
        ActivityLifecycleListener listener = FunFeedManager.getInstance().getLifecycleListener();
        if (listener != null) {
            listener.onStop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Over the lock screen no menu is inflated, so sharing is unavailable there.
        if (!showWhenLocked) {
            getMenuInflater().inflate(R.menu.webview_menu, menu);

            MenuItem shareItem = menu.findItem(R.id.menu_item_share);

            DrawableProvider provider = FunFeedManager.getInstance().getDrawableProvider();
            if (provider != null) {
                // The provider's error drawable is used as the share icon.
                Drawable shareDrawable = provider.getErrorDrawable();
                if (shareDrawable != null) {
                    shareItem.setIcon(shareDrawable);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_share) {
            // Shares the current url, with extra text before it when present: extra "Look" gives
            // "Look " followed by the url.
            shareText(TextUtils.isEmpty(extra) ? url : (extra + " " + url));
        }

        return super.onOptionsItemSelected(item);
    }

    private void shareText(String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        // A chooser titled with menu_share is always shown.
        startActivity(Intent.createChooser(intent, getString(R.string.menu_share)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is true from resume until stop, so it stays true while the page is paused but
        // still visible.
        FeedDataSource.setDetailShowing(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FeedDataSource.setDetailShowing(false);
    }

    private void reportDetailShow() {
        HashMap<String, Object> attributes = new HashMap<>();
        // Same attributes as reportExitAd except ad_type; StatsReporter adds its prefix to the
        // event name.
        attributes.put("network_connected", NetworkHelper.getInstance().isNetworkAvailable(getApplicationContext()));
        attributes.put("from", from);
        attributes.put("show_exit_ads", showExitAds);
        attributes.put("ad_space", adSpace);
        StatsReporter.getInstance().trackEvent("DETAIL_SHOW", attributes);
    }

    private void reportExitAd(String key, int adType) {
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("ad_type", adType);
        attributes.put("network_connected", NetworkHelper.getInstance().isNetworkAvailable(getApplicationContext()));
        attributes.put("from", from);
        attributes.put("show_exit_ads", showExitAds);
        attributes.put("ad_space", adSpace);
        StatsReporter.getInstance().trackEvent(key, attributes);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets non-activity contexts start the page. The lock-screen and
     * exit-ad extras are not set here, so pages started this way read false for both.
     */
    public static Intent createIntent(Context context, String url, String extra, String cardId) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(extra)) {
            intent.putExtra("extra", extra);
        }
        if (cardId != null) {
            intent.putExtra("card_id", cardId);
        }
        return intent;
    }

    public static void start(Context context, String url, String extra, String cardId) {
        context.startActivity(createIntent(context, url, extra, cardId));
    }

    private int getToolbarHeight() {
        // Standard 56 dp toolbar plus the status bar height.
        return dpToPx(56) + getStatusBarHeight();
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform status_bar_height dimension by name; returns 0 when it is not
        // found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private int dpToPx(float dp) {
        // Rounds to the nearest pixel: 56 dp at density 2.75 gives 154 + 0.5, which truncates to
        // 154 px.
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    // called by the view provider's observable; rebinds the floating view on the UI thread
    @Override
    public void update(Observable o, final Object arg) {
        // Notifications may arrive on any thread; binding is skipped once the page is finishing,
        // or when there is no provider or no floating view.
        if (!isFinishing() && FunFeedManager.getInstance().getViewProvider() != null
                && floatingView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FunFeedManager.getInstance().getViewProvider().bindView(floatingView, arg);
                }
            });
        }
    }

    private void registerObserver() {
        if (FunFeedManager.getInstance().getViewProvider() != null
                && FunFeedManager.getInstance().getViewProvider().getObservable() != null) {
            FunFeedManager.getInstance().getViewProvider().getObservable().addObserver(this);
            // refresh is called right after subscribing, so any notification it triggers already
            // reaches this page.
            FunFeedManager.getInstance().getViewProvider().refresh();
        }
    }

    private void unregisterObserver() {
        if (FunFeedManager.getInstance().getViewProvider() != null
                && FunFeedManager.getInstance().getViewProvider().getObservable() != null) {
            // Skipped when there is no provider or no observable at destroy time.
            FunFeedManager.getInstance().getViewProvider().getObservable().deleteObserver(this);
        }
    }
}
