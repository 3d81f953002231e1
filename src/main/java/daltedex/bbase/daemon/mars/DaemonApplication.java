/*
 * Reads the configuration in attachBaseContext, before onCreate. onCreate then compares the
 * current process name with the two configured names. In either watch process it tells the
 * listener and starts the other process's service by class name. Any other process, and a null
 * configuration or process name, gets only the plain Application onCreate.
 */
package daltedex.bbase.daemon.mars;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.daltedex.business.utils.ProcessUtils;

/**
 * An application with two watch processes. In the persistent process or the assistant process it
 * tells the listener and starts the other process's service, so each keeps the other running.
 */
public abstract class DaemonApplication extends Application {

    private DaemonConfigurations configurations;

    @Override
    protected final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        attachBaseContextByDaemon(base);
    }

    public void attachBaseContextByDaemon(Context base) {
        configurations = getDaemonConfigurations();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without a configuration nothing is started.
        if (configurations == null) {
            return;
        }
        String processName = ProcessUtils.getProcessName(this, Process.myPid());
        // If the process name cannot be found, neither branch can be chosen.
        if (processName == null) {
            return;
        }
        // Each watch process starts the service of the other one.
        if (processName.equals(configurations.PERSISTENT_CONFIG.PROCESS_NAME)) {
            configurations.LISTENER.onPersistentStart(this);
            startWatch(configurations.DAEMON_ASSISTANT_CONFIG);
        } else if (processName.equals(configurations.DAEMON_ASSISTANT_CONFIG.PROCESS_NAME)) {
            configurations.LISTENER.onDaemonAssistantStart(this);
            startWatch(configurations.PERSISTENT_CONFIG);
        }
    }

    private void startWatch(DaemonConfigurations.DaemonConfiguration configuration) {
        try {
            // An explicit component built from SERVICE_NAME, which must name a service in this
            // package.
            startService(new Intent().setComponent(new ComponentName(this, configuration.SERVICE_NAME)));
        } catch (Exception e) {
            // Any exception from starting the service is passed to the listener instead of
            // escaping onCreate.
            configurations.LISTENER.onWatchDaemonDaed();
        }
    }

    protected abstract DaemonConfigurations getDaemonConfigurations();
}
