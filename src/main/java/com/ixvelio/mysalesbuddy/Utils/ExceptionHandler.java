package com.ixvelio.mysalesbuddy.Utils;

import android.app.Activity;

/**
 * The uncaught-exception handler BaseActivity installs for every screen. It logs the crash,
 * finishes that screen and hands the crash on to the default handler that was in place before the
 * app installed its own (the platform's, which ends the process). A handler that replaces another
 * of these keeps that same platform handler, so they don't chain up screen after screen.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "ExceptionHandler";
    private final Activity activity;
    private final Thread.UncaughtExceptionHandler platformHandler;

    public ExceptionHandler(Activity activity) {
        this.activity = activity;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        this.platformHandler = current instanceof ExceptionHandler
                ? ((ExceptionHandler) current).platformHandler
                : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Exception exception = throwable instanceof Exception
                ? (Exception) throwable
                : new Exception(throwable);
        ErrorLogger.logErrorMessage(TAG, exception);
        activity.finish();
        if (platformHandler != null) {
            platformHandler.uncaughtException(thread, throwable);
        }
    }
}
