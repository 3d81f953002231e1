/*
 * Contract MMCleanActivity drives for each cleaning animation: start, resume, stop and release
 * follow the activity, and isDone reports whether the scene ended on its own.
 */
package com.daltedex.mmclean;

import android.app.Activity;

public interface CleanScene {
    void start(Activity activity);

    void resume();

    void stop();

    void release();

    boolean isDone();
}
