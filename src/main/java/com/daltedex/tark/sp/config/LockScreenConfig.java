/*
 * Parses a JSON object of lock-screen settings into typed fields: an enable type and a show type
 * checked against fixed lists, guide time windows with per-position delays, per-ad-type slide
 * limits, an ordered list of feed ad slots, and wake-up conditions. parseConfig first clears every
 * list and map, then fills each from its key, so a later call replaces list contents rather than
 * appending; a null JSON object changes nothing. Order matters: disableGuideDelay must be stored
 * before its delays are parsed, both feed ad lists must be filled before the merged slot list is
 * built, and wakeUpAuto is set before the wake-up setters that can turn it off. Getters turn
 * second counts into milliseconds and map -1 to 0.
 */
package com.daltedex.tark.sp.config;

import android.text.TextUtils;

import com.daltedex.tark.sp.ads.AdTypes;
import com.daltedex.tark.sp.util.StringCodec;
import com.daltedex.tark.sp.util.TimeUtils;
import com.eldedor.android.mediation.core.Ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 锁屏开关配置信息
 */
public class LockScreenConfig {

    private static final String TAG = LockScreenConfig.class.getSimpleName();

    /**
     * Each key string comes from StringCodec.decode when the class loads; parseConfig reads the
     * JSON under these keys.
     */
    static final String KEY_LS_ENABLE_TYPE = StringCodec.decode("elbane");
    static final String KEY_GUIDE_TIMES = StringCodec.decode("emit_ediug");
    static final String KEY_DISABLE_GUIDE_DELAY = StringCodec.decode("yaled_ediug_elbasid");
    static final String KEY_LS_SHOW = StringCodec.decode("wohs");
    static final String KEY_SLIDE_PREFIX = StringCodec.decode("_edils");
    static final String KEY_FEED_AD_LARGE = StringCodec.decode("egral_da_sdeef_neercs_kcol");
    static final String KEY_FEED_AD_SMALL = StringCodec.decode("llams_da_sdeef_neercs_kcol");
    static final String KEY_WAKE_UP_AUTO = StringCodec.decode("otua_puekaw");
    static final String KEY_WAKE_UP_SHOW = StringCodec.decode("wohs_puekaw");
    static final String KEY_WAKE_UP_BATTERY = StringCodec.decode("yrettab_puekaw");
    static final String KEY_WAKE_UP_TIME = StringCodec.decode("emit_puekaw");
    static final String KEY_WAKE_UP_IDLE_TIME = StringCodec.decode("emit_eldi_puekaw");
    static final String KEY_WAKE_UP_DAILY_LIMIT = StringCodec.decode("timil_yliad_puekaw");
    static final String KEY_WAKE_UP_DURATION = StringCodec.decode("noitarud_puekaw");
    static final String KEY_WAKE_UP_INTERVAL = StringCodec.decode("lavretni_puekaw");

    /**
     * Accepted enable values; checkEnableType replaces anything else, including a missing key,
     * with DEFAULT_ENABLE_TYPE.
     */
    public static final String ENABLE_TYPE_A = StringCodec.decode("no_otua");
    public static final String ENABLE_TYPE_B = StringCodec.decode("ediug");
    public static final String ENABLE_TYPE_C = StringCodec.decode("ffo");
    public static final String DEFAULT_ENABLE_TYPE = ENABLE_TYPE_C;
    /**
     * Accepted show values; checkShowType falls back to SHOW_TYPE_A, while getWakeUpShow maps
     * everything except SHOW_TYPE_A to SHOW_TYPE_B.
     */
    public static final String SHOW_TYPE_A = StringCodec.decode("emitlluf");
    public static final String SHOW_TYPE_B = StringCodec.decode("egrahc");
    public static final String DEFAULT_SHOW_TYPE = SHOW_TYPE_A;

    /**
     * Checked with List.contains, that is equals, so a value must match in case to be accepted.
     */
    static final ArrayList<String> enableTypes = new ArrayList<>();

