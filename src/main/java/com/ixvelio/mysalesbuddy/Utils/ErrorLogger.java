package com.ixvelio.mysalesbuddy.Utils;

import android.util.Log;

/**
 * Logs errors to the Android log. The exception may be null, for example a failed task's
 * getException().
 */
public class ErrorLogger {
    public static void logErrorMessage(String tag, Exception e) {
        if (e == null) {
            Log.e(tag, "Unknown error (no exception given)");
            return;
        }
        // getMessage() may be null; Log.e needs a non-null message.
        String message = e.getMessage() != null ? e.getMessage() : e.toString();
        Log.e(tag, message, e);
    }
}
