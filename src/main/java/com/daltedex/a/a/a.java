package com.daltedex.a.a;

import android.content.Context;
import android.widget.Toast;

/** Shows short toasts. */
public class a {

    private static final a instance = new a();

    public static a a() {
        return instance;
    }

    public void a(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
