/*
 * Force-rebuilds MemoryManager's installed-package list on every broadcast it receives; AppSampler
 * uses that list to cap its app count.
 */
package com.daltedex.mmclean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MMCleanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MemoryManager.getInstance(context).refreshInstalledPackages(true);
    }
}
