/*
 * Builds a launch intent aimed at the alias component, marked with the shortcut extra, then asks
 * the launcher to place it. A preference flag makes later calls return at once. The flag is set
 * only after a request has gone out, so a launcher that cannot pin leaves it unset and a later
 * call tries again.
 */
package com.gallarel.drinkclock.shortcut;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.gallarel.drinkclock.R;
import com.gallarel.drinkclock.Utils.PrefsManager;

/**
 * Puts a shortcut to the launch alias on the home screen, once: by the launcher's install
 * broadcast before API 26, by a pin request from API 26 on.
 */
public class ShortcutHelper {

    private static final String KEY_CREATED = "launch_shortcut_created";

    public static void createLaunchShortcut(Context context) {
        // The flag records that a request was made; it does not mean the shortcut exists.
        if (PrefsManager.getInstance().getBoolean(KEY_CREATED, false)) {
            return;
        }
        // The extra lets PinnedShortcutHelper recognize starts from this shortcut; NEW_TASK is set
        // because the launcher starts it outside any task of the app.
        Intent launch = new Intent(Intent.ACTION_MAIN)
                .setComponent(AliasComponentUtils.getAliasLaunchComponent(context))
                .putExtra(PinnedShortcutHelper.EXTRA_FROM_SHORTCUT, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean requested;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requested = requestPin(context, launch);
        } else {
            Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                    .putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch)
                    .putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name))
                    .putExtra("duplicate", false)
                    .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                            Intent.ShortcutIconResource.fromContext(context, R.mipmap.logo));
            context.sendBroadcast(install);
            // The broadcast gives no answer, so sending it counts as done.
            requested = true;
        }
        if (requested) {
            PrefsManager.getInstance().putBoolean(KEY_CREATED, true);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static boolean requestPin(Context context, Intent launch) {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        // No manager, or a launcher without pin support, returns false so the flag stays unset.
        if (manager == null || !manager.isRequestPinShortcutSupported()) {
            return false;
        }
        // A fixed id of "launch" means repeated requests refer to the same shortcut.
        ShortcutInfo info = new ShortcutInfo.Builder(context, "launch")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(Icon.createWithResource(context, R.mipmap.logo))
                .setIntent(launch)
                .build();
        // The result says only whether the request was sent; the user may still decline it, and no
        // callback is passed.
        return manager.requestPinShortcut(info, null);
    }
}
