package com.ixvelio.mysalesbuddy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ixvelio.mysalesbuddy.repositories.FirebaseRepository;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: a fresh store from the seed file, the intro already seen, logging in
 * from the launcher, following the screens the app starts, and a local SMTP server.
 */
final class TestSupport {
    private TestSupport() {
    }

    /** A fresh store from the seed file, and the intro marked as seen for this version. */
    static void freshStart() throws Exception {
        FirebaseFirestore.resetInstance();
        Field cached = FirebaseRepository.class.getDeclaredField("firebaseFirestore");
        cached.setAccessible(true);
        cached.set(null, null);
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
                .edit().putInt("version_code", BuildConfig.VERSION_CODE).commit();
    }

    static FirebaseFirestore store() {
        return FirebaseRepository.getFirebaseFirestoreInstance();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Logs in from the launcher and returns the screen the login opened. */
    static Activity login(String mobileNo, String pin) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.mobile_no)).setText(mobileNo);
        ((TextView) login.findViewById(R.id.pin)).setText(pin);
        login.findViewById(R.id.btn_login).performClick();
        idle();
        return next(login);
    }

    /** Opens the screen that the given activity started last. */
    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return open(intent);
    }

    /** Opens an activity for an intent, as the host does, and lets its first loads land. */
    static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the view with the given id and opens the screen that the click started. */
    static Activity clickThrough(Activity from, int id) {
        from.findViewById(id).performClick();
        idle();
        return next(from);
    }

    /** The text of the snackbar shown in the activity, or null. */
    static String snackbarText(Activity activity) {
        idle();
        TextView text = find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, int id) {
        if (view.getId() == id) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts an SMTP server on this machine and points the app's mailer at it. */
    static GreenMail startMailServer() {
        GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
        return greenMail;
    }
}
