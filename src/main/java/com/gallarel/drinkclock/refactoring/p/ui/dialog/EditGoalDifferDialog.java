/*
 * Dialog for changing a daily goal by a signed difference. setParams splits the difference into a
 * magnitude and a sign. The edit field holds the magnitude and the plus and minus buttons hold the
 * sign; each change redraws the total as base plus or minus magnitude. On OK, a magnitude above
 * 5000 or a negative total shows a limit toast and the dialog stays open. Otherwise an add or
 * reduce usage event is recorded, the signed difference and unit type go to the confirm listener,
 * and the dialog closes.
 */
package com.gallarel.drinkclock.refactoring.p.ui.dialog;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.gallarel.drinkclock.R;
import com.gallarel.drinkclock.Utils.DailyEventRecorder;
import com.gallarel.drinkclock.Utils.VolumeUnits;
import com.gallarel.drinkclock.refactoring.common.function.callback.BiCallback;
import com.gallarel.drinkclock.refactoring.app.util.helper.InputHelper;
import com.gallarel.drinkclock.refactoring.app.util.helper.NumberFormatter;

public class EditGoalDifferDialog extends AppCompatDialog implements View.OnClickListener {

    private TextView totalText;
    private ImageView decreaseButton;
    private ImageView increaseButton;

    private EditText valueEdit;

    private TextView unitText;

    private float baseValue;
    /**
     * Magnitude of the difference; the sign is kept in isPositive.
     */
    private float differValue;
    private boolean isPositive;
    private int unitType;

    /**
     * Gets the signed difference and the unit type on a valid confirm; if null, confirm only
     * closes the dialog.
     */
    BiCallback<Float, Integer> onConfirmListener;

    public EditGoalDifferDialog(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dilaog_edit_goal_differ);

        totalText = findViewById(R.id.tv_dialog_eitdiffer_top);
        decreaseButton = findViewById(R.id.iv_dialog_eitdiffer_sub);
        increaseButton = findViewById(R.id.iv_dialog_eitdiffer_add);
        decreaseButton.setOnClickListener(this);
        increaseButton.setOnClickListener(this);
        findViewById(R.id.tv_dialog_eitdiffer_ok).setOnClickListener(this);
        findViewById(R.id.tv_dialog_eitdiffer_cancel).setOnClickListener(this);

        valueEdit = findViewById(R.id.edt_dialog_eitdiffer);
        unitText = findViewById(R.id.tv_dialog_eitdiffer_unit);

        valueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field counts as zero, so the total falls back to the base.
                if (TextUtils.isEmpty(s)) {
                    differValue = 0;
                } else {
                    try {
                        differValue = Float.parseFloat(s.toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                updateTotalText();

            }
        });
        valueEdit.setOnKeyListener(new android.view.View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key down, so the keyboard is hidden once per Enter press.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(EditGoalDifferDialog.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    valueEdit.clearFocus();
                }
                // Returns false so the key event still gets its default handling.
                return false;
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The total and sign come from setParams. The setText below also fires afterTextChanged,
        // which re-parses the formatted text. Example: differ 250.04 is shown as "250", so
        // differValue becomes 250.
        updateTotalText();
        updateSignButtons();
        unitText.setText(VolumeUnits.getUnitLabel(unitType));
        String diffText = NumberFormatter.formatNumber(differValue);
        valueEdit.setText("" + diffText);
        if (!TextUtils.isEmpty(valueEdit.getText())) {
            // Puts the cursor after the prefilled text.
            valueEdit.setSelection(valueEdit.getEditableText().toString().length());
        }

        // Posted with a 50 ms delay rather than called directly, so the keyboard request runs
        // after show() returns.
        valueEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputHelper.showSoftKeyboard(getContext(), valueEdit);
            }
        }, 50);
    }

    private void updateTotalText() {
        float total = computeTotal();
        String s = NumberFormatter.formatNumber(total) + VolumeUnits.getUnitLabel(unitType);

        totalText.setText(getContext().getText(R.string.personal_setting_total) + ":" + s);
    }

    private float computeTotal() {
        // Example: base 2000 with magnitude 300 and the minus sign gives 1700.
        return baseValue + (isPositive ? 1 : -1) * differValue;
    }

    private void updateSignButtons() {
        increaseButton.setSelected(isPositive);
        decreaseButton.setSelected(!isPositive);
    }

    public void setParams(float baseValue, float differ, int unitType) {
        this.baseValue = baseValue;
        // Example: differ -300 gives differValue 300 with isPositive false; a differ of 0 counts
        // as positive.
        this.differValue = Math.abs(differ);
        this.isPositive = differ >= 0;
        this.unitType = unitType;
    }

    public void setOnConfirmListener(BiCallback<Float, Integer> onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }


    @Override
    public void onClick(View v) {
        if (v == increaseButton) {
            isPositive = true;
            updateSignButtons();
            updateTotalText();
        } else if (v == decreaseButton) {
            isPositive = false;
            updateSignButtons();
            updateTotalText();
        } else {
            int id = v.getId();
            switch (id) {
                case R.id.tv_dialog_eitdiffer_ok:
                    confirmDiffer();
                    break;
                case R.id.tv_dialog_eitdiffer_cancel:
                    dismiss();
                    break;
            }
        }
    }

    private void confirmDiffer() {
        // Rejects a magnitude over 5000 or a total below zero. Example: base 200 minus 300 gives
        // -100, so the toast shows and the dialog stays open.
        if(differValue>5000 || computeTotal() <0){
            com.daltedex.a.a.ToastHelper.getInstance().show(getContext(), getContext().getString(R.string.personal_setting_overlimit));
        }else {
            // The product is zero when the magnitude is zero, and that case is logged as an add.
            if((isPositive ? 1 : -1) * differValue>=0){
                bbase.usage().record("/APP/PERSONAL_SETTING_ADJUSTMENT_ADD_PV", com.daltedex.business.func.firebase.UserProperty.getName());
                DailyEventRecorder.recordOnce("/APP/PERSONAL_SETTING_ADJUSTMENT_ADD_UV");
            }else{
                bbase.usage().record("/APP/PERSONAL_SETTING_ADJUSTMENT_REDUCE_PV", com.daltedex.business.func.firebase.UserProperty.getName());
                DailyEventRecorder.recordOnce("/APP/PERSONAL_SETTING_ADJUSTMENT_REDUCE_UV");
            }
            if (onConfirmListener != null) {
                // The sign is applied again here, so a reduction reaches the listener as, for
                // example, -300.
                onConfirmListener.accept((isPositive ? 1 : -1) * differValue, unitType);
            }

            dismiss();
        }
    }
}
