/*
 * Finds a process's name by pid. It looks first among the running app processes the
 * ActivityManager reports, then in /proc/<pid>/cmdline. It returns null when both fail.
 */
package com.daltedex.business.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

public class ProcessUtils {

    /** The name of the process with the given pid, or null when it cannot be found. */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or a null list skips straight to the /proc lookup.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
            String line = reader.readLine();
            // String.trim removes characters up to U+0020, NUL included, so trailing NUL padding
            // is dropped.
            return line == null ? null : line.trim();
        } catch (Exception e) {
            // Any read failure, such as a pid with no /proc entry, gives null.
            return null;
        }
    }
}
