package com.gallarel.drinkclock;

import android.view.View;

/**
 * Keeps the amounts array reference, not a copy. Later changes to the array are visible to
 * handleDoneClick.
 */
final class DrinkGuideAmountClickListener implements View.OnClickListener {
    private final DrinkGuideActivity activity;
    private final float[] amounts;

    private DrinkGuideAmountClickListener(DrinkGuideActivity activity, float[] amounts) {
        this.activity = activity;
        this.amounts = amounts;
    }

    public static View.OnClickListener create(DrinkGuideActivity activity, float[] amounts) {
        return new DrinkGuideAmountClickListener(activity, amounts);
    }

    @Override
    public void onClick(View v) {
        DrinkGuideActivity.handleDoneClick(activity, amounts, v);
    }
}
