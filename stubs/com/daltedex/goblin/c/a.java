// Stand-in for the maker's goblin (DaVinci) ad SDK entry com.daltedex.goblin.c.a (obfuscated, not
// served): its init keeps the context and the utility the mediation hands it.
package com.daltedex.goblin.c;

import android.content.Context;

import com.eldedor.android.mediation.core.GoblinUtility;

public class a {
    private static Context sContext;
    private static GoblinUtility sUtility;

    public static void a(Context context, GoblinUtility utility) {
        sContext = context.getApplicationContext();
        sUtility = utility;
    }
}
