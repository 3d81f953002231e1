/*
 * Edits a copy of one reminder: remind mode, snooze minutes and count, and whether it is on, then
 * on save stores it, reschedules its alarms, records usage events and returns to the caller.
 * onCreate clones the reminder from the intent into editedReminder and keeps the original for
 * comparison; every change handler writes to the copy and enables save only when the copy differs.
 * The snooze popups are handled by two separate listener classes that write directly to the
 * package-visible fields here.
 */
package com.gallarel.drinkclock.reminder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import com.daltedex.business.base.BBaseActivity;
import com.daltedex.business.bbase;
import com.gallarel.drinkclock.R;
import com.gallarel.drinkclock.Settings;
import com.gallarel.drinkclock.Utils.DailyRecorder;
import com.gallarel.drinkclock.Utils.PrefsManager;
import com.gallarel.drinkclock.Utils.ReminderStore;
import com.gallarel.drinkclock.adapter.ReminderSettingsAdapter;
import com.gallarel.drinkclock.bean.Reminder;
import com.gallarel.drinkclock.notification.NotificationScheduler;

import java.text.SimpleDateFormat;
import java.util.List;

public class ReminderSettingsActivity extends BBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ReminderSettingsAdapter.OnRemindTimeListener {

    public static final String TAG = ReminderSettingsActivity.class.getSimpleName();
    private static final String SELECT_REMINDER = "select_reminder";
    public static final String SELECT_POSITION = "select_position";
    public static final int REQUEST_CODE = 256;
    /**
     * Working copy changed by every handler; package-visible so the snooze menu listeners can
     * modify it.
     */
    Reminder editedReminder;
    private RecyclerView settingsList;
    private ReminderSettingsAdapter settingsAdapter;
    private View vibrateView;
    private View ringView;
    private View vibrateAndRingView;
    EditText snoozeMinutesEdit;
    EditText snoozeTimesEdit;
    TextView saveView;
    private Switch reminderSwitch;
    /**
     * -1 when the intent carries no position; then save does not write to the store.
     */
    private int position;

    /**
     * Timestamp pattern for usage event values: fourteen digits from year down to second.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private static Intent createIntent(Context context, int position, Reminder reminder) {
        Intent intent = new Intent(context, ReminderSettingsActivity.class);
        intent.putExtra(SELECT_REMINDER, reminder);
        intent.putExtra(SELECT_POSITION, position);
        return intent;
    }

    /**
     * Reminder exactly as received; compared against editedReminder to decide whether save is
     * enabled.
     */
    Reminder originalReminder;
    /**
     * The result is delivered to the fragment's onActivityResult under REQUEST_CODE.
     */
    public static void start(Fragment fragment, int position, Reminder reminder) {
        fragment.startActivityForResult(
                createIntent(fragment.getContext(), position, reminder),
                REQUEST_CODE);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_settings);
        originalReminder = (Reminder) getIntent().getSerializableExtra(SELECT_REMINDER);
        // Edits go to the clone, leaving originalReminder as the baseline for the equality checks.
        editedReminder = (Reminder)originalReminder.clone();
        position = getIntent().getIntExtra(SELECT_POSITION, -1);

        initToolbar();

        settingsList = findViewById(R.id.rv_reminder_settings);

