/*
 * Plays a timed memory-clean animation made of several parts. The background fades in and a
 * container scales in with overshoot, then shrinks away. A vortex and three rings fade in one
 * after another while spinning. Seven icons are passed to BlackHoleAnimator, fifteen dots fly into
 * an anchor, and a percentage counts down; at the 4400 ms mark the whole view fades out and
 * notifies the listener. Every duration passes through scaleDuration, whose factor playAnimation
 * sets from the requested total. setMMCleanInfo should come before playAnimation so the counter
 * has data, and onDetachedFromWindow stops whatever is still running or pending.
 */
package com.daltedex.mmclean.blackhole;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.mmclean.DebugFlags;
import com.daltedex.mmclean.MemoryManager;
import com.daltedex.mmclean.R;

import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fields link playAnimation, which creates the animators and posts delayed work, to
 * onDetachedFromWindow, which cancels them.
 */
public class BlackHoleView extends RelativeLayout {
    private Context context;
    // 背景，黑洞容器
    private View backgroundView, blackHoleContainer;
    // 漩涡、三层圆圈
    private ImageView centerVortexView, circleInView, circleMiddleView, circleOutView;
    // 黑洞吸中心图标
    private ImageView boostCenterView;
    // 吸入的图标和点
    private RelativeLayout boostIconLayout;
    // 内存文字
    private TextView ballMemoryText;

    /**
     * Supplies the start and end percentages; while it is null, the counter is skipped and the
     * text keeps its layout value.
     */
    private MemoryManager.MemoryStats mmCleanInfo;
    private AnimationEndListener animationListener;
    private ObjectAnimator fadeOutAnimator, containerScaleInAnimator, containerScaleOutAnimator;
    private ValueAnimator countAnimator;
    private ObjectAnimator backgroundFadeAnimator;
    private Animator[] iconAnimators;
    private BlackHoleAnimator iconHelper;
    /**
     * Bound to the main looper, so the posted dot spawns and the fade-out run on the UI thread and
     * can be removed together with a null token.
     */
    private Handler handler;

    /**
     * Multiplier applied by scaleDuration; 1 corresponds to a 5000 ms run.
     */
    private float timeScale = 1f;
    /**
     * Copy-on-write lets onDetachedFromWindow iterate this list while spawns add to it, with no
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<Animator> dotAnimators = new CopyOnWriteArrayList<>();

    public BlackHoleView(Context context) {
        super(context);
        initViews(context);
    }

    public BlackHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BlackHoleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Shared by all three constructors; the findViewById lookups work only because inflate has
     * already attached the layout to this view.
     */
    private void initViews(Context context) {
        handler = new Handler(Looper.getMainLooper());
        this.context = context;
        inflate(context, R.layout.mmclean_black_hole, this);

        backgroundView = findViewById(R.id.background);
        blackHoleContainer = findViewById(R.id.black_hole_container);

        centerVortexView = findViewById(R.id.center_vortex);
        circleInView = findViewById(R.id.circle_in_iv);
        circleMiddleView = findViewById(R.id.circle_middle_iv);
        circleOutView = findViewById(R.id.circle_out_iv);

        boostCenterView = findViewById(R.id.boost_center_iv);
        boostIconLayout = findViewById(R.id.boost_icon);

        ballMemoryText = findViewById(R.id.txt_ball_memory);
    }

    /**
     * Shows the end percentage at once, so the text starts where the countdown begins; a null
     * argument leaves the text unchanged.
     */
    public void setMMCleanInfo(MemoryManager.MemoryStats mmCleanInfo) {
        this.mmCleanInfo = mmCleanInfo;
        if(this.mmCleanInfo != null) {
            this.ballMemoryText.setText(String.valueOf(this.mmCleanInfo.getEndPercent()));
        }
    }

    /**
     * Icons start 100 dp above the on-screen position of the boost centre; that point and this
     * view are handed to BlackHoleAnimator, which animates each icon by its index 0 to 6.
     */
    private void startIconAnimation() {
        final int[] center = new int[2];
        boostCenterView.getLocationOnScreen(center);
        // 图标起始位置向上偏移100dp
        float offsetY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());

