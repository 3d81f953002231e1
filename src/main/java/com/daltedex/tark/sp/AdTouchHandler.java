/*
 * Turns a tap on a blank part of a shown ad into an ad click. The activity feeds it every touch. A
 * down records the raw screen position. A later up calls the ad's onClick only if it moved no more
 * than the touch slop on either axis, lands inside the ad view, and lands on no clickable view
 * within it. Larger moves count as scrolls and do nothing.
 */
package com.daltedex.tark.sp;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.eldedor.android.mediation.core.NativeAds;

/**
 * Lets a tap anywhere on the ad reach it: a tap on a part of the ad that handles no click itself
 * clicks the ad.
 */
public class AdTouchHandler {

    private final Context context;
    /**
     * Largest move, in screen pixels, that still counts as a tap.
     */
    private final int touchSlop;
    private float downX;
    private float downY;

    public AdTouchHandler(Context context) {
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void handleTouch(NativeAds ads, View adView, View rootView, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            return;
        }
        if (ads == null || adView == null || event.getActionMasked() != MotionEvent.ACTION_UP
                || Math.abs(event.getRawX() - downX) > touchSlop || Math.abs(event.getRawY() - downY) > touchSlop) {
            return;
        }
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        if (adView.isShown() && contains(adView, x, y) && !clickableAt(adView, x, y)) {
            ads.onClick(context);
        }
    }

    private static boolean contains(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight()).contains(x, y);
    }

    /**
     * Searches the ad's tree depth first: the point is taken if any shown view whose screen
     * rectangle holds it is clickable.
     */
    private static boolean clickableAt(View view, int x, int y) {
        if (view.isClickable() && contains(view, x, y)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.isShown() && clickableAt(child, x, y)) {
                    return true;
                }
            }
        }
        return false;
    }
}
