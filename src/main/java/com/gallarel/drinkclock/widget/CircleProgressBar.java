/*
 * Draws a circular progress ring: a full light-grey circle as the track and, over it, an arc in
 * the primary color that starts at the top and sweeps clockwise by progress times 360 degrees.
 * onLayout centres square arc bounds in the view. onDraw paints both arcs with one shared Paint by
 * swapping its color. setProgress either sets the value and redraws, or animates it over 500 ms
 * through ProgressAnimatorUpdateListener.
 */
package com.gallarel.drinkclock.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.gallarel.drinkclock.R;

public class CircleProgressBar extends View {

    private Paint paint;
    /**
     * Six dp converted to pixels with the display density, e.g. 12 px at density 2. Field
     * initializers run after View's constructor, so getResources is available here.
     */
    private final float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
            getResources().getDisplayMetrics());
    private int backgroundColor = Color.parseColor("#f8f8f8");
    /**
     * Replaced in initPaint by the colorPrimary resource.
     */
    private int progressColor = Color.parseColor("#00DCC8");
    private float progress = 0.5f;
    private RectF arcRect;
    /**
     * Truncated copy, used only for the inset in onLayout.
     */
    private int strokeWidthPx = (int) strokeWidth;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        progressColor = getResources().getColor(R.color.colorPrimary);
        paint = new Paint();
        paint.setAntiAlias(true);
        // Round caps give the progress arc rounded ends. With STROKE style, drawArc outlines the
        // arc instead of filling a wedge.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        arcRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(backgroundColor);
        canvas.drawArc(arcRect, 0, 360, false, paint);

        paint.setColor(progressColor);
        // 270 degrees is the top of the circle, so progress 0.5 sweeps 180 degrees down to the
        // bottom.
        canvas.drawArc(arcRect, 270, 360 * progress, false, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the super result with measureSize, so any spec that is not EXACTLY
        // (wrap_content or unspecified) gives 200 px on that axis.
        setMeasuredDimension(measureSize(widthMeasureSpec, 200), measureSize(heightMeasureSpec, 200));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: a 300x200 view with a 12 px stroke gives a diameter of 200 - 18 = 182. The rect
        // then spans x 59 to 241 and y 9 to 191, which keeps the stroke, drawn centred on the oval
        // edge, inside the view.
        int contentSize = Math.min(getWidth(), getHeight());
        float diameter = contentSize - strokeWidthPx * 1.5f;
        arcRect.set(getWidth() / 2 - diameter / 2, getHeight() / 2 - diameter / 2, getWidth() / 2 + diameter / 2,
                getHeight() / 2 + diameter / 2);
    }

    public int measureSize(int measureSpec, int defaultSize) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        } else {
            return defaultSize;
        }
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Animates from the current progress to the target, and each frame calls setProgress(float),
     * which stores the value and invalidates. A second animation started while one is running
     * leaves both updating progress.
     */
    public void setProgress(float progress, boolean anim) {
        if (anim) {
            ValueAnimator progressAnimator = ValueAnimator.ofFloat(this.progress, progress);
            progressAnimator.setDuration(500);
            progressAnimator.addUpdateListener(ProgressAnimatorUpdateListener.create(this));
            progressAnimator.start();
        } else {
            this.progress = progress;
            invalidate();
        }
    }

}