        settingsAdapter = new ReminderSettingsAdapter(editedReminder);
        settingsAdapter.setOnRemindTimeListener(this);
        // Vertical scrolling of the settings list is turned off.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override public boolean canScrollVertically() {
                return false;
            }
        };
        settingsList.setLayoutManager(layoutManager);
        settingsList.setAdapter(settingsAdapter);

        vibrateView = findViewById(R.id.iv_reminder_settings_vibrate);
        vibrateView.setOnClickListener(this);

        ringView = findViewById(R.id.iv_reminder_settings_ring);
        ringView.setOnClickListener(this);

        vibrateAndRingView = findViewById(R.id.iv_reminder_settings_vibrate_and_ring);
        vibrateAndRingView.setOnClickListener(this);

        snoozeMinutesEdit = findViewById(R.id.et_reminder_settings_snooze_minutes);
        snoozeMinutesEdit.setText(String.valueOf(editedReminder.getSnoozeMinutes()));
        snoozeMinutesEdit.setOnClickListener(this);

        snoozeTimesEdit = findViewById(R.id.et_reminder_settings_snooze_times);
        snoozeTimesEdit.setOnClickListener(this);

        saveView = findViewById(R.id.tv_reminder_settings_save);
        saveView.setOnClickListener(this);

        reminderSwitch = findViewById(R.id.switch_reminder_settings);

        // setRemindMode touches vibrateView, ringView, vibrateAndRingView and saveView, so it must
        // run after all of them are looked up.
        setRemindMode(editedReminder.getRemindMode());
        reminderSwitch.setChecked(editedReminder.isOpen());

        // The listener is attached after the initial setChecked, so restoring the state does not
        // run onCheckedChanged.
        reminderSwitch.setOnCheckedChangeListener(this);

        // Called directly so the switch visibility matches the initial time list.
        onRemindTimesChanged(editedReminder.getRemindTimeList());
        setRemindMode(editedReminder.getRemindMode());

        snoozeMinutesEdit.setText(String.valueOf(editedReminder.getSnoozeMinutes()));
        snoozeTimesEdit.setText(String.valueOf(editedReminder.getSnoozeMaxTimes()));

        // When the flag is true the guide overlay is inflated and the flag is set to false, so
        // later openings skip it.
        if(Settings.isSettingsGuideShown()){
            View maskView = ((ViewStub)findViewById(R.id.vs_reminder_settings_guide)).inflate();
            maskView.setOnClickListener(DismissOnClickListener.create(maskView));
            Settings.setSettingsGuideShown(false);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The up arrow acts as back, leaving no OK result, so the fragment ignores the return.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_reminder_settings);
        TextView titleView = toolbar.findViewById(R.id.tv_reminder_settings_title);
        titleView.setText(editedReminder.getNameId());
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // 256 = vibrate, 257 = ring, 258 = vibrate and ring
    private void setRemindMode(int remindMode) {
        editedReminder.setRemindMode(remindMode);
        vibrateView.setSelected(256 == remindMode);
        ringView.setSelected(257 == remindMode);
        vibrateAndRingView.setSelected(258 == remindMode);
        // Save is enabled only while the copy differs from the original.
        saveView.setEnabled(!editedReminder.equals(originalReminder));
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_reminder_settings_vibrate:
                setRemindMode(256);
                break;
            case R.id.iv_reminder_settings_ring:
                setRemindMode(257);
                break;
            case R.id.iv_reminder_settings_vibrate_and_ring:
                setRemindMode(258);
                break;
            // Each snooze field opens a popup whose item titles must be integers, since the
            // listeners parse them.
            case R.id.et_reminder_settings_snooze_minutes:
                PopupMenu popupMenuMinutes = new PopupMenu(this, v);
                popupMenuMinutes.inflate(R.menu.change_reminder_minutes);
                popupMenuMinutes.setOnMenuItemClickListener(SnoozeMinutesMenuListener.create(this));
                popupMenuMinutes.show();
                break;
            case R.id.et_reminder_settings_snooze_times:
                PopupMenu popupMenuTimes = new PopupMenu(this, v);
                popupMenuTimes.inflate(R.menu.change_reminder_times);
                popupMenuTimes.setOnMenuItemClickListener(SnoozeTimesMenuListener.create(this));
                popupMenuTimes.show();
                break;
            case R.id.tv_reminder_settings_save:{
                // on the first save, switch the reminder on by default if it has times
                if(PrefsManager.getInstance().getBoolean("first_in_reminder_settings" + getString(editedReminder.getNameId()), true)){
                    if(editedReminder.getRemindTimeList().size() > 0){
                        reminderSwitch.setChecked(true);
                    }
                    PrefsManager.getInstance().putBoolean("first_in_reminder_settings" + getString(editedReminder.getNameId()), false);
                }
                editedReminder.setOpen(reminderSwitch.isChecked());
                // The store is written only when something changed and a position is known.
                if (!editedReminder.equals(originalReminder) && position != -1) {
                    ReminderStore.getInstance().setReminderAt(position, editedReminder);
                }
                // Returning the launch intent passes SELECT_POSITION back, so the fragment
                // refreshes just that row.
                setResult(RESULT_OK, getIntent());
                // The reminder's alarms are cancelled before any are scheduled, so a reminder
                // saved as off gets no new alarms.
                NotificationScheduler.cancelReminderAlarms(this, editedReminder);
                if (editedReminder.isOpen()){
                    NotificationScheduler.scheduleReminder(this, editedReminder);
                }
                reportSettings();
                finish();
            }
            break;
        }
    }

    private void reportSettings() {
        // Mode 256 is logged as vibrate and 257 as ring; any other value, 258 included, is logged
        // as both.
        if (editedReminder.getRemindMode() == 256) {
            DailyRecorder.recordDailyWithValue("/APP/REMINDER_SETTINGS_VIBRATE_UV", dateFormat.format(System.currentTimeMillis()));
        } else if (editedReminder.getRemindMode() == 257) {
            DailyRecorder.recordDailyWithValue("/APP/REMINDER_SETTINGS_RING_UV", dateFormat.format(System.currentTimeMillis()));
        } else {
            DailyRecorder.recordDailyWithValue("/APP/REMINDER_SETTINGS_ALL_UV", dateFormat.format(System.currentTimeMillis()));
        }
        String tag = ReminderStore.getInstance().getReminderTag(editedReminder);
        // The event name embeds the value and the tag; for example 10 snooze minutes and tag t
        // give /APP/REMINDER_SETTINGS_SNOOZE_MINUTES_10_t_UV.
        DailyRecorder.recordDailyWithValue(String.format("/APP/REMINDER_SETTINGS_SNOOZE_MINUTES_%s_%s_UV", String.valueOf(editedReminder.getSnoozeMinutes()), tag), dateFormat.format(System.currentTimeMillis()));
        DailyRecorder.recordDailyWithValue(String.format("/APP/REMINDER_SETTINGS_SNOOZE_TIMES_%s_%s_UV", String.valueOf(editedReminder.getSnoozeMaxTimes()), tag), dateFormat.format(System.currentTimeMillis()));
        if (editedReminder.isOpen()) {
            DailyRecorder.recordDailyWithValue(String.format("/APP/HEALTHY_REMINDER_INSIDE_OPEN_%s_UV", tag), dateFormat.format(System.currentTimeMillis()));
        } else {
            DailyRecorder.recordDailyWithValue(String.format("/APP/HEALTHY_REMINDER_INSIDE_CLOSE_%s_UV", tag), dateFormat.format(System.currentTimeMillis()));
        }
    }

    @Override public void onRemindTimesChanged(List<Reminder.ReminderTime> times) {
        // The on/off switch is shown only when the reminder has at least one time.
        reminderSwitch.setVisibility(times.size() != 0 ? View.VISIBLE : View.GONE);
        saveView.setEnabled(!editedReminder.equals(originalReminder));
    }

    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        editedReminder.setOpen(isChecked);
        saveView.setEnabled(!editedReminder.equals(originalReminder));
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Flushes the usage data recorded while this screen was open.
        bbase.usage().flush();
    }
}
