/*
 * Drives the skip control of a splash-screen ad. attach builds a controller, wires the skip
 * button, the countdown text and the native ad's click callback to it, and registers it as a
 * lifecycle observer. Each resume schedules a one-second CountdownTask on a shared Timer. Each
 * tick posts to the UI thread to decrement and show the remaining seconds. Pause cancels the task,
 * and reaching zero fires the skip callback. Destroy detaches the ad view, releases the ad by the
 * id taken from the duration provider, drops the listeners and destroys the native ad.
 */
package com.daltedex.business.func.ads.enterskip;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.business.R;
import com.daltedex.business.bbase;
import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.core.NativeAds;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class EnterSkipAds implements LifecycleObserver, View.OnClickListener, Ads.OnAdsClickListener {

    private SkipListener skipListener;

    private SkipDurationProvider durationProvider;

    private NativeAds nativeAds;

    private View adView;

    private Lifecycle lifecycle;

    /**
     * Each attach call overwrites this with a new controller; only attach uses it.
     */
    private static EnterSkipAds instance;

    /**
     * The currently scheduled countdown, or null when none is scheduled; pause and reaching zero
     * both cancel it and reset it to null.
     */
    private TimerTask timerTask;
    private TextView timerView;

    /**
     * Counts down only in the posted tick runnable and keeps its value across pause, so a
     * countdown resumed after a pause continues where it stopped; once it reaches 0, later resumes
     * schedule nothing.
     */
    private volatile int remainingSeconds = 5;

    private Timer timer = new Timer();
    boolean adShown;

    private EnterSkipAds(){
    }

    /**
     * Attaches the skip controller to a splash screen. The ad view holds the skip button
     * (btn_launch_skip) and the countdown text (tv_launch_timer); the countdown follows the
     * lifecycle, and its destroy removes the ad view and releases the ad.
     */
    public static EnterSkipAds attach(Lifecycle lifecycle, View adView, NativeAds nativeAds,
                                      SkipListener skipListener, SkipDurationProvider durationProvider){
        instance = new EnterSkipAds();
        instance.lifecycle = lifecycle;
        instance.adView = adView;
        instance.nativeAds = nativeAds;
        instance.skipListener = skipListener;
        instance.durationProvider = durationProvider;
        instance.timerView = adView.findViewById(R.id.tv_launch_timer);
        instance.timerView.setOnClickListener(instance);
        adView.findViewById(R.id.btn_launch_skip).setOnClickListener(instance);
        if(nativeAds != null){
            nativeAds.setOnAdsClickListener(instance);
        }
        // Added last because the lifecycle replays missed events to a new observer, so an already
        // resumed screen triggers onActivityResume only after every field above is set.
        lifecycle.addObserver(instance);
        return instance;
    }

    @Override
    public void onAdsClick() {
        bbase.usage().recordAdClick(getAdId());
    }

    private int getAdId(){
        // Click records and ad release both use this value as the ad id, with 0 when no provider
        // is set.
        return durationProvider != null ? durationProvider.getDuration() : 0;
    }

    private void notifySkip(){
        if(skipListener != null){
            skipListener.onSkip();
        }
    }

    private boolean canShowSkip(){
        return true;
    }

    private void startCountdown(){
        if(remainingSeconds > 0) {
            if (timerTask == null) {
                timerTask = new CountdownTask();
            }

            // The first tick comes after one second, then one every second: starting from 5, the
            // text shows 4, 3, 2, 1, 0, and skip fires about five seconds after resume.
            timer.schedule(timerTask, 1000, 1000);
        }
    }

    private void onCountdownFinished(){
        // getCountdownSeconds returns 5, so this condition holds and every finished countdown
        // notifies.
        if(getCountdownSeconds() > 0) {
            notifySkip();
        }
    }

    private int getCountdownSeconds(){
        return 5;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_launch_skip){
            notifySkip();

            // Only the skip button records a usage path; a click on the countdown text skips
            // without recording one.
            bbase.usage().recordPath("/B/ENTER_SKIP_CLICK_SKIP");
        }else if(v.getId() == R.id.tv_launch_timer) {
            notifySkip();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onActivityResume(){
        if(canShowSkip()){
            startCountdown();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onActivityPause(){
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onActivityDestroy(){
        if(adView != null){
            ViewGroup group = (ViewGroup) adView.getParent();
            // A null parent means the view is already detached, so only the reference is cleared.
            if(group != null){
                group.removeView(adView);
            }
            adView = null;
        }
        // Released while the provider is still set, so its ad id's pending request is dropped.
        bbase.adManager().release(getAdId());

        skipListener = null;
        durationProvider = null;
        adShown = false;

        if(lifecycle != null){
            lifecycle.removeObserver(this);
            lifecycle = null;
        }
        if(nativeAds != null){
            nativeAds.destroy();
            nativeAds = null;
        }
    }

    class CountdownTask extends TimerTask {

        @Override
        public void run() {
            if (timerView != null) {
                // run executes on the Timer thread, so the decrement and text update are posted to
                // the view's UI thread; remainingSeconds then changes on that thread only.
                timerView.post(new Runnable() {
                    @Override
                    public void run() {
                        timerView.setText(String.format(Locale.getDefault(), "%2d", --remainingSeconds));

                        // At zero the skip fires once and the task stops itself; a pause between
                        // the post and this run has already stopped it.
                        if (remainingSeconds == 0) {
                            onCountdownFinished();

                            if (timerTask != null) {
                                timerTask.cancel();
                                timerTask = null;
                            }
                        }
                    }
                });
            }
        }
    }
}
