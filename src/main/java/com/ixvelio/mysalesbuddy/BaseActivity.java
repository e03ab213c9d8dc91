/*
 * Installs a crash handler when each subclass activity is created.
 */
package com.ixvelio.mysalesbuddy;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvelio.mysalesbuddy.Utils.ExceptionHandler;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This handler is process-wide, and each new activity replaces the old one with a new one
        // bound to itself.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

    }
}
