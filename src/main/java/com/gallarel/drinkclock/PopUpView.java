/*
 * A floating view shown in its own WindowManager window over other apps. It inflates popup_layout
 * into itself and can be dragged by touch. After a drag or an orientation change, a 200 ms
 * animation slides it to the nearer left or right screen edge. layoutParams is the shared state:
 * touch handling, the edge animation and rotation rescaling all edit it, then push it through
 * updateLayout. updateLayout adds the window on first use and moves it afterwards, and
 * initWindowParams must run before it.
 */
package com.gallarel.drinkclock;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.gallarel.drinkclock.Utils.FeedbackHelper;

public final class PopUpView extends FrameLayout {
	/**
	 * Runs from 0 to 1; on each frame, the update listener moves layoutParams.x toward an edge.
	 */
	private ValueAnimator animator;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	/**
	 * Set once a move passes touchSlop. While it is true, touch events are consumed instead of
	 * reaching the default handling. It stays true after UP until the next DOWN.
	 */
	private boolean dragging;
	/**
	 * Raw screen coordinates of the last applied point, not of the original press; they are reset
	 * after each drag step.
	 */
	private float touchDownX;
	private float touchDownY;
	/**
	 * Cached display size in pixels, reread only when the orientation changes.
	 */
	private int screenWidth;
	private int screenHeight;
	private final int touchSlop;
	private AlphaAnimation alphaAnimation;
	/**
	 * Last orientation seen, so onConfigurationChanged reacts only to a real flip.
	 */
	private int orientation;
	/**
	 * True until the first add to the window manager, which then moves the view to a fixed
	 * starting spot.
	 */
	private boolean firstShow = true;
	
