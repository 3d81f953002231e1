/*
 * Dialog for editing one drinking record's amount as a fraction of a cup unit. Callers set the
 * fraction and unit before show(). show() remembers the starting fraction, draws the amount text
 * and unit label, and moves the progress view to match. Dragging the progress view updates the
 * fraction and the text live. OK passes the original and new fractions to the listener, delete
 * reports removal, and every button closes the dialog.
 */
package com.gallarel.drinkclock.refactoring.p.ui.dialog;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.TextView;

import com.gallarel.drinkclock.R;
import com.gallarel.drinkclock.Utils.FloatFormatter;
import com.gallarel.drinkclock.Utils.VolumeUnits;
import com.gallarel.drinkclock.widget.CapacityProgressView;

public class CapacityDialog extends AppCompatDialog implements View.OnClickListener {

    /**
     * Current fraction of the unit; it follows the progress view as the user drags.
     */
    private float fraction;
    /**
     * Snapshot taken in show() and passed with the new fraction to onConfirm, so the listener can
     * work out the change.
     */
    private float originalFraction;
    /**
     * Amount that a fraction of 1 stands for; the shown capacity is fraction times this value.
     */
    private float unitValue;
    private int unitType;

    private OnActionListener listener;

    private TextView capacityText;
    private CapacityProgressView progressView;

    public CapacityDialog(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.change_drinking);
        capacityText = findViewById(R.id.capacity);
        progressView = findViewById(R.id.progress_capacity);
        progressView.setOnCapacityChangeListener(new CapacityProgressView.CapacityChangeListener() {
            @Override
            public void onCapacityChanged(float fraction) {
                CapacityDialog.this.fraction = fraction;
                updateCapacityText();
            }
        });

        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.tv_editdrank_dialog_ok).setOnClickListener(this);
        findViewById(R.id.tv_editdrank_dialog_cancel).setOnClickListener(this);

    }

    @Override
    public void show() {
        super.show();
        // Taken from the value given to setFraction, so the snapshot is the amount at the time the
        // dialog opens.
        originalFraction = fraction;
        updateCapacityText();
        ((TextView) findViewById(R.id.unit)).setText(VolumeUnits.getUnitLabel(unitType));
        progressView.setCurrentFraction(fraction);
    }

    /**
     * Call before show(); show() snapshots and draws this value.
     */
    public void setFraction(float fraction) {
        this.fraction = fraction;
    }

    public void setUnit(float unitValue, int unitType) {
        this.unitValue = unitValue;
        this.unitType = unitType;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    private void updateCapacityText() {
        // Example: fraction 0.5 with unitValue 300 shows 150.
        float value = fraction * unitValue;
        capacityText.setText(FloatFormatter.formatDecimal(value) + "");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // With no listener set, the delete and OK buttons only close the dialog.
            case R.id.delete:
                if (null != listener) {
                    listener.onDelete();
                }
                dismiss();
                break;
            case R.id.tv_editdrank_dialog_ok:
                if (null != listener) {
                    listener.onConfirm(originalFraction, fraction);
                }
                dismiss();
                break;
            case R.id.tv_editdrank_dialog_cancel:
                dismiss();
                break;
        }

    }

    public interface OnActionListener {
        void onDelete();

        void onConfirm(float originalFraction, float targetFraction);
    }
}
