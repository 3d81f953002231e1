/*
 * An AlertDialog that hosts a TimePicker from a custom layout, with OK and Cancel buttons whose
 * clicks go to this class's own onClick. OK reports the picker's current hour and minute to the
 * given OnTimeSetListener; Cancel cancels the dialog. When 0 is passed as the theme, it falls back
 * to the context's timePickerDialogTheme. The picker's time and 12/24-hour mode are saved into and
 * restored from the instance state bundle.
 */
package com.gallarel.drinkclock.widget;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.gallarel.drinkclock.R;

public class TimePickerAlertDialog extends AlertDialog implements DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {

    private final TimePickerDialog.OnTimeSetListener timeSetListener;

    private final TimePicker timePicker;

    private final int hour, minute;
    private final boolean is24Hour;

    public TimePickerAlertDialog(Context context, TimePickerDialog.OnTimeSetListener listener, int hour, int minute, boolean is24Hour) {
        this(context, 0, listener, hour, minute, is24Hour);
    }


    /**
     * A non-zero theme is returned as given. With 0, the attribute is resolved through the context
     * theme and its resource id is used.
     */
    static int resolveThemeId(Context context, int defaultThemeId) {
        int themeId = defaultThemeId;
        if (themeId == 0) {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.timePickerDialogTheme, outValue, true);
            themeId = outValue.resourceId;
        }

        return themeId;
    }

    public TimePickerAlertDialog(Context context, int theme, TimePickerDialog.OnTimeSetListener listener, int hour, int minute, boolean is24Hour) {
        super(context, resolveThemeId(context, theme));
        timeSetListener = listener;
        this.hour = hour;
        this.minute = minute;
        this.is24Hour = is24Hour;
        // getContext returns the dialog's themed context, so the layout and button labels are
        // inflated and read with the dialog theme.
        context = getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_reminder_settings_time_picker, null);
        setView(v);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
        timePicker = v.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(this.is24Hour);
        // hour and minute only seed the picker; every later read comes from the picker itself.
        timePicker.setCurrentHour(this.hour);
        timePicker.setCurrentMinute(this.minute);
        timePicker.setOnTimeChangedListener(this);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

    }

    /**
     * The positive button exists only once show has built the dialog, so it is fetched afterwards.
     * Its listener is replaced so that a tap calls onClick with BUTTON_POSITIVE directly, and this
     * code does not dismiss the dialog on that path.
     */
    @Override
    public void show() {
        super.show();
        Button button = getButton(BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TimePickerAlertDialog.this.onClick(TimePickerAlertDialog.this, BUTTON_POSITIVE);
            }

        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button goes through cancel, which fires any cancel listener. Other values,
        // such as the neutral button, do nothing.
        switch (which) {
            case BUTTON_POSITIVE:
                if (timeSetListener != null) {
                    timeSetListener.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                }
                break;
            case BUTTON_NEGATIVE:
                cancel();
                break;
        }
    }

    /**
     * The keys hour, minute and is24hour store the picker's current values, so a recreated dialog
     * shows the time the user had picked rather than the constructor's.
     */
    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        bundle.putInt("hour", timePicker.getCurrentHour());
        bundle.putInt("minute", timePicker.getCurrentMinute());
        bundle.putBoolean("is24hour", timePicker.is24HourView());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Missing keys read as 0 through getInt and as false through getBoolean.
        int hour = savedInstanceState.getInt("hour");
        int minute = savedInstanceState.getInt("minute");
        timePicker.setIs24HourView(savedInstanceState.getBoolean("is24hour"));
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

}
