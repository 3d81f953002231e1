/*
 * Process-wide singleton that computes the figures the cleaning scenes show and relays scene and
 * ad events to a single CleanListener. startClean notifies the listener, forces MemoryProbe and
 * AppSampler to recompute, stores the clean time, then launches MMCleanActivity. The scenes then
 * read getBoostStats, getAppStats, getBoostText and getNativeAd. Both samplers scale their random
 * steps by getCleanStage, which measures the time since the previously saved clean. The shared
 * Random is reseeded from the clock before each draw, and total memory is cached after the first
 * nonzero read.
 */
package com.daltedex.mmclean;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.core.NativeAds;
import com.eldedor.android.mediation.sdk.AdManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public final class MemoryManager {

    private static final long HOUR_MS = TimeUnit.HOURS.toMillis(1);
    private static final long THREE_MIN_MS = TimeUnit.MINUTES.toMillis(3);
    private static final long TEN_MIN_MS = TimeUnit.MINUTES.toMillis(10);
    private static final long TWENTY_MIN_MS = TimeUnit.MINUTES.toMillis(20);
    private static MemoryManager instance;

    private Context appContext;
    private Random random;
    private ActivityManager activityManager;
    private String packageName;
    private SettingsStore settings;
    private MemoryProbe memoryProbe;
    private AppSampler appSampler;

    // total memory in KB, read once from /proc/meminfo
    private long totalMemoryCache;

    private List<String> installedPackages = new ArrayList<>();
    private SceneConfig scene;

    /**
     * Double-checked creation. Only the first caller's context is used, and only to obtain the
     * application context; later context arguments are ignored.
     */
    public static MemoryManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MemoryManager.class) {
                if (instance == null) {
                    instance = new MemoryManager(context);
                }
            }
        }
        return instance;
    }

    private MemoryManager(Context context) {
        // Keeps the application context rather than the passed one, so the singleton does not hold
        // on to an activity.
        appContext = context.getApplicationContext();
        random = new Random();
        activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        packageName = appContext.getPackageName();
        settings = new SettingsStore(appContext);
        memoryProbe = new MemoryProbe();
        appSampler = new AppSampler();
    }

    public void setScene(SceneConfig scene) {
        this.scene = scene;
    }

    public SceneConfig getScene() {
        // Falls back to a default config, with enabled set to true, until the host calls setScene;
        // setScene(null) restores that default.
        return scene == null? defaultScene : scene;
    }

    private SceneConfig defaultScene = new SceneConfig();
    /**
     * Tuning values in milliseconds. The rocket, bubble, black-hole and finish getters replace a
     * zero or negative value with a fallback and store it, so a bad setter value is corrected on
     * the next read.
     */
    public static class SceneConfig {
        private boolean enabled = true;
        private long rocketDurationMs = 100;
        private long bubbleDurationMs = 300;
        private long blackHoleDurationMs = 300;
        private long finishDelayMs = 200;
        private long pendingAdDelayMs = 0;
        private long scaleDurationMs = 600;
        private long textFadeDurationMs = 400;
        private long fadeOutDurationMs = 400;

        public boolean isEnabled() {
            return enabled;
        }

        public long getRocketDuration() {
            if (rocketDurationMs <= 0) {
                rocketDurationMs = 100;
            }
            return rocketDurationMs;
        }

        public void setRocketDuration(long rocketDuration) {
            this.rocketDurationMs = rocketDuration;
        }

        public long getBubbleDuration() {
            if (bubbleDurationMs <= 0) {
                bubbleDurationMs = 300;
            }
            return bubbleDurationMs;
        }

        public void setBubbleDuration(long bubbleDuration) {
            this.bubbleDurationMs = bubbleDuration;
        }

        public long getBlackHoleDuration() {
            if (blackHoleDurationMs <= 0) {
                blackHoleDurationMs = 100;
            }
            return blackHoleDurationMs;
        }

        public void setBlackHoleDuration(long blackHoleDuration) {
            this.blackHoleDurationMs = blackHoleDuration;
        }

        public long getFinishDelay() {
            if (finishDelayMs <= 0) {
                finishDelayMs = 100;
            }
            return finishDelayMs;
        }

        public void setFinishDelay(long finishDelay) {
            this.finishDelayMs = finishDelay;
        }

        /**
         * Read-once: returns the id under which the host deposited the result ad
         * (AdManager.depositAd) and resets it to 0, so one deposit serves one result.
         */
        public long takePendingAdDelay() {
            long ret = pendingAdDelayMs;
            pendingAdDelayMs = 0;
            return ret;
        }

        public void setPendingAdDelay(long delayMs) {
            pendingAdDelayMs = delayMs;
        }

        /**
         * These three getters have no fallback and no setter here, so they keep their initial
         * values.
         */
        public long getScaleDuration() {
            return scaleDurationMs;
        }

        public long getTextFadeDuration() {
            return textFadeDurationMs;
        }

        public long getFadeOutDuration() {
            return fadeOutDurationMs;
        }

    }

    public synchronized void refreshInstalledPackages(boolean forceRefresh) {
        // Rebuilds only when the list is empty or a rebuild is forced. If no app other than this
        // one is found, each later unforced call queries the package manager again.
        if (installedPackages.isEmpty() || forceRefresh) {
            installedPackages.clear(); // ensure the list is empty
            List<ApplicationInfo> apps = appContext.getPackageManager().getInstalledApplications(0);
            for (ApplicationInfo app : apps) {
                if (app == null)
                    continue;
                String pkg = app.packageName;
                // Skips duplicates and this app's own package, so the count AppSampler uses
                // excludes the host app.
                if (installedPackages.contains(pkg))
                    continue;
                if (TextUtils.equals(pkg, packageName))
                    continue;
                installedPackages.add(app.packageName);
            }
        }
    }

    public List<String> getInstalledPackages() {
        refreshInstalledPackages(false);
        if (DebugFlags.debug)
            Log.i("MemoryManager", "getInstalledPackages ---> mPackages size: " + installedPackages.size());
        // Returns the internal list itself, which a later forced refresh clears and refills in
        // place.
        return installedPackages;
    }

    /**
     * Holds a single listener; every notify method does nothing while it is null, for example
     * after MMCleanActivity.onDestroy clears it.
     */
    private CleanListener cleanListener;

    public void setCleanListener(CleanListener listener) {
        this.cleanListener = listener;
    }

    private void notifyCleanStart() {
        if (cleanListener != null) {
            cleanListener.onCleanStart();
        }
    }

    void notifySceneFinish() {
        if (cleanListener != null) {
            cleanListener.onSceneFinish();
        }
    }

    void notifySceneDone() {
        if (cleanListener != null) {
            cleanListener.onSceneDone();
        }
    }

    void notifyAdClick() {
        if (cleanListener != null) {
            cleanListener.onAdClick();
        }
    }

    void notifyAdClose() {
        if (cleanListener != null) {
            cleanListener.onAdClose();
        }
    }

    void notifyAdShow() {
        if (cleanListener != null) {
            cleanListener.onAdShow();
        }
    }

    public void startClean(Context context, Intent intent) {
        if (DebugFlags.debug)
            Log.i("MemoryManager", "startClean ---> context: " + context);
        notifyCleanStart();
        // Stats are forced before the clean time is saved, so getCleanStage still measures the gap
        // since the previous clean; saving first would give stage 0 every time.
        refreshStats(true);
        saveLastCleanTime();
        intent.setClass(context, MMCleanActivity.class);
        // NEW_TASK lets a non-activity context start the screen, CLEAR_TASK drops any activity
        // already in that task, and NO_ANIMATION skips the launch transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    public void sendFinishBroadcast(Context context) {
        if (context != null) {
            // MMCleanActivity's receiver listens for this action and finishes itself when it
            // arrives.
            context.sendBroadcast(new Intent("com.daltedex.mmclean.ACTION_FINISH"));
        }
    }

    public void refreshStats(boolean force) {
        long now = System.currentTimeMillis();
        // lastCleanMs starts at 0, so the first unforced call always recomputes; after that,
        // unforced calls recompute at most once an hour.
        if (force || now - lastCleanMs >= HOUR_MS) {
            memoryProbe.refresh();
            appSampler.update();
            lastCleanMs = now;
        }
    }

    public MemoryStats getBoostStats() {
        return memoryProbe.getStats();
    }

    public AppCountStats getAppStats() {
        return appSampler.getStats();
    }

    /**
     * Memory-used percentages before and after; freedPercent is end minus start, in percentage
     * points of total memory.
     */
    public static class MemoryStats {
        private int freedPercent;
        private int endPercent;
        private int startPercent;

        public int getFreedPercent() {
            return freedPercent;
        }

        public int getEndPercent() {
            return endPercent;
        }

        public int getStartPercent() {
            return startPercent;
        }
    }

    /**
     * getMaxApps returns endApps, which is the sampled app count plus the stage step; deltaApps is
     * that step alone.
     */
    public static class AppCountStats {
        private int startApps;
        private int endApps;
        private int deltaApps;

        public int getMaxApps() {
            return endApps;
        }

        public int getDeltaApps() {
            return deltaApps;
        }
    }

    private long lastCleanMs = 0;

    /**
     * Inner class, so it shares the outer Random and settings. getStats returns one object that
     * update overwrites in place, so holders of an earlier result see the new values.
     */
    private class AppSampler {
        private AppCountStats stats = new AppCountStats();

        /**
         * Stage 0 gives 0. Stage 1 gives 2 or 3, stage 2 gives 3 to 5, and stage 3 gives 4 to 6,
         * since nextInt(n) returns 0 to n-1.
         */
        private int pickStepCount() {
            int stage = getCleanStage();

            int steps = 0;
            random.setSeed(System.currentTimeMillis());
            switch (stage) {
                case 1:
                    steps = random.nextInt(2) + 2;
                    break;
                case 2:
                    steps = random.nextInt(3) + 3;
                    break;
                case 3:
                    steps = random.nextInt(3) + 4;
                    break;
            }

            return steps;
        }

        private int pickAppSample() {
            int installedCount = getInstalledPackages().size();
            random.setSeed(System.currentTimeMillis());
            int sample = random.nextInt(5) + 3;
            // Draws 3 to 7 and caps it at the installed count; for example, 5 drawn with 4
            // installed apps gives 4.
            return installedCount > sample ? sample : installedCount;
        }

        public void update() {
            stats.startApps = pickAppSample();
            // End is start plus the step, so delta equals the step; for example, 5 plus 4 gives
            // end 9 and delta 4.
            stats.endApps = stats.startApps + pickStepCount();
            stats.deltaApps = stats.endApps - stats.startApps;
        }

        public AppCountStats getStats() {
            return stats;
        }
    }

    /**
     * Inner class, so it shares the outer Random and the total-memory cache; its single stats
     * object is overwritten in place by refresh.
     */
    private class MemoryProbe {
        private MemoryStats stats = new MemoryStats();

        /**
         * Used percent is 100 minus the rounded available share. For example, 4,000,000 KB total
         * with 1,200,000 KB available gives 30, and so 70. If total reads as 0 it is forced to 1,
         * and any nonzero available memory then gives a large negative percent that the check
         * below replaces with 60.
         */
        private int getMemoryPercent() {
            long totalKB = getTotalMemoryCached();
            if (totalKB <= 0) totalKB = 1;
            float availPercent = 100.0f * getAvailMemory() / totalKB;
            int percent = 100 - Math.round(availPercent);
            if (percent > 100 || percent <= 5) {
                percent = 60;
            }

            if (DebugFlags.debug)
                Log.i("MemoryManager", "getMemoryPercentage ---> current: " + percent);
            return percent;
        }

        public int getTargetPercent() {
            int percent = getMemoryPercent();
            int delta = pickPercentStep();
            // Caps at 100; for example, 97 plus a step of 4 gives 100, not 101.
            if (percent >= 100 || percent + delta >= 100) {
                percent = 100;
            } else {
                percent += delta;
            }
            return percent;
        }

        public void refresh() {
            // getTargetPercent reads memory again, so the end value comes from a second reading
            // rather than from startPercent.
            stats.startPercent = getMemoryPercent();
            stats.endPercent = getTargetPercent();
            stats.freedPercent = stats.endPercent - stats.startPercent;
        }

        public MemoryStats getStats() {
            return stats;
        }

        /**
         * Stage 0 adds nothing. Stage 1 adds 3 or 4 points, stage 2 adds 4 to 6, and stage 3 adds
         * 6 to 8.
         */
        private int pickPercentStep() {
            int stage = getCleanStage();

            int steps = 0;
            random.setSeed(System.currentTimeMillis());
            switch (stage) {
                case 1:
                    steps = random.nextInt(2) + 3;
                    break;
                case 2:
                    steps = random.nextInt(3) + 4;
                    break;
                case 3:
                    steps = random.nextInt(3) + 6;
                    break;
            }

            return steps;
        }

        private long getAvailMemory() {
            long ret = 0;
            try {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(mi);
                // availMem is in bytes; dividing by 1024 gives KB to match the meminfo total. On
                // an exception the result stays 0.
                ret = mi.availMem / 1024;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (DebugFlags.debug)
                Log.i("MemoryManager", "getAvailMemory ---> ret: " + ret);
            return ret;
        }

        private long getTotalMemoryCached() {
            // Zero also means not read yet, so a read that yields 0 is retried on every call.
            if (totalMemoryCache == 0) {
                totalMemoryCache = readTotalMemory();
            }
            return totalMemoryCache;
        }

        private long readTotalMemory() {
            long ret = 0;
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader("/proc/meminfo"), 4096);
                String info = reader.readLine();
                if (info != null) {
                    // Splits the first meminfo line on whitespace and parses its second token. Any
                    // exception, including a missing or non-numeric token, is caught and leaves 0.
                    String[] values = info.split("\\s+");
                    if (values != null && values.length >= 1) {
                        ret = Long.parseLong(values[1]);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (DebugFlags.debug)
                Log.i("MemoryManager", "getTotalMemoryFromSystem ---> ret: " + ret);

            return ret;
        }

    }

    public long getBoostMemorySize() {
        int percent = getBoostStats().getFreedPercent();
        // Multiplies percentage points by total KB, divides by 100 for the share and by 1024 for
        // MB. For example, 5 points of 4,000,000 KB gives 20,000,000 / 100 / 1024 = 195 MB, and
        // then 0 to 9 is added. A result of 0 or less becomes 5 to 14 instead, so this never
        // returns 0.
        long ret = (long) (percent * getTotalMemory() / 100 / 1024);
        if (ret <= 0) {
            ret = 5 + random.nextInt(10);
        } else {
            ret += random.nextInt(10);
        }
        return ret;
    }

    public String getBoostText() {
        return formatMemoryText(getBoostMemorySize());
    }

    public String formatMemoryText(long memoryMB) {
        // Zero selects the standalone string. Any other value is written as the number followed by
        // "MB " and the localized text, for example 195 as "195MB ".
        if (memoryMB == 0) {
            return appContext.getResources().getString(R.string.mmc_clean_memory_perfect);
        } else {
            return memoryMB + "MB " + appContext.getResources().getString(R.string.mmc_clean_memory);
        }
    }

    public long getTotalMemory() {
        return memoryProbe.getTotalMemoryCached();
    }

    public NativeAds getNativeAd() {
        // The pending id is consumed before the lookup. Only an unexpired NativeAds instance is
        // returned; a null, expired or other kind of ad yields null.
        long adId = getScene().takePendingAdDelay();
        Ads ad = AdManager.getInstance().withDrawAd(adId);
        if (ad != null && !ad.isExpired() && ad instanceof NativeAds) {
            return (NativeAds) ad;
        } else {
            return null;
        }
    }

    // the longer since the last clean, the higher the stage (0..3)
    private int getCleanStage() {
        // An unsaved time reads as 0, so the elapsed time spans the whole epoch and the first
        // clean lands in stage 3. Twelve minutes since the last clean gives stage 2, and under
        // three minutes gives 0.
        long lastClean = System.currentTimeMillis() - readLastCleanTime();
        int stage = 0;
        if (lastClean >= TWENTY_MIN_MS) {
            stage = 3;
        } else if (lastClean < TWENTY_MIN_MS && lastClean >= TEN_MIN_MS) {
            stage = 2;
        } else if (lastClean < TEN_MIN_MS && lastClean >= THREE_MIN_MS) {
            stage = 1;
        }
        return stage;
    }

    private long readLastCleanTime() {
        return settings.getLong("MMC_LAST_CLEAN_TIME");
    }

    private void saveLastCleanTime() {
        // Stores epoch milliseconds, which getCleanStage later subtracts from the clock.
        settings.putLong("MMC_LAST_CLEAN_TIME", System.currentTimeMillis());
    }

}
