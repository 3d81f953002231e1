/*
 * Process-wide holder for the host's settings and hooks. init and the setters store providers,
 * colours, the feed key and the app context, and other SDK code reads them back through
 * getInstance, so they must run before that code needs them. Log messages go to the
 * ReportListener, and events go to the StatsReporter that wraps the host's EventReporter.
 * sendFinishBroadcast sends a finish-activity intent that stays inside the app.
 */
package com.daltedex.tark.funfeed.sdk;

import android.content.Context;
import android.content.Intent;

import com.daltedex.tark.funfeed.dailynews.DailyNewsItem;
import com.daltedex.tark.funfeed.dailynews.DailyNewsLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class FunFeedManager {

    /**
     * Set by init and null before it, which makes PreferenceHelper return defaults and drop
     * writes.
     */
    private Context appContext;

    private StringProvider stringProvider;

    /**
     * Created in the constructor, so getAdSource works even before init.
     */
    private DailyNewsLoader adSourceProvider;

    private int progressBarColor;
    private int toolbarColor;
    private int toolbarBackground;
    private int exitAdSpace;
    private String feedKey;

    private AdViewProvider viewProvider;

    private DrawableProvider drawableProvider;

    private ReportListener reportListener;

    private CacheDirProvider cacheProvider;

    private AdClickHandler adClickHandler;

    private ActivityLifecycleListener lifecycleListener;

    private ClickCallback clickListener;

    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static FunFeedManager instance;

    private boolean finishing = false;

    private FunFeedManager() {
        adSourceProvider = new DailyNewsLoader();
    }

    /**
     * Sets the SDK up (the business SDK's setup calls it): the app context, the feed key the feed
     * server knows the app by, where the daily news is cached (null: no disk cache) and where the
     * SDK's events go. Universal Image Loader is set up here, once.
     */
    public void init(Context context, String feedKey, CacheDirProvider cacheProvider,
                     EventReporter eventReporter) {
        // Keeps the application context rather than the one passed in, so a passed Activity is not
        // held past its life.
        appContext = context.getApplicationContext();
        this.feedKey = feedKey;
        this.cacheProvider = cacheProvider;
        // The host reporter sits behind StatsReporter; getEventReporter hands out the wrapper, not
        // this object.
        StatsReporter.getInstance().delegate = eventReporter;
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(appContext));
        }
    }

    public static FunFeedManager getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new FunFeedManager();
        return instance;
    }

    /**
     * Returns the StatsReporter wrapper, whatever reporter init received.
     */
    public EventReporter getEventReporter() {
        return StatsReporter.getInstance();
    }

    public StringProvider getStringProvider() {
        return stringProvider;
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * No-op until setClickCallback supplies a listener.
     */
    public void dispatchClick() {
        if (clickListener != null) {
            clickListener.onClick();
        }
    }

    public int getProgressBarColor() {
        return progressBarColor;
    }

    public int getToolbarColor() {
        return toolbarColor;
    }

    public int getToolbarBackground() {
        return toolbarBackground;
    }

    public AdViewProvider getViewProvider() {
        return viewProvider;
    }

    public DrawableProvider getDrawableProvider() {
        return drawableProvider;
    }

    public String getFeedKey() {
        return feedKey;
    }

    /**
     * Asks DailyNewsLoader for its item on each call; nothing is stored here.
     */
    public DailyNewsItem getAdSource() {
        return adSourceProvider.getItem();
    }

    public int getExitAdSpace() {
        return exitAdSpace;
    }

    /**
     * Drops the message when no ReportListener is set; FeedDataProcessor logs its traces at level
     * 4.
     */
    public void reportEvent(int level, String tag, String message) {
        if(reportListener != null){
            reportListener.onReport(level, tag, message);
        }
    }

    public CacheDirProvider getCacheProvider() {
        return cacheProvider;
    }

    public AdClickHandler getAdClickHandler() {
        return adClickHandler;
    }

    public void setStringProvider(StringProvider stringProvider) {
        this.stringProvider = stringProvider;
    }

    /**
     * The reader's toolbar colour; 0 gives R.color.webview_process_bar.
     */
    public void setToolbarColor(int color) {
        toolbarColor = color;
    }

    /**
     * The reader's progress bar colour; 0 gives R.color.webview_process_bar.
     */
    public void setProgressBarColor(int color) {
        progressBarColor = color;
    }

    /**
     * A drawable resource for the reader's toolbar background; 0 keeps the colour.
     */
    public void setToolbarBackground(int drawableRes) {
        toolbarBackground = drawableRes;
    }

    /**
     * The ad space of the reader's exit interstitial; 0 shows none.
     */
    public void setExitAdSpace(int adSpace) {
        exitAdSpace = adSpace;
    }

    /**
     * The floating view shown over the reader.
     */
    public void setViewProvider(AdViewProvider viewProvider) {
        this.viewProvider = viewProvider;
    }

    /**
     * The reader's back icon and share icon.
     */
    public void setDrawableProvider(DrawableProvider drawableProvider) {
        this.drawableProvider = drawableProvider;
    }

    public void setReportListener(ReportListener reportListener) {
        this.reportListener = reportListener;
    }

    public void setAdClickHandler(AdClickHandler adClickHandler) {
        this.adClickHandler = adClickHandler;
    }

    public void setClickCallback(ClickCallback clickListener) {
        this.clickListener = clickListener;
    }

    public void setLifecycleListener(ActivityLifecycleListener lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
    }

    public ActivityLifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    /**
     * A null context falls back to the app context; if init has not run either, nothing is sent.
     */
    public void sendFinishBroadcast(Context context) {
        if (context == null) {
            context = getAppContext();
        }
        if (context != null) {
            final Intent finishIntent =
                    new Intent("com.daltedex.tark.funfeed.ACTION_FINISH_ACTIVITY");
            // setPackage limits delivery to this app's own receivers.
            finishIntent.setPackage(context.getPackageName());
            // Send failures are printed and dropped, and the caller gets no signal.
            try {
                context.sendBroadcast(finishIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
