package com.ixvelio.mysalesbuddy.Utils;

import android.app.Activity;

/**
 * The uncaught-exception handler BaseActivity installs for every screen. It logs the crash and
 * finishes that screen. It does not end the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "ExceptionHandler";
    private final Activity activity;

    public ExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Exception exception = throwable instanceof Exception
                ? (Exception) throwable
                : new Exception(throwable);
        ErrorLogger.logErrorMessage(TAG, exception);
        activity.finish();
    }
}
