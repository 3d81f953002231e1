/*
 * Dialog for choosing the reminder type, the alert style and the snooze settings. Construction
 * loads the current values from Settings. show() redraws the type and style from Settings and the
 * snooze fields from the loaded values, then widens the window to the screen. Taps change only the
 * dialog's fields. OK writes each value back to Settings, records usage events, posts a
 * reminder_type_changed event on the EventBus and reschedules notifications. Cancel only closes
 * the dialog.
 */
package com.gallarel.drinkclock.refactoring.p.ui.dialog;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.gallarel.drinkclock.R;
import com.gallarel.drinkclock.Settings;
import com.gallarel.drinkclock.TextItem;
import com.gallarel.drinkclock.Utils.DailyRecorder;
import com.gallarel.drinkclock.notification.NotificationScheduler;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;

public class ReminderDialog extends AppCompatDialog implements View.OnClickListener {

    private TextView titleText;
    private ImageView noReminderIcon;
    private ImageView uncompletedIcon;
    private ImageView alwaysIcon;
    private View noReminderIndicator;
    private View uncompletedIndicator;
    private View alwaysIndicator;

    private ImageView vibrateIcon;
    private ImageView ringIcon;
    private ImageView vibrateAndRingIcon;

    /**
     * 0, 1 or 2, as listed at showReminderType; it is written to Settings only on OK.
     */
    private int reminderType;

    /**
     * Package-private so the snooze menu listeners can write their choice into the fields.
     */
    EditText snoozeMinutesEdit;
    EditText snoozeTimesEdit;

    /**
     * Loaded from Settings only at construction; show() displays these fields as they stand.
     */
    int snoozeMinutes;
    int snoozeTimes;

    /**
     * 0, 1 or 2, as listed at showVibrateMode; it is saved only on OK.
     */
    private int vibrateMode;

