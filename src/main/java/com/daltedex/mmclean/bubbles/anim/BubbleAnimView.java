/*
 * Draws twelve white circles whose positions, sizes and start points are picked at random once in
 * the constructor, all as fractions of the view. The view redraws whenever setProgress changes.
 * Each bubble's own time t runs from its start to progress 1, lifting it from the bottom edge to
 * the top while its alpha falls from 200 to 0.
 */
package com.daltedex.mmclean.bubbles.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.Random;

/**
 * Bubbles that rise from the bottom edge, each from its own start, and fade out at the top as the
 * progress goes from 0 to 1.
 */
public class BubbleAnimView extends View {
    private static final int COUNT = 12;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] xs = new float[COUNT];
    private final float[] radii = new float[COUNT];
    private final float[] starts = new float[COUNT];
    private float progress;

    public BubbleAnimView(Context context) {
        super(context);
        Random random = new Random();
        for (int i = 0; i < COUNT; i++) {
            xs[i] = random.nextFloat();
            // The radius is 2% to 8% of the shorter side.
            radii[i] = 0.02f + random.nextFloat() * 0.06f;
            // The start lies in [0, 0.5), so 1 - start is never below 0.5 and the division in
            // onDraw never divides by zero.
            starts[i] = random.nextFloat() * 0.5f;
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getWidth(), getHeight());
        for (int i = 0; i < COUNT; i++) {
            // Example: a start of 0.2 at progress 0.6 gives t = 0.4 / 0.8 = 0.5, so the bubble is
            // drawn half way up at alpha 100.
            float t = (progress - starts[i]) / (1 - starts[i]);
            // A bubble whose start lies ahead of the current progress is not drawn yet.
            if (t <= 0) {
                continue;
            }
            paint.setColor(Color.argb((int) (200 * (1 - t)), 255, 255, 255));
            canvas.drawCircle(xs[i] * getWidth(), getHeight() * (1 - t), radii[i] * size, paint);
        }
    }
}
