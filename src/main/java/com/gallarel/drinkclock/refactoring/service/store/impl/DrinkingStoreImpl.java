/*
 * Reads and writes drinking records through DwDrinkingDao, turning calendar days into millisecond
 * ranges in the default time zone. Each day range runs from local midnight to the next local
 * midnight. DAO errors are printed and turned into null, 0 or false. getTotalDrankDays walks day
 * by day from the first record to now, running one count query per day.
 */
package com.gallarel.drinkclock.refactoring.service.store.impl;

import android.util.Log;

import com.gallarel.drinkclock.refactoring.dao.db.DaoProvider;
import com.gallarel.drinkclock.refactoring.dao.db.api.DwDrinkingDao;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwDrinking;
import com.gallarel.drinkclock.refactoring.service.store.DrinkingStore;

import java.util.Calendar;
import java.util.List;

import org.xutils.ex.DbException;

public class DrinkingStoreImpl implements DrinkingStore {

    private static final String TAG = DrinkingStoreImpl.class.getSimpleName();

    @Override
    public void saveDrinking(DwDrinking drinking) {
        try {
            // A record read from the store has its id: editing it updates that row.
            if (drinking.getId() > 0) {
                getDrinkingDao().saveOrUpdate(drinking);
            } else {
                // Records without a positive id are inserted as new rows.
                getDrinkingDao().save(drinking);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<DwDrinking> getTodayDrinkings() {
        Calendar calendar = Calendar.getInstance();
        // Clearing hour, minute, second and millisecond gives today's local midnight as the range
        // start.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTime = calendar.getTimeInMillis();
        // Adding one calendar day, instead of a fixed number of milliseconds, keeps the end at the
        // next local midnight even on 23- or 25-hour days.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        long endTime = calendar.getTimeInMillis();
        List<DwDrinking> drinkings = null;
        try {
            drinkings = getDrinkingDao().findBetween(startTime, endTime);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return drinkings;
    }

    /**
     * 查询饮用记录
     *
     * @param start 开始查询时间
     * @param end   结束查询时间
     * @return 饮用记录
     */
    public List<DwDrinking> queryDrinkings(long start, long end) {
        List<DwDrinking> drinkings = null;
        try {
            drinkings = getDrinkingDao().findBetween(start, end);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return drinkings;
    }

    @Override
    public List<DwDrinking> getDrinkingsOn(long time) {
        Calendar calendar = Calendar.getInstance();
        // Builds the same range as getTodayDrinkings, but for the day that contains time. For
        // example, 14:30 on any day gives 00:00 that day through 00:00 the next day.
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTime = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        long endTime = calendar.getTimeInMillis();
        return queryDrinkings(startTime, endTime);
    }

    @Override
    public long sumByCup(int cupId) {
        long sum = 0;
        try {
            // Returns the DAO's countByCupId value, or 0 on error. CupManager.cleanDb only tests
            // whether it is above 0.
            sum = getDrinkingDao().countByCupId(cupId);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return sum;
    }

    /**
     * 查询第一条饮用记录创建时间
     *
     * @return 饮用时间
     */
    public long getFirstDrinkingTime() {
        long result = 0;
        try {
            // An error leaves 0, which getTotalDrankDays treats as having no records.
            result = getDrinkingDao().minCreateTime();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getTotalDrankDays() {
        long startTime = getFirstDrinkingTime();
        Log.d(TAG, "getTotalDrankDays: startTime: " + startTime);
        // A result of 0 or less means no records, or a failed query, so the count is 0 days.
        if (startTime <= 0) {
            return 0;
        }
        long now = System.currentTimeMillis();
        // 时间设置为一天0点
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int result = 0;
        // Moved back to midnight of the first record's day, so each loop step covers one whole
        // calendar day.
        startTime = calendar.getTimeInMillis();
        while (startTime < now) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            long endTime = calendar.getTimeInMillis();
            try {
                // The current day is still open, so its records are counted from midnight up to
                // now, with true for both flags, and the loop stops. For example, with a first
                // record three days before today, the loop checks three full days and then today,
                // for at most 4.
                if (endTime >= now) {
                    if (getDrinkingDao().countBetween(startTime, now, true, true) > 0) {
                        result++;
                    }
                    break;
                }
                // Completed days pass true and false as the flags, unlike the final partial day.
                if (getDrinkingDao().countBetween(startTime, endTime, true, false) > 0) {
                    result++;
                }
            } catch (DbException e) {
                // A failed query skips counting that day, but the loop still moves on to the next
                // one.
                e.printStackTrace();
            }
            startTime = endTime;
        }
        Log.d(TAG, "getTotalDrankDays: count: " + result);
        return result;
    }

    @Override
    public boolean deleteDrinking(int id) {
        // An id of 0 or below returns false without running a query. True means deleteById threw
        // no exception.
        if (id > 0) {
            try {
                getDrinkingDao().deleteById(id);
                return true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private DwDrinkingDao getDrinkingDao(){
        // Fetched from DaoProvider on each call, so every store shares the provider's one drinking
        // DAO.
        return DaoProvider.getInstance().getDrinkingDao();
    }
}
