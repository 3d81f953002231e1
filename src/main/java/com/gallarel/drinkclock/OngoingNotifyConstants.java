/*
 * Holds the action string that marks a close click on the ongoing notification.
 */
package com.gallarel.drinkclock;

public class OngoingNotifyConstants {
    public static String CLOSE_CLICK_ACTION = "ongoing_notify_close_click";
}
