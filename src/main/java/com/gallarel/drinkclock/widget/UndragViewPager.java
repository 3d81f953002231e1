package com.gallarel.drinkclock.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pages cannot be swiped, so they change only through setCurrentItem calls.
 */
public class UndragViewPager extends ViewPager {

    public UndragViewPager(Context context) {
        this(context, null);
    }

    public UndragViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Ignores touches, and never takes them from its pages' views, so pages cannot be swiped by
    // the user.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
