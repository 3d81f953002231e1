/*
 * Shows the end screen of a memory clean and, when a prepared ad can be taken, turns it into an ad
 * card. showResult drives a chain of animations: the logo scales up, then one of two result texts
 * fades in, then loadAd takes a pending ad. After the scene's finish delay the view then either
 * runs showAdAnimation, fades itself out, or reveals the close icon. All timings except the fixed
 * 500 and 600 ms moves come from MemoryManager's scene, and the end of each path is reported
 * through AnimListener. The held NativeInterstitialAds is owned here and destroyed by releaseAd.
 */
package com.daltedex.mmclean.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.mmclean.CleanAdListener;
import com.daltedex.mmclean.DebugFlags;
import com.daltedex.mmclean.MemoryManager;
import com.daltedex.mmclean.R;
import com.eldedor.android.mediation.core.AdTemplate;
import com.eldedor.android.mediation.core.AdView;
import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.core.NativeAds;
import com.eldedor.android.mediation.core.NativeInterstitialAds;
import com.eldedor.android.mediation.sdk.AdManager;

public class BubblesFinishView extends RelativeLayout {

    /**
     * Passed to the bound ad as its click and close listener; onAdsShow is called on it only when
     * it is not null.
     */
    private CleanAdListener adListener;

    /**
     * Set by loadAd only when the withdrawn ad is a NativeInterstitialAds, and cleared by
     * releaseAd after destroying it; whether it is non-null after loadAd decides whether an ad
     * gets bound.
     */
    private NativeInterstitialAds nativeInterstitialAds;

    private ImageView logoView;
    private TextView perfectMemoryText;
    private LinearLayout memoryCleanContainer;
    private TextView memoryCleanText;
    private ImageView shieldPlaceholder;
    private TextView reduceTextPlaceholder;
    private ImageView closeIcon;
    /**
     * Tapping this area finishes the hosting Activity; the close icon itself gets no listener
     * here.
     */
    private View closeClickArea;
    /**
     * Parent of adView; its laid-out height picks which reveal showAdAnimation uses.
     */
    private View adContainer;
    private AdView adView;

    private AnimListener animListener;

    /**
     * Guards showAdAnimation so its moves and the onAdsShow report run at most once per view
     * instance; nothing here resets it.
     */
    private boolean started = false;


    public BubblesFinishView(Context context) {
        super(context);
        initViews(context);
    }

    public BubblesFinishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BubblesFinishView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflates the layout into this view and looks up the children by id; every constructor calls
     * it, so the fields are set before any other method runs.
     */
    private void initViews(final Context context) {
        inflate(context, R.layout.mmclean_layut_bubbles_finish, this);
        setBackgroundColor(Color.WHITE);

        logoView = findViewById(R.id.iv_logo);
        perfectMemoryText = findViewById(R.id.perfect_memory);
        memoryCleanContainer = findViewById(R.id.memory_clean_container);
        memoryCleanText = findViewById(R.id.tv_memory_clean);

        shieldPlaceholder = findViewById(R.id.shield_placeHolder);
        reduceTextPlaceholder = findViewById(R.id.reduce_tv_placeHolder);
        closeIcon = findViewById(R.id.iv_close);

        closeClickArea = findViewById(R.id.closeClickView);
        closeClickArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can be finished; with any other context the tap does
                // nothing.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });

        adView = findViewById(R.id.adv_clean);
        adContainer = findViewById(R.id.advCleanContainer);
        // Gives the ad view's loading shimmer a 2000 ms duration.
        AdView.ShimmerParam params = new AdView.ShimmerParam();
        params.mShimmerDuration = 2000;
        adView.setShimmerParam(params);
    }

    public void setAnimListener(AnimListener animListener) {
        this.animListener = animListener;
    }

