package com.gallarel.drinkclock.shortcut;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/** The launch alias of LaunchActivity (declared in the manifest), which the launcher shortcut opens. */
public class AliasComponentUtils {

    public static final String LAUNCH_ALIAS = "com.gallarel.drinkclock.LaunchAlias";

    public static ComponentName getAliasLaunchComponent(Context context) {
        return new ComponentName(context, LAUNCH_ALIAS);
    }

    public static boolean isComponentDisabled(Context context, ComponentName component) {
        return context.getPackageManager().getComponentEnabledSetting(component)
                == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }
}
