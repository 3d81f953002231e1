/*
 * Runs the lock-screen page over the keyguard and keeps it only while it is in front. onCreate
 * builds the views, fills the app row and registers one receiver for battery changes and unlock.
 * Each resume picks the card, passes resume and show to it, fills the ad card and refreshes the
 * app row. onStop finishes the page unless a card or the notification-access request opened
 * another page, which the static externalLaunch flag records. Every touch passes through the
 * CardSwitcher before normal dispatch.
 */
package com.daltedex.tark.sp;

import android.app.Activity;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.tark.funfeed.sdk.NativeAdsProvider;
import com.daltedex.tark.sp.api.CardListProvider;
import com.daltedex.tark.sp.config.AdConfig;
import com.daltedex.tark.sp.notification.NotificationHelper;
import com.daltedex.tark.sp.ui.BatteryBigView;
import com.daltedex.tark.sp.ui.CardSwitcher;
import com.daltedex.tark.sp.ui.LSApps;
import com.daltedex.tark.sp.ui.NotificationGuide;
import com.eldedor.android.mediation.core.NativeAds;
import com.eldedor.android.mediation.sdk.AdsSource;

import java.util.List;

/**
 * The lock-screen page, shown over the keyguard: battery, the card of CardSwitcher, the app row
 * and the notification page.
 */
public class SPActivity extends Activity {

    /**
     * A card opened another page on top: leaving this page then does not finish it.
     */
    public static boolean externalLaunch;

    /**
     * A click waits for the user to unlock: the page finishes once the keyguard is gone.
     */
    public static boolean actionPending;

    private CardSwitcher cardSwitcher;
    private BatteryBigView battery;
    private LSApps apps;
    private NotificationGuide guide;
    private View notificationPage;

