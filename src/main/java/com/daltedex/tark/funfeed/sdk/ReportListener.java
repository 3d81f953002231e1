package com.daltedex.tark.funfeed.sdk;

/**
 * Receives log-style reports. FeedDataProcessor always passes level 4.
 */
public interface ReportListener {
    void onReport(int level, String tag, String message);
}
