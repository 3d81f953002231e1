/*
 * Charts daily water intake for a 7-day or 30-day range ending at the date held in calendar, and
 * fills week and month progress rings. On creation it binds views, builds two ChartHelpers (one
 * over the main chart, one over a second chart used for slide transitions), shows zero-valued
 * placeholder days, then runs loadCompletable. That completable computes both weekDrinks and
 * monthDrinks on an io thread and applies them on the main thread. Paging shifts calendar by 7 or
 * 30 days and slides the charts, while switching mode resets calendar to now; both reload through
 * the same completable, and subscription holds only the latest run. EventBus text events mark the
 * data stale and trigger reloads.
 */
package com.gallarel.drinkclock.datashow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.github.mikephil.charting.charts.LineChart;
import com.gallarel.drinkclock.R;
import com.gallarel.drinkclock.Settings;
import com.gallarel.drinkclock.TextItem;
import com.gallarel.drinkclock.Utils.AppContext;
import com.gallarel.drinkclock.Utils.FloatFormatter;
import com.gallarel.drinkclock.Utils.VolumeUnits;
import com.gallarel.drinkclock.bbase.UserPropertyHelper;
import com.gallarel.drinkclock.bean.DayDrank;
import com.gallarel.drinkclock.fragment.BaseFragment;
import com.gallarel.drinkclock.notification.NotificationScheduler;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwCup;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwDrinking;
import com.gallarel.drinkclock.refactoring.repository.CupManager;
import com.gallarel.drinkclock.refactoring.repository.StoreHub;
import com.gallarel.drinkclock.widget.CircleProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ChartFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shared by every instance and readable from other classes; bindViews and switchDataType keep
     * it in step with mainHelper's DataType.
     */
    public static int dataPeriod = 1; // 数据显示周期； 1：周 2：月

    private View rootView;
    private LineChart mainChart;
    private LineChart animateChart;
    private ImageView lastButton;
    private ImageView nextButton;
    private TextView weekButton;
    private TextView monthButton;
    private TextView dateLabel;
    /**
     * End date of the displayed range; the range covers it and the 6 (week) or 29 (month) days
     * before it.
     */
    private Calendar calendar = Calendar.getInstance(); // 当前日期
    private CircleProgressBar weekProgress;
    private TextView weekPercent;
    private TextView weekAverage;
    private CircleProgressBar monthProgress;
    private TextView monthPercent;
    private TextView monthAverage;

    /**
     * Cold Completable: each subscribe runs loadData again on an io thread and delivers completion
     * on the main thread, where the callbacks touch views.
     */
    Completable loadCompletable = Completable.create(emitter -> {
        loadData();
        emitter.onComplete();
    }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    /**
     * Holds only the latest load; callers dispose it before starting another so an earlier load's
     * callback is not delivered.
     */
    Disposable subscription;

    /**
     * Filled by loadData in oldest-first order; null until the first load has run.
     */
    List<DayDrank> weekDrinks;
    /**
     * Zero-intake days for the current range, shown while real data loads and used as the incoming
     * chart during a slide.
     */
    ArrayList<DayDrank> weekPlaceholders;
    ChartHelper mainHelper;
    ChartHelper animateHelper;
    List<DayDrank> monthDrinks;
    ArrayList<DayDrank> monthPlaceholders;
    /**
     * Set by the should_update_data and change_units events, and cleared after the update_data
     * event reloads.
     */
    boolean needsUpdate; // 数据需要重新加载

    public static Fragment newInstance() {
        return new ChartFragment();
    }

    @Override
    public String getFragmentName() {
        return "BaseFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept for later onCreateView calls, so charts and helpers
        // survive view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_chart, container, false);
            bindViews();
            setupCharts();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view that still has a parent cannot be added to another container, so the cached view
        // is first detached from its previous one.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void bindViews() {
        mainChart = rootView.findViewById(R.id.chart);
        animateChart = rootView.findViewById(R.id.animate_chart);
        lastButton = rootView.findViewById(R.id.last);
        nextButton = rootView.findViewById(R.id.next);
        weekButton = rootView.findViewById(R.id.week_btn);
        monthButton = rootView.findViewById(R.id.month_btn);
        dateLabel = rootView.findViewById(R.id.date);
        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        weekButton.setOnClickListener(this);
        monthButton.setOnClickListener(this);

        weekProgress = rootView.findViewById(R.id.week_pb);
        weekPercent = rootView.findViewById(R.id.week_percent);
        weekAverage = rootView.findViewById(R.id.week_average);
        monthProgress = rootView.findViewById(R.id.month_pb);
        monthPercent = rootView.findViewById(R.id.month_percent);
        monthAverage = rootView.findViewById(R.id.month_average);

        // Week is the starting mode, matching the helpers built in setupCharts; dataPeriod, shared
        // with earlier instances, is set back to it.
        weekButton.setSelected(true);
        dataPeriod = 1;
    }

    private void setupCharts() {
        // animateHelper draws on the chart that slides in during paging; both helpers must share a
        // DataType because the range and lists are chosen from mainHelper's type alone.
        mainHelper = new ChartHelper(getContext(), mainChart, ChartHelper.DataType.Week);
        animateHelper = new ChartHelper(getContext(), animateChart, ChartHelper.DataType.Week);
        // updateDateLabel reads mainHelper's type, so the helpers must exist before it runs.
        updateDateLabel();
        buildPlaceholders();
        refreshPlaceholderChart();

        // Placeholders stay on screen until this first load finishes and supplies real values and
        // the progress rings.
        subscription = loadCompletable.subscribe(() -> {
            applyChartData();
            updateProgress();
        });
    }

    private void buildPlaceholders() {
        Calendar temp = Calendar.getInstance();
        temp.setTimeInMillis(calendar.getTimeInMillis());
        weekPlaceholders = new ArrayList<>();
        // Steps back one day per pass and inserts at the front, so the list runs oldest to newest;
        // with calendar on the 10th, the week list covers the 4th to the 10th.
        for (int i = 0; i <= 6; ++i) {
            weekPlaceholders.add(0, new DayDrank(0, temp.getTimeInMillis()));
            temp.add(Calendar.DATE, -1);
        }

        temp.setTimeInMillis(calendar.getTimeInMillis());
        monthPlaceholders = new ArrayList<>();
        for (int i = 0; i <= 29; ++i) {
            monthPlaceholders.add(0, new DayDrank(0, temp.getTimeInMillis()));
            temp.add(Calendar.DATE, -1);
        }
    }

    void refreshPlaceholderChart() {
        if (mainHelper.getDataType() == ChartHelper.DataType.Week) {
            mainHelper.setData(weekPlaceholders);
        } else {
            mainHelper.setData(monthPlaceholders);
        }
    }

    void updateDateLabel() {
        // Offset from the end date to the range's first day: 6 for a 7-day week, 29 for a 30-day
        // month.
        int days = 6;
        if (mainHelper.getDataType() == ChartHelper.DataType.Month) {
            days = 29;
        }
        String label = "";
        String month = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        String date = String.valueOf(calendar.get(Calendar.DATE));
        // calendar is moved back temporarily to read the start date and then moved forward again,
        // so its value is unchanged on return. For example, a month ending Mar 10 in a non-leap
        // year gives "Feb 9 - Mar 10" in an English locale.
        calendar.add(Calendar.DATE, -days);
        String lastMonth = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        String lastDate = String.valueOf(calendar.get(Calendar.DATE));
        calendar.add(Calendar.DATE, days);
        label = lastMonth + " " + lastDate + " - " + month + " " + date;
        dateLabel.setText(label);

        Calendar today = Calendar.getInstance();
        // Hiding next when the range ends today keeps paging from moving past the current day.
        if (calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) && calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both lists are rebuilt on every run, so a mode switch whose end date is already today can
     * reuse them without another load.
     */
    void loadData() {
        Calendar temp = Calendar.getInstance();
        temp.setTimeInMillis(calendar.getTimeInMillis());
        weekDrinks = new ArrayList<>();
        for (int i = 0; i <= 6; ++i) {
            long dayCap = calcCapacity(temp.getTimeInMillis());
            weekDrinks.add(0, new DayDrank(dayCap, temp.getTimeInMillis()));
            temp.add(Calendar.DATE, -1);
        }

        temp.setTimeInMillis(calendar.getTimeInMillis());
        monthDrinks = new ArrayList<>();
        for (int i = 0; i <= 29; ++i) {
            long dayCap = calcCapacity(temp.getTimeInMillis());
            monthDrinks.add(0, new DayDrank(dayCap, temp.getTimeInMillis()));
            temp.add(Calendar.DATE, -1);
        }
    }

    /**
     * Sums each drinking record on the given day as its cup's capacity in the current units times
     * getDrankPercent(); records whose cup is not found add nothing, and a null list gives 0.
     * Example: a 300 cup at 0.5 plus a 500 cup at 1.0 give 650. The float total is truncated, so
     * 649.9 becomes 649.
     */
    private long calcCapacity(long timeMillis) {
        List<DwDrinking> drinks = StoreHub.getInstance().getDrinkingStore().getDrinkingsOn(timeMillis);
        float dayCapacity = 0;
        if (drinks == null) {
            dayCapacity = 0;
        } else {
            for (DwDrinking drink : drinks) {
                DwCup cup = CupManager.getInstance().getCup(drink.getCupId());
                if (cup != null) {
                    dayCapacity += cup.getCapacity(Settings.getUnits()) * drink.getDrankPercent();
                }
            }
        }
        return (long) dayCapacity;
    }

    void applyChartData() {
        if (mainHelper.getDataType() == ChartHelper.DataType.Week) {
            mainHelper.setData(weekDrinks);
            // The second chart is only ever given placeholders, so it never shows loaded values.
            animateHelper.setData(weekPlaceholders);
        } else {
            mainHelper.setData(monthDrinks);
            animateHelper.setData(monthPlaceholders);
        }
    }

    /**
     * Averages only over days with nonzero intake, as a fraction of the daily goal. Example: a
     * goal of 2000 and three logged days of 1500, 2000 and 2500 give 6000 / (2000 × 3) = 1.0,
     * shown as 100% with an average of 2000. Empty days do not lower it, and the value can exceed
     * 1.
     */
    void updateProgress() {
        float perc = 0;
        float weekTotalCapacity = 0;
        int weekDaysCount = 0;
        for (DayDrank drank : weekDrinks) {
            if (drank.getDayCapacity() != 0) {
                weekDaysCount++;
                weekTotalCapacity += drank.getDayCapacity();
            }
        }
        if (weekDaysCount == 0) {
            perc = 0;
        } else {
            perc = weekTotalCapacity / (VolumeUnits.getDailyGoalInUnit() * weekDaysCount);
        }
        weekProgress.setProgress(perc);
        // The cast truncates, so 0.876 shows as 87%.
        weekPercent.setText(String.valueOf(((int) (perc * 100)) + "%"));
        // Multiplying back by the goal gives the mean daily intake over the counted days, followed
        // by the unit label.
        weekAverage.setText(FloatFormatter.formatDecimal(perc * VolumeUnits.getDailyGoalInUnit()) + " " + AppContext.getContext().getString(VolumeUnits.getUnitLabelRes()));

        // Same calculation over the 30-day list, reusing perc.
        float monthTotalCapacity = 0;
        int monthDaysCount = 0;
        for (DayDrank drank : monthDrinks) {
            if (drank.getDayCapacity() != 0) {
                monthDaysCount++;
                monthTotalCapacity += drank.getDayCapacity();
            }
        }
        if (monthDaysCount == 0) {
            perc = 0;
        } else {
            perc = monthTotalCapacity / (VolumeUnits.getDailyGoalInUnit() * monthDaysCount);
        }
        monthProgress.setProgress(perc);
        monthPercent.setText(String.valueOf(((int) (perc * 100)) + "%"));
        monthAverage.setText(FloatFormatter.formatDecimal(perc * VolumeUnits.getDailyGoalInUnit()) + " " + AppContext.getContext().getString(VolumeUnits.getUnitLabelRes()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.last:
                shiftDate(false);
                break;
            case R.id.next:
                shiftDate(true);
                break;
            case R.id.week_btn:
                switchDataType(ChartHelper.DataType.Week);
                break;
            case R.id.month_btn:
                switchDataType(ChartHelper.DataType.Month);
                break;
        }
    }

    private void shiftDate(boolean isNext) {
        // 先加一天，留出足够的空间，再在下面处理缺少的一天
        calendar.add(Calendar.DATE, 1);
        // Only forward paging is limited. The move is dropped, with calendar restored, when the
        // day after the current end (at calendar's time of day) is later than now.
        if (isNext && calendar.after(Calendar.getInstance())) {
            // 防止出现大于今天的周
            calendar.add(Calendar.DATE, -1);
            return;
        } else {
            calendar.add(Calendar.DATE, -1);
        }
        // Forward paging moves the end date later and slides the charts left; backward does the
        // reverse.
        int multiplier = isNext ? 1 : -1;
        if (mainHelper.getDataType() == ChartHelper.DataType.Week) {
            calendar.add(Calendar.DATE, 7 * multiplier);
            bbase.usage().record("/APP/DATA_WEEK_CHANGE", UserPropertyHelper.getUserPropertyName());
        } else {
            calendar.add(Calendar.DATE, 30 * multiplier);
            bbase.usage().record("/APP/DATA_MONTH_CHANGE", UserPropertyHelper.getUserPropertyName());
        }
        // The label and next-button visibility change before the slide starts.
        updateDateLabel();
        // The incoming chart shows the new range's dates.
        buildPlaceholders();
        animateHelper.setData(mainHelper.getDataType() == ChartHelper.DataType.Week ? weekPlaceholders : monthPlaceholders);

        // The main chart slides off by its own width toward -multiplier while the second chart
        // enters from the opposite side, both over 300 ms.
        TranslateAnimation animTransOut = new TranslateAnimation(0, -multiplier * mainChart.getWidth(), 0, 0);
        animTransOut.setDuration(300);
        animTransOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animations do not keep their end positions, so both charts snap back. The
                // main chart is therefore reset to the new range's placeholders, then filled when
                // the reload completes.
                refreshPlaceholderChart();
                if (!subscription.isDisposed()) {
                    subscription.dispose();
                }
                // Only the chart data is reapplied after this load; the progress rings keep their
                // values.
                subscription = loadCompletable.subscribe(() -> applyChartData());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        TranslateAnimation animTransIn = new TranslateAnimation(multiplier * mainChart.getWidth(), 0, 0, 0);
        animTransIn.setDuration(300);
        mainChart.startAnimation(animTransOut);
        animateChart.startAnimation(animTransIn);
    }

    private void switchDataType(ChartHelper.DataType type) {
        // Choosing the mode already shown does nothing.
        if (mainHelper.getDataType() != type) {
            Calendar today = Calendar.getInstance();
            boolean sameDay = false;
            // If the shown range already ends today, the loaded lists already match the range that
            // resetting to now gives, so no reload is needed.
            if (today.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR) && today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                sameDay = true;
            }
            // Any mode switch returns to the range ending now, discarding earlier paging.
            calendar.setTimeInMillis(System.currentTimeMillis());
            if (type == ChartHelper.DataType.Week) {
                bbase.usage().record("/APP/DATA_WEEK", UserPropertyHelper.getUserPropertyName());
                dataPeriod = 1;
                mainHelper.setDataType(ChartHelper.DataType.Week);
                animateHelper.setDataType(ChartHelper.DataType.Week);
                if (!sameDay) {
                    if (!subscription.isDisposed()) {
                        subscription.dispose();
                    }
                    // updateDateLabel runs after the load, so the label shows the old range until
                    // the data arrives.
                    subscription = loadCompletable.subscribe(() -> {
                        mainHelper.setData(weekDrinks);
                        animateHelper.setData(weekPlaceholders);
                        updateDateLabel();
                    });
                } else {
                    mainHelper.setData(weekDrinks);
                    animateHelper.setData(weekPlaceholders);
                    updateDateLabel();
                }
                weekButton.setSelected(true);
                monthButton.setSelected(false);
            } else {
                bbase.usage().record("/APP/DATA_MONTH", UserPropertyHelper.getUserPropertyName());
                dataPeriod = 2;
                mainHelper.setDataType(ChartHelper.DataType.Month);
                animateHelper.setDataType(ChartHelper.DataType.Month);
                if (!sameDay) {
                    if (!subscription.isDisposed()) {
                        subscription.dispose();
                    }
                    subscription = loadCompletable.subscribe(() -> {
                        mainHelper.setData(monthDrinks);
                        animateHelper.setData(monthPlaceholders);
                        updateDateLabel();
                    });
                } else {
                    mainHelper.setData(monthDrinks);
                    animateHelper.setData(monthPlaceholders);
                    updateDateLabel();
                }
                weekButton.setSelected(false);
                monthButton.setSelected(true);
            }
        }
    }

    /**
     * With EventBus's default thread mode this runs on the posting thread. Two of the texts only
     * mark the data stale; update_data reloads only when something was marked.
     */
    @Subscribe
    public void onEvent(TextItem item) {
        switch (item.text) {
            case "should_update_data": {
                needsUpdate = true;
                NotificationScheduler.rescheduleByMode(getContext());
                break;
            }
            case "update_data": {
                if (needsUpdate) {
                    if (!subscription.isDisposed()) {
                        subscription.dispose();
                    }
                    // Unlike paging, this reload also refreshes the progress rings; the flag is
                    // cleared only once the load completes.
                    subscription = loadCompletable.subscribe(() -> {
                        applyChartData();
                        updateProgress();
                        needsUpdate = false;
                    });
                }
                break;
            }
            case "change_units": {
                needsUpdate = true;
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The pending load is dropped so its callback does not touch views after detach.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so the bus stops delivering events to this destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
