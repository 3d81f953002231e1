/*
 * A FrameLayout whose onDraw runs a private drawBackground step on the canvas before the default
 * drawing. Anything drawn in that step therefore sits beneath what super.onDraw paints and beneath
 * the children.
 */
package com.gallarel.drinkclock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ReminderView extends FrameLayout {

    public ReminderView(Context context) {
        this(context, null);
    }

    public ReminderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReminderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        super.onDraw(canvas);
    }

    private void drawBackground(Canvas canvas) {

    }

}
