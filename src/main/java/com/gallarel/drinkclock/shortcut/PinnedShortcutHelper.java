package com.gallarel.drinkclock.shortcut;

import android.content.Intent;

/** Tells a start from the launcher shortcut by the extra that ShortcutHelper puts in its intent. */
public class PinnedShortcutHelper {

    public static final String EXTRA_FROM_SHORTCUT = "from_pinned_shortcut";

    public static boolean isFromPinnedShortcut(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_FROM_SHORTCUT, false);
    }
}
