package app.calrotor.events.util.common;

import android.util.Log;

/**
 * Error log of the app, written in debug builds only.
 */
public final class L {
    private static final String TAG = "Events";

    private L() {
    }

    public static void e(String message) {
        if (Utils.debug) Log.e(TAG, message);
    }

    public static void e(Throwable throwable) {
        if (Utils.debug) Log.e(TAG, throwable.getMessage(), throwable);
    }
}