    static {
        enableTypes.add(ENABLE_TYPE_A);
        enableTypes.add(ENABLE_TYPE_B);
        enableTypes.add(ENABLE_TYPE_C);
    }

    static final ArrayList<String> showTypes = new ArrayList<>();

    static {
        showTypes.add(SHOW_TYPE_B);
        showTypes.add(SHOW_TYPE_A);
    }

    static final ArrayList<String> slideKeys = new ArrayList<>();

    static {
        for (String key : AdTypes.NAMES) {
            slideKeys.add(KEY_SLIDE_PREFIX + key);
        }
    }

    private String lsEnableType;
    private String disableGuideDelay;
    private String lsShow;

    /**
     * Keyed by the bare AdTypes name without the slide prefix; it holds the raw JSON int, and
     * getSlideAdLimit applies the range check.
     */
    private HashMap<String, Integer> slideMap = new HashMap<>();
    /**
     * Delays in seconds, indexed by position; empty when guide is disabled or any entry is
     * rejected.
     */
    private ArrayList<Integer> disableGuideDelayTimes = new ArrayList<>();
    private ArrayList<TimeRange> guideTimes = new ArrayList<>();
    /**
     * One-based positions from the config, each positive and kept once, in first-seen order.
     */
    private ArrayList<Integer> feedAdLargeIndexes = new ArrayList<>();
    private ArrayList<Integer> feedAdSmallIndexes = new ArrayList<>();
    /**
     * Zero-based merged slots sorted by index; rebuilt on each parseConfig after clearLists
     * empties it.
     */
    private ArrayList<FeedAdIndex> feedAdIndexes = new ArrayList<>();

    private boolean wakeUpAuto;
    private String wakeUpShow;
    private int wakeUpBattery;
    private ArrayList<TimeRange> wakeUpTime = new ArrayList<>();
    private int wakeUpIdleTime;
    private int wakeUpDailyLimit;

    private int wakeupDuration;
    private int wakeupInterval;

    /**
     * Only collections are cleared here; every scalar field is overwritten later in parseConfig,
     * so nothing from an earlier parse survives.
     */
    private void clearLists() {
        guideTimes.clear();
        disableGuideDelayTimes.clear();
        slideMap.clear();
        wakeUpTime.clear();
        feedAdLargeIndexes.clear();
        feedAdSmallIndexes.clear();
        feedAdIndexes.clear();
    }

    public void parseConfig(JSONObject json) {
        if (json != null) {
            clearLists();
            // optString returns an empty string for a missing key, which fails the membership
            // check and yields the default type.
            setLsEnableType(checkEnableType(json.optString(KEY_LS_ENABLE_TYPE)));
            setDisableGuideDelay(json.optString(KEY_DISABLE_GUIDE_DELAY));
            // Must follow setDisableGuideDelay, because the parser checks isDisableGuide, which
            // reads the stored field.
            parseDisableGuideDelayTimes(getDisableGuideDelay());
            setLsShow(checkShowType(json.optString(KEY_LS_SHOW)));
            parseGuideTimes(json.optString(KEY_GUIDE_TIMES));
            parseFeedAdLarge(json.optString(KEY_FEED_AD_LARGE));
            parseFeedAdSmall(json.optString(KEY_FEED_AD_SMALL));

            // Only keys present in the JSON enter the map; a present but non-numeric value is
            // stored as 0, which getSlideAdLimit treats as no limit.
            for (String key : AdTypes.NAMES) {
                String cfgKey = KEY_SLIDE_PREFIX + key;
                if (json.has(cfgKey)) {
                    slideMap.put(key, json.optInt(cfgKey, 0));
                }
            }

            // Runs after both feed ad lists are parsed, since it reads them.
            buildFeedAdIndexes();

            // Set before the wake-up setters below, any of which may reset it to false; a missing
            // key also gives false.
            setWakeUpAuto(json.optBoolean(KEY_WAKE_UP_AUTO));
            setWakeUpShow(json.optString(KEY_WAKE_UP_SHOW));
            // A missing key gives 0, which does not turn wake-up off, unlike an explicit -1.
            setWakeUpBattery(json.optInt(KEY_WAKE_UP_BATTERY));
            parseWakeUpTime(json.optString(KEY_WAKE_UP_TIME));
            // Default -1 here means a missing idle time turns wake-up off and getWakeUpIdleTime
            // returns 0.
            setWakeUpIdleTime(json.optInt(KEY_WAKE_UP_IDLE_TIME, -1));
            // Default 0, so a missing daily limit leaves wakeUpAuto as it was.
            setWakeUpDailyLimit(json.optInt(KEY_WAKE_UP_DAILY_LIMIT));
            // Missing duration or interval defaults to -1, which turns wake-up off and makes the
            // matching getter return 0.
            setWakeupDuration(json.optInt(KEY_WAKE_UP_DURATION, -1));
            setWakeupInterval(json.optInt(KEY_WAKE_UP_INTERVAL, -1));
        }
    }

