/*
 * Draws the rocket drawable at its intrinsic size, with up to two lines of centred white text
 * below it, all from one progress value that startRocket drives from 0 to 1 on an accelerating
 * curve. Both stats are optional, and each text line is drawn only once its setter has been given
 * a non-null value. The setters redraw at once, so the figures can arrive before or during the
 * climb. The listener, if one is set, is told when the animation ends.
 */
package com.daltedex.mmclean.rocket;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.daltedex.mmclean.MemoryManager;
import com.daltedex.mmclean.R;

/**
 * Rocket boost: over the given duration the rocket climbs out of the view while the used-memory
 * percent counts down from the end figure to the start figure and the app count drops by its delta.
 */
public class RocketView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable rocket;
    /**
     * Stays null until setMMCleanMemoryInfo is called; the percent line is skipped while it is
     * null.
     */
    private MemoryManager.MemoryStats memoryInfo;
    private MemoryManager.AppCountStats appInfo;
    private OnRocketAnimationListener listener;
    /**
     * The animated fraction; at 0 the rocket sits at its start spot and the counters show their
     * first figures.
     */
    private float progress;

    public RocketView(Context context) {
        this(context, null);
    }

    public RocketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rocket = getResources().getDrawable(R.drawable.mmclean_rocket);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Sized in sp, so the text follows the user's font scale.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, getResources().getDisplayMetrics()));
    }

    public void setMMCleanMemoryInfo(MemoryManager.MemoryStats memoryInfo) {
        this.memoryInfo = memoryInfo;
        invalidate();
    }

    public void setMMCleanAppInfo(MemoryManager.AppCountStats appInfo) {
        this.appInfo = appInfo;
        invalidate();
    }

    public void setOnRocketAnimationListener(OnRocketAnimationListener listener) {
        this.listener = listener;
    }

    public void startRocket(long durationMs) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(durationMs);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getAnimatedFraction already has the accelerate curve applied, so the rocket and
                // both counters speed up toward the end.
                progress = animation.getAnimatedFraction();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    // onAnimationEnd also runs after a cancel, so the listener hears about a
                    // cancelled climb too.
                    listener.onAnimationFinished();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = rocket.getIntrinsicWidth();
        int h = rocket.getIntrinsicHeight();
        // From the middle of the lower half to just above the top edge.
        int startTop = getHeight() * 3 / 5 - h / 2;
        // At progress 1, top is -h, so the rocket's bottom sits on the top edge and it is fully
        // out of view. Example: a height of 1000 and h of 200 give startTop 500; at progress 0.5,
        // top = 500 - 700 * 0.5 = 150.
        int top = (int) (startTop - (startTop + h) * progress);
        int left = (getWidth() - w) / 2;
        rocket.setBounds(left, top, left + w, top + h);
        rocket.draw(canvas);

        float x = getWidth() / 2f;
        float y = getHeight() * 0.85f;
        if (memoryInfo != null) {
            int from = memoryInfo.getEndPercent();
            // Moves from the end percent at progress 0 to the start percent at progress 1.
            // Example: end 80, start 45 and progress 0.4 give 80 - 35 * 0.4 = 66.
            int percent = Math.round(from - (from - memoryInfo.getStartPercent()) * progress);
            canvas.drawText(percent + "%", x, y, textPaint);
        }
        if (appInfo != null) {
            // Example: max 30, delta 12 and progress 0.5 give 30 - 6 = 24 apps.
            int apps = Math.round(appInfo.getMaxApps() - appInfo.getDeltaApps() * progress);
            // The second line sits one and a half text sizes below the first.
            canvas.drawText(getResources().getString(R.string.mmc_running_apps, apps), x, y + textPaint.getTextSize() * 1.5f, textPaint);
        }
    }

    public interface OnRocketAnimationListener {
        void onAnimationFinished();
    }
}
