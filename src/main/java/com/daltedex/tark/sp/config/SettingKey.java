package com.daltedex.tark.sp.config;

/**
 * Keys of the lock-screen settings; the name is the preference key.
 */
public enum SettingKey {
    ls_notification_guide_click,
    ls_notification_guide_show_times,
    ls_notification_guide_show_timestamp,
    ls_notification_disabled
}