    /**
     * Formats the current time as a 14-digit timestamp, which is attached to each usage record
     * made on OK.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    public ReminderDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews();
    }

    public ReminderDialog(Context context) {
        // Theme 0 leaves the choice of theme to the dialog's default.
        this(context, 0);
    }

    @Override
    public void show() {
        super.show();
        // Type and style are read again from Settings here, so a value given to setReminderType is
        // replaced when the dialog shows.
        showReminderType(Settings.getReminderType());
        showVibrateMode(Settings.getReminderStyle());
        snoozeMinutesEdit.setText(String.valueOf(snoozeMinutes));
        snoozeTimesEdit.setText(String.valueOf(snoozeTimes));
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Stretches the dialog to the display's full pixel width.
            layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels;
            window.setAttributes(layoutParams);
        }
    }

    private void initViews() {
        setContentView(R.layout.dialog_change_reminder);
        titleText = findViewById(R.id.tv_change_reminder_title);
        noReminderIcon = findViewById(R.id.iv_change_reminder_no_reminder);
        noReminderIcon.setOnClickListener(this);
        uncompletedIcon = findViewById(R.id.iv_change_reminder_reminder_uncompleted);
        uncompletedIcon.setOnClickListener(this);
        alwaysIcon = findViewById(R.id.iv_change_reminder_reminder_always);
        alwaysIcon.setOnClickListener(this);
        noReminderIndicator = findViewById(R.id.iv_change_reminder_indicator_no_reminder);
        uncompletedIndicator = findViewById(R.id.iv_change_reminder_indicator_reminder_uncompleted);
        alwaysIndicator = findViewById(R.id.iv_change_reminder_indicator_reminder_always);

        vibrateIcon = findViewById(R.id.iv_change_reminder_vibrate);
        vibrateIcon.setOnClickListener(this);
        ringIcon = findViewById(R.id.iv_change_reminder_ring);
        ringIcon.setOnClickListener(this);
        vibrateAndRingIcon = findViewById(R.id.iv_change_reminder_vibrate_and_ring);
        vibrateAndRingIcon.setOnClickListener(this);

        snoozeMinutesEdit = findViewById(R.id.et_change_reminder_snooze_minutes);
        snoozeMinutesEdit.setOnClickListener(this);
        snoozeTimesEdit = findViewById(R.id.et_change_reminder_snooze_times);
        snoozeTimesEdit.setOnClickListener(this);

        findViewById(R.id.tv_change_reminder_ok).setOnClickListener(this);
        findViewById(R.id.tv_change_reminder_cancel).setOnClickListener(this);

        // Starting values. Type and style are read again in show(); the snooze values are not.
        reminderType = Settings.getReminderType();
        vibrateMode = Settings.getReminderStyle();
        snoozeMinutes = Settings.getNotificationSnoozeMinutes();
        snoozeTimes = Settings.getNotificationSnoozeMaxTimes();

    }

    public void setReminderType(int type) {
        // show() redraws from the stored type and overwrites this value.
        this.reminderType = type;
    }

    // 0: no reminder today, 1: remind while uncompleted, 2: always remind
    private void showReminderType(int type) {
        reminderType = type;
        // Any type other than 0 or 1 gets the always title, but an icon and indicator are selected
        // only for 0, 1 and 2.
        if (reminderType == 0) {
            titleText.setText(R.string.no_reminder_today);
        } else if (reminderType == 1) {
            titleText.setText(R.string.reminder_uncompleted);
        } else {
            titleText.setText(R.string.reminder_always);
        }

        noReminderIcon.setSelected(type == 0);
        uncompletedIcon.setSelected(type == 1);
        alwaysIcon.setSelected(type == 2);

        noReminderIndicator.setVisibility(type == 0 ? View.VISIBLE : View.INVISIBLE);
        uncompletedIndicator.setVisibility(type == 1 ? View.VISIBLE : View.INVISIBLE);
        alwaysIndicator.setVisibility(type == 2 ? View.VISIBLE : View.INVISIBLE);

    }

    // 0: vibrate, 1: ring, 2: vibrate and ring
    private void showVibrateMode(int mode) {
        // Kept in the field so OK saves the latest choice.
        vibrateMode = mode;

        vibrateIcon.setSelected(mode == 0);
        ringIcon.setSelected(mode == 1);
        vibrateAndRingIcon.setSelected(mode == 2);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.iv_change_reminder_no_reminder:
                showReminderType(0);
                break;
            case R.id.iv_change_reminder_reminder_uncompleted:
                showReminderType(1);
                break;
            case R.id.iv_change_reminder_reminder_always:
                showReminderType(2);
                break;
            case R.id.iv_change_reminder_vibrate:
                showVibrateMode(0);
                break;
            case R.id.iv_change_reminder_ring:
                showVibrateMode(1);
                break;
            case R.id.iv_change_reminder_vibrate_and_ring:
                showVibrateMode(2);
                break;
            case R.id.et_change_reminder_snooze_minutes:
                // The listener parses the tapped item's title as an integer, so each title in this
                // menu must be a whole number.
                PopupMenu popupMenu = new PopupMenu(getContext(), v);
                popupMenu.inflate(R.menu.change_reminder_minutes);
                popupMenu.setOnMenuItemClickListener(SnoozeMinutesListener.create(ReminderDialog.this));
                popupMenu.show();
                break;
            case R.id.et_change_reminder_snooze_times:
                PopupMenu timesMenu = new PopupMenu(getContext(), v);
                timesMenu.inflate(R.menu.change_reminder_times);
                timesMenu.setOnMenuItemClickListener(SnoozeTimesListener.create(ReminderDialog.this));
                timesMenu.show();
                break;
            case R.id.tv_change_reminder_cancel:
                dismiss();
                break;
            case R.id.tv_change_reminder_ok:
                // One timestamp serves for every record made by this save.
                String dateTime = dateFormat.format(System.currentTimeMillis());
                // "No reminder today" turns reminders off until the next window begins
                // (NotificationScheduler.adjustReminderWindow); the other types turn them on.
                Settings.setReminder(reminderType != 0);
                // Type 0 cancels the alarm here, and rescheduleByMode still runs below.
                if (reminderType == 0) {
                    NotificationScheduler.cancelReminderAlarm(getContext());
                    bbase.usage().record("/APP/ALARM_CONFIG_NO", dateTime);
                } else if (reminderType == 1) {
                    bbase.usage().record("/APP/ALARM_CONFIG_OTHER", dateTime);
                } else if (reminderType == 2) {
                    bbase.usage().record("/APP/ALARM_CONFIG_NORMAL", dateTime);
                }
                bbase.usage().record("/APP/SAVE_ALARM_ALL", dateTime);

                // Saved before posting, so a subscriber that reads Settings gets the new type.
                Settings.setReminderType(reminderType);
                EventBus.getDefault().post(new TextItem("reminder_type_changed"));
                // Stores when the notification type was saved.
                Settings.setSaveNotificationTypeTime(System.currentTimeMillis());

                if (vibrateMode == 0) {
                    DailyRecorder.recordDailyWithValue("/APP/REMINDER_VIBRATE", dateTime);
                } else if (vibrateMode == 1) {
                    DailyRecorder.recordDailyWithValue("/APP/REMINDER_RING", dateTime);
                } else if (vibrateMode == 2) {
                    DailyRecorder.recordDailyWithValue("/APP/REMINDER_VIBRATE_AND_RING", dateTime);
                }
                Settings.setReminderStyle(vibrateMode);


                Settings.setNotificationSnoozeMinutes(snoozeMinutes);
                // The event name carries the chosen number; for example, 10 minutes gives
                // /APP/REMINDER_SNOOZE_MINUTES_10.
                DailyRecorder.recordDailyWithValue("/APP/REMINDER_SNOOZE_MINUTES_" + snoozeMinutes, dateTime);

                Settings.setNotificationSnoozeMaxTimes(snoozeTimes);
                // Same pattern as the minutes event; for example, 3 times gives
                // /APP/REMINDER_SNOOZE_TIMES_3.
                DailyRecorder.recordDailyWithValue("/APP/REMINDER_SNOOZE_TIMES_" + snoozeTimes, dateTime);
                // Re-arms (or, for type 0, cancels) the hourly alarm by the new type.
                NotificationScheduler.rescheduleByMode(getContext());

                dismiss();
                break;
            default:
        }

    }
}