    void setWakeUpAuto(boolean b) {
        this.wakeUpAuto = b;
    }

    public boolean isWakeUpAuto() {
        return wakeUpAuto;
    }

    /**
     * The string "-1" turns wake-up off but is still stored; getWakeUpShow then reports
     * SHOW_TYPE_B for it.
     */
    void setWakeUpShow(String type) {
        if ("-1".equalsIgnoreCase(type)) {
            setWakeUpAuto(false);
        }
        this.wakeUpShow = type;
    }

    public String getWakeUpShow() {
        return SHOW_TYPE_A.equalsIgnoreCase(wakeUpShow) ? SHOW_TYPE_A : SHOW_TYPE_B;
    }

    void setWakeUpBattery(int battery) {
        // The -1 check comes before clamping, so -1 both turns wake-up off and is then stored as
        // 0.
        if (-1 == battery) {
            setWakeUpAuto(false);
        }
        // Clamps to 0..100, for example 150 becomes 100 and -5 becomes 0.
        battery = battery < 100 ? battery : 100;
        battery = battery > 0 ? battery : 0;
        this.wakeUpBattery = battery;
    }

    public int getWakeUpBattery() {
        return wakeUpBattery;
    }

    /**
     * Comma-separated ranges; an empty string leaves the list empty, "-1" turns wake-up off, and
     * each range that TimeRange rejects as invalid is dropped without notice.
     */
    private void parseWakeUpTime(String time) {
        if (!TextUtils.isEmpty(time)) {
            if ("-1".equals(time)) {
                setWakeUpAuto(false);
            } else if (!TextUtils.isEmpty(time)) {
                wakeUpTime.clear();
                String[] strArray = time.split(",");
                for (String each : strArray) {
                    TimeRange range = new TimeRange();
                    range.parse(each);
                    if (range.isValid()) {
                        wakeUpTime.add(range);
                    }
                }
            }
        }
    }

    public TimeRange getCurrentWakeUpTime() {
        return findWakeUpTime(System.currentTimeMillis());
    }

    /**
     * Returns the first range in config order that contains the clock time of the given epoch
     * millis, or null when none matches or the list is empty.
     */
    public TimeRange findWakeUpTime(long time) {
        final ClockTime moment = TimeUtils.toClockTime(time);
        for (TimeRange range : wakeUpTime) {
            if (range != null && range.contains(moment)) {
                return range;
            }
        }
        return null;
    }

    void setWakeUpIdleTime(int wakeUpIdleTime) {
        if (wakeUpIdleTime == -1) {
            setWakeUpAuto(false);
        }
        this.wakeUpIdleTime = wakeUpIdleTime;
    }

