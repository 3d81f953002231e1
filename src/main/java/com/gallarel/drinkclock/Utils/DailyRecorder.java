package com.gallarel.drinkclock.Utils;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SdkPrefs;
import com.gallarel.drinkclock.bbase.UserPropertyHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DailyRecorder {

    /**
     * Compares today's yyyyMMdd with the value SdkPrefs.getString returns for key. The default "00000000"
     * never equals a real date, so the first call reports. Today is then passed back under key, so
     * a report happens at most once per day per key.
     */
    public static void recordDaily(String key) {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String lastRecord = SdkPrefs.getInstance().getString(key, "00000000");
        if (!lastRecord.equals(today)) {
            bbase.log("cRecordByDay -> key");
            bbase.usage().record(key, UserPropertyHelper.getUserPropertyName());
            SdkPrefs.getInstance().putString(key, today);
        }
    }

    /**
     * Same once-a-day rule as recordDaily, but reports the given value instead of the user
     * property name.
     */
    public static void recordDailyWithValue(String key, String value) {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String lastRecord = SdkPrefs.getInstance().getString(key, "00000000");
        if (!lastRecord.equals(today)) {
            bbase.log("cRecordByDay -> key");
            bbase.usage().record(key, value);
            SdkPrefs.getInstance().putString(key, today);
        }
    }
}