    /**
     * Serves both battery updates and the unlock broadcast; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // Gives a percent of full charge: level 50 on scale 200 gives 25. A zero or
                // negative scale leaves the raw level.
                battery.setProgress(scale > 0 ? level * 100 / scale : level);
                // A full battery counts as charging too, so the charge mark stays while the device
                // is plugged in.
                battery.setCharge(status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL);
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()) && actionPending) {
                // Unlocking closes the page only when a click is waiting for it; otherwise the
                // unlock alone leaves it open.
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window appear above the keyguard without unlocking it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_sp);
        // The flag is static, so an earlier page may have left it set; each new page starts with
        // no click waiting.
        actionPending = false;

        battery = findViewById(R.id.ls_battery);
        apps = findViewById(R.id.ls_apps);
        notificationPage = findViewById(R.id.ls_notification_page);
        cardSwitcher = new CardSwitcher(this, findViewById(R.id.ls_card_container));

        // The app row is filled from the host's list once here; each resume then only refreshes
        // it.
        CardListProvider provider = SpSdk.getAppsProvider();
        if (provider != null) {
            apps.setApps(provider.getCards());
        }

        View entrance = findViewById(R.id.ls_notification_entrance);
        entrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With access, the list opens in place. Without it, the request opens another
                // page, so externalLaunch is set first to stop onStop from finishing this one.
                if (NotificationHelper.getInstance(SPActivity.this).isAccessEnabled()) {
                    openNotificationPage();
                } else {
                    externalLaunch = true;
                    NotificationHelper.getInstance(SPActivity.this).requestAccess(true);
                }
            }
        });
        guide = new NotificationGuide(this);
        guide.setAnchorView(entrance);

        findViewById(R.id.ls_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Registering for the sticky battery broadcast delivers the current state at once, so the
        // battery view fills before the first real change.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A start arriving while the page is on top comes here instead of making a new page.
        // Storing the intent makes getIntent return it. The notification page closes, and the
        // switcher reacts to the new intent.
        setIntent(intent);
        notificationPage.setVisibility(View.GONE);
        cardSwitcher.onIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back in front, any page a card opened has been left, so stopping may finish this page
        // again.
        externalLaunch = false;
        // The card is chosen first, so that the chosen card gets the resume and the show.
        cardSwitcher.refresh();
        cardSwitcher.onResume();
        cardSwitcher.onShow();
        loadAd();
        apps.refresh();
        guide.schedule();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The guide is deactivated on pause and scheduled again on the next resume.
        guide.deactivate();
        cardSwitcher.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving for anything but a page this one opened ends the page, and the next screen-off
        // starts a fresh one. The isFinishing check avoids a second finish after the unlock button
        // or the unlock broadcast.
        if (!externalLaunch && !isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        guide.stop();
        cardSwitcher.onDestroy();
        // The receiver registered in onCreate must be unregistered here, or the activity leaks
        // through it.
        unregisterReceiver(receiver);
    }

    /**
     * The ad card's ad: one the provider holds, else one it loads; pausing the page releases it.
     */
    private void loadAd() {
        final NativeAdsProvider provider = SpSdk.getAdsProvider();
        // Returns early when there is no provider, ads are off or paused, the card already has an
        // ad, or a held ad was shown at once. Only otherwise does it start a load of one ad.
        if (provider == null || !SpSdk.isAdEnabled() || AdConfig.getInstance().isAdBlocked()
                || cardSwitcher.getNativeAds() != null || showAd(provider)) {
            return;
        }
        provider.loadAds(1, new AdsSource.LoadAdsCallBack() {
            @Override
            public void onFinished() {
                // The load finishes later, so the page may be finishing or an ad may have arrived
                // meanwhile; either case skips showing.
                if (!isFinishing() && cardSwitcher.getNativeAds() == null) {
                    showAd(provider);
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Shows an ad the provider holds; false when it holds none.
     */
    private boolean showAd(NativeAdsProvider provider) {
        List<NativeAds> ads = provider.getNativeAds(1);
        if (ads == null || ads.isEmpty()) {
            return false;
        }
        // Refreshes only when the switcher took the ad, so the card choice can move to it. True is
        // returned even when the ad was refused, which keeps loadAd from loading another.
        if (cardSwitcher.showAd(ads.get(0))) {
            cardSwitcher.refresh();
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The switcher sees every touch, including ones a child later consumes, and its result
        // does not change normal dispatch.
        cardSwitcher.dispatchTouch(ev, getWindow().getDecorView());
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back only closes the notification page; with that page closed, back does nothing and the
        // lock screen stays.
        if (notificationPage.getVisibility() == View.VISIBLE) {
            notificationPage.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the collected notifications, newest first: the posting app's label, then title and
     * text.
     */
    public void openNotificationPage() {
        LinearLayout list = findViewById(R.id.ls_notification_list);
        // Rebuilt on each open, so repeated opens do not stack duplicate lines.
        list.removeAllViews();
        List<StatusBarNotification> notifications = NotificationHelper.getInstance(this).getNotifications();
        for (StatusBarNotification sbn : notifications) {
            Bundle extras = sbn.getNotification().extras;
            CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
            // Builds the label, then the title or nothing, then the text on its own line only if
            // present. For example, label "Mail", title "Hi" and no text give "Mail\nHi".
            addLine(list, appLabel(sbn.getPackageName()) + "\n" + (title == null ? "" : title)
                    + (text == null ? "" : "\n" + text));
        }
        // An empty list still shows one line, so the page is never blank.
        if (notifications.isEmpty()) {
            addLine(list, getString(R.string.ls_notifications_empty));
        }
        notificationPage.setVisibility(View.VISIBLE);
    }

    private CharSequence appLabel(String packageName) {
        try {
            // Any lookup failure, such as a package no longer installed, falls back to showing the
            // raw package name.
            return getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(packageName, 0));
        } catch (Exception e) {
            return packageName;
        }
    }

    private void addLine(LinearLayout list, CharSequence text) {
        TextView line = new TextView(this);
        line.setTextColor(Color.WHITE);
        // The padding is in pixels, not density-independent units.
        line.setPadding(0, 8, 0, 8);
        line.setText(text);
        list.addView(line);
    }
}