    public void setAdListener(CleanAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Writes cleanedMemory into both the shown text and its placeholder, then starts the animation
     * chain; every later step runs from animation end callbacks, so this call returns at once.
     */
    public void showResult(final long cleanedMemory) {
        final MemoryManager manager = MemoryManager.getInstance(getContext());
        setVisibility(VISIBLE);
        memoryCleanText.setText(String.valueOf(cleanedMemory));
        reduceTextPlaceholder.setText(String.valueOf(cleanedMemory));

        // Scales the logo from 2.5 to 5.0 times its size over the scene's scale duration; when
        // that ends, one result text fades in.
        ValueAnimator animator = ValueAnimator.ofFloat(2.5f, 5.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float scale = (float) animation.getAnimatedValue();
                logoView.setScaleX(scale);
                logoView.setScaleY(scale);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs after the result text has faded in: takes the ad, binds it if usable, then
                // waits the scene's finish delay before choosing how the screen ends.
                Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);

                        final boolean adReady = loadAd();
                        // adReady without adShown happens when the withdrawn ad is valid but not a
                        // NativeInterstitialAds, since loadAd then leaves the field null.
                        final boolean adShown = adReady && BubblesFinishView.this.nativeInterstitialAds != null;
                        if (adShown) {
                            NativeAds ad = nativeInterstitialAds.getNativeAd();
                            // Clicks and closes on the ad go straight to adListener.
                            ad.setOnAdsClickListener(adListener);
                            ad.setOnAdsCloseListener(adListener);
                            BubblesFinishView.this.adView.setAd(ad, AdTemplate.dialog_style_small_v4);
                        }

                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Three endings: ad bound, so the content moves aside and the ad
                                // is revealed; ad valid but not bound, so the whole view fades out
                                // and reports close as true; no valid ad, so the close icon shows
                                // and close is reported as false.
                                if (adReady) {
                                    if (adShown) {
                                        // Successfully loaded a ad
                                        showAdAnimation(cleanedMemory);
                                    } else {
                                        // For some reason we failed to load a ad
                                        BubblesFinishView.this.animate().alpha(0f).setDuration(manager.getScene().getFadeOutDuration())
                                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                                .setListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        super.onAnimationEnd(animation);
                                                        if (animListener != null) {
                                                            animListener.onAnimationFinished(true);
                                                        }
                                                    }
                                                })
                                                .start();
                                    }
                                } else {
                                    closeIcon.setVisibility(VISIBLE);
                                    closeIcon.setAlpha(1f);

                                    // For some reason we failed to load a ad
                                    if (animListener != null) {
                                        animListener.onAnimationFinished(false);
                                    }
                                }
                            }
                        }, manager.getScene().getFinishDelay());
                    }
                };

                // Zero cleaned memory fades in the perfect-memory text and removes the amount
                // container; any other value does the reverse. The listener goes on whichever text
                // fades in, so the ad step starts when that fade ends.
                if (cleanedMemory == 0) {
                    perfectMemoryText.animate().alpha(1f).setDuration(manager.getScene().getTextFadeDuration())
                            .setListener(listener).start();
                    memoryCleanContainer.setVisibility(GONE);
                } else {
                    memoryCleanContainer.animate().alpha(1f).setDuration(manager.getScene().getTextFadeDuration())
                            .setListener(listener).start();
                    perfectMemoryText.setVisibility(GONE);
                }
            }
        });
        animator.setDuration(manager.getScene().getScaleDuration());
        animator.start();
    }

    /**
     * Withdraws from AdManager the ad whose id the scene's takePendingAdDelay returns, destroys
     * any ad held from before, and keeps the new one only if it is a NativeInterstitialAds.
     * Returns true for any non-null, unexpired ad, even one it did not keep.
     */
    private boolean loadAd() {
        long adID = MemoryManager.getInstance(getContext()).getScene().takePendingAdDelay();
        Ads ads = AdManager.getInstance().withDrawAd(adID);
        // Releasing after the withdrawal but before storing means the earlier ad is destroyed
        // whether or not the new one is valid.
        releaseAd();
        if (isAdValid(ads)) {
            if (ads instanceof NativeInterstitialAds) {
                this.nativeInterstitialAds = (NativeInterstitialAds) ads;
            }
            return true;
        }
        return false;
    }

    private boolean isAdValid(Ads ads) {
        return ads != null && !ads.isExpired();
    }

    /**
     * Moves the logo and result text onto the placeholder spots and reveals the ad card, then
     * fades in the close icon and reports the ad as shown.
     */
    private void showAdAnimation(final long cleanedMemory) {
        if (!started) {
            started = true;
            if (DebugFlags.debug) {
                Log.i("FinishView", "showAdAnimation ---> logPH x: " + shieldPlaceholder.getX() + " y: " + shieldPlaceholder.getY()
                        + " mTextPH: x" + reduceTextPlaceholder.getX() + " y: " + reduceTextPlaceholder.getY());
            }

            // Target positions come from the placeholders' window coordinates less this view's,
            // which the views share as parent, and are applied as the views' x and y.
            int[] origin = new int[2];
            getLocationInWindow(origin);
            int[] logoLocation = new int[2];
            shieldPlaceholder.getLocationInWindow(logoLocation);
            int logoX = logoLocation[0] - origin[0];
            int logoY = logoLocation[1] - origin[1];
            int[] textLocation = new int[2];
            reduceTextPlaceholder.getLocationInWindow(textLocation);
            int textX = textLocation[0] - origin[0];
            int textY = textLocation[1] - origin[1];
            if (DebugFlags.debug) {
                Log.i("FinishView", "showAdAnimation ---> logPH logoX: " + logoX + " logoY: " + logoY
                        + " mTextPH: textX" + textX + " textY: " + textY);
            }

            // A height of 0 means the container has not been laid out, so the slide-up distance is
            // unknown and a cross-fade is used instead.
            if (adContainer.getHeight() > 0) {
                //归位;
                logoView.animate().scaleX(1.0f).setDuration(500).setListener(null).start();
                logoView.animate().scaleY(1.0f).setDuration(500).setListener(null).start();
                logoView.animate().x(logoX).setDuration(500).setListener(null).start();
                logoView.animate().y(logoY).setDuration(500).setListener(null).start();

                if (cleanedMemory == 0) {
                    // Each view reuses one ViewPropertyAnimator, which keeps its listener;
                    // setListener(null) drops the one attached in showResult, so the end of these
                    // moves does not run the ad step again.
                    perfectMemoryText.animate().x(textX).setDuration(500).setListener(null).start();
                    perfectMemoryText.animate().y(textY).setDuration(500).setListener(null).start();

                } else {
                    // The amount text is restyled to the accent color and 18 sp before it moves.
                    memoryCleanText.setTextColor(Color.parseColor("#02b8ff"));
                    memoryCleanText.setTextSize(18);

                    memoryCleanContainer.animate().x(textX).setDuration(500).setListener(null).start();
                    memoryCleanContainer.animate().y(textY).setDuration(500).setListener(null).start();
                }

                // Starts the container one full height below its resting place: with a height of
                // 300 px it slides from 300 to 0 over 600 ms, and its end reports close as false.
                adContainer.setTranslationY(adContainer.getHeight());
                adContainer.setVisibility(VISIBLE);
                adContainer.animate().translationY(0).setDuration(600).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        if (animListener != null) {
                            animListener.onAnimationFinished(false);
                        }
                    }
                }).start();
            } else {
                //Doesn't have height of the container;
                logoView.animate().alpha(0f).setDuration(500).setListener(null).start();
                // Fades out only the text that showResult made visible.
                if (cleanedMemory == 0) {
                    perfectMemoryText.animate().alpha(0f).setDuration(500).setListener(null).start();
                } else {
                    memoryCleanContainer.animate().alpha(0f).setDuration(500).setListener(null).start();
                }
                // Alpha is set to 0 before the container becomes visible, so it does not appear at
                // full opacity before the fade starts.
                adContainer.setAlpha(0f);
                adContainer.setVisibility(VISIBLE);
                adContainer.animate().alpha(1f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        if (animListener != null) {
                            animListener.onAnimationFinished(false);
                        }
                    }
                }).start();
            }
            // Runs on both reveal paths, so the close icon appears whenever the ad is revealed.
            closeIcon.animate().alpha(1f).setDuration(500).setListener(null).start();
            // Report Ad Shown
            {
                if (adListener != null) {
                    adListener.onAdsShow();
                }
            }
        }
    }

    /**
     * With nothing held this does nothing; loadAd calls it before storing a new ad.
     */
    public void releaseAd() {
        if (nativeInterstitialAds != null) {
            nativeInterstitialAds.destroy();
            nativeInterstitialAds = null;
        }
    }

    /**
     * Told when the finish sequence ends; close is true only where an ad was valid but not bound
     * and the whole view faded out.
     */
    public interface AnimListener {
        void onAnimationFinished(boolean close);
    }
}
