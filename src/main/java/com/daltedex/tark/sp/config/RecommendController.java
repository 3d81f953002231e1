/*
 * Holds the recommended-card config taken from a remote JSON array and decides whether a card may
 * appear, using a per-item daily count and a minimum interval between clicks. onConfigChanged
 * merges the array's objects and parses the result; canShow checks a global switch, resets counts
 * when the day changes, then compares count and elapsed time with the item's limits; reportClick
 * raises the count and stamps the time. Counts and times live in maps backed by PrefsCache, so
 * they survive restarts; a missing or zero map entry is reloaded from storage. reportShow and
 * reportShowWithStatus only record statistics.
 */
package com.daltedex.tark.sp.config;

import android.content.Context;

import com.daltedex.tark.sp.util.StatsManager;
import com.daltedex.tark.sp.wrapper.CardWrapper;
import com.daltedex.tark.sp.config.recommend.RecommendConfig;
import com.daltedex.tark.sp.config.recommend.RecommendItem;
import com.daltedex.tark.sp.state.StateManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendController implements RemoteConfig.Listener {

    private static final String TAG = RecommendController.class.getSimpleName();
    private static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    /**
     * Counts are keyed by the RecommendItem object and stored under the item's name plus "_times";
     * click times are keyed by item id and stored under the id plus "_show_time".
     */
    private HashMap<RecommendItem, Integer> showCounts;
    private HashMap<String, Long> lastShowTimes;
    private RecommendConfig config;
    /**
     * Time of the last click, stored under "LS_CARD_CHECK_TIME" and used to detect a new day; 0
     * means not yet loaded.
     */
    private long lastCheckTime;

    public RecommendController() {
        showCounts = new HashMap<>();
        lastShowTimes = new HashMap<>();
        lastCheckTime = 0;
    }

    @Override
    public void onConfigChanged(JSONArray json) {
        // Cleared first, so a null or empty array leaves no config and getCards returns null.
        this.config = null;
        if (json != null && json.length() > 0) {
            int len = json.length();
            JSONObject merged = new JSONObject();
            for (int i = 0; i < len; i++) {
                JSONObject cfgItem = json.optJSONObject(i);
                if (cfgItem != null) {
                    Iterator<String> it = cfgItem.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        try {
                            // Earlier objects win on duplicate keys. Example:
                            // [{"a":1},{"a":2,"b":3}] merges to {"a":1,"b":3}.
                            if (!merged.has(key)) {
                                merged.put(key, cfgItem.get(key));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            this.config = new RecommendConfig();
            this.config.parse(merged);
        }
    }

    public List<RecommendItem> getCards() {
        // Null when no config has been received.
        return config != null ? config.getItems() : null;
    }

    public void reportShow(Context context, CardWrapper wrapper) {
        reportShowWithStatus(context, wrapper, "create");
    }

    public void reportShowWithStatus(Context context, CardWrapper wrapper, String status) {
        HashMap<String, Object> params = new HashMap<>();
        // The wrapper must not be null, since it is dereferenced before anything is recorded.
        params.put("style", wrapper.getStyle());
        params.put("card_name", wrapper.getCardName());
        params.put("status", status);
        final RecommendItem config = wrapper.getRecommendItem();
        if (config != null) {
            // reports config entries
            params.put("ss_times", config.getShowTimes());
            params.put("ss_priority", config.getPriority());
            TimeRange time = config.getTimeRange();
            if (time != null) {
                params.put("ss_time", time);
            }
        }
        StatsManager.getInstance().record("RECOMMEND_SHOW", params);
    }

    public void reportClick(Context context, CardWrapper wrapper) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("style", wrapper.getStyle());
        params.put("card_name", wrapper.getCardName());
        final RecommendItem config = wrapper.getRecommendItem();
        if (config != null) {
            // reports config entries
            params.put("ss_times", config.getShowTimes());
            params.put("ss_priority", config.getPriority());
            TimeRange time = config.getTimeRange();
            if (time != null) {
                params.put("ss_time", time);
            }
        }
        // Saved before the counts change, so the next canShow measures the day change from this
        // click.
        saveCheckTime();
        // updates data
        if (config != null) {
            // Starts from the in-memory count; an item that canShow has not loaded in this process
            // starts at 0 and the stored value is then overwritten.
            Integer count = showCounts.get(config);
            count = count == null ? 0 : count;
            count += 1;
            showCounts.put(config, count);
            PrefsCache.getInstance().putInt(timesKey(config.getName()), count);
            // updates timestamps
            final long now = now();
            lastShowTimes.put(config.getId(), now);
            PrefsCache.getInstance().putLong(showTimeKey(config.getId()), now);
        }
        StatsManager.getInstance().record("RECOMMEND_CLICK", params);
    }

    public boolean canShow(Context context, CardWrapper wrapper) {
        // The global switch is checked before the daily reset, so while it is on the counts are
        // not reset.
        if (StateManager.getInstance().isRecommendDisabled()) return false;
        // compares the last check time with current time
        resetDailyCounts(context);
        RecommendItem config = wrapper.getRecommendItem();
        // A wrapper with no RecommendItem has no limits and is always allowed.
        if (config != null) {
            final int maxTimes = config.getMaxTimes();
            Integer times = showCounts.get(config);
            // A missing or zero entry is re-read from storage each time, so an item at 0 costs a
            // storage read on every call.
            if (times == null || times <= 0) {
                // loads from persistent store
                times = PrefsCache.getInstance().getInt(timesKey(config.getName()));
                showCounts.put(config, times);
            }
            // Example: with maxTimes 3, a count of 3 blocks the card before the interval is
            // checked.
            if (times >= maxTimes) {
                // times beyond, no need to check intervals
                return false;
            }
            final long showInterval = config.getInterval();
            Long lastShowTime = lastShowTimes.get(config.getId());
            if (lastShowTime == null || lastShowTime <= 0) {
                lastShowTime = PrefsCache.getInstance().getLong(showTimeKey(config.getId()));
                lastShowTimes.put(config.getId(), lastShowTime);
            }
            // The interval is compared directly with a millisecond difference. Example: an
            // interval of 60000 blocks a card clicked 30000 ms ago; a never-clicked item has time
            // 0, so the whole epoch time counts as elapsed.
            final long sinceLastShow = now() - lastShowTime;
            if (sinceLastShow <= showInterval) {
                return false;
            }
        }
        return true;
    }

    private void saveCheckTime() {
        lastCheckTime = now();
        PrefsCache.getInstance().putLong("LS_CARD_CHECK_TIME", lastCheckTime);
    }

    private void resetDailyCounts(Context context) {
        // Loaded from storage only while the field is 0, in practice once after a restart.
        if (lastCheckTime <= 0) {
            lastCheckTime = PrefsCache.getInstance().getLong("LS_CARD_CHECK_TIME");
        }
        // Days are whole multiples of 86,400,000 ms since the epoch, so they roll over at UTC
        // midnight. Example: 90,000,000 falls on day 1. The counts in the map and those of the
        // configured items (not yet in the map after a restart) are reset, in memory and in storage.
        if (lastCheckTime / ONE_DAY_MILLIS != now() / ONE_DAY_MILLIS) {
            // reset counts
            if (this.config != null) {
                for (RecommendItem item : this.config.getItems()) {
                    showCounts.put(item, 0);
                }
            }
            if (!showCounts.isEmpty()) {
                for (RecommendItem config : showCounts.keySet()) {
                    if (config != null) {
                        showCounts.put(config, 0);
                        PrefsCache.getInstance().putInt(timesKey(config.getName()), 0);
                    }
                }
            }
        }
    }

    /**
     * Wall-clock time, so changing the device clock shifts day rollover and interval checks.
     */
    private long now() {
        return System.currentTimeMillis();
    }

    private String timesKey(String key) {
        // Storage keys derive from item names and ids, so two items sharing a name share one
        // stored count.
        return key + "_times";
    }

    private String showTimeKey(String key) {
        return key + "_show_time";
    }
}
