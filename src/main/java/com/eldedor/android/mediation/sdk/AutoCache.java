/*
 * Keeps each ad source's cache filled during configured daily time windows, driven by AlarmManager
 * alarms that fire broadcasts. updateConfig stores a source's config and calls scheduleCacheStart,
 * which either starts the cache checker at once or sets a start alarm that carries the window's
 * stop time. tryStartAutoCache and tryStopAutoCache take that stop time and either start the
 * checker and set a stop alarm, or stop the checker and schedule the next window. checkCache
 * re-arms itself through scheduleCacheCheck, so a running checker is a chain of one-shot alarms.
 * All state is in maps keyed by ads source id, and a key in mCacheCheckPendings marks a running
 * checker.
 */
package com.eldedor.android.mediation.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;

import com.eldedor.android.mediation.utility.AdLog;
import com.eldedor.android.mediation.utility.TimeUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class AutoCache {
    /**
     * 300 * 1000 ms is five minutes. It is the shortest delay between checks and the default retry
     * delay while the cache is empty.
     */
    protected static final long CACHE_CHECK_INTERVAL = 300 * 1000;
    /**
     * Consecutive refill attempts allowed while the cache stays empty. The count is reset to 0
     * whenever a check finds a valid cache, and by the check that then waits an hour.
     */
    private static final int MAX_FILL_CACHE_ATTEMPTS = 3;

    /**
     * A source has a running checker exactly while it has an entry here. checkCache does nothing
     * for a source without one.
     */
    private HashMap<Integer, PendingIntent> mCacheCheckPendings = new HashMap<>();
    /**
     * Start and stop alarms are kept per source so that rescheduling can cancel the earlier ones
     * before setting new times.
     */
    private HashMap<Integer, PendingIntent> mStartCachePendings = new HashMap<>();
    private HashMap<Integer, PendingIntent> mStopCachePendings = new HashMap<>();
    /**
     * Counts consecutive fill attempts made while the cache stays empty. An absent entry counts as
     * 0.
     */
    private HashMap<Integer, Integer> mFillCacheAttempts = new HashMap<>();
    /**
     * A source takes part in auto-cache only while it has a config here. tryStartAutoCache,
     * tryStopAutoCache and checkCache ignore sources without one.
     */
    private HashMap<Integer, AutoCacheConfig> mConfigMap = new HashMap<>();

    private AutoCacheRecorder mRecorder = new AutoCacheRecorder();
    private AutoCacheReceiver mAutoCacheReceiver;
    private static AutoCache sInst;

    public static AutoCache getInstance() {
        if (sInst == null) {
            sInst = new AutoCache();
        }
        return sInst;
    }

    private AutoCache() {
    }

    /**
     * Reschedules only for a new source or when the window computed for this moment changes. A
     * changed daily limit is only logged, because checkCache reads the limit from the stored
     * config on every check. A disabled config removes the source and stops its checker.
     */
    void updateConfig(Context context, int adsSourceId, AutoCacheConfig config) {
        if (config.enabled) {
            long curTime = TimeUtility.currentTimeMillis();
            long[] newInterval = config.getAutoCacheInterval(curTime);
            AutoCacheConfig oldConfig = mConfigMap.get(adsSourceId);

            mConfigMap.put(adsSourceId, config);
            if (oldConfig != null) {
                long[] oldInterval = oldConfig.getAutoCacheInterval(curTime);
                // Both intervals use the same curTime, so they match when the windows match.
                // Example: with one window 09:00-11:00, at 10:00 both give [10:00, 11:00]. Two
                // null results mean neither config has windows.
                boolean samePeriod = (newInterval == null && oldInterval == null) || (newInterval != null && oldInterval != null && newInterval[0] == oldInterval[0] && newInterval[1] == oldInterval[1]);
                boolean sameLimit = oldConfig.autoCacheTimes == config.autoCacheTimes;

                if (!sameLimit && AdManager.sDebugMode) {
                    AdLog.w(new AdsSourceInfo(adsSourceId), "auto-cache limit updated from " + oldConfig.autoCacheTimes + " to " + config.autoCacheTimes);
                }

                if (!samePeriod) {
                    if (AdManager.sDebugMode) {
                        AdLog.w(new AdsSourceInfo(adsSourceId), "auto-cache interval changed, reset...");
                    }
                    scheduleCacheStart(context, adsSourceId, newInterval);
                }
            } else {
                scheduleCacheStart(context, adsSourceId, newInterval);
            }
        } else if (mConfigMap.containsKey(adsSourceId)) {
            if (AdManager.sDebugMode) {
                AdLog.w(new AdsSourceInfo(adsSourceId), "updated config disables auto-cache");
            }
            mConfigMap.remove(adsSourceId);
            stopCacheChecker(AdManager.sContext, adsSourceId);
        }
    }

    /**
     * Used only for debug log text, e.g. "03-07-09:30" in the default zone.
     */
    private String getTimeString(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-HH:mm", Locale.ENGLISH);
        return format.format(c.getTime());
    }

    /**
     * Registers the receiver on the first call only. Cancels this source's pending start and stop
     * alarms so stale times cannot fire. Example with window 09:00-11:00: at 08:00 a start alarm
     * is set for 09:00 carrying stop time 11:00; at 10:00 the period is [10:00, 11:00], so the
     * checker starts now and a stop alarm is set for 11:00.
     */
    private void scheduleCacheStart(Context context, int adsSourceId, long[] availablePeriod) {
        if (mAutoCacheReceiver == null){
            mAutoCacheReceiver = new AutoCacheReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.eldedor.android.mediation.ACTION_START_CACHE");
            intentFilter.addAction("com.eldedor.android.mediation.ACTION_STOP_CACHE");
            intentFilter.addAction("com.eldedor.android.mediation.ACTION_CHECK_CACHE");
            context.registerReceiver(mAutoCacheReceiver, intentFilter);
        }

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr != null) {
            if (mStartCachePendings.containsKey(adsSourceId)) {
                PendingIntent pi = mStartCachePendings.remove(adsSourceId);
                alarmMgr.cancel(pi);
            }
            if (mStopCachePendings.containsKey(adsSourceId)) {
                PendingIntent pi = mStopCachePendings.remove(adsSourceId);
                alarmMgr.cancel(pi);
            }
            if (availablePeriod == null) {
                //no auto-cache time limits, start to cache now.
                if (AdManager.sDebugMode) {
                    AdLog.w(new AdsSourceInfo(adsSourceId), "no interval limits, start cache now");
                }
                startCacheChecker(context, adsSourceId);
            } else if (availablePeriod[0] <= TimeUtility.currentTimeMillis()){
                //already in available interval, start cache now
                if (AdManager.sDebugMode) {
                    AdLog.w(new AdsSourceInfo(adsSourceId), "in cache interval, start cache now");
                }
                startCacheChecker(context, adsSourceId);
                scheduleCacheStop(context, adsSourceId, availablePeriod[1]);
            } else {
                if (AdManager.sDebugMode) {
                    AdLog.w(new AdsSourceInfo(adsSourceId), "cache will start at " + getTimeString(availablePeriod[0]));
                }
                // The window's end travels in the start intent so that tryStartAutoCache can set
                // the matching stop alarm when the start fires.
                PendingIntent startCache = getStartCachePending(context, adsSourceId, availablePeriod[1]);
                alarmMgr.set(AlarmManager.RTC_WAKEUP, availablePeriod[0], startCache);
            }
        }
    }

    private void scheduleCacheStop(Context context, int adsSourceId, long stopTime) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr != null) {
            if (mStopCachePendings.containsKey(adsSourceId)) {
                PendingIntent pi = mStopCachePendings.remove(adsSourceId);
                alarmMgr.cancel(pi);
            }

            if (AdManager.sDebugMode) {
                AdLog.w(new AdsSourceInfo(adsSourceId), "cache will stop at " + getTimeString(stopTime));
            }
            PendingIntent cacheStop = getStopCachePending(context, adsSourceId, stopTime);
            alarmMgr.set(AlarmManager.RTC_WAKEUP, stopTime, cacheStop);
        }
    }

    /**
     * The request code depends on action and source. With FLAG_UPDATE_CURRENT, a repeat call for
     * the same source gives the same PendingIntent with its extras replaced.
     */
    private PendingIntent getStartCachePending(Context context, int adsSourceId, long stopTime) {
        Intent intent = new Intent();
        intent.setAction("com.eldedor.android.mediation.ACTION_START_CACHE");
        intent.putExtra("EXTRA_STOP_TIME", stopTime);
        intent.putExtra("EXTRA_AD_SPACE", adsSourceId);
        PendingIntent pend = PendingIntent.getBroadcast(context, getStartCacheRequestCode(adsSourceId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mStartCachePendings.put(adsSourceId, pend);
        return pend;
    }

    private PendingIntent getStopCachePending(Context context, int adsSourceId, long stopTime) {
        Intent intent = new Intent();
        intent.setAction("com.eldedor.android.mediation.ACTION_STOP_CACHE");
        intent.putExtra("EXTRA_AD_SPACE", adsSourceId);
        intent.putExtra("EXTRA_STOP_TIME", stopTime);
        PendingIntent pend = PendingIntent.getBroadcast(context, getStopCacheRequestCode(adsSourceId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mStopCachePendings.put(adsSourceId, pend);
        return pend;
    }

    /**
     * Does nothing if the checker is already running. The PendingIntent is put in the map before
     * the first checkCache call, because checkCache returns at once for a source without one.
     */
    void startCacheChecker(Context context, int adsSourceId) {
        if (!mCacheCheckPendings.containsKey(adsSourceId)) {
            if (AdManager.sDebugMode) {
                int pid = Process.myPid();
                AdLog.w(new AdsSourceInfo(adsSourceId), "start cache checker in process " + pid);
            }
            Intent intent = new Intent();
            intent.setAction("com.eldedor.android.mediation.ACTION_CHECK_CACHE");
            intent.setPackage(context.getPackageName());
            intent.putExtra("EXTRA_AD_SPACE", adsSourceId);

            PendingIntent p = PendingIntent.getBroadcast(context, getCheckCacheRequestCode(adsSourceId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mCacheCheckPendings.put(adsSourceId, p);
            //start a repeating cache checker
            checkCache(context, adsSourceId);
        }
    }

    /**
     * Hashing action name plus id gives each source its own request code for each action, e.g. id
     * 7 hashes the action string followed by "7".
     */
    private int getCheckCacheRequestCode(int adsSourceId) {
        return ("com.eldedor.android.mediation.ACTION_CHECK_CACHE" + adsSourceId).hashCode();
    }

    private int getStartCacheRequestCode(int adsSourceId) {
        return ("com.eldedor.android.mediation.ACTION_START_CACHE" + adsSourceId).hashCode();
    }

    private int getStopCacheRequestCode(int adsSourceId) {
        return ("com.eldedor.android.mediation.ACTION_STOP_CACHE" + adsSourceId).hashCode();
    }

    /**
     * One-shot alarm. The earlier alarm for this PendingIntent is cancelled first, so a source has
     * at most one pending check. Scheduling errors are only logged in debug mode.
     */
    private void scheduleCacheCheck(Context context, int adsSourceId, long delay) {
        PendingIntent pi = getCacheCheckPendingIntent(adsSourceId);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (mgr != null) {
            if (AdManager.sDebugMode) {
                AdLog.i(new AdsSourceInfo(adsSourceId), "schedule a checkAndInit in " + delay + "ms");
            }
            try {
                mgr.cancel(pi);
                long scheduleTime = TimeUtility.currentTimeMillis() + delay;
                mgr.set(AlarmManager.RTC_WAKEUP, scheduleTime, pi);
            } catch (Exception e){
                if (AdManager.sDebugMode) {
                    AdLog.e(new AdsSourceInfo(adsSourceId), "failed to schedule cache checker");
                }
            }
        }
    }

    /**
     * Does nothing if no checker is running. The map entry is removed even when cancelling throws,
     * so later checkCache calls for the source do nothing.
     */
    void stopCacheChecker(Context context, int adsSourceId){
        if (mCacheCheckPendings.containsKey(adsSourceId)) {
            if (AdManager.sDebugMode) {
                int pid = Process.myPid();
                AdLog.i(new AdsSourceInfo(adsSourceId), "stop cache checker in process " + pid);
            }
            PendingIntent pi = getCacheCheckPendingIntent(adsSourceId);
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmMgr != null && pi != null) {
                try {
                    alarmMgr.cancel(pi);
                } catch (Exception e) {
                    if (AdManager.sDebugMode) {
                        AdLog.e(new AdsSourceInfo(adsSourceId), "failed to stop cache checker");
                    }
                }
            }
            mCacheCheckPendings.remove(adsSourceId);
        }
    }

    /**
     * Called when auto-cache start time reached.
     * Schedule an alarm at stop time to stop the auto-cache;
     * Start ad cache now.
     */
    void tryStartAutoCache(Context context, int adsSourceId, long scheduledStopTime) {
        // A positive stop time still ahead starts the checker and sets the stop alarm. If it has
        // passed, e.g. the start fires late at 11:05 for a window ending 11:00, the window is
        // recomputed from now. A non-positive stop time starts the checker with no stop alarm.
        if (mConfigMap.containsKey(adsSourceId)) {
            if (scheduledStopTime > 0) {
                long current = TimeUtility.currentTimeMillis();
                if (scheduledStopTime > current) {
                    AutoCache.getInstance().startCacheChecker(context, adsSourceId);
                    AutoCache.getInstance().scheduleCacheStop(context, adsSourceId, scheduledStopTime);
                }
                else {
                    if (AdManager.sDebugMode)
                        AdLog.e(new AdsSourceInfo(adsSourceId), "already leave the scheduled interval, restart in another interval");
                    AutoCacheConfig config = mConfigMap.get(adsSourceId);
                    long[] newInterval = config.getAutoCacheInterval(current);
                    scheduleCacheStart(context, adsSourceId, newInterval);
                }
            } else {
                AutoCache.getInstance().startCacheChecker(context, adsSourceId);
            }
        }
    }

    /**
     * Called when auto-cache end time reached, stops the cache checker and schedules the next auto-cache period
     */
    void tryStopAutoCache(Context context, int adsSourceId, long scheduledStopTime) {
        // Nothing happens without a config, a positive stop time or any windows. If the alarm
        // fires inside a different window, e.g. the stop for 11:00 is delayed to 14:10 inside
        // 14:00-16:00, the stop moves to 16:00. Otherwise the checker stops and the next window
        // start is scheduled.
        if (mConfigMap.containsKey(adsSourceId) && scheduledStopTime > 0) {
            long current = TimeUtility.currentTimeMillis();
            AutoCacheConfig config = mConfigMap.get(adsSourceId);
            long[] interval = config.getAutoCacheInterval(current);

            //check if the current interval already passed. This can happen under the situation
            //if end-time passed before the start-time.
            if (interval != null) {
                if (interval[1] != scheduledStopTime && interval[0] <= current) {
                    //scheduled stop time already passed, stop at the end of the current interval
                    if (AdManager.sDebugMode)
                        AdLog.e(new AdsSourceInfo(adsSourceId), "scheduled stop time already passed, stop at the end of current interval");
                    scheduleCacheStop(context, adsSourceId, interval[1]);
                } else {
                    AutoCache.getInstance().stopCacheChecker(context, adsSourceId);

                    AutoCacheConfig newConfig = mConfigMap.get(adsSourceId);
                    // Only windows starting after now count, so at 11:00 a window 09:00-11:00 is
                    // skipped and the next one is used.
                    long[] nextInterval = newConfig.getNextAutoCacheInterval(TimeUtility.currentTimeMillis());
                    scheduleCacheStart(context, adsSourceId, nextInterval);
                }
            }
        }
    }

    private PendingIntent getCacheCheckPendingIntent(int adsSourceId) {
        return mCacheCheckPendings.get(adsSourceId);
    }

    /**
     * Returns without re-arming if the source or config is gone. A valid cache resets the attempt
     * count and waits the longer of its remaining life and five minutes: 120000 ms becomes 300000,
     * and 900000 stays 900000. An empty cache is refilled at most three times in a row, five
     * minutes apart.
     */
    void checkCache(Context context, int adsSourceId) {
        if (mCacheCheckPendings.containsKey(adsSourceId)) {
            AdsSource source = AdManager.getInstance().findAdsSource(adsSourceId);
            AutoCacheConfig config = mConfigMap.get(adsSourceId);
            if (source == null || config == null) {
                return;
            }
            if (AdManager.sDebugMode) {
                int pid = Process.myPid();
                AdLog.i(new AdsSourceInfo(adsSourceId), "checking cache in process " + pid);
            }
            long cacheValidTime = source.getCacheValidTime();
            if (cacheValidTime > 0) {
                if (AdManager.sDebugMode) {
                    AdLog.i(new AdsSourceInfo(adsSourceId), "cache expires in " + cacheValidTime + "ms");
                }
                mFillCacheAttempts.put(adsSourceId, 0);
                long nextTime = (cacheValidTime < CACHE_CHECK_INTERVAL) ? CACHE_CHECK_INTERVAL : cacheValidTime;
                scheduleCacheCheck(context, adsSourceId, nextTime);
            } else {
                int fillCacheAttempts = mFillCacheAttempts.containsKey(adsSourceId) ? mFillCacheAttempts.get(adsSourceId) : 0;
                long curTime = TimeUtility.currentTimeMillis();
                long[] interval = config.getAutoCacheInterval(TimeUtility.currentTimeMillis());
                boolean canAutoCache = true;
                long retryInterval = CACHE_CHECK_INTERVAL;

                //check period limit
                if (interval != null) {
                    // The time lies before the window's start or after its end, so no fill is
                    // made, but the check is still re-armed.
                    if (interval[0] > curTime || interval[1] < curTime) {
                        if (AdManager.sDebugMode) {
                            AdLog.e(new AdsSourceInfo(adsSourceId), "not in any auto cache interval, check aborted");
                        }
                        canAutoCache = false;
                    }
                }

                // A limit of 0 or less means no daily limit. With limit 5, after five recorded
                // fills today no fill runs until the date changes.
                if (config.autoCacheTimes > 0 && mRecorder.getAutoCacheToday(adsSourceId) >= config.autoCacheTimes) {
                    //daily auto-cache limit reached
                    if (AdManager.sDebugMode) {
                        AdLog.i(new AdsSourceInfo(adsSourceId), "will not auto cache for limit " + config.autoCacheTimes);
                    }
                    canAutoCache = false;
                }
                if (canAutoCache) {
                    if (fillCacheAttempts < MAX_FILL_CACHE_ATTEMPTS) {
                        if (AdManager.sDebugMode) {
                            AdLog.i(new AdsSourceInfo(adsSourceId), "checkAndInit cache failed, try to refresh it");
                        }
                        AdManager.getInstance().triggerAutoCache(context, adsSourceId);
                        // The attempt and the daily record count each trigger, whatever the fill's
                        // outcome.
                        mFillCacheAttempts.put(adsSourceId, fillCacheAttempts + 1);
                        mRecorder.recordAutoCache(adsSourceId);
                    } else {
                        if (AdManager.sDebugMode) {
                            AdLog.w(new AdsSourceInfo(adsSourceId), "exceeds maximum refill times, checkAndInit it after an hour");
                        }
                        // 3600 * 1000 ms is one hour. The attempt counter starts again, so the
                        // check after the hour's wait refills again.
                        mFillCacheAttempts.put(adsSourceId, 0);
                        retryInterval = 3600 * 1000;
                    }
                }

                // Re-armed on every empty check, after five minutes or, once the attempts run out,
                // after one hour.
                scheduleCacheCheck(context, adsSourceId, retryInterval);
            }
        }
    }
}
