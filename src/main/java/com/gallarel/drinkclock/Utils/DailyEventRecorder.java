/*
 * Reports usage event key at most once per local calendar day, keeping the last report time under
 * "last_time_" + key; a missing stamp (0) is never today, so the first call reports.
 */
package com.gallarel.drinkclock.Utils;

import android.text.format.DateUtils;

import com.daltedex.business.bbase;
import com.gallarel.drinkclock.bbase.UserPropertyHelper;

public class DailyEventRecorder {
    public static void recordOnce(String key) {
        long lastTime = PrefsManager.getInstance().getLong("last_time_" + key, 0);
        if (!DateUtils.isToday(lastTime)) {
            PrefsManager.getInstance().putLong("last_time_" + key, System.currentTimeMillis());
            bbase.usage().record(key, UserPropertyHelper.getUserPropertyName());
        }
    }
}
