/*
 * Plain holder of two process configurations and a listener; every field is final and set once in
 * a constructor. DaemonApplication matches the current process name against PROCESS_NAME and
 * starts the other entry's SERVICE_NAME.
 */
package daltedex.bbase.daemon.mars;

import android.content.Context;

/** The two watch processes of the daemon, each with its service and receiver, and the listener. */
public class DaemonConfigurations {

    public final DaemonConfiguration PERSISTENT_CONFIG;
    public final DaemonConfiguration DAEMON_ASSISTANT_CONFIG;
    public final DaemonListener LISTENER;

    public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration daemonAssistantConfig,
                                DaemonListener listener) {
        PERSISTENT_CONFIG = persistentConfig;
        DAEMON_ASSISTANT_CONFIG = daemonAssistantConfig;
        LISTENER = listener;
    }

    public static class DaemonConfiguration {

        public final String PROCESS_NAME;
        public final String SERVICE_NAME;
        public final String RECEIVER_NAME;

        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
            PROCESS_NAME = processName;
            SERVICE_NAME = serviceName;
            RECEIVER_NAME = receiverName;
        }
    }

    public interface DaemonListener {
        void onPersistentStart(Context context);

        void onDaemonAssistantStart(Context context);

        /**
         * Called by DaemonApplication when starting the other process's service throws.
         */
        void onWatchDaemonDaed();
    }
}