    public long getWakeUpIdleTime() {
        // Example: a configured 30 becomes 30000 ms; -1 becomes 0.
        return wakeUpIdleTime == -1 ? 0 : TimeUnit.SECONDS.toMillis(wakeUpIdleTime);
    }

    void setWakeUpDailyLimit(int wakeUpDailyLimit) {
        if (wakeUpDailyLimit == -1) {
            setWakeUpAuto(false);
        }
        this.wakeUpDailyLimit = wakeUpDailyLimit;
    }

    public int getWakeUpDailyLimit() {
        return wakeUpDailyLimit;
    }

    private void setWakeupDuration(int wakeupDuration) {
        if (wakeupDuration == -1) {
            setWakeUpAuto(false);
        }
        this.wakeupDuration = wakeupDuration;
    }

    public long getWakeupDuration() {
        return wakeupDuration == -1 ? 0 : TimeUnit.SECONDS.toMillis(wakeupDuration);
    }

    private void setWakeupInterval(int wakeupInterval) {
        if (wakeupInterval == -1) {
            setWakeUpAuto(false);
        }
        this.wakeupInterval = wakeupInterval;
    }

    /**
     * 唤醒条件之 两次唤醒间隔
     */
    public long getWakeupInterval() {
        // Seconds in config; example 600 becomes 600000 ms, and -1 becomes 0.
        return wakeupInterval == -1 ? 0 : TimeUnit.SECONDS.toMillis(wakeupInterval);
    }

    /**
     * Merges the large and small lists into zero-based slots; a position in both lists is kept as
     * large. Example: large "3,1" and small "1,2" give (0, large), (1, small), (2, large).
     */
    private void buildFeedAdIndexes() {
        ArrayList<FeedAdIndex> temp = new ArrayList<>();
        if (!feedAdLargeIndexes.isEmpty()) {
            for (Integer largeIndex : feedAdLargeIndexes) {
                // Parsing admits only positive numbers, so after the shift to zero-based every
                // index is at least 0.
                if (largeIndex != null && largeIndex - 1 >= 0) {
                    temp.add(new FeedAdIndex(largeIndex - 1, true));
                }
            }
        }
        if (!feedAdSmallIndexes.isEmpty()) {
            for (Integer smallIndex : feedAdSmallIndexes) {
                if (smallIndex != null && !feedAdLargeIndexes.contains(smallIndex) && smallIndex - 1 >= 0) {
                    temp.add(new FeedAdIndex(smallIndex - 1, false));
                }
            }
        }

        // Subtraction cannot overflow here because every index is a small non-negative int.
        Collections.sort(temp, new Comparator<FeedAdIndex> () {
            @Override
            public int compare(FeedAdIndex o1, FeedAdIndex o2) {
                return o1.index - o2.index;
            }
        });

        if (!temp.isEmpty()) {
            feedAdIndexes.addAll(temp);
        }

    }