	// 每30分钟重新调度自身
	private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            postDelayed(this, 30 * 60 * 1000);
        }
    };
	
	public PopUpView(Context context) {
		super(context);
		View.inflate(context, R.layout.popup_layout, this);
		initWindowParams();
		initAnimators();
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		orientation = getContext().getResources().getConfiguration().orientation;
	}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the self-reposting chain as soon as the view joins a window.
        post(refreshTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending callback so the chain stops while detached; attaching again starts a
        // new chain.
        removeCallbacks(refreshTask);
    }

	/**
	 * Builds the window manager handle and layout params that updateLayout needs; the start
	 * position is x 0, with y from FeedbackHelper.getTopOffset.
	 */
	public void initWindowParams()
	{
		windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		// 设置type，使窗口显示在应用程序窗口之上.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
				Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
			// TYPE_TOAST is chosen for API 19 through 24, both ends inclusive (KITKAT is 19, N is
			// 24); every other level gets TYPE_SYSTEM_ALERT.
			layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		} else {
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		// 设置宽高。
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.x = 0;
        layoutParams.y = FeedbackHelper.getTopOffset(getContext());
		// 设置Window flag
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// With START|TOP gravity, x and y are offsets from the top-left corner, which the clamping
		// and edge snapping rely on.
		layoutParams.gravity = Gravity.START | Gravity.TOP;
		// A translucent format lets transparent parts of the layout show what lies beneath.
		layoutParams.format = PixelFormat.TRANSLUCENT;
	}
	
    private void initAnimators() {
		animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// 吸附到最近的屏幕左右边缘
				if (layoutParams.x > screenWidth / 2) {
					// Right half: x moves by the remaining distance to screenWidth - getWidth()
					// times the fraction, truncated to int. For width 1080, view 100, x 700 and
					// fraction 0.5, x becomes 700 + 280*0.5 = 840. At fraction 1 it lands exactly
					// on the edge.
					layoutParams.x += (screenWidth - getWidth() - layoutParams.x) * animation.getAnimatedFraction();
				} else {
					// Left half: x is scaled toward 0 and reaches exactly 0 at fraction 1. For x
					// 200 and fraction 0.25, x becomes 150.
					layoutParams.x *= 1 - animation.getAnimatedFraction();
				}
				updateLayout();
			}
		});
		// Repeat count 7 gives 8 passes of 500 ms in alternating directions. The animation ends on
		// a downward pass at alpha 0 after 4 s, and fill-after holds that value.
		alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(500);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		alphaAnimation.setRepeatCount(7);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setInterpolator(new DecelerateInterpolator());
    }


	/**
	 * getWindowVisibility reports GONE while the view is in no window, so that branch adds it and
	 * the other moves the existing window. Exceptions are printed and swallowed, so a failed add
	 * leaves the view detached and the next call tries again.
	 */
	public void updateLayout()
	{
		if (getWindowVisibility() != GONE) {
			try {
				windowManager.updateViewLayout(this, layoutParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				windowManager.addView(this, layoutParams);
				if(firstShow) {
					// On the first add, the view is placed 141 px from the right edge and 30%
					// down. For example, a 1080x1920 screen gives x 939 and y 576.
					layoutParams.x = screenWidth - 141;
					layoutParams.y = (int)(screenHeight * 0.3);
					firstShow = false;
					windowManager.updateViewLayout(this, layoutParams);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only an orientation flip rescales, and the position is kept as a fraction of the old
		// size. For example, x 540 on width 1080 is 0.5, so on width 1920 it becomes 960. Since
		// 960 is not above 1920/2, the animator then slides the view to the left edge.
		if (orientation != newConfig.orientation) {
			float xRatio = layoutParams.x * 1.0f / screenWidth;
			float yRatio = layoutParams.y * 1.0f / screenHeight;
			// The size must be reread only after both ratios are taken from the old size.
			screenWidth = getResources().getDisplayMetrics().widthPixels;
			screenHeight = getResources().getDisplayMetrics().heightPixels;
			layoutParams.x = (int)(xRatio * screenWidth);
			layoutParams.y = (int)(yRatio * screenHeight);
			animator.start();
			orientation = newConfig.orientation;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN : {
			dragging = false;
			// Raw coordinates are used because the window itself moves during a drag, which would
			// shift view-relative coordinates.
			touchDownX = event.getRawX();
			touchDownY = event.getRawY();
			break;
		}
		case MotionEvent.ACTION_MOVE : {
			// A drag starts only once movement from the reference point passes touchSlop on either
			// axis; after that, every move applies.
			if (dragging || Math.abs(event.getRawX() - touchDownX) > touchSlop || Math.abs(event.getRawY() - touchDownY) > touchSlop) {
				dragging = true;
				// Adds the delta since the last applied point, truncated to int; for example, a
				// reference of 100 and a move to 130 add 30 to x.
				layoutParams.x += event.getRawX() - touchDownX;
				layoutParams.y += event.getRawY() - touchDownY;
				updateLayout();
				// Resetting the reference makes the next delta incremental. Without it, each move
				// would add the whole distance from the press again.
				touchDownX = event.getRawX();
				touchDownY = event.getRawY();
			}
			break;
		}
		case MotionEvent.ACTION_UP : 
		case MotionEvent.ACTION_CANCEL : {
			if (dragging) {
				if (animator != null) {
					if (animator.isRunning()) {
						animator.cancel();
					}
					// Cancel then start restarts from fraction 0, so the snap always gets the full
					// 200 ms.
					animator.start();
				}
				// Keeps the window on screen, with x in 0..screenWidth-getWidth() and y in
				// 0..screenHeight-getHeight(); for example, x -40 becomes 0.
				layoutParams.x = Math.max(layoutParams.x, 0);
				layoutParams.x = Math.min(layoutParams.x, screenWidth - getWidth());
				layoutParams.y = Math.max(layoutParams.y, 0);
				layoutParams.y = Math.min(layoutParams.y, screenHeight - getHeight());
			}
			break;
		}
		default:
			break;
		}
		// During or just after a drag, the gesture is consumed; otherwise the result of the
		// default View handling is returned.
		return dragging || super.onTouchEvent(event);
	}
}
