/*
 * A two-button confirmation dialog with a message. The constructor sets the layout and binds its
 * views; setters change the message and button texts and store the callbacks; show stretches the
 * window to full width. The dialog receives both button clicks itself and forwards each one, by
 * view id, to the stored callback. This code never dismisses the dialog, so that is left to the
 * callbacks.
 */
package com.gallarel.drinkclock.widget;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gallarel.drinkclock.R;

public class ReminderSettingsDialog extends AppCompatDialog implements View.OnClickListener {

    private Button yesButton;
    private Button cancelButton;
    private TextView messageView;

    /**
     * Kept separate from the buttons, so a null callback simply makes the tap do nothing.
     */
    private View.OnClickListener yesClickListener;
    private View.OnClickListener cancelClickListener;

    public ReminderSettingsDialog(Context context) {
        this(context, 0);
    }

    public ReminderSettingsDialog(Context context, int theme) {
        super(context, theme);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_reminder_settings_remove);
        messageView = findViewById(R.id.tv_confirm_dialog_content);
        yesButton = findViewById(R.id.btn_reminder_settings_yes);
        yesButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.btn_reminder_settings_cancel);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Width is changed after super.show, on the window the dialog now shows. Only width is set to
     * MATCH_PARENT; height stays as the layout makes it.
     */
    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * The text setters work before show, since the views exist from construction.
     */
    public void setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setYesButton(String text, View.OnClickListener onClickListener) {
        if (yesButton != null) {
            yesButton.setText(text);
        }
        yesClickListener = onClickListener;
    }

    public void setCancelButton(String text, View.OnClickListener onClickListener) {
        if (cancelButton != null) {
            cancelButton.setText(text);
        }
        cancelClickListener = onClickListener;
    }

    /**
     * Any other id, or a null callback, does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reminder_settings_yes:
                if (yesClickListener != null) {
                    yesClickListener.onClick(v);
                }
                break;
            case R.id.btn_reminder_settings_cancel:
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(v);
                }
                break;
            default:
                break;
        }
    }
}