       iconHelper = new BlackHoleAnimator(context, center[0], center[1] - offsetY, this);

        final ImageView icon1 = findViewById(R.id.boost_icon_1_iv);
        final ImageView icon2 = findViewById(R.id.boost_icon_2_iv);
        final ImageView icon3 = findViewById(R.id.boost_icon_3_iv);
        final ImageView icon4 = findViewById(R.id.boost_icon_4_iv);
        final ImageView icon5 = findViewById(R.id.boost_icon_5_iv);
        final ImageView icon6 = findViewById(R.id.boost_icon_6_iv);
        final ImageView icon7 = findViewById(R.id.boost_icon_7_iv);

        // A non-null array is read at indexes 0 to 6, so it needs at least seven entries; a null
        // array skips the icons entirely.
        Drawable[] drawables = iconHelper.getRunningAppIcons(context);
        if(DebugFlags.debug) Log.i("BlackHoleView", "startIconAnimation ---> drawables: " + Arrays.toString(drawables));
        if(drawables != null) {
            iconAnimators = new Animator[7];
            int i = 0;
            icon1.setImageDrawable(drawables[i++]);
            icon2.setImageDrawable(drawables[i++]);
            icon3.setImageDrawable(drawables[i++]);
            icon4.setImageDrawable(drawables[i++]);
            icon5.setImageDrawable(drawables[i++]);
            icon6.setImageDrawable(drawables[i++]);
            icon7.setImageDrawable(drawables[i]);

            iconAnimators[0] = iconHelper.playAnimation(icon1, 0);
            iconAnimators[1] = iconHelper.playAnimation(icon2, 1);
            iconAnimators[2] = iconHelper.playAnimation(icon3, 2);
            iconAnimators[3] = iconHelper.playAnimation(icon4, 3);
            iconAnimators[4] = iconHelper.playAnimation(icon5, 4);
            iconAnimators[5] = iconHelper.playAnimation(icon6, 5);
            iconAnimators[6] = iconHelper.playAnimation(icon7, 6);
        }
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Places a dot at the anchor's top-left, shifted by a random polar offset, and animates it
     * back by the same offset while it shrinks to zero and fades to 0.2 alpha.
     */
    private Animator spawnDot() {
        final ImageView dot = new ImageView(context);
        dot.setImageResource(R.drawable.mmclean_bh_black_hole_dot);

        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_LEFT, R.id.dot_anchor);
        params.addRule(ALIGN_TOP, R.id.dot_anchor);

        Random random = new Random();
        // Distance is in [100 dp, 150 dp). For example, at density 2 that is nextInt(100) + 200,
        // so 200 to 299 px.
        int distance = random.nextInt((int)dpToPx(50)) + (int)dpToPx(100);
        double angle = random.nextDouble() * 2 * Math.PI;
        // Sine feeds x and cosine feeds y, so angle 0 puts the dot directly below the anchor (tx
        // 0, ty = distance).
        final int tx = (int)(distance * Math.sin(angle));
        final int ty = (int)(distance * Math.cos(angle));
        params.leftMargin = tx;
        params.topMargin = ty;

