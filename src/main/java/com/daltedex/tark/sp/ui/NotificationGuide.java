/*
 * Shows a popup under an anchor view that points the user to the notification page, at most three
 * times. schedule() sets the active flag and posts a check two seconds later. maybeShow() then
 * applies the gates kept in SettingsStore: notifications on, more than three notifications, never
 * clicked, and enough time since the last show. showGuide() counts the show before displaying it.
 * A click from SPActivity sets the clicked flag, which stops later shows, and stop() clears the
 * flag and every pending task.
 */
package com.daltedex.tark.sp.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltedex.tark.settings.SettingsStore;
import com.daltedex.tark.sp.R;
import com.daltedex.tark.sp.SPActivity;
import com.daltedex.tark.sp.SPSettings;
import com.daltedex.tark.sp.config.SettingKey;
import com.daltedex.tark.sp.util.StatsManager;
import com.daltedex.tark.sp.util.StringCodec;
import com.daltedex.tark.sp.notification.NotificationHelper;

import java.util.concurrent.TimeUnit;

public class NotificationGuide {
	private static final String tag = NotificationGuide.class.getSimpleName();

	private static final String defaultSource = StringCodec.decode("neercskcol");

	private static final long oneDayMillis = TimeUnit.DAYS.toMillis(1);

	private Context context;
	/**
	 * Created on the constructing thread, so the delayed check and the auto-dismiss run on that
	 * thread's looper.
	 */
	private Handler handler;
	private View anchorView;
	/**
	 * Set only by schedule(); cleared by deactivate() and stop().
	 */
	private boolean active = false;

	public NotificationGuide(Context context) {
		this.context = context;
		this.handler = new Handler();
	}

	public void setAnchorView(View anchorView) {
		this.anchorView = anchorView;
	}

	public void maybeShow() {
		if (!active) {
			return;
		}

		if (anchorView == null) {
			return;
		}

		if (!isNotificationEnabled()) {
			return;
		}

		// With three notifications or fewer the guide is not shown.
		if (NotificationHelper.getInstance(context).getNotificationCount() < 4) {
			return;
		}

		if (SettingsStore.getBoolean(context, SettingKey.ls_notification_guide_click)) {
			return;
		}

		int showTimes = SettingsStore.getInt(context, SettingKey.ls_notification_guide_show_times);
		if (showTimes >= 3) {
			return;
		}

		long now = System.currentTimeMillis();
		long lastShown = SettingsStore.getLong(context, SettingKey.ls_notification_guide_show_timestamp);

		// The gap grows with each show: the first is immediate, the second needs a day since the
		// last, the third two days. Example: after the second show at time t, the third waits
		// until now minus t reaches 48 hours.
		if (showTimes == 0) {
			showGuide(anchorView);
		} else if (showTimes == 1) {
			if (now - lastShown >= oneDayMillis) {
				showGuide(anchorView);
			}
		} else if (showTimes == 2) {
			if (now - lastShown >= 2 * oneDayMillis) {
				showGuide(anchorView);
			}
		}
	}

	private void showGuide(View anchorView) {
		if (anchorView == null) {
			return;
		}

		View view = View.inflate(context, R.layout.layout_ls_notification_entrance_guide, null);
		TextView textView = view.findViewById(R.id.title);
		String template = context.getResources().getString(R.string.ls_notification_guide_message);
		textView.setText(String.format(template, "" + NotificationHelper.getInstance(context).getNotificationCount()));

		// The count and timestamp are saved before the popup appears, so a show counts even if the
		// user ignores it.
		int showTimes = SettingsStore.getInt(context, SettingKey.ls_notification_guide_show_times);
		SettingsStore.putInt(context, SettingKey.ls_notification_guide_show_times, ++showTimes);
		SettingsStore.putLong(context, SettingKey.ls_notification_guide_show_timestamp,
				System.currentTimeMillis());

		// Use popup window.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED gives the layout's natural size, which becomes the popup's
		// fixed width and height.
		final int width = view.getMeasuredWidth();
		final int height = view.getMeasuredHeight();
		final PopupWindow popup = new PopupWindow(view, width, height);
		popup.setOutsideTouchable(true);
		// Together with outside touches, this background lets a tap outside close the popup.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popup.isShowing()) {
					popup.dismiss();
				}

				String source = defaultSource;
				// When the context is not SPActivity, a click only dismisses the popup and records
				// the event; the clicked flag stays unset, so the guide can appear again.
				if (context instanceof SPActivity) {
					SPActivity activity = (SPActivity) context;

					SettingsStore.putBoolean(context, SettingKey.ls_notification_guide_click, true);

					// Without notification access the user is sent to grant it and the source
					// becomes "noti_setting"; otherwise the notification page opens directly.
					if (!NotificationHelper.getInstance(context).isAccessEnabled()) {
						SPActivity.externalLaunch = true;
						source = "noti_setting";
						NotificationHelper.getInstance(context).requestAccess(true);
					} else {
						activity.openNotificationPage();
					}
				}

				StatsManager.getInstance(context).record("NOTI_ENTRANCE_GUIDE_CLICKED", source);
			}
		});
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				NotificationGuide.this.anchorView.setEnabled(true);
			}
		});
		// The anchor stays disabled while the popup is up; the dismiss listener re-enables it.
		this.anchorView.setEnabled(false);
		int[] location = new int[2];
		anchorView.getLocationInWindow(location);
		// Puts the popup's right edge 1 dp right of the anchor's centre. Example: anchor at x 500,
		// width 100, popup 300 wide gives 500 + 50 - 300 = 250 px plus 1 dp.
		int xOffset = (int) (location[0] + anchorView.getWidth() / 2 - width + TypedValue.applyDimension(TypedValue
				.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
		// Top edge 3 dp below the anchor's bottom.
		int yOffset = (int) (location[1] + anchorView.getHeight() + TypedValue.applyDimension(TypedValue
				.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics()));
		popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, xOffset, yOffset);

		// Closes the popup after seven seconds, unless stop() removed this task first.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (popup.isShowing()) {
					popup.dismiss();
				}
			}
		}, 7000);

		StatsManager.getInstance(context).record("NOTI_ENTRANCE_GUIDE_SHOW", true);
	}

	public void schedule() {
		active = true;

		handler.postDelayed(showGuideTask, 2000);
	}

	/**
	 * Pending checks still run but return at once; stop() also removes them.
	 */
	public void deactivate() {
		active = false;
	}

	public void stop() {
		active = false;
		handler.removeCallbacksAndMessages(null);
	}

	private boolean isNotificationEnabled() {
		return SPSettings.getInstance().isNotificationEnabled();
	}

	private Runnable showGuideTask = new Runnable() {
		@Override
		public void run() {
			maybeShow();
		}
	};
}
