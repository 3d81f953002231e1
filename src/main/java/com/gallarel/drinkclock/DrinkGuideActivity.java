/*
 * Runs a two-page first-use guide: page one collects weight, weight unit and gender, and page two
 * the wake-up and sleep times, all of which end up in Settings. Both pages are inflated up front,
 * held in fields and served by a fixed two-item pager adapter, so the setup methods can wire
 * listeners before either page is shown. The shared done button drives the flow. On page one it
 * saves the profile, computes the daily goal and moves on; on page two it clears the first-guide
 * flag and opens MainActivity. Click and picker logic lives in static handle methods that take the
 * activity explicitly and read or write its view fields.
 */
package com.gallarel.drinkclock;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.daltedex.business.base.BBaseActivity;
import com.daltedex.business.bbase;
import com.gallarel.drinkclock.Utils.DensityUtils;
import com.gallarel.drinkclock.Utils.VolumeUnits;
import com.gallarel.drinkclock.bbase.UserPropertyHelper;
import com.gallarel.drinkclock.widget.UndragViewPager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@Deprecated
public class DrinkGuideActivity extends BBaseActivity {

    /**
     * The current page index decides what the done button does: 0 saves the profile, and 1
     * finishes the guide.
     */
    UndragViewPager pager;
    /**
     * Page one (weight, unit, gender), inflated once in onCreate and reused by the adapter.
     */
    View guideView1;
    /**
     * Page two (wake-up and sleep times), inflated once in onCreate.
     */
    View guideView2;
    TextView unitView;
    TextView genderView;
    TextView stepView;

