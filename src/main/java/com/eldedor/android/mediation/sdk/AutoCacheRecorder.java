/*
 * Counts auto-cache fills per ads source for the current local calendar day. Counts live in memory
 * and are saved as JSON through AdManager.sSettings on each record. A source's saved count is
 * loaded on first access, and the count is reset to zero once the stored date is no longer today.
 */
package com.eldedor.android.mediation.sdk;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records the number of auto caches per day
 */
class AutoCacheRecorder {
    /**
     * Filled lazily by getItem, one item per source id.
     */
    private HashMap<Integer, AutoCacheRecordItem> mRecords = new HashMap<>();

    void recordAutoCache(int adsSourceId) {
        AutoCacheRecordItem item = getItem(adsSourceId);
        Calendar c = Calendar.getInstance();
        if (item.year != c.get(Calendar.YEAR) || item.month != c.get(Calendar.MONTH) || item.day != c.get(Calendar.DAY_OF_MONTH)) {
            item.setToday();
        }
        item.times += 1;

        String json = item.toJSON();
        if (json != null) {
            AdManager.sSettings.setAutoCacheRecord(adsSourceId, json);
        }
    }

    /**
     * On a new day this returns 0 after getItem resets the item. The reset is saved only at the
     * next recordAutoCache call.
     */
    int getAutoCacheToday(int adsSourceId) {
        AutoCacheRecordItem item = getItem(adsSourceId);
        return item.times;
    }

    /**
     * Missing or unreadable saved JSON starts a fresh record for today with zero fills.
     */
    private AutoCacheRecordItem getItem(int adsSourceId) {
        AutoCacheRecordItem item;
        if (mRecords.containsKey(adsSourceId)) {
            item = mRecords.get(adsSourceId);
        } else {
            item = new AutoCacheRecordItem();
            String json = AdManager.sSettings.getAutoCacheRecord(adsSourceId);
            if (!item.fromJSON(json)) {
                item.setToday();
            }
            mRecords.put(adsSourceId, item);
        }
        Calendar c = Calendar.getInstance();
        // Compares year, month and day of the month. Example: a record from day 14 read on day 15
        // is reset to 0.
        if (item.year != c.get(Calendar.YEAR) || item.month != c.get(Calendar.MONTH) || item.day != c.get(Calendar.DAY_OF_MONTH)) {
            item.setToday();
        }
        return item;
    }

    private class AutoCacheRecordItem {
        int year;
        int month;
        int day;
        int times = 0;

        void setToday() {
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
            times = 0;
        }

        /**
         * Returns false for empty text or any missing or non-integer key. Fields may then be
         * partly set, but getItem's setToday overwrites all of them.
         */
        boolean fromJSON(String json) {
            boolean ret = false;
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject object = new JSONObject(json);
                    year = object.getInt("year");
                    month = object.getInt("month");
                    day = object.getInt("day");
                    times = object.getInt("times");
                    ret = true;
                } catch (JSONException e) {
                }
            }
            return ret;
        }

        /**
         * Returns null if a put fails, and recordAutoCache then saves nothing.
         */
        String toJSON() {
            String ret = null;
            JSONObject object = new JSONObject();
            try {
                object.put("year", year);
                object.put("month", month);
                object.put("day", day);
                object.put("times", times);
                ret = object.toString();
            } catch (JSONException e) {
            }
            return ret;
        }
    }
}
