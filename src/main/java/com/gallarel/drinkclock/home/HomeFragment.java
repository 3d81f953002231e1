/*
 * Runs the home screen of a drink tracker: a three-column grid of today's drink records, a
 * progress bar toward the daily goal, and a marker showing how much of the reminder window has
 * passed. Adding, editing or deleting a record updates the drinking store and the running total in
 * Settings, refreshes progress, posts a "should_update_data" TextItem on EventBus and reschedules
 * notifications. Bottom-sheet dialogs let the user pick the current cup or create a custom one.
 * The fragment stays registered on EventBus from onCreate to onDestroy, reacting to unit, goal and
 * reminder-type events. A banner ad is loaded into its container and swapped in through
 * BannerAdsCallback.
 */
package com.gallarel.drinkclock.home;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.bbase;
import com.gallarel.drinkclock.ChangeWeightActivity;
import com.gallarel.drinkclock.R;
import com.gallarel.drinkclock.Settings;
import com.gallarel.drinkclock.TextItem;
import com.gallarel.drinkclock.Utils.AppContext;
import com.gallarel.drinkclock.Utils.DensityUtils;
import com.gallarel.drinkclock.Utils.EmptyRecyclerView;
import com.gallarel.drinkclock.Utils.FloatFormatter;
import com.gallarel.drinkclock.Utils.Logger;
import com.gallarel.drinkclock.Utils.VolumeUnits;
import com.gallarel.drinkclock.bbase.UserPropertyHelper;
import com.gallarel.drinkclock.datashow.ChartActivity;
import com.gallarel.drinkclock.notification.NotificationScheduler;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwCup;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwDrinking;
import com.gallarel.drinkclock.refactoring.p.ui.dialog.CapacityDialog;
import com.gallarel.drinkclock.refactoring.p.ui.dialog.ReminderDialog;
import com.gallarel.drinkclock.refactoring.p.ui.view.GuideMaskView;
import com.gallarel.drinkclock.refactoring.repository.CupManager;
import com.gallarel.drinkclock.refactoring.repository.StoreHub;
import com.eldedor.android.mediation.core.Ads;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;

public class HomeFragment extends DateObserverFragment implements View.OnClickListener {
    private static final String TAG = HomeFragment.class.getSimpleName();

    View rootView;
    EmptyRecyclerView drinkingList;
    DrinkingAdapter adapter;
    /**
     * Records the adapter was built from. onDateChanged recomputes the drunk total from this list,
     * so loadDrinkingList replaces it together with the adapter.
     */
    private List<DwDrinking> drinkings;

    ProgressBar progressBar;
    private ImageView currentProgressIcon;
    private TextView progressText , unitText , goalText;
    private View emptyView;