    /**
     * Shared 24-hour formatter for the time labels, so that 7:05 shows as "07:05".
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Serves the two pre-built views instead of creating pages; each view is its own page key,
     * which is why isViewFromObject compares by identity.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Any position other than 0 yields page two; getCount limits positions to 0 and 1.
            if (position == 0) {
                container.addView(guideView1);
                return guideView1;
            } else {
                container.addView(guideView2);
                return guideView2;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeViewAt(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The show event is recorded before super.onCreate and before any layout work.
        bbase.usage().record("/APP/GUIDE_1_SHOW", UserPropertyHelper.getUserPropertyName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_layout);
        pager = findViewById(R.id.viewPager);
        // Both pages are inflated without attaching, because the pager adds them in
        // instantiateItem; the setup calls below can still find their children right away.
        guideView1 = LayoutInflater.from(this).inflate(R.layout.item_guide_1, pager, false);
        guideView2 = LayoutInflater.from(this).inflate(R.layout.item_guide_2, pager, false);
        pager.setAdapter(new GuidePagerAdapter());
        stepView = findViewById(R.id.step);
        // Must follow the inflation above, because each setup method looks up views inside
        // guideView1 or guideView2.
        setupUnitView();
        setupGenderView();
        setupTimePickers();
        setupWeightInput();
    }

    private void setupTimePickers() {
        Calendar calendar = Calendar.getInstance();
        // The pickers open at the stored reminder start and end times, and each listener gets its
        // own Calendar.
        calendar.setTimeInMillis(Settings.getStartReminderTime());
        guideView2.findViewById(R.id.wakeup_time_container).setOnClickListener(DrinkGuideTimeClickListener.create(this, calendar));
        Calendar sleepCalendar = Calendar.getInstance();
        sleepCalendar.setTimeInMillis(Settings.getEndReminderTime());
        guideView2.findViewById(R.id.sleep_time).setOnClickListener(DrinkGuideDateClickListener.create(this, sleepCalendar));
    }

    /**
     * Opens a picker in 24-hour mode preset to the calendar's hour and minute; the chosen time
     * goes to the listener built by DrinkGuideTimeSetListener.create.
     */
    static void handleWakeupTimeClick(DrinkGuideActivity activity, Calendar calendar, View view) {
        bbase.usage().record("/APP/GUIDE_2_WAKE", UserPropertyHelper.getUserPropertyName());
        new TimePickerDialog(view.getContext(), DrinkGuideTimeSetListener.create(activity),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    /**
     * Stores today's date with the picked hour and minute and zero seconds as the reminder start,
     * then shows it: picking 7:30 saves today at 07:30:00 and shows "07:30".
     */
    static void handleWakeupTimeSet(DrinkGuideActivity activity, TimePicker picker, int hourOfDay, int minute) {
        TextView wakeupTimeView = (TextView) activity.guideView2.findViewById(R.id.wakeup_time);
        Calendar selected = Calendar.getInstance();
        selected.set(Calendar.HOUR_OF_DAY, hourOfDay);
        selected.set(Calendar.MINUTE, minute);
        selected.set(Calendar.SECOND, 0);
        Settings.setStartReminderTime(selected.getTimeInMillis());
        wakeupTimeView.setText(activity.timeFormat.format(selected.getTime()));
    }

    /**
     * Same picker as the wake-up one, preset from the stored end time, with the listener from
     * DrinkGuideAlarmTimeSetListener.create.
     */
    static void handleSleepTimeClick(DrinkGuideActivity activity, Calendar sleepCalendar, View view) {
        bbase.usage().record("/APP/GUIDE_2_SLEEP", UserPropertyHelper.getUserPropertyName());
        new TimePickerDialog(view.getContext(), DrinkGuideAlarmTimeSetListener.create(activity),
                sleepCalendar.get(Calendar.HOUR_OF_DAY), sleepCalendar.get(Calendar.MINUTE), true).show();
    }

    /**
     * Mirrors handleWakeupTimeSet, but writes the reminder end time and updates the sleep label.
     */
    static void handleSleepTimeSet(DrinkGuideActivity activity, TimePicker picker, int hourOfDay, int minute) {
        TextView sleepTimeView = (TextView) activity.guideView2.findViewById(R.id.sleep_time);
        Calendar selected = Calendar.getInstance();
        selected.set(Calendar.HOUR_OF_DAY, hourOfDay);
        selected.set(Calendar.MINUTE, minute);
        selected.set(Calendar.SECOND, 0);
        Settings.setEndReminderTime(selected.getTimeInMillis());
        sleepTimeView.setText(activity.timeFormat.format(selected.getTime()));
    }

    private void setupWeightInput() {
        android.widget.Button done = (android.widget.Button) findViewById(R.id.done);
        // Starts enabled because the weight already defaults to 50 below, before the user types
        // anything.
        done.setEnabled(true);
        EditText weightE = guideView1.findViewById(R.id.weight);
        // A one-element array lets the anonymous watcher update the value. The same array object
        // is handed to the done listener, so it sees the last successfully parsed weight.
        final float[] weight = {50};
        weightE.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text disables the button first, and the parse below then settles the final
                // state.
                if (s.length() == 0) {
                    done.setEnabled(false);
                } else {
                    done.setEnabled(true);
                }
                // Unparsable text disables the button and keeps the previous weight in the array:
                // "72.5" stores 72.5, while "" or "." leaves the old value and a disabled button.
                try {
                    weight[0] = Float.valueOf(weightE.getText().toString());
                } catch (NumberFormatException e) {
                    done.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        weightE.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key-down, so the keyboard is hidden once per Enter press.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //关闭自动弹出键盘
                    android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(DrinkGuideActivity.this.getCurrentFocus()
                            .getWindowToken(), android.view.inputmethod.InputMethodManager.HIDE_NOT_ALWAYS);
                    weightE.clearFocus();
                }
                // Returning false leaves the key event to the EditText's own handling.
                return false;
            }
        });

