package com.ixvelio.mysalesbuddy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ixvelio.mysalesbuddy.repositories.FirebaseRepository;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: a fresh store from the seed file, the intro already seen, logging in
 * from the launcher, following the screens the app starts, reading and driving views, reading and
 * writing the store, dates relative to now, and a local SMTP server.
 */
final class TestSupport {
    private TestSupport() {
    }

    /**
     * A fresh store from the seed file, the intro marked as seen for this version, and no snackbar
     * of an earlier test still queued ahead of the next one.
     */
    static void freshStart() throws Exception {
        FirebaseFirestore.resetInstance();
        Field cached = FirebaseRepository.class.getDeclaredField("firebaseFirestore");
        cached.setAccessible(true);
        cached.set(null, null);
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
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
        return next(submitLogin(mobileNo, pin));
    }

    /** Opens the login screen, types the mobile number and PIN, taps login and returns the login screen. */
    static Activity submitLogin(String mobileNo, String pin) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        setText(login, R.id.mobile_no, mobileNo);
        setText(login, R.id.pin, pin);
        click(login, R.id.btn_login);
        return login;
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
        click(from, id);
        return next(from);
    }

    /** Clicks the view with the given id and lets the work the click started land. */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Sets the text of the field with the given id. */
    static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The text of the view with the given id in the activity. */
    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the view with the given id inside the given view. */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The entries the dropdown of the field offers. */
    static List<String> offered(AutoCompleteTextView field) {
        ListAdapter adapter = field.getAdapter();
        List<String> entries = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            entries.add(adapter.getItem(i).toString());
        }
        return entries;
    }

    /** Opens the dropdown of the field with the given id and taps the entry with the given text. */
    static void pick(Activity activity, int id, String entry) {
        pick((AutoCompleteTextView) activity.findViewById(id), entry);
    }

    /** Opens the field's dropdown and taps the entry with the given text, as a person does. */
    static void pick(AutoCompleteTextView field, String entry) {
        field.requestFocus();
        field.showDropDown();
        idle();
        int position = offered(field).indexOf(entry);
        assertTrue(entry + " is not offered", position >= 0);
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(position);
        idle();
        assertEquals(entry, field.getText().toString());
    }

    /** Lays the list out 1080 px wide and tall enough for all its rows, and returns its children. */
    static List<View> layOutChildren(ViewGroup list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> children = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            children.add(list.getChildAt(i));
        }
        return children;
    }

    /** Adds a document to the collection, as the app would have earlier, and returns its id. */
    static String add(String collection, Object document) {
        Task<DocumentReference> task = store().collection(collection).add(document);
        idle();
        return task.getResult().getId();
    }

    /** Writes a document of the collection under a known id, in a transaction as the app's own writes do. */
    static void put(String collection, String id, Object document) {
        store().runTransaction(transaction -> transaction.set(store().collection(collection).document(id), document));
        idle();
    }

    /** The stored document of the collection with the given id. */
    static DocumentSnapshot document(String collection, String id) {
        Task<DocumentSnapshot> task = store().collection(collection).document(id).get();
        idle();
        return task.getResult();
    }

    /** All stored documents of the collection. */
    static List<DocumentSnapshot> documents(String collection) {
        Task<QuerySnapshot> task = store().collection(collection).get();
        idle();
        return task.getResult().getDocuments();
    }

    /** All stored documents of the collection, as objects of the given type. */
    static <T> List<T> toObjects(String collection, Class<T> type) {
        Task<QuerySnapshot> task = store().collection(collection).get();
        idle();
        return task.getResult().toObjects(type);
    }

    /** The date the given number of days from today (negative: before today), at the start of the given hour. */
    static Date daysFromNow(int days, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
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

    /** Stops the SMTP server and takes the app's mailer off it. */
    static void stopMailServer(GreenMail greenMail) {
        greenMail.stop();
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.port");
    }
}
