/*
 * Shows a drink water reminder from the DrinkManager SDK as a card. The constructor connects the
 * SDK to stats and to this card as listener, and gives the wrapper an adapter that reads title,
 * text, icon and button from the SDK. A count change rebinds the card view, and ad callbacks
 * record show and click stats. The card is ready only when the SpSdk switch is on, the reminder
 * title is not empty and the SDK says a reminder is due.
 */
package com.daltedex.tark.sp.ui.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.daltedex.lsextdrink.DrinkListener;
import com.daltedex.lsextdrink.DrinkManager;
import com.daltedex.lsextdrink.stats.EventTracker;
import com.daltedex.tark.sp.SPActivity;
import com.daltedex.tark.sp.api.ClickableCard;
import com.daltedex.tark.sp.SpSdk;
import com.daltedex.tark.sp.launch.LaunchListener;
import com.daltedex.tark.sp.launch.LaunchMonitor;
import com.daltedex.tark.sp.wrapper.CardAdapter;
import com.daltedex.tark.sp.wrapper.CardWrapper;
import com.daltedex.tark.sp.util.StatsManager;

import java.util.HashMap;
import java.util.Map;

public class DrinkWaterCard extends LSCardBase implements DrinkListener {
    private DrinkManager waterSdk;
    private LaunchMonitor launchMonitor;

    public DrinkWaterCard(Context context, ViewGroup container) {
        super(context, container);

        cardWrapper.setSource("dw_ls_card");

        waterSdk = DrinkManager.getInstance();
        // SDK events reach StatsManager through StatsReporter.
        waterSdk.init(context.getApplicationContext(), new StatsReporter());

        // Registers this card for the count and ad callbacks handled below.
        waterSdk.addListener(this);

        launchMonitor = new LaunchMonitor(context,
                new Handler(Looper.getMainLooper()));

        // The adapter is set once here, so the wrapper keeps the same card for the card's whole
        // life.
        cardWrapper.setCard(new DrinkWaterAdapter(waterSdk, launchMonitor));
    }

    @Override
    protected boolean isAvailable(ClickableCard card) {
        // When drink water is switched off in SpSdk, the card is not ready, whatever its
        // content.
        if (!SpSdk.isDrinkWaterEnabled()) {
            return false;
        }

        return super.isAvailable(card);
    }

    @Override
    public CardWrapper getCardWrapper() {
        return cardWrapper;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Besides the wrapper pause, pausing stops the launch monitor.
        launchMonitor.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The SDK keeps telling this card until the page is gone.
        waterSdk.release();
    }

    @Override
    public void onCountChanged(int count) {
        // Rebinds the card view so the new count shows at once.
        refresh();
    }

    @Override
    public void onAdClosed() {

    }

    /**
     * Elapsed-realtime time of the last ad show; 0 until the first show.
     */
    private long shownAt = 0;

    @Override
    public void onAdShown() {
        shownAt = SystemClock.elapsedRealtime();

        StatsManager.getInstance().record("DKWATER_AD_SHOW", true);
    }

    @Override
    public void onAdClicked() {
        HashMap<String, Object> data = new HashMap<>();
        // Milliseconds from ad show to click. If no show was seen, shownAt is 0 and this is the
        // time since boot.
        data.put("time", SystemClock.elapsedRealtime() - shownAt);
        StatsManager.getInstance().record("DKWATER_AD_CLICK", data);

        SpSdk.pauseAds(context);
    }

    @Override
    public void onAdSkipped() {

    }

    private static class StatsReporter implements EventTracker {
        @Override
        public void track(String event, Map<String, Object> data) {
            // Passes each SDK event and its data on to StatsManager.
            StatsManager.getInstance().record(event, (HashMap<String, Object>) data);
        }
    }

    private static class DrinkWaterAdapter extends CardAdapter {
        private DrinkManager sdk;
        private LaunchListener statsTracker;

        DrinkWaterAdapter(DrinkManager sdk, LaunchListener statsTracker) {
            this.sdk = sdk;
            this.statsTracker = statsTracker;
        }

        @Override
        public boolean onClick(Context context, Intent intent) {
            // Records the launch with the monitor, sets externalLaunch and the "top_on_ls" extra,
            // then opens the drink activity and returns false.
            statsTracker.onLaunch();

            SPActivity.externalLaunch = true;
            Intent i = new Intent();
            i.putExtra("top_on_ls", true);
            sdk.startDrinkActivity(context, i);
            return false;
        }

        @Override
        public String getDescription(Context context) {
            return sdk.getReminderTitle(context);
        }

        @Override
        public String getSubtitle(Context context) {
            return sdk.getReminderDescription(context);
        }

        @Override
        public String getButtonText(Context context) {
            return sdk.getDrinkLabel(context);
        }

        @Override
        public Drawable getIcon(Context context) {
            return sdk.getCardImage(context);
        }

        @Override
        public Drawable getButtonBackground(Context context) {
            return sdk.getButtonBackground(context);
        }

        @Override
        public boolean isLarge() {
            // Drives readiness: LSCardBase counts the card as available only when this is true.
            return sdk.shouldRemind();
        }

        @Override
        public String getName() {
            return "Drink Water";
        }

        @Override
        public void onShown(Context context) {

        }

        @Override
        public void onExpose(Context context) {
            // Runs when CardSwitcher exposes all cards after an intent.
            DrinkManager.getInstance().sendFinishBroadcast(context);
        }
    }
}
