/*
 * Settings screen for gender, body weight, the wake-to-sleep reminder range, units and a goal
 * adjustment. Edits are held in fields copied from Settings, and only saveSettings writes them
 * back, so leaving through back discards them. Weight is kept in kg and the goal and adjustment in
 * ml; imperial values are converted only for display and input. The daily target is recomputed
 * from gender, weight and adjustment each time one of them changes. Menu and dialog callbacks
 * reach the static handle* methods through small listener classes that carry this activity.
 */
package com.gallarel.drinkclock;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.daltedex.business.base.BBaseActivity;
import com.daltedex.business.bbase;
import com.gallarel.drinkclock.Utils.VolumeUnits;
import com.gallarel.drinkclock.bbase.UsageUtils;
import com.gallarel.drinkclock.refactoring.common.function.callback.BiCallback;
import com.gallarel.drinkclock.refactoring.app.util.helper.NumberFormatter;
import com.gallarel.drinkclock.refactoring.p.ui.dialog.EditGoalDifferDialog;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ChangeWeightActivity extends BBaseActivity implements View.OnClickListener {

    private TextView goalView;
    TextView genderView;
    private EditText weightInput;
    TextView weightUnitLabel;
    private TextView remindTimeView;
    TextView unitContentView;
    private TextView differView;
    /**
     * Daily goal in ml, always derived through recalculateTarget once the user edits anything.
     */
    private float target;
    /**
     * Body weight in kg, whatever units are shown; the text field holds lb when units is imperial.
     */
    float weight;
    /**
     * Signed ml amount added to the weight-based goal.
     */
    private float adjustment;
    /**
     * 0 means male and 1 means female; any other value shows as not set and is treated like male
     * in recalculateTarget.
     */
    int gender;
    /**
     * 0 is metric (kg/ml); any other value is treated as imperial (lb/fl oz).
     */
    int units;
    /**
     * Snapshot of the units at load time, compared in saveSettings to decide whether to post the
     * units-changed event.
     */
    private int originalUnits;
    /**
     * Epoch millis; only the hour and minute are ever shown or set.
     */
    long wakeTime;
    long sleepTime;


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, since findViewById searches it.
        setContentView(R.layout.activity_change_weight);

        // The fields are filled before refreshUi, which reads them.
        loadSettings();
        bindViews();
        refreshUi();
    }

    @Override
    public void finish () {
        super.finish();
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
    }

    private void loadSettings () {
        originalUnits = Settings.getUnits();
        units = Settings.getUnits();
        gender = Settings.getGender();
        target = Settings.getDailyGoal();
        adjustment = Settings.getGoalDrinkingDiffer();
        weight = Settings.getWeight();
        wakeTime = Settings.getStartReminderTime();
        sleepTime = Settings.getEndReminderTime();
    }

    private void bindViews () {
        goalView = findViewById(R.id.tv_setting_goal);

        genderView = findViewById(R.id.tv_setting_gender);

        weightInput = findViewById(R.id.edt_setting_weight);
        weightUnitLabel = findViewById(R.id.tv_setting_weight_unit_label);

        remindTimeView = findViewById(R.id.tv_setting_remind_time);

        unitContentView = findViewById(R.id.tv_unit_content);

        differView = findViewById(R.id.tv_custom_goal_differ);

        // Attached before refreshUi runs, so the weight text set there already fires
        // onTextChanged. That reparses the shown number and recomputes target from weight and
        // adjustment, replacing the goal loaded from Settings.
        setupListeners();
    }

    private void refreshUi() {
        updateGoalText();
        updateDifferText();
        genderView.setText(getGenderLabel(gender));
        // Converted to pounds for the field when imperial; the watcher converts the typed value
        // back to kg.
        setWeightText(isMetric() ? weight : VolumeUnits.kgToLb(weight));
        weightUnitLabel.setText(getWeightUnitLabel());
        showTimeRange(wakeTime, sleepTime);
        unitContentView.setText(getIntakeUnitLabel());
    }

    private boolean isMetric() {
        return units == 0;
    }

    private String getVolumeUnitLabel() {
        return isMetric() ? getString(R.string.ml) : getString(R.string.fl_oz);
    }

    final String getWeightUnitLabel() {
        return isMetric() ? getString(R.string.kg) : getString(R.string.lbs);
    }

    final String getIntakeUnitLabel () {
        return isMetric() ? getString(R.string.kg_ml) : getString(R.string.lbs_fl_oz);
    }

    /**
     * Formats each time as 24-hour HH:mm in the default time zone and drops the date, giving text
     * such as "07:00-22:30".
     */
    final void showTimeRange(long start, long end) {
        Calendar startClock = Calendar.getInstance();
        startClock.setTimeInMillis(start);
        Calendar endClock = Calendar.getInstance();
        endClock.setTimeInMillis(end);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        remindTimeView.setText(String.format("%s-%s", format.format(startClock.getTime()), format.format(endClock.getTime())));
    }

    private void setupListeners () {
        weightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {
                // Empty text sets weight to 0, so the target becomes just the adjustment; for
                // example, an adjustment of 100 gives 100 ml.
                if (TextUtils.isEmpty(s)) {
                    weight = 0;
                    recalculateTarget();
                    updateGoalText();
                } else {
                    try {
                        // In imperial mode, typing 110 stores lbToKg(110). Text that cannot be
                        // parsed, such as ".", is only printed and leaves weight and target as
                        // they were.
                        float val = Float.parseFloat(s.toString());
                        if (isMetric()) {
                            weight = val;
                        } else {
                            weight = VolumeUnits.lbToKg(val);
                        }
                        recalculateTarget();
                        updateGoalText();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged (Editable s) {
            }
        });
        weightInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On Enter key-down, hides the keyboard and clears focus. Returning false lets the
                // key event go on to default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ChangeWeightActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    ChangeWeightActivity.this.weightInput.clearFocus();
                }
                return false;
            }
        });
    }

    private String getGenderLabel (int gender) {
        String label;
        switch (gender) {
            case 0:
                label = getString(R.string.male);
                break;

            case 1:
                label = getString(R.string.female);
                break;

            default:
                label = getString(R.string.personal_setting_not_set);
                break;
        }
        return label;
    }

    final void updateGoalText () {
        // Goal text uses fl oz when imperial, converted from the ml target.
        float goal = isMetric() ? target : VolumeUnits.mlToOz(target);
        goalView.setText(NumberFormatter.formatNumber(goal) + getVolumeUnitLabel());
    }

    private void setWeightText (float weight) {
        weightInput.setText(NumberFormatter.formatNumber(weight));
    }

    /**
     * The sign comes from adjustment and the magnitude is converted separately. A metric
     * adjustment of -200 shows "-200" plus the ml label, and 0 shows as "+0".
     */
    final void updateDifferText () {
        final float absoluteValue = Math.abs(adjustment);
        final String valueText = NumberFormatter.formatNumber(isMetric() ? absoluteValue : VolumeUnits.mlToOz(absoluteValue)) + getVolumeUnitLabel();
        final String differText = (adjustment >= 0 ? "+" : "-") + valueText;
        differView.setText(differText);
    }

    /**
     * For a 60 kg female with adjustment 100: 35*60+100 = 2200 ml. Gender 0 or any value other
     * than 1 uses 40 ml per kg, giving 2500 ml for the same weight and adjustment.
     */
    final void recalculateTarget () {
        if (gender == 1) {
            target = 35 * weight + adjustment;
        } else {
            target = 40 * weight + adjustment;
        }
    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.rl_setting_change_gender:
                showGenderMenu();
                break;

            case R.id.rl_change_remind_time:
                showWakeTimeDialog();
                break;

            case R.id.rl_custom_increment:
                showIncrementDialog();
                break;

            case R.id.rl_change_units:
                showUnitMenu();
                break;

            case R.id.btn_setting_save:
                saveSettings();
                break;
        }
    }

    private void showGenderMenu () {
        // Records a usage event before the menu opens.
        bbase.usage().record("/APP/SETTING_SEX", UsageUtils.settingParams());
        final PopupMenu menu = new PopupMenu(this, findViewById(R.id.gender_anchor));
        menu.getMenuInflater().inflate(R.menu.guide_gender, menu.getMenu());
        menu.setOnMenuItemClickListener(ChangeWeightPopupMenuListener.create(this));
        menu.show();
    }

    /**
     * An unknown item leaves gender unchanged but still refreshes the label and goal. Returning
     * true marks the click as handled.
     */
    static boolean handleGenderMenuItemClick(ChangeWeightActivity activity, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.female:
                activity.gender = 1;
                break;

            case R.id.male:
                activity.gender = 0;
                break;

            default:
                break;
        }
        activity.genderView.setText(activity.getGenderLabel(activity.gender));
        activity.recalculateTarget();
        activity.updateGoalText();
        return true;
    }

    private void showWakeTimeDialog () {
        bbase.usage().record("/APP/SETTING_TIME", UsageUtils.settingParams());
        final Calendar currentTime = Calendar.getInstance();
        // The picker starts from the start time saved in Settings, not from the wakeTime field.
        currentTime.setTimeInMillis(Settings.getStartReminderTime());
        final View content = LayoutInflater.from(this).inflate(R.layout.dialog_time_picker, null);
        final TextView titleView = content.findViewById(R.id.title);
        titleView.setText(R.string.wake_time);
        final TimePicker timePicker = content.findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(currentTime.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(currentTime.get(Calendar.MINUTE));

        new AlertDialog.Builder(this)
                .setView(content)
                .setPositiveButton(R.string.ok, ChangeWeightPickerClickListener.create(this, timePicker))
                .setNegativeButton(R.string.cancel, ChangeWeightCancelListener.getInstance())
                .show();
    }

    /**
     * The chosen hour and minute are applied to a calendar for the current moment, so the date,
     * seconds and millis are today's. The new wake time is shown with the saved end time and kept
     * even if the sleep dialog that follows is cancelled.
     */
    static void handleWakeTimeConfirm(ChangeWeightActivity activity, TimePicker timePicker, DialogInterface dialog, int which) {
        Integer wakeHour = timePicker.getCurrentHour();
        Integer wakeMinute = timePicker.getCurrentMinute();
        Calendar wakeClock = Calendar.getInstance();
        wakeClock.set(Calendar.HOUR_OF_DAY, wakeHour);
        wakeClock.set(Calendar.MINUTE, wakeMinute);
        activity.wakeTime = wakeClock.getTimeInMillis();
        activity.showTimeRange(activity.wakeTime, Settings.getEndReminderTime());

        // after the wake time, ask for the sleep time
        final Calendar sleepCurrent = Calendar.getInstance();
        sleepCurrent.setTimeInMillis(Settings.getEndReminderTime());
        final View sleepContent = LayoutInflater.from(activity).inflate(R.layout.dialog_time_picker, null);
        final TextView sleepTitleView = sleepContent.findViewById(R.id.title);
        sleepTitleView.setText(R.string.sleep_time);
        final TimePicker sleepPicker = sleepContent.findViewById(R.id.time_picker);
        sleepPicker.setIs24HourView(true);
        sleepPicker.setCurrentHour(sleepCurrent.get(Calendar.HOUR_OF_DAY));
        sleepPicker.setCurrentMinute(sleepCurrent.get(Calendar.MINUTE));

        new AlertDialog.Builder(activity)
                .setView(sleepContent)
                .setPositiveButton(R.string.ok, ChangeWeightPickerConfirmListener.create(activity, sleepPicker))
                .setNegativeButton(R.string.cancel, ChangeWeightDismissListener.getInstance())
                .show();
    }

    /**
     * Builds the sleep time the same way, on today's date, and shows it beside the wake time
     * chosen in the previous dialog.
     */
    static void handleSleepTimeConfirm(ChangeWeightActivity activity, TimePicker sleepPicker, DialogInterface sleepDialog, int sleepWhich) {
        Integer sleepHour = sleepPicker.getCurrentHour();
        Integer sleepMinute = sleepPicker.getCurrentMinute();
        Calendar sleepClock = Calendar.getInstance();
        sleepClock.set(Calendar.HOUR_OF_DAY, sleepHour);
        sleepClock.set(Calendar.MINUTE, sleepMinute);
        activity.sleepTime = sleepClock.getTimeInMillis();
        activity.showTimeRange(activity.wakeTime, sleepClock.getTimeInMillis());
    }

    /**
     * Both cancel handlers are empty; the dialog's negative button closes it and nothing changes.
     */
    static void handleWakeTimeCancel(DialogInterface dialog, int which) {
    }

    static void handleSleepTimeCancel(DialogInterface sleepDialog, int sleepWhich) {
    }

    private void showUnitMenu () {
        final android.widget.PopupMenu unitMenu = new android.widget.PopupMenu(this, findViewById(R.id.anchor_unit));
        unitMenu.setOnMenuItemClickListener(ChangeWeightMenuItemListener.create(this));
        final Menu menu = unitMenu.getMenu();
        unitMenu.getMenuInflater().inflate(R.menu.units_choose, menu);
        unitMenu.show();
    }

    /**
     * units is assigned before the weight text is rewritten, because that setText fires the
     * watcher, which parses the new text under the current units. In reverse order the lb figure
     * would be read as kg. Selecting the unit already in use rewrites nothing and records no
     * event.
     */
    static boolean handleUnitMenuItemClick(ChangeWeightActivity activity, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.kg:
                if (activity.units != 0) {
                    activity.units = 0;
                    activity.setWeightText(activity.weight);
                    bbase.usage().record("/APP/SETTING_KG_ML", UsageUtils.settingParams());
                }
                break;

            case R.id.fl:
                if (activity.units != 1) {
                    activity.units = 1;
                    activity.setWeightText(VolumeUnits.kgToLb(activity.weight));
                    bbase.usage().record("/APP/SETTING_OZ_LBS", UsageUtils.settingParams());
                }
                break;

            default:
                break;
        }
        // Labels and adjustment text are refreshed on every click, even when the units did not
        // change.
        activity.updateDifferText();
        activity.weightUnitLabel.setText(activity.getWeightUnitLabel());
        activity.unitContentView.setText(activity.getIntakeUnitLabel());
        return true;
    }

    /**
     * The dialog is given the weight-based part of the goal, target minus adjustment. Target 2200
     * with adjustment 100 passes 2100, converted to fl oz when imperial.
     */
    private void showIncrementDialog () {
        final EditGoalDifferDialog dialog = new EditGoalDifferDialog(ChangeWeightActivity.this);
        float target = this.target - adjustment;
        float volume = isMetric() ? target : VolumeUnits.mlToOz(target);
        float diff = isMetric() ? adjustment : VolumeUnits.mlToOz(adjustment);
        dialog.setParams(volume, diff, units);
        dialog.setOnConfirmListener(new BiCallback<Float, Integer>() {
            @Override
            public void accept(Float aFloat, Integer unit) {
                // Unit 0 means the value is ml; any other unit is taken as fl oz and converted to
                // ml before the target is recomputed.
                if (unit.intValue() == 0) {
                    adjustment = aFloat;
                } else {
                    adjustment = VolumeUnits.ozToMl(aFloat);
                }
                recalculateTarget();
                updateGoalText();
                updateDifferText();
            }
        });
        // Not cancelable, so it closes only through its own controls.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void saveSettings () {
        // A weight of zero or below is replaced with 50 kg before saving. For a male with
        // adjustment 0, that recomputes the target to 2000 ml.
        if (weight <= 0) {
            this.weight = 50;
            recalculateTarget();
        }
        Settings.setDailyGoal(target);
        Settings.setGoalDrinkingDiffer(adjustment);
        Settings.setGender(gender);
        Settings.setWeight(weight);
        Settings.setStartReminderTime(wakeTime);
        Settings.setEndReminderTime(sleepTime);
        Settings.setUnits(units);
        // The units-changed event goes to the default EventBus only when the units differ from
        // those loaded, and is posted after Settings already holds the new values.
        if (originalUnits != units) {
            EventBus.getDefault().post(new TextItem("change_units"));
        }
        finish();
    }
}
