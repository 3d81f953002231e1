/*
 * Draws water rising inside an oval picture while its surface drifts sideways. On the first draw,
 * a sine-topped fill sized to the view is rendered once into a bitmap shader. On each frame while
 * the animators run, that shader is scaled and shifted by their progress and drawn, and then the
 * oval bitmap is composited over it with DST_ATOP. The animation starts 500 ms after the view is
 * attached and is cancelled on detach, and the animator set's end is what the drink page listens
 * for.
 */
package com.daltedex.lsextdrink.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.daltedex.lsextdrink.R;

import java.util.ArrayList;
import java.util.List;

public class DripMaskView extends View {

    public DripMaskView(Context context) {
        this(context, null);
    }

    public DripMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DripMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimations();
    }


    private float scaleY = 0.05f;

    private float scaleX = 1;

    /**
     * Fraction of the rise, 0 to 1. The frame offset (0.5 - progress) * height moves the baseline
     * from the bottom edge at 0 to the top edge at 1, so with a height of 200 the offset runs from
     * +100 to -100.
     */
    private float verticalProgress = 0.5f;

    /**
     * Fraction of the current slide lap, 0 to 1, turned into a shift of progress * width.
     */
    private float horizontalProgress = 0.0f;

    private int waveColor = DEFAULT_WAVE_COLOR;

    private int shadowColor = DEFAULT_SHADOW_COLOR;

    /**
     * Default value of member {@see waveColor}
     */
    public static final int DEFAULT_WAVE_COLOR = Color.parseColor("#0097ea");

    /**
     * Default value of member {@see shadowColor}
     */
    public static final int DEFAULT_SHADOW_COLOR = Color.parseColor("#3C000000");


    private Paint paint;

    /**
     * Makes one full sine period span the view's width, so the horizontally repeated tiles meet
     * without a seam.
     */
    private double angularStep;

    /**
     * Wave amplitude is 5 percent of the height, around a baseline at half the height.
     */
    private float dripDepth;

    private float waveBaseline;

    private float waveWidth;

    private PorterDuffXfermode xfermode;

    private Bitmap ovalBitmap;

    private Matrix shaderMatrix;

    private BitmapShader shader;

    private AnimatorSet animatorSet;

    /**
     * Kept so that a detach can remove the start if it is still pending.
     */
    private Runnable delayedStart;

    private void initAnimations() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        shaderMatrix = new Matrix();

        // DST_ATOP keeps the result's alpha to the oval's shape. Wave pixels show where the wave
        // is drawn, and the oval shows where it is not.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
        ovalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.oval);

        List<Animator> animatorList = new ArrayList<>();

        ValueAnimator sliderAnimator = ObjectAnimator.ofFloat(0.0f, 0.2f);
        sliderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated fraction runs from 0 to 1 whatever the 0 to 0.2 value range, so
                // each lap shifts the wave by a full width.
                horizontalProgress = animation.getAnimatedFraction();
                invalidate();
            }
        });
        // Six laps of 600 ms make the set last 3.6 s, longer than the 3 s rise, so the set's end
        // comes with the last slide lap.
        sliderAnimator.setRepeatCount(5);
        sliderAnimator.setDuration(600);
        sliderAnimator.setInterpolator(new LinearInterpolator());
        animatorList.add(sliderAnimator);

        ValueAnimator riseAnimator = ObjectAnimator.ofFloat(0.0f, 0.5f);
        riseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                verticalProgress = animation.getAnimatedFraction();
                invalidate();
            }
        });
        riseAnimator.setDuration(3000);
        riseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorList.add(riseAnimator);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        // A hardware layer gives the view its own buffer, so the xfermode blends only with this
        // view's pixels and not with the window behind it.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private void buildShader() {
        angularStep = 2 * Math.PI / getWidth();
        dripDepth = getHeight() * 0.05f;
        waveBaseline = getHeight() * 0.5f;
        waveWidth = getWidth();

        // ARGB_4444 uses half the memory of ARGB_8888, at lower colour depth.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint wavePaint = new Paint();
        wavePaint.setStrokeWidth(2);
        wavePaint.setAntiAlias(true);

        int dw = getWidth();
        int dh = getHeight();
        float[] points = new float[dw + 1];
        wavePaint.setColor(waveColor);

        // Each column is filled from the sine height down past the bottom. For example, with a
        // width of 400 and a height of 200, column 100 is a quarter period and gives y = 100 + 10
        // = 110, the lowest point of the surface.
        for (int i = 0; i < dw + 1; i++) {
            float y = (float) (Math.sin(i * angularStep) * dripDepth + waveBaseline);
            canvas.drawLine(i, y, i, dh + 1, wavePaint);
            points[i] = y;
        }

        // REPEAT wraps the sideways shift. CLAMP extends the filled bottom row below the bitmap
        // and the empty top row above it, so a shifted frame has no holes.
        shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        paint.setShader(shader);

    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawARGB(0, 0, 0, 0);

        int ow = ovalBitmap.getWidth();
        int oh = ovalBitmap.getHeight();

        // Built lazily on the first draw, when layout has given the view a size.
        if (shader == null) {
            buildShader();
        }
        // When the set is not running, before it starts and after it ends, the shader is dropped
        // and only the oval is drawn.
        if (animatorSet.isRunning() && shader != null) {
            if (paint.getShader() == null) {
                paint.setShader(shader);
            }
            // The scale is taken about the baseline, and with scaleX at 1 and scaleY at 0.05 both
            // factors are 1.
            shaderMatrix.setScale(scaleX / 1, scaleY / 0.05f, 0, waveBaseline);
            shaderMatrix.postTranslate(horizontalProgress * getWidth(), (0.5f - verticalProgress) * getHeight());
            shader.setLocalMatrix(shaderMatrix);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        } else {
            paint.setShader(null);
        }

        paint.setXfermode(xfermode);
        // Integer division centres the oval. For example, a 400-wide view and a 300-wide oval give
        // x = 50.
        canvas.drawBitmap(ovalBitmap, (getWidth() - ow) / 2, (getHeight() - oh) / 2, paint);
        paint.setXfermode(null);

    }

    public void startAnimation() {
        if (animatorSet != null) {
            animatorSet.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The start is delayed by 500 ms after attaching.
        postDelayed(delayedStart = new Runnable() {
            @Override
            public void run() {
                startAnimation();
            }
        }, 500);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detach within the 500 ms drops the pending start; the next attach posts it again.
        removeCallbacks(delayedStart);
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

    public void setWaveCount(int i) {
        invalidate();
    }

    public void setWaveAnimatorListener(Animator.AnimatorListener listener) {
        if (animatorSet != null) {
            animatorSet.addListener(listener);
        }
    }

    public void pauseAnimation() {
        // Animator pausing exists from KitKat, so on older releases this call does nothing and the
        // set runs to its end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (animatorSet != null) {
                animatorSet.pause();
            }
        }
    }
}
