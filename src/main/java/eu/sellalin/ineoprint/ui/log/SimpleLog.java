/*
 * Minimal tag-based logging: errorLog writes to the Android error log, and debugLog discards its
 * input.
 */
package eu.sellalin.ineoprint.ui.log;

import android.util.Log;

public class SimpleLog {
    public static void debugLog(String TAG, String msg) {
    }

    public static void errorLog(String TAG, String msg) {
        Log.e(TAG, msg);
    }
}