        done.setOnClickListener(DrinkGuideAmountClickListener.create(this, weight));
    }

    static void handleDoneClick(DrinkGuideActivity activity, float[] amounts, View view) {
        // Page 0 saves the profile and advances; any other page finishes the guide.
        if (activity.pager.getCurrentItem() == 0) {
            activity.stepView.setText("2/2");
            String unit = activity.unitView.getText().toString();
            String gender = activity.genderView.getText().toString();
            // The unit is chosen by comparing the label text with the string resources, so the
            // text set by handleUnitMenuItemClick is what counts. Units code 0 is kg and 1 is lbs;
            // both branches store the weight in kg.
            if (unit.equals(activity.getString(R.string.kg))) {
                Settings.setUnits(0);
                Settings.setWeight(amounts[0]);
                bbase.usage().record("/APP/GUIDE_1_KG", UserPropertyHelper.getUserPropertyName());
            } else {
                Settings.setUnits(1);
                Settings.setWeight(VolumeUnits.lbToKg(amounts[0]));
                bbase.usage().record("/APP/GUIDE_1_LBS", UserPropertyHelper.getUserPropertyName());
            }
            if (gender.equals(activity.getString(R.string.male))) {
                // Gender codes are 0 for male and 1 for female. The daily target comes from the
                // weight in kg, as loadSettings computes it: with 50 kg, 2000 for male (×40) or
                // 1750 for female (×35).
                Settings.setGender(0);
                // The goal reads the weight stored just above, so the unit branch must run before
                // this one; getGoalDrinkingDiffer is added on top of the weight-based amount.
                Settings.setDailyGoal(Settings.getWeight() * 40.0F + Settings.getGoalDrinkingDiffer());
                bbase.usage().record("/APP/GUIDE_1_MALE", UserPropertyHelper.getUserPropertyName());
            } else {
                Settings.setGender(1);
                Settings.setDailyGoal(Settings.getWeight() * 35.0F + Settings.getGoalDrinkingDiffer());
                bbase.usage().record("/APP/GUIDE_1_FEMALE", UserPropertyHelper.getUserPropertyName());
            }
            activity.pager.setCurrentItem(1);
            bbase.usage().record("/APP/GUIDE_1_NEXT", UserPropertyHelper.getUserPropertyName());
            bbase.usage().record("/APP/GUIDE_2_SHOW", UserPropertyHelper.getUserPropertyName());
            ((TextView) view).setText(R.string.done);
            // Slides the sun image 55 dp right relative to where it is and to -32 dp vertically,
            // over 500 ms with an ease-in-out curve.
            activity.findViewById(R.id.sun).animate()
                    .translationXBy(DensityUtils.dpToPx(55.0F))
                    .translationY(DensityUtils.dpToPx(-32.0F)).setDuration(500L)
                    .setInterpolator(new AccelerateDecelerateInterpolator()).start();
        } else {
            bbase.usage().record("/APP/GUIDE_2_DONE", UserPropertyHelper.getUserPropertyName());
            // The flag is cleared before leaving so the guide is not shown again.
            Settings.setFirstShowGuide(false);
            // Finishing after the start keeps back navigation from returning to the guide.
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }

    private void setupGenderView() {
        // handleDoneClick reads the gender back from this label's text.
        genderView = guideView1.findViewById(R.id.gender);
        genderView.setOnClickListener(DrinkGuideSimpleClickListener.create(this));
    }

    static void handleGenderClick(DrinkGuideActivity activity, View view) {
        // The popup is anchored to a separate gender_anchor view in page one rather than to the
        // clicked label.
        PopupMenu popupMenu = new PopupMenu(view.getContext(), activity.guideView1.findViewById(R.id.gender_anchor));
        popupMenu.getMenuInflater().inflate(R.menu.guide_gender, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(DrinkGuidePopupMenuListener.create(activity));
        popupMenu.show();
    }

    /**
     * Sets the gender label from the chosen item; unknown ids leave it unchanged, and the click is
     * still reported as handled.
     */
    static boolean handleGenderMenuItemClick(DrinkGuideActivity activity, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.female:
                activity.genderView.setText(R.string.female);
                break;
            case R.id.male:
                activity.genderView.setText(R.string.male);
                break;
            default:
                break;
        }
        return true;
    }

    private void setupUnitView() {
        unitView = guideView1.findViewById(R.id.unit);
        unitView.setOnClickListener(DrinkGuideOtherClickListener.create(this));
    }

    static void handleUnitClick(DrinkGuideActivity activity, View view) {
        // Unlike the gender menu, this anchor is looked up through the activity's view tree.
        PopupMenu popupMenu = new PopupMenu(view.getContext(), activity.findViewById(R.id.unit_anchor));
        popupMenu.getMenuInflater().inflate(R.menu.guide_unit, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(DrinkGuideMenuItemListener.create(activity));
        popupMenu.show();
    }

    /**
     * Sets the unit label that handleDoneClick later compares against the kg string; any other id
     * leaves it unchanged.
     */
    static boolean handleUnitMenuItemClick(DrinkGuideActivity activity, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.kg:
                activity.unitView.setText(R.string.kg);
                break;
            case R.id.lbs:
                activity.unitView.setText(R.string.lbs);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Flushes the usage recorder once the guide is destroyed.
        bbase.usage().flush();
    }
}