    private FrameLayout adContainer;
    /**
     * Banner currently shown. BannerAdsCallback sets it, destroying the previous one, and
     * onDestroy destroys the last one.
     */
    Ads ads;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy. The subscription lasts the fragment's whole
        // life, even while its view is detached and reattached.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built once and cached in rootView, so guide, list, progress, buttons
        // and banner are set up only on the first call; later calls hand back the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_layout, container, false);
            adContainer = rootView.findViewById(R.id.home_ad_container);
            showGuideIfNeeded();
            setupRecyclerView();
            bindViews();
            refreshProgress();
            bindAddCupButton(rootView);
            bindAddButton();
            loadBannerAd();

        }
        // Detach the cached root view from its old parent, otherwise "The specified child already has a parent." is thrown.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    final void loadBannerAd() {
        // Every call starts a new load into adContainer with a fresh callback, using the id of the
        // first ad entry from getAdBean.
        bbase.adManager().loadBanner(getAdBean().getDavinciId(), adContainer, new BannerAdsCallback(this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view , savedInstanceState);
        // Only the chart button is wired here; its clicks reach this fragment's onClick.
        view.findViewById(R.id.fab_home_show_chart).setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void showGuideIfNeeded() {
        // The flag is cleared before the guide is added, so the guide appears at most once even if
        // the user leaves without dismissing it.
        if (Settings.isShowDailyFillDialog()) {
            Settings.setShowDailyFillDialog(false);
            bbase.usage().record("/APP/GUIDE_DONE_SHOW", UserPropertyHelper.getUserPropertyName());
            GuideMaskView guideView = new GuideMaskView(getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // View.setElevation exists only from API 21, hence the version check and the
                // @TargetApi helper.
                applyElevation(guideView, DensityUtils.dpToPx(4.0F));
            }
            RelativeLayout rootLayout = rootView.findViewById(R.id.rl_home_root);
            rootLayout.addView(guideView, params);
            guideView.setOnDismissListener(new Callback.Callable<GuideMaskView>() {
                @Override
                public void call(GuideMaskView view) {
                    // The overlay removes itself from the root layout on dismissal before features
                    // are enabled.
                    rootLayout.removeView(view);
                    bbase.featureGuide().enableFeatures(view.getContext(), true, true, true);
                }
            });
        }
    }

    @TargetApi(21)
    private void applyElevation(View view, float dp) {
        view.setElevation(dp);
    }

    static void onProgressClick(HomeFragment fragment, View v) {
        bbase.usage().record("/APP/CLICK_PROGRESS", UserPropertyHelper.getUserPropertyName());
        fragment.startActivity(new Intent(fragment.getContext(), ChangeWeightActivity.class));
    }

    private void bindViews() {
        // Tapping the progress area opens ChangeWeightActivity through onProgressClick.
        rootView.findViewById(R.id.progress_container).setOnClickListener(HomeFragmentViewClickListener.create(this));
        progressBar = rootView.findViewById(R.id.progress);
        currentProgressIcon = rootView.findViewById(R.id.current_progress);
        progressText = rootView.findViewById(R.id.progress_text);
        unitText = rootView.findViewById(R.id.unit);
        goalText = rootView.findViewById(R.id.goal_text);
    }

    private void setupRecyclerView() {
        drinkingList = rootView.findViewById(R.id.drinking_container);
        emptyView = rootView.findViewById(R.id.no_item_view);
        GridLayoutManager layoutManager = new GridLayoutManager(rootView.getContext(), 3);
        drinkingList.setLayoutManager(layoutManager);

        // Must run before the listener is set on the next line, because it creates the adapter.
        // This method runs again on date and unit changes, and each run replaces both drinkings
        // and the adapter.
        loadDrinkingList();
        adapter.setItemClickListener(HomeFragmentItemListener.create(this));
        drinkingList.setAdapter(adapter);
        drinkingList.setEmptyView(emptyView);
        drinkingList.invalidate();
    }

    /**
     * Routes a grid tap. The reminder tile opens ReminderDialog preset to the saved reminder type;
     * any other tile opens the edit dialog for that position.
     */
    static void onDrinkingClick(HomeFragment fragment, RecyclerView.ViewHolder holder, int position) {
        // The last item is the reminder entry when the adapter shows one
        if (fragment.adapter.isReminderEnabled() && position + 1 == fragment.adapter.getItemCount()) {
            bbase.usage().record("/APP/CLICK_ALARM", UserPropertyHelper.getUserPropertyName());
            ReminderDialog reminderDialog = new ReminderDialog(fragment.getActivity());
            reminderDialog.setReminderType(Settings.getReminderType());
            reminderDialog.show();
        } else {
            bbase.usage().record("/APP/CLICK_GLASS_AREA", UserPropertyHelper.getUserPropertyName());
            fragment.showEditDrinkingDialog(fragment.rootView, position);
        }
    }

    private void loadDrinkingList() {
        // Only today's records are read, so the grid and the total it feeds cover the current day.
        drinkings = StoreHub.getInstance().getDrinkingStore().getTodayDrinkings();
        adapter = new DrinkingAdapter(drinkings);
    }

    private void showEditDrinkingDialog(View view, final int position) {
        final DwDrinking drinking = adapter.getDrinking(position);
        // With no record at this position, or no cup for its cup id, no dialog is shown.
        if (drinking != null) {
            final DwCup cup = CupManager.getInstance().getCup(drinking.getCupId());
            if (cup != null) {
                CapacityDialog capacityDialog = new CapacityDialog(getActivity());
                // Capacity is shown in the current units, and the dialog starts at the record's
                // drunk fraction.
                capacityDialog.setUnit(cup.getCapacity(Settings.getUnits()), Settings.getUnits());
                capacityDialog.setFraction(drinking.getDrankPercent());
                capacityDialog.setOnActionListener(new CapacityDialog.OnActionListener() {
                    @Override
                    public void onDelete() {
                        bbase.usage().record("/APP/ACTION_DELETE", UserPropertyHelper.getUserPropertyName());
                        adapter.removeDrinking(position);
                        StoreHub.getInstance().getDrinkingStore().deleteDrinking(drinking.getId());
                        // Passing the negative fraction takes this record's whole share back out
                        // of the running total.
                        Settings.addDrank(cup, -drinking.getDrankPercent());
                        refreshProgress();
                        EventBus.getDefault().post(new TextItem("should_update_data"));
                        NotificationScheduler.rescheduleByMode(getContext());
                    }

                    @Override
                    public void onConfirm(final float oldValue, final float newValue) {
                        // The total is captured before the change so the goal check below can tell
                        // whether this edit crossed the goal.
                        final float drankBeforeChange = Settings.getDrankAmount();
                        final float oldDrink = drinking.getDrankPercent();

                        // These are exact float comparisons: only the four preset fractions record
                        // an event, and any other value records none.
                        if (newValue == 0.25f) {
                            bbase.usage().record("/APP/SAVE_25P", UserPropertyHelper.getUserPropertyName());
                        } else if (newValue == 0.50f) {
                            bbase.usage().record("/APP/SAVE_50P", UserPropertyHelper.getUserPropertyName());
                        } else if (newValue == 0.75f) {
                            bbase.usage().record("/APP/SAVE_75P", UserPropertyHelper.getUserPropertyName());
                        } else if (newValue == 1.0f) {
                            bbase.usage().record("/APP/SAVE_100P", UserPropertyHelper.getUserPropertyName());
                        }

                        drinking.setDrankPercent(newValue);
                        drinking.setUpdateTime(System.currentTimeMillis());
                        StoreHub.getInstance().getDrinkingStore().saveDrinking(drinking);
                        adapter.notifyItemChanged(position);
                        // Only the difference is applied. Moving a record from 0.5 to 1.0 passes
                        // 0.5, so the earlier share is not counted twice.
                        Settings.addDrank(cup, newValue - oldDrink);
                        final float drankAmount = Settings.getDrankAmount();
                        // The dialog appears only when the total crosses from below the goal to at
                        // or above it. With a goal of 2000, going from 1900 to 2150 shows it;
                        // going from 2100 to 2200 does not, and lowering a record never does.
                        if ((drankBeforeChange < VolumeUnits.getDailyGoalInUnit())
                                && (drankAmount >= VolumeUnits.getDailyGoalInUnit())) {
                            showGoalDialog();
                        }
                        refreshProgress();
                        EventBus.getDefault().post(new TextItem("should_update_data"));
                        // Store, total and progress are updated on every confirm, but
                        // notifications are rescheduled only when the fraction actually changed.
                        if (oldValue != newValue) {
                            NotificationScheduler.rescheduleByMode(getContext());
                        }
                    }
                });
                capacityDialog.show();
            }
        }
    }

    /*package*/ final void refreshProgress() {
        // This method is also called from event and date callbacks, when the fragment may not be
        // attached. getResources below needs an attached fragment.
        if(!isAttached()){
            return;
        }
        goalText.setText(FloatFormatter.formatDecimal(VolumeUnits.getDailyGoalInUnit()));
        float progres = 0;
        float amount = Settings.getDrankAmount();
        // With units 0 the amount is divided by the stored goal directly; any other unit converts
        // the goal with mlToOz first. For example, 1000 drunk of a 2000 goal gives 0.5.
        if (Settings.getUnits() == 0) {
            progres = amount / Settings.getDailyGoal();
        } else {
            progres = amount / VolumeUnits.mlToOz(Settings.getDailyGoal());
        }
        progressText.setText(FloatFormatter.formatDecimal(amount));
        unitText.setText(AppContext.getContext().getString(VolumeUnits.getUnitLabelRes()));
        // Animates from the bar's current value to the fraction as a percentage, so 0.5 becomes
        // 50.
        ValueAnimator animator = ValueAnimator.ofInt(progressBar.getProgress(), (int) (progres * 100));
        animator.addUpdateListener(HomeFragmentAnimatorListener.create(this));
        animator.start();

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) currentProgressIcon.getLayoutParams();
        float timeProgress = computeDayProgress();
        // Before the window starts the fraction is negative, and after it ends it is over 1; either
        // is drawn as a full window, so the marker sits at the right end.
        if (timeProgress < 0 || timeProgress > 1) {
            timeProgress = 1;
        }
        // The marker sits at the usable width times the time fraction, shifted left by half the
        // icon so its centre lands on that point. Example: width 1080, padding 40, fraction 0.5,
        // icon 48 gives (1080 − 80) × 0.5 − 24 = 476.
        params.leftMargin = (((int) ((screenWidth -
                2*getResources().getDimensionPixelSize(R.dimen.padding_progress)) * (timeProgress))))
                - getResources().getDimensionPixelOffset(R.dimen.progress_icon_size) / 2;
        currentProgressIcon.setLayoutParams(params);
    }

    static void onAnimationUpdate(HomeFragment fragment, ValueAnimator animation) {
        // Cast to Integer because the animator was built with ofInt.
        fragment.progressBar.setProgress((Integer) animation.getAnimatedValue());
    }

    // Fraction of the reminder window (start to end time) that has passed.
    private float computeDayProgress() {
        // Both reminder times are reduced to hour, minute and second and placed on today's date.
        Calendar calendar = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(Settings.getStartReminderTime());
        copyTime(calendar, time);
        final long startTime = calendar.getTimeInMillis();
        time.setTimeInMillis(Settings.getEndReminderTime());
        copyTime(calendar, time);
        long endTime = calendar.getTimeInMillis();
        // For a window past midnight, such as 22:00 to 06:00, the end falls before the start, so
        // it moves to tomorrow. startTime was already read and is unaffected.
        if (startTime > endTime) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            endTime = calendar.getTimeInMillis();
        }
        final float result;
        Calendar tomorrowCalendar = Calendar.getInstance();
        tomorrowCalendar.add(Calendar.DAY_OF_MONTH , 1);
        final long currentTimeMillis = System.currentTimeMillis();
        long curTime = currentTimeMillis;
        // This handles the early hours of an overnight window: the current time is before today's
        // start, but the same time tomorrow lies inside the window, so that moment is used. At
        // 02:00 with 22:00–06:00, tomorrow 02:00 is 4 h into the 8 h window, giving 0.5.
        if(currentTimeMillis<startTime
                &&startTime<tomorrowCalendar.getTimeInMillis()
                &&tomorrowCalendar.getTimeInMillis()<endTime){
            curTime = tomorrowCalendar.getTimeInMillis();
        }
        // The result is negative before the window starts and above 1 after it ends;
        // refreshProgress turns both into 1.
        result = (float) (curTime - startTime) * 1.0f / (float)(endTime - startTime);
        return result;
    }

    /**
     * Overwrites only hour, minute and second. The date and milliseconds already in calendar are
     * kept.
     */
    private void copyTime(Calendar calendar, Calendar time) {
        calendar.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, time.get(Calendar.SECOND));
    }

    private void bindAddButton() {
        rootView.findViewById(R.id.add_drinking).setOnClickListener(HomeFragmentActionClickListener.create(this));
    }

    static void onAddDrinkingClick(HomeFragment fragment, View v) {
        bbase.usage().record("/APP/CLICK_ADD", UserPropertyHelper.getUserPropertyName());
        // While the first-add flag is set, the add button opens the cup picker instead of
        // recording a drink. Choosing a cup or closing the picker clears the flag.
        if (Settings.isFirstClickAdd()) {
            fragment.showCupPicker(v);
        } else {
            DwCup cup = CupManager.getInstance().getCup(Settings.getCurrentCapId());
            if (cup != null) {
                // The five preset positions each record their own event; any other value is
                // recorded as a custom cup.
                switch (cup.findPresetIndex()) {
                    case 0:
                        bbase.usage().record("/APP/ADD_GLASS_1", UserPropertyHelper.getUserPropertyName());
                        break;
                    case 1:
                        bbase.usage().record("/APP/ADD_GLASS_2", UserPropertyHelper.getUserPropertyName());
                        break;
                    case 2:
                        bbase.usage().record("/APP/ADD_GLASS_3", UserPropertyHelper.getUserPropertyName());
                        break;
                    case 3:
                        bbase.usage().record("/APP/ADD_GLASS_4", UserPropertyHelper.getUserPropertyName());
                        break;
                    case 4:
                        bbase.usage().record("/APP/ADD_GLASS_5", UserPropertyHelper.getUserPropertyName());
                        break;
                    default:
                        bbase.usage().record("/APP/ADD_GLASS_C", UserPropertyHelper.getUserPropertyName());
                        break;
                }
                // A newly added record counts the whole cup, fraction 1.0.
                DwDrinking drinking = new DwDrinking(cup.getId(), 1.0F);
                fragment.adapter.addDrinking(drinking);
                // Captured before addDrank, for the same goal-crossing check used by the edit
                // dialog.
                final float drankBeforeAdd = Settings.getDrankAmount();
                StoreHub.getInstance().getDrinkingStore().saveDrinking(drinking);
                Settings.addDrank(cup, 1.0F);
                final float drankAmount = Settings.getDrankAmount();
                if ((drankBeforeAdd < VolumeUnits.getDailyGoalInUnit())
                        && (drankAmount >= VolumeUnits.getDailyGoalInUnit())) {
                    fragment.showGoalDialog();
                }
                fragment.rootView.post(HomeFragmentRunnable.create(fragment));
                // The count is read after addDrinking, so it includes the new record.
                int itemCount = fragment.drinkingList.getAdapter().getItemCount();
                fragment.drinkingList.smoothScrollToPosition(itemCount - 1);
                EventBus.getDefault().post(new TextItem("should_update_data"));
                NotificationScheduler.rescheduleByMode(fragment.getContext());
            }
        }
    }

    /*package*/ final void showGoalDialog() {
        if (Settings.getReminderType() == 1) {
            Settings.setReminderNotificationShown(false);
        }

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_finish_goal, null);
        // Not cancelable, so back presses and outside taps leave it open; it closes only from the
        // got_it button's listener.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setView(view).create();
        view.findViewById(R.id.got_it).setOnClickListener(DialogClickListener.create(dialog));
        dialog.show();
    }

    static void onDialogClick(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    private void bindAddCupButton(View rootView) {
        rootView.findViewById(R.id.add_cup).setOnClickListener(HomeFragmentClickListener.create(this));
    }

    static void onAddCupClick(HomeFragment fragment, View v) {
        fragment.showCupPicker(v);
        bbase.usage().record("/APP/CLICK_REPLACE", UserPropertyHelper.getUserPropertyName());
    }

    private void showCupPicker(View rootView) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_change_cup_layout, null);
        RecyclerView cupContainer = view.findViewById(R.id.choose_cup_rv);
        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.rootView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        cupContainer.setLayoutManager(layoutManager);
        List<DwCup> cups = CupManager.getInstance().getCups(true);
        CupAdapter cupAdapter = new CupAdapter(cups);
        cupAdapter.setItemClickListener(HomeFragmentItemActionListener.create(this, rootView, cupAdapter, cupContainer, dialog));
        cupContainer.setAdapter(cupAdapter);
        // The dismiss listener is set on every picker, whatever way it closes.
        dialog.setOnDismissListener(DialogDismissListener.getInstance());
        dialog.setContentView(view);
        dialog.show();
    }

    static void onCupClick(HomeFragment fragment, View view, CupAdapter cupAdapter, RecyclerView cupContainer, BottomSheetDialog dialog,
                             RecyclerView.ViewHolder holder, int position) {
        // Position 0 opens the custom cup editor
        if (position == 0) {
            bbase.usage().record("/APP/CLICK_CUSTOM", UserPropertyHelper.getUserPropertyName());
            fragment.showCustomCupDialog(view, holder);
        } else {
            // A negative position means the tapped holder has no adapter position. Returning here
            // skips the flag reset and the delayed dismiss as well.
            if (position < 0) {
                return;
            }
            Settings.setCurrentCapId(cupAdapter.getCup(position).getId());
        }
        // Both the custom path and a preset choice clear the first-add flag and close the picker.
        // The custom editor is a separate sheet, so it stays open.
        Settings.setFirstClickAdd(false);
        cupAdapter.notifyDataSetChanged();
        // The picker closes 200 ms after the tap rather than at once, after the list has been
        // asked to redraw.
        cupContainer.postDelayed(DialogDismissRunnable.create(dialog), 200L);
    }

    /**
     * Once the flag is cleared, onAddDrinkingClick records a drink directly instead of opening the
     * picker.
     */
    static void onDialogDismiss(DialogInterface dialogInterface) {
        Settings.setFirstClickAdd(false);
    }

    private void showCustomCupDialog(final View view, RecyclerView.ViewHolder holder) {
        View v = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.add_cup, null);
        ((TextView) v.findViewById(R.id.unit)).setText(VolumeUnits.getUnitLabelRes());
        RecyclerView recyclerView = v.findViewById(R.id.cup_img_container);
        LinearLayoutManager manager = new LinearLayoutManager(view.getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // The image picker starts with the first image selected, so a save without an image tap
        // uses index 0.
        CupImageAdapter adapter = new CupImageAdapter(DwCup.CAP_IMAGE_ARRAY);
        adapter.setListener(AdapterItemListener.create(adapter));
        recyclerView.setAdapter(adapter);

        final BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        dialog.setContentView(v);
        View finish = v.findViewById(R.id.finish);
        // The finish button starts disabled and is enabled only by the watcher below.
        finish.setEnabled(false);
        final EditText capacityInput = v.findViewById(R.id.capacity);
        capacityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final String capacityString = capacityInput.getText().toString();
                // Enabled only for non-empty text that parses to a non-zero number. A parse
                // failure leaves capacity at 0 and so keeps it disabled. For example, "250"
                // enables it, while "0" or "0.0" disables it.
                if (!TextUtils.isEmpty(capacityString)) {
                    float capacity = 0;
                    try {
                        capacity = Float.valueOf(capacityString);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (capacity == 0) {
                        finish.setEnabled(false);
                    } else {
                        finish.setEnabled(true);
                    }
                } else {
                    finish.setEnabled(false);
                }
            }
        });

        finish.setOnClickListener(InputDialogClickListener.create(view, adapter, capacityInput, dialog));
        dialog.show();
        // The sheet's parent view is looked up after show(). Expanding it with collapse skipped
        // opens the editor at full height in one step.
        final View parent = (View)v.getParent();
        if(parent!=null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    static void onCupImageClick(CupImageAdapter owner, RecyclerView.ViewHolder itemHolder, int position) {
        owner.selectIndex(position);
    }

    static void onInputDialogClick(View view, CupImageAdapter owner, EditText capacityInput, BottomSheetDialog dialog, View clicked) {
        // Repeats the enable rule, so a tap while the button is disabled saves nothing.
        if (clicked.isEnabled()) {
            int imageIndex = owner.getSelectedIndex();
            String capacityString = capacityInput.getText().toString();
            // Text is normally non-empty here, because the button is enabled only for a non-zero
            // number.
            float capacity = TextUtils.isEmpty(capacityString) ? 0.0F : Float.valueOf(capacityString);
            DwCup cup = new DwCup(false, capacity, Settings.getUnits(), imageIndex);
            CupManager.getInstance().saveCup(cup);
            // The new cup becomes the current one, so the next add button tap records a drink with
            // it.
            Settings.setCurrentCapId(cup.getId());
            switch (imageIndex) {
                case 0:
                    bbase.usage().record("/APP/SAVE_GLASS_1", UserPropertyHelper.getUserPropertyName());
                    break;
                case 1:
                    bbase.usage().record("/APP/SAVE_GLASS_2", UserPropertyHelper.getUserPropertyName());
                    break;
                case 2:
                    bbase.usage().record("/APP/SAVE_GLASS_3", UserPropertyHelper.getUserPropertyName());
                    break;
                case 3:
                    bbase.usage().record("/APP/SAVE_GLASS_4", UserPropertyHelper.getUserPropertyName());
                    break;
                case 4:
                    bbase.usage().record("/APP/SAVE_GLASS_5", UserPropertyHelper.getUserPropertyName());
                    break;
                default:
                    break;
            }
            // Recorded on every save, on top of the per-image event for indexes 0 to 4.
            bbase.usage().record("/APP/SAVE_GLASS_ALL", UserPropertyHelper.getUserPropertyName());
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        bbase.log("home fragment onResume");
        // Progress is refreshed each time the fragment resumes, so totals, goal and the time
        // marker are redrawn when the screen comes back.
        refreshProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adapter != null){
            // The adapter is unregistered only here, on the adapter held at destruction.
            adapter.unregister();
        }
        EventBus.getDefault().unregister(this);
        bbase.usage().flush();
        // The banner slot is released by the same id that loadBannerAd used, and then the last
        // shown banner is destroyed.
        bbase.adManager().release(getAdBean().getDavinciId());
        if(ads != null){
            ads.destroy();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextItem textItem) {
        // Matches exact event strings; any other text is ignored.
        switch (textItem.text) {
            case "change_units":
                // Cups are refreshed first, so the progress and the rebuilt list use the new
                // units; then the cup picker reopens.
                CupManager.getInstance().refresh();
                refreshProgress();
                setupRecyclerView();
                if (rootView != null) {
                    showCupPicker(rootView);
                }
                break;
            case "CHANGE_GOAL":
                refreshProgress();
                break;
            case "finish_init_daily_dran":
                refreshProgress();
                break;
            case "reminder_type_changed":
                // Redraws only the last item, the reminder tile.
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                break;
            default:
                break;
        }
    }

    // action 0: date changed, action 1: time changed
    @Override
    public void onDateChanged(int action) {
        if (action == 0) {
            Logger.logDebug("DateChanged");
            // A new day rebuilds the list from that day's records. The total is then recomputed
            // from the freshly loaded drinkings, so this order must stay.
            setupRecyclerView();
            Settings.computeDrankAmount(drinkings);
        } else if (action == 1) {
            // A time change only logs; the refresh below moves the time marker.
            Logger.logDebug("TimeChanged");
        }

        if(isAttached()) {
            refreshProgress();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    final AccountConfig.ADBean getAdBean() {
        // Loading and releasing both use the first entry's id, so the list must hold at least one
        // entry.
        List<AccountConfig.ADBean> others = bbase.config().getAds().getOthers();
        return others.get(0);
    }

    @Override
    public void onClick(View v) {
        // Only the chart button is routed to this handler.
        switch (v.getId()){
            case R.id.fab_home_show_chart:
                ChartActivity.start(getContext());
                break;
        }
    }
}
