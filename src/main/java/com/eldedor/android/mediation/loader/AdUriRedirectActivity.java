/*
 * Forwards the URI it was started with to a browser in a new task and finishes at once, whether or
 * not the launch succeeded.
 */
package com.eldedor.android.mediation.loader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.eldedor.android.mediation.utility.Utility;

/**
 * Receives an ad network's browser intent and opens its page in the device's browser, then
 * closes.
 */
public class AdUriRedirectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_VIEW, getIntent().getData());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String browser = Utility.getBrowserPackage();
        // An empty package result leaves the intent unpinned, so the system resolves any app that
        // handles the URI.
        if (!TextUtils.isEmpty(browser)) {
            intent.setPackage(browser);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        finish();
    }
}
