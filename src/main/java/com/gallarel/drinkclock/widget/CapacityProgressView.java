/*
 * Lets the user pick one of four capacity fractions (0.25, 0.5, 0.75, 1) by tapping four buttons.
 * It lights every button up to the chosen one and the bridge views joining them. Each button's
 * listener first calls notifyCapacityChanged with its fixed value, then the matching select
 * method, which stores fraction and passes four flags to setSelect. Other code can read or set the
 * fraction and register one CapacityChangeListener.
 */
package com.gallarel.drinkclock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.gallarel.drinkclock.R;

public class CapacityProgressView extends LinearLayout {

    /**
     * Last chosen fraction. It starts at 1, but no select method runs at construction, so the lit
     * buttons start as the layout defines them.
     */
    private float fraction = 1f;

    private View quarterButton, halfButton, threeQuarterButton, fullButton;

    /**
     * Bridge k sits between button k and button k+1 and is lit together with button k+1.
     */
    private View bridge1, bridge2, bridge3;

    public interface CapacityChangeListener {
        void onCapacityChanged(float fraction);
    }

    private CapacityChangeListener capacityListener;

    public CapacityProgressView(Context context) {
        this(context, null);
    }

    public CapacityProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapacityProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        // With attachToRoot true, the layout's children are added straight into this horizontal
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.progress_capacity, this, true);
    }

    /**
     * Buttons and bridges are looked up here. A setSelect call before this point finds null views,
     * which setPairSelected skips.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        quarterButton = findViewById(R.id.btn1);
        halfButton = findViewById(R.id.btn2);
        threeQuarterButton = findViewById(R.id.btn3);
        fullButton = findViewById(R.id.btn4);

        bridge1 = findViewById(R.id.bridge1);
        bridge2 = findViewById(R.id.bridge2);
        bridge3 = findViewById(R.id.bridge3);

        findViewById(R.id.btn1).setOnClickListener(QuarterClickListener.create(this));

        findViewById(R.id.btn2).setOnClickListener(HalfClickListener.create(this));

        findViewById(R.id.btn3).setOnClickListener(ThreeQuarterClickListener.create(this));

        findViewById(R.id.btn4).setOnClickListener(FullClickListener.create(this));
    }

    final void selectQuarter() {
        fraction = 0.25f;
        setSelect(true, false, false, false);
    }


    final void selectHalf() {
        fraction = 0.5f;
        setSelect(true, true, false, false);
    }


    final void selectThreeQuarters() {
        fraction = 0.75f;
        setSelect(true, true, true, false);
    }

    final void selectFull() {
        fraction = 1f;
        setSelect(true, true, true, true);
    }

    /**
     * The click listeners call this before the select method, so a listener that reads
     * getCurrentFraction still sees the previous value.
     */
    final void notifyCapacityChanged(float fraction) {
        if (capacityListener != null) {
            capacityListener.onCapacityChanged(fraction);
        }
    }

    /**
     * The select methods pass cumulative flags. For half, btn1, btn2 and bridge1 become selected,
     * while bridge2, btn3, bridge3 and btn4 are cleared.
     */
    public void setSelect(boolean b1, boolean b2, boolean b3, boolean b4) {
        setPairSelected(b1, quarterButton, null);
        setPairSelected(b2, halfButton, bridge1);
        setPairSelected(b3, threeQuarterButton, bridge2);
        setPairSelected(b4, fullButton, bridge3);
    }

    private void setPairSelected(boolean selected, View child, View bridge) {
        if (bridge != null) {
            bridge.setSelected(selected);
        }
        if (child != null) {
            child.setSelected(selected);
        }
    }

    public float getCurrentFraction() {
        return fraction;
    }

    /**
     * Uses exact float equality: 0.3 is stored but changes no selection. No path here calls the
     * listener.
     */
    public void setCurrentFraction(float fraction) {
        this.fraction = fraction;
        if (fraction == 0.25f) {
            selectQuarter();
        } else if (fraction == 0.5f) {
            selectHalf();
        } else if (fraction == 0.75f) {
            selectThreeQuarters();
        } else if (fraction == 1f) {
            selectFull();
        }
    }

    public void setOnCapacityChangeListener(CapacityChangeListener listener) {
        this.capacityListener = listener;
    }

}