        boostIconLayout.addView(dot, params);
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(dot
                , PropertyValuesHolder.ofFloat(ALPHA, 0.2f)
                , PropertyValuesHolder.ofFloat(SCALE_X, 0)
                , PropertyValuesHolder.ofFloat(SCALE_Y, 0)
                , PropertyValuesHolder.ofFloat(TRANSLATION_X, -tx)
                , PropertyValuesHolder.ofFloat(TRANSLATION_Y, -ty)
        );
        animator.setDuration(scaleDuration(320));
        animator.setInterpolator(new AccelerateInterpolator(2));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // onAnimationEnd also fires when the animator is cancelled, so dots cancelled on
                // detach are removed as well.
                boostIconLayout.removeView(dot);
            }
        });
        animator.start();
        return animator;
    }

    /**
     * Example: totalDuration 2500 gives timeScale 0.5, so scaleDuration(4400) returns 2200.
     */
    public long scaleDuration(long duration) {
        return (long)(timeScale * duration);
    }

    public void playAnimation(long totalDuration) {
        // Zero or negative totals fall back to the 5000 ms base timing.
        if(totalDuration <= 0) {
            totalDuration = 5000;
        }
        // The 1f factor forces float division; 7500 gives 1.5 where integer division would give 1.
        timeScale = 1f * totalDuration / 5000;
        // A replay shows again what the last run's fade-out hid.
        setAlpha(1);

        if(mmCleanInfo != null) {
            final int from = mmCleanInfo.getEndPercent();
            final int to = mmCleanInfo.getStartPercent();
            // Counts down from the end percentage to the start percentage only when the start is
            // positive and lower; for example, 80 to 45 over 4400 ms at scale 1.
            if(to > 0 && to < from) {
                // Cancelling the previous counter keeps a replay from having two animators write
                // to the same text.
                if(countAnimator != null) {
                    countAnimator.cancel();
                }
                countAnimator = ValueAnimator.ofInt(from, to);
                countAnimator.setDuration(scaleDuration(4400));
                countAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        ballMemoryText.setText(String.valueOf(value));
                    }
                });
                countAnimator.start();
            }
        }
        startIconAnimation();

        // Animates from the background's current alpha to 1, so an already opaque background shows
        // no change.
        backgroundFadeAnimator = ObjectAnimator.ofFloat(backgroundView, View.ALPHA, 1);
        backgroundFadeAnimator.setDuration(scaleDuration(600));
        backgroundFadeAnimator.start();

        // Resetting scale to 0 before showing the container makes every run, including a replay,
        // grow from nothing.
        blackHoleContainer.setScaleX(0);
        blackHoleContainer.setScaleY(0);
        blackHoleContainer.setVisibility(View.VISIBLE);
        if(containerScaleInAnimator != null) {
            containerScaleInAnimator.cancel();
        }
        containerScaleInAnimator = ObjectAnimator.ofPropertyValuesHolder(blackHoleContainer
                , PropertyValuesHolder.ofFloat(SCALE_X, 1)
                , PropertyValuesHolder.ofFloat(SCALE_Y, 1)
        );
        containerScaleInAnimator.setInterpolator(new OvershootInterpolator(2));
        containerScaleInAnimator.setDuration(scaleDuration(480));
        containerScaleInAnimator.start();

        if(containerScaleOutAnimator != null) {
            containerScaleOutAnimator.cancel();
        }
        containerScaleOutAnimator = ObjectAnimator.ofPropertyValuesHolder(blackHoleContainer
                , PropertyValuesHolder.ofFloat(SCALE_X, 0)
                , PropertyValuesHolder.ofFloat(SCALE_Y, 0)
        );
        containerScaleOutAnimator.setDuration(scaleDuration(320));
        // Delay 4080 plus duration 320 makes the shrink end at 4400 (scaled), the moment the
        // fade-out is posted.
        containerScaleOutAnimator.setStartDelay(scaleDuration(4400 - 320));
        containerScaleOutAnimator.start();

        Animation fadeIn = createFadeIn(scaleDuration(1120), scaleDuration(0));
        // The vortex turns 1000 degrees over 4600, so it is still rotating while the view fades
        // out at 4400.
        Animation rotate = createRotation(scaleDuration(4600), 1000);
        startAnimationSet(centerVortexView, fadeIn, rotate);

        Animation innerFadeIn = createFadeIn(scaleDuration(1120), scaleDuration(0));
        Animation innerSpin = createSpin(scaleDuration(4400));
        startAnimationSet(circleInView, innerFadeIn, innerSpin);

        // Ring fade-in offsets of 0, 320 and 640 make the inner, middle and outer rings appear in
        // turn.
        Animation middleFadeIn = createFadeIn(scaleDuration(1120), scaleDuration(320));
        Animation middleSpin = createSpin(scaleDuration(4400));
        startAnimationSet(circleMiddleView, middleFadeIn, middleSpin);

        Animation outerFadeIn = createFadeIn(scaleDuration(1120), scaleDuration(640));
        Animation outerSpin = createSpin(scaleDuration(4400));
        startAnimationSet(circleOutView, outerFadeIn, outerSpin);

        // Spawns 15 dots at (i + 1) * 200 ms, giving 200 to 3000 at scale 1. They and the fade-out
        // below go through handler so that onDetachedFromWindow can drop the ones still pending; a
        // replay drops those of the earlier run.
        handler.removeCallbacksAndMessages(null);
        dotAnimators.clear();
        for(int i = 0; i < 15; i++) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dotAnimators.add(spawnDot());
                }
            }, scaleDuration((i + 1) * 5 * 40));
        }

        // 结束时整体淡出，然后通知监听者
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(fadeOutAnimator != null) {
                    fadeOutAnimator.cancel();
                }
                // Fades this whole view to transparent; the listener is attached after start but
                // still receives the end callback.
                fadeOutAnimator = ObjectAnimator.ofFloat(BlackHoleView.this, View.ALPHA, 0);
                fadeOutAnimator.setDuration(scaleDuration(400));
                fadeOutAnimator.start();
                fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Because cancel also ends the animator, detaching during the fade-out
                        // reaches the listener here too.
                        if(animationListener != null) {
                            animationListener.onAnimationEnd();
                        }
                    }
                });
            }
        }, scaleDuration(4400));
    }

    /**
     * May be set at any point before the fade-out ends; a null listener is simply not called.
     */
    public void setBlackHoleAnimationListener(AnimationEndListener listener) {
        animationListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
            fadeOutAnimator.cancel();
        }
        if(containerScaleInAnimator != null && containerScaleInAnimator.isRunning()) {
            containerScaleInAnimator.cancel();
        }
        // Also while it waits out its start delay, when isRunning is still false.
        if(containerScaleOutAnimator != null) {
            containerScaleOutAnimator.cancel();
        }
        if(countAnimator != null && countAnimator.isRunning()) {
            countAnimator.cancel();
        }
        if(backgroundFadeAnimator != null && backgroundFadeAnimator.isRunning()) {
            backgroundFadeAnimator.cancel();
        }
        // The vortex and rings use view Animations rather than Animators, so clearAnimation is
        // what stops them.
        centerVortexView.clearAnimation();
        circleInView.clearAnimation();
        circleMiddleView.clearAnimation();
        circleOutView.clearAnimation();

        // Each cancel runs the dot's end listener, which removes the dot from boostIconLayout.
        for(Animator anim : dotAnimators) {
            if(anim != null && anim.isRunning()) {
                anim.cancel();
            }
        }
        // A null token removes every pending dot spawn and the fade-out posted on handler.
        handler.removeCallbacksAndMessages(null);
        if(DebugFlags.debug) {
            Log.i("BlackHoleView", "onDetachedFromWindow --->");
            new Exception("BlackHoleView").printStackTrace();
        }
    }

    // 淡入
    private static Animation createFadeIn(long duration, long offset) {
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(duration);
        if(offset != 0) {
            fadeIn.setStartOffset(offset);
        }
        return fadeIn;
    }

    // 旋转指定角度
    private static Animation createRotation(long duration, int degreeDelta) {
        RotateAnimation rotateAnimation = new RotateAnimation(0, degreeDelta
                , Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        return rotateAnimation;
    }

    // 旋转十周
    private static Animation createSpin(long duration) {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360*10
                , Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        return rotateAnimation;
    }

    /**
     * Passing false to the AnimationSet lets each child keep its own interpolator and offset, so
     * fade and rotation run side by side; clearAnimation drops any set left over from an earlier
     * run.
     */
    private static void startAnimationSet(View view, Animation... animations) {
        if(view == null || animations == null || animations.length <= 0) {
            return;
        }
        AnimationSet animationSet = new AnimationSet(false);
        for(Animation animation : animations) {
            animationSet.addAnimation(animation);
        }
        view.clearAnimation();
        view.startAnimation(animationSet);
    }

    /**
     * Called once the final fade-out animator ends, either normally or through cancel.
     */
    public interface AnimationEndListener {
        void onAnimationEnd();
    }
}
