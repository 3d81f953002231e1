/*
 * A RelativeLayout that, while its flag is on, takes every touch event away from its children. The
 * flag comes from the first attribute of the CustomTouchRelativeLayout styleable, or later from
 * setNeedInterceptTouch.
 */
package com.gallarel.drinkclock.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.gallarel.drinkclock.R;

public class CustomTouchRelativeLayout extends RelativeLayout {

    boolean interceptTouch = false;

    public CustomTouchRelativeLayout(Context context) {
        this(context, null);
    }

    public CustomTouchRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTouchRelativeLayout(Context context,
                                     AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomTouchRelativeLayout);
        if (array != null) {
            // Index 0 is the first attribute in the styleable; if it is missing or unset, it
            // defaults to false.
            interceptTouch = array.getBoolean(0, false);
            array.recycle();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends the gesture to this layout's own onTouchEvent instead of to its
        // children.
        return interceptTouch ? true : super.onInterceptTouchEvent(ev);
    }

    public void setNeedInterceptTouch(boolean intercept) {
        interceptTouch = intercept;
    }

}
