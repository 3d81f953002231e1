/*
 * Gives an edit field focus and asks the input method service to show the soft keyboard for it.
 */
package com.gallarel.drinkclock.refactoring.app.util.helper;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputHelper {

    public static void showSoftKeyboard(Context context, EditText edit) {
        // Focus comes first because the input method shows its keyboard for the focused view.
        if (!edit.isFocused()) {
            edit.requestFocus();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(edit, 0);
    }
}
