/*
 * Wraps a Context handed to ad SDKs and reroutes some of their activity launches. Intents that
 * Utility.isBrowserIntent recognises go to AdUriRedirectActivity, and intents aimed at AdMob's
 * AdActivity go to AdmobAdActivity. It reports itself as the application context, so code that
 * asks for that context keeps going through these overrides. Component callbacks are still
 * registered on the real application context.
 */
package com.eldedor.android.mediation.loader;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.ads.AdActivity;
import com.eldedor.android.mediation.utility.Utility;

class BrowserRedirectContext extends ContextWrapper {

    public BrowserRedirectContext(Context base) {
        super(base);
    }

    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        // Uses the real application context, because getApplicationContext on this wrapper returns
        // the wrapper itself.
        super.getApplicationContext().registerComponentCallbacks(callback);
    }

    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        super.getApplicationContext().unregisterComponentCallbacks(callback);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver,
                                   IntentFilter filter) {
        Intent intent = null;
        // An IllegalArgumentException from registering is printed, and null is returned in its
        // place.
        try {
            intent = getBaseContext().registerReceiver(receiver, filter);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return intent;
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            getBaseContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Context getApplicationContext() {
        return this;
    }

    @Override
    public void startActivity(Intent intent) {
        if (Utility.isBrowserIntent(this, intent)) {
            ComponentName component = intent.getComponent();
            intent.setClass(super.getApplicationContext(), AdUriRedirectActivity.class);
            // If AdUriRedirectActivity cannot be found, the original component is restored and the
            // intent is started as it was.
            try {
                super.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                intent.setComponent(component);
                super.startActivity(intent);
            }
        } else if (intent.getComponent() != null && intent.getComponent().getClassName() != null && intent.getComponent().getClassName().equals(AdActivity.class.getName())) {
            // Reached only when the explicit component names AdActivity; setClass changes just the
            // target, so the intent's extras and data carry over.
            launchAdmob(intent);
        } else {
            super.startActivity(intent);
        }
    }

    private void launchAdmob(Intent intent) {
        intent.setClass(super.getApplicationContext(), AdmobAdActivity.class);
        super.startActivity(intent);
    }
}
