// Stand-in for MoPub's com.mopub.common.logging.MoPubLog (MoPub is retired and not served): the
// SDK's log level, applied to its logger.
package com.mopub.common.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MoPubLog {
    private static final Logger LOGGER = Logger.getLogger("com.mopub");

    public static void setSdkHandlerLevel(Level level) {
        LOGGER.setLevel(level);
    }
}
