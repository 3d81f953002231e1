/*
 * Full-screen overlay that inflates its own guide layout, keeps every touch for itself, and on a
 * tap fades out over 300 ms, hides itself and then passes itself to an optional dismiss callback.
 * Touch handling and the click listener set in the constructor work together so that any tap
 * anywhere on the mask ends up in onClick.
 */
package com.gallarel.drinkclock.refactoring.p.ui.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.gallarel.drinkclock.R;

import org.xutils.common.Callback;

public class GuideMaskView extends FrameLayout implements View.OnClickListener {

    private Callback.Callable<GuideMaskView> dismissListener;

    public GuideMaskView(Context context) {
        this(context,null);
    }

    public GuideMaskView(Context context, AttributeSet attrs) {
        this(context, attrs,- 1);
    }

    public GuideMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.view_guide_mask,this);
        setOnClickListener(this);
    }

    /**
     * Returning true keeps every touch for this view, so children of the inflated layout never
     * receive events and the tap reaches this view's own click listener.
     */
    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override public void onClick(View v) {
        // fade out, then hide and notify the dismiss listener
        animate().setDuration(300L).alpha(0f).setListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
            }

            // Hiding and the callback run only when the fade completes; a cancelled animation
            // leaves the view visible and sends no callback.
            @Override public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                if(null != dismissListener){
                    dismissListener.call(GuideMaskView.this);
                }
            }

            @Override public void onAnimationCancel(Animator animation) {
            }

            @Override public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }

    /**
     * A null listener is allowed; dismissal then only hides the view.
     */
    public void setOnDismissListener(Callback.Callable<GuideMaskView> listener) {
        dismissListener = listener;
    }
}
