/*
 * Shows a short toast with the given context and text; callers reach it through one shared static
 * instance.
 */
package com.daltedex.a.a;

import android.content.Context;
import android.widget.Toast;

/** Shows short toasts. */
public class ToastHelper {

    private static final ToastHelper instance = new ToastHelper();

    public static ToastHelper getInstance() {
        return instance;
    }

    public void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