    /**
     * Each entry goes to Integer.parseInt without trimming, so " 3" fails, prints a stack trace
     * and is skipped; zero, negatives and repeats are skipped too. Example: "2, 3,2,0" yields [2].
     */
    private void parseFeedAdLarge(String feedAdLargesStr) {
        if (!TextUtils.isEmpty(feedAdLargesStr)) {
            String[] strArray = feedAdLargesStr.split(",");
            if (strArray != null && strArray.length > 0) {
                ArrayList<Integer> temp = new ArrayList<>();
                for (String each : strArray) {
                    int num = -1;
                    try {
                        num = Integer.parseInt(each);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (num > 0 && !temp.contains(num)) {
                        temp.add(num);
                    }
                }
                if (!temp.isEmpty()) {
                    feedAdLargeIndexes.addAll(temp);
                }
            }
        }
    }

    /**
     * Same rules as parseFeedAdLarge: untrimmed parse, positive only, first occurrence kept.
     * Example: "4,4,-2" yields [4].
     */
    private void parseFeedAdSmall(String feedAdSmallStr) {
        if (!TextUtils.isEmpty(feedAdSmallStr)) {
            String[] strArray = feedAdSmallStr.split(",");
            if (strArray != null && strArray.length > 0) {
                ArrayList<Integer> temp = new ArrayList<>();
                for (String each : strArray) {
                    int num = -1;
                    try {
                        num = Integer.parseInt(each);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (num > 0 && !temp.contains(num)) {
                        temp.add(num);
                    }
                }
                if (!temp.isEmpty()) {
                    feedAdSmallIndexes.addAll(temp);
                }
            }
        }
    }

    /**
     * Unlike wake-up times, a missing value still yields a window: empty input uses the evening
     * default and "-1" uses the whole-day range; empty pieces and invalid ranges are skipped.
     */
    private void parseGuideTimes(String guidetimesStr) {
        final String globalDefault = "20:00-23:59";
        final String allDay = "00:00-23:59";
        if (TextUtils.isEmpty(guidetimesStr)) {
            guidetimesStr = globalDefault;
        } else if ("-1".equals(guidetimesStr)) {
            guidetimesStr = allDay;
        }
        String[] guideTimesArray = guidetimesStr.split(",");
        if (guideTimesArray.length > 0) {
            for (int i = 0; i < guideTimesArray.length; i++) {
                String each = guideTimesArray[i];
                if (!TextUtils.isEmpty(each)) {
                    TimeRange range = new TimeRange();
                    range.parse(each);
                    if (range.isValid()) {
                        guideTimes.add(range);
                    }
                }
            }

        }
    }

    /**
     * Any entry that cannot be parsed, or contains "-1", discards the whole list.
     */
    private void parseDisableGuideDelayTimes(String disableGuideDelayStr) {
        // Example: "10,20" stores [10, 20]; "10,x" stores nothing, and so does "-15" since it
        // contains "-1". A whole value of exactly "-1" means guide disabled and leaves the list
        // empty.
        if (TextUtils.isEmpty(disableGuideDelayStr)) {
            return;
        }
        // Reads the stored field, so setDisableGuideDelay must already hold this same string.
        if (isDisableGuide()) {
            return;
        }
        String[] strArray = disableGuideDelayStr.split(",");
        if (strArray == null || strArray.length < 0) {
            return;
        }
        ArrayList<Integer> temp = new ArrayList<>();
        for (String each : strArray) {
            // parseIntOrMinus returns -1 for any rejected entry, which stops the loop and empties
            // the list.
            int num = parseIntOrMinus(each);
            if (num != -1) {
                temp.add(num);
            } else {
                temp.clear();
                break;
            }
        }
        disableGuideDelayTimes.addAll(temp);
    }

    private String checkEnableType(String enableType) {
        // A null or unknown value returns the default, so lsEnableType is never null after
        // parseConfig.
        return enableTypes.contains(enableType) ? enableType : DEFAULT_ENABLE_TYPE;
    }

    private String checkShowType(String showType) {
        return showTypes.contains(showType) ? showType : DEFAULT_SHOW_TYPE;
    }

    public String getLsEnableType() {
        return lsEnableType;
    }

    void setLsEnableType(String lsEnableType) {
        this.lsEnableType = lsEnableType;
    }

    public String getDisableGuideDelay() {
        return disableGuideDelay;
    }

    void setDisableGuideDelay(String disableGuideDelay) {
        this.disableGuideDelay = disableGuideDelay;
    }

    public String getLsShow() {
        return lsShow;
    }

    void setLsShow(String lsShow) {
        this.lsShow = lsShow;
    }

    public int getSlideAdLimit(final Ads adData) {
        if (adData == null) {
            return 0;
        }
        // The ad's type is mapped to an AdTypes name, the same key slideMap uses; an unmapped type
        // gives no limit.
        final String key = AdTypes.NAME_BY_TYPE.get(adData.getAdsType());
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        Integer limit = slideMap.get(key);
        // Only 1..100 is honoured; example 50 returns 50, while 0, 150 or a missing entry return
        // 0.
        return limit == null ? 0 : limit >= 1 && limit <= 100 ? limit : 0;
    }

    public boolean isDisableGuide() {
        // Exact string match, so "-1 " with a space or "-01" do not disable guide.
        return "-1".equals(disableGuideDelay);
    }

    /**
     * Returns the configured delay at the given position in milliseconds, or 0 if there is none.
     */
    public long getDisableGuideDelayMillis(int position) {
        // Positions follow the config order, for example "10,20" gives 20000 ms for position 1; a
        // position past the end gives 0.
        final int size = this.disableGuideDelayTimes.size();
        if (position < 0 || position >= size) {
            return 0;
        }
        Integer seconds = this.disableGuideDelayTimes.get(position);
        return seconds == null ? 0 : TimeUnit.SECONDS.toMillis(seconds);
    }

    public TimeRange getCurrentGuideTime() {
        return findGuideTime(System.currentTimeMillis());
    }

    public TimeRange findGuideTime(long time) {
        // Same first-match search as findWakeUpTime, over the guide ranges.
        final ClockTime moment = TimeUtils.toClockTime(time);
        for (TimeRange range : guideTimes) {
            if (range != null && range.contains(moment)) {
                return range;
            }
        }
        return null;
    }

    public ArrayList<FeedAdIndex> getFeedAdIndexes() {
        // Returns the live field, so changes by callers show up here, and the next parseConfig
        // empties it.
        return feedAdIndexes;
    }

    /**
     * A zero-based feed position flagged large or small; equality compares both fields, and the
     * hash comes from the same text as toString, so equal objects hash alike.
     */
    public static class FeedAdIndex {

        public int index;
        public boolean largeAd;

        public FeedAdIndex(int index, boolean largeAd) {
            this.index = index;
            this.largeAd = largeAd;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj != null && obj instanceof FeedAdIndex) {
                return this.index == ((FeedAdIndex)obj).index && this.largeAd == ((FeedAdIndex)obj).largeAd;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return ("mIndex: " + index + " mLargeAd: " + largeAd).hashCode();
        }

        @Override
        public String toString() {
            return "mIndex: " + index + " mLargeAd: " + largeAd;
        }
    }

    @Override
    public String toString() {
        return " [ " + " lsEnableType: " + lsEnableType + " "
                + " disableGuideDelay: " + disableGuideDelay + " "
                + " mDisableGuideDelayTimes: " + disableGuideDelayTimes + " "
                + " mGuideTimes: " + guideTimes + " "
                + " lsShow: " + lsShow + " "
                + " mSlideMap: " + slideMap + " "
                + " mFeedAdLargeIndexs: " + feedAdLargeIndexes + " "
                + " mFeedAdSmallIndexs: " + feedAdSmallIndexes + " "
                + " mFeedAdIndex: " + feedAdIndexes + " "
                + " mWakeUpAuto: " + wakeUpAuto + " "
                + " mWakeUpShow: " + wakeUpShow + " "
                + " mWakeUpBattery: " + wakeUpBattery + " "
                + " mWakeUpTime: " + wakeUpTime + " "
                + " mWakeUpIdleTime: " + wakeUpIdleTime + " "
                + " mWakeUpDailyLimit: " + wakeUpDailyLimit + " "
                + " mWakeupDuration: " + wakeupDuration + " "
                + " mWakeupInterval: " + wakeupInterval + " " + " ] ";
    }

    private int parseIntOrMinus(String str) {
        // Null, any text containing "-1", or text Integer.parseInt rejects all return -1. Example:
        // "30" returns 30, while "3a" prints a stack trace and returns -1.
        final int minus = -1;
        if (str == null || str.contains("-1")) {
            return minus;
        }
        int delay = minus;
        try {
            delay = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return delay;
    }
}
