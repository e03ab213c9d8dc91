/*
 * Drives the account screens under Robolectric from a real login through the dashboard buttons.
 * Each test checks both what the screen shows and what lands in the store, read back through
 * TestSupport's document helpers. Every test starts from TestSupport.freshStart. setUp and
 * tearDown save and restore the JVM's default uncaught-exception handler, because opening screens
 * replaces it. The private helpers at the bottom wrap the repeated steps: filling the three PIN
 * fields, asserting a refusal, tapping the snackbar action, reading which screen a login opens,
 * and comparing objects field by field after parceling and storing.
 */
package com.ixvelio.mysalesbuddy;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.ixvelio.mysalesbuddy.Utils.ErrorLogger;
import com.ixvelio.mysalesbuddy.Utils.ExceptionHandler;
import com.ixvelio.mysalesbuddy.models.Customer;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.models.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.ixvelio.mysalesbuddy.TestSupport.add;
import static com.ixvelio.mysalesbuddy.TestSupport.click;
import static com.ixvelio.mysalesbuddy.TestSupport.document;
import static com.ixvelio.mysalesbuddy.TestSupport.documents;
import static com.ixvelio.mysalesbuddy.TestSupport.setText;
import static com.ixvelio.mysalesbuddy.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Change PIN, support request, settings, the WhatsApp page, the crash handler and the passed models. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * The default handler in place before any screen ran. It is put back after each test, so a
     * handler tied to an activity of one test does not stay in force for the next.
     */
    private Thread.UncaughtExceptionHandler originalHandler;

    @Before
    public void setUp() throws Exception {
        originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        TestSupport.freshStart();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
    }

    @Test
    public void executiveChangesPinAfterWrongOldMismatchedAndUnchangedPinsAreRefused() {
        // Logs in as the executive user2, whose stored PIN is 2345, and opens the change-PIN
        // screen from the dashboard.
        Activity screen = TestSupport.clickThrough(TestSupport.login("9100000002", "2345"), R.id.btn_change_pin);
        // Three refusals, each flagged on its own field: a wrong old PIN, a repeat that differs
        // from the new PIN, and a new PIN equal to the old one. None of them may change the stored
        // PIN.
        assertRefused(screen, R.id.old_pin, "1111", "5432", "5432");
        assertRefused(screen, R.id.new_pin_again, "2345", "5432", "5433");
        assertRefused(screen, R.id.new_pin, "2345", "2345", "2345");
        assertEquals("2345", document("users", "user2").getData().get("pin"));

        changePin(screen, "2345", "5432", "5432");
        assertTrue(TestSupport.snackbarText(screen).startsWith("PIN changed successfully"));
        assertEquals("5432", document("users", "user2").getData().get("pin"));
        // OK on the success snackbar leads back to a dashboard, which is reused below to open the
        // screen a second time.
        Activity dashboard = okOfSnackbar(screen);
        // loginOpens returns null when the login screen starts nothing, so the old PIN must now
        // fail and the new one must open the executive dashboard.
        assertNull(loginOpens("9100000002", "2345"));
        assertEquals(DashboardActivity.class.getName(), loginOpens("9100000002", "5432"));

        Activity again = TestSupport.clickThrough(dashboard, R.id.btn_change_pin);
        // On the second visit the first PIN is refused as the old one, so the check is made
        // against the updated stored value 5432.
        assertRefused(again, R.id.old_pin, "2345", "6543", "6543");
        changePin(again, "5432", "6543", "6543");
        assertEquals("6543", document("users", "user2").getData().get("pin"));
    }

    @Test
    public void dealerChangesPinAndLogsInWithTheNewOne() {
        // The same flow for the dealer login: the PIN lives on dealers/dealer1, and success leads
        // to the dealer dashboard.
        Activity screen = TestSupport.clickThrough(TestSupport.login("9000000001", "1111"), R.id.btn_change_pin);
        changePin(screen, "1111", "2468", "2468");
        assertEquals("2468", document("dealers", "dealer1").getData().get("pin"));
        Activity dashboard = okOfSnackbar(screen);
        assertNull(loginOpens("9000000001", "1111"));
        assertEquals(DealerDashboardActivity.class.getName(), loginOpens("9000000001", "2468"));

        Activity again = TestSupport.clickThrough(dashboard, R.id.btn_change_pin);
        changePin(again, "2468", "3579", "3579");
        assertEquals("3579", document("dealers", "dealer1").getData().get("pin"));
    }

    @Test
    public void executiveSavesASupportRequest() {
        // The two dropdowns below are filled with setText(text, false), which sets the text
        // without filtering or showing the suggestion list.
        Activity screen = TestSupport.clickThrough(TestSupport.login("9100000002", "2345"), R.id.btn_support_request);
        ((AutoCompleteTextView) screen.findViewById(R.id.supportArea)).setText("Issue in a screen", false);
        ((AutoCompleteTextView) screen.findViewById(R.id.screenName)).setText("Add customer", false);
        setText(screen, R.id.description, "Save button does nothing");
        click(screen, R.id.btnSaveSupportRequest);

        assertEquals("Support request saved successfully.", TestSupport.snackbarText(screen));
        // onlyDoc also asserts that exactly one request was written.
        Map<String, Object> saved = onlyDoc("support_requests");
        // A request from an executive session carries both the dealer it belongs to and the
        // executive's own user id.
        assertEquals("dealer1", saved.get("dealerId"));
        assertEquals("user2", saved.get("userId"));
        assertEquals("Open", saved.get("status"));
        assertEquals("Issue in a screen", saved.get("area"));
        assertEquals("Add customer", saved.get("screen"));
        assertEquals("Save button does nothing", saved.get("desc"));
        // createdDate must be a Date from the last minute, set at save time.
        assertTrue(new Date().getTime() - ((Date) saved.get("createdDate")).getTime() < 60_000);
    }

    @Test
    public void dealerFeatureRequestNeedsNoScreenButAnAreaAndDescription() {
        Activity screen = TestSupport.clickThrough(TestSupport.login("9000000001", "1111"), R.id.btn_support_request);
        AutoCompleteTextView area = screen.findViewById(R.id.supportArea);
        // Saving with no area flags the area field and leaves the save button enabled, so the user
        // can correct the form and try again.
        click(screen, R.id.btnSaveSupportRequest);
        assertNotNull(area.getError());
        assertTrue(screen.findViewById(R.id.btnSaveSupportRequest).isEnabled());

        TestSupport.pick(area, "New feature request");
        assertEquals("New feature request", area.getText().toString());
        // Choosing a feature request hides the screen-name field, so no screen is asked for.
        assertEquals(View.GONE, screen.findViewById(R.id.layoutScreenName).getVisibility());
        click(screen, R.id.btnSaveSupportRequest);
        assertNotNull(((TextView) screen.findViewById(R.id.description)).getError());
        // Nothing is written while the description is still empty.
        assertTrue(documents("support_requests").isEmpty());

        setText(screen, R.id.description, "Export enquiries to a sheet");
        click(screen, R.id.btnSaveSupportRequest);
        Map<String, Object> saved = onlyDoc("support_requests");
        assertEquals("dealer1", saved.get("dealerId"));
        // A dealer session stores no userId, and the hidden screen field is stored as an empty
        // string rather than left out.
        assertNull(saved.get("userId"));
        assertEquals("", saved.get("screen"));
    }

    @Test
    public void settingsShowTheDealerAndSaveTheEnquiryMailChoice() {
        // The settings screen loads dealer1's stored details into the text fields and the two
        // checkboxes.
        Activity screen = TestSupport.clickThrough(TestSupport.login("9000000001", "1111"), R.id.btn_settings);
        assertEquals("Shree Motors", text(screen, R.id.dealerName));
        assertEquals("Shree Motors Pvt Ltd", text(screen, R.id.tradeName));
        assertEquals("D001", text(screen, R.id.dealercode));
        assertEquals("9000000001", text(screen, R.id.mobileNo));
        assertEquals("enquiries@shreemotors.example", text(screen, R.id.enqMail));
        CheckBox sendToMail = screen.findViewById(R.id.sendEnqToMail);
        assertTrue(sendToMail.isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.paidPlan)).isChecked());

        // An address of spaces only is refused on the mail field.
        setText(screen, R.id.enqMail, "  ");
        click(screen, R.id.btnUpdateEnqMail);
        assertNotNull(((TextView) screen.findViewById(R.id.enqMail)).getError());
        // Unchecking send-to-mail, even with a valid address, is refused on the checkbox itself,
        // and the stored address stays unchanged.
        sendToMail.performClick();
        setText(screen, R.id.enqMail, "sales@shreemotors.example");
        click(screen, R.id.btnUpdateEnqMail);
        assertNotNull(sendToMail.getError());
        assertEquals("enquiries@shreemotors.example", document("dealers", "dealer1").getData().get("enqMail"));

        // Checking the box again lets the update through, and both the flag and the new address
        // are stored.
        sendToMail.performClick();
        click(screen, R.id.btnUpdateEnqMail);
        assertTrue(TestSupport.snackbarText(screen).startsWith("Updated successfully"));
        Map<String, Object> dealer = document("dealers", "dealer1").getData();
        assertEquals(true, dealer.get("sendEnqToMail"));
        assertEquals("sales@shreemotors.example", dealer.get("enqMail"));
    }

    @Test
    public void saveAnsweredAfterLeavingAndComingBackLeavesNoDialogBlockingTheScreen() {
        Activity dealerDashboard = TestSupport.login("9000000001", "1111");
        // The screen is built from the intent the dashboard button starts, through an
        // ActivityController, so its lifecycle can be driven by hand.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                startedBy(dealerDashboard, R.id.btn_settings)).setup();
        // The store answers only after the screen has been paused, stopped and resumed. The
        // success snackbar must still appear, and the latest dialog must no longer be showing.
        tapThenLeaveAndComeBack(settings, R.id.btnUpdateEnqMail);
        assertTrue(TestSupport.snackbarText(settings.get()).startsWith("Updated successfully"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Settings is fully destroyed before the support screen is built from the same dashboard.
        settings.pause().stop().destroy();

        ActivityController<AddSupportRequestActivity> support = Robolectric.buildActivity(
                AddSupportRequestActivity.class, startedBy(dealerDashboard, R.id.btn_support_request)).setup();
        ((AutoCompleteTextView) support.get().findViewById(R.id.supportArea)).setText("New feature request", false);
        setText(support.get(), R.id.description, "Export enquiries to a sheet");
        // Same check for the support request save; its two required fields were filled just above.
        tapThenLeaveAndComeBack(support, R.id.btnSaveSupportRequest);
        assertEquals("Support request saved successfully.", TestSupport.snackbarText(support.get()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void whatsAppButtonOfASearchCardOpensTheChatPage() {
        // Seeds a customer and one open enquiry assigned to user2, so the executive's search by
        // mobile number finds exactly one card.
        Map<String, Object> customer = new HashMap<>();
        customer.put("name", "Meera Joshi");
        customer.put("mobileNo", "9876543210");
        customer.put("locality", "Kothrud");
        customer.put("city", "Pune");
        customer.put("state", "MH - Maharashtra");
        customer.put("dealerId", "dealer1");
        Map<String, Object> enquiry = new HashMap<>();
        enquiry.put("customerId", add("customers", customer));
        enquiry.put("custName", "Meera Joshi");
        enquiry.put("custMobNo", "9876543210");
        enquiry.put("createdDt", new Date());
        enquiry.put("modName", "Activa");
        enquiry.put("modVariant", "STD");
        enquiry.put("status", "Open");
        enquiry.put("dealerId", "dealer1");
        enquiry.put("assignedTo", "user2");
        add("enquiries", enquiry);

        Activity search = TestSupport.clickThrough(TestSupport.login("9100000002", "2345"), R.id.btn_search_customer);
        setText(search, R.id.customer_mobile_no, "9876543210");
        click(search, R.id.search_customer);
        // layOutChildren lays out the enquiry list so its first card exists, and then that card's
        // WhatsApp button is tapped.
        TestSupport.layOutChildren(search.findViewById(R.id.enquiries_list)).get(0)
                .findViewById(R.id.btnWatsAppCustomer).performClick();

        Activity page = TestSupport.next(search);
        assertTrue(page instanceof SendWatsAppMessageActivity);
        // The chat URL carries the customer's ten digits with 91 in front.
        assertEquals("https://api.whatsapp.com/send?phone=919876543210",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void crashHandlerOfEachScreenFinishesItAndHandsTheCrashToThePlatformHandler() {
        List<Throwable> platformSaw = new ArrayList<>();
        // A recording handler takes the place of the platform default, so the hand-off from the
        // screens' crash handlers can be seen.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> platformSaw.add(throwable));
        Activity dashboard = TestSupport.login("9100000002", "2345");
        // Logging in replaces the default with an ExceptionHandler that belongs to the dashboard.
        Thread.UncaughtExceptionHandler first = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(first instanceof ExceptionHandler);

        Activity changePin = TestSupport.clickThrough(dashboard, R.id.btn_change_pin);
        Thread.UncaughtExceptionHandler second = Thread.getDefaultUncaughtExceptionHandler();
        // Each screen that opens installs its own new handler in place of the previous one.
        assertTrue(second instanceof ExceptionHandler && second != first);
        Throwable overflow = new StackOverflowError();
        // Firing the newer handler finishes only the change-PIN screen. The recording handler gets
        // the error exactly once and the dashboard stays open, so this handler goes straight to
        // the platform handler and not through the dashboard's.
        second.uncaughtException(Thread.currentThread(), overflow);
        assertTrue(changePin.isFinishing());
        assertFalse(dashboard.isFinishing());
        assertEquals(List.of(overflow), platformSaw);

        Throwable boom = new IllegalStateException("boom");
        // The dashboard's handler still works after being replaced: it finishes the dashboard and
        // also hands the error to the platform handler.
        first.uncaughtException(Thread.currentThread(), boom);
        assertTrue(dashboard.isFinishing());
        assertEquals(List.of(overflow, boom), platformSaw);

        // Called with a null and with a message-less exception; the test only needs these calls to
        // return without throwing.
        ErrorLogger.logErrorMessage("AccountScreensTest", null);
        ErrorLogger.logErrorMessage("AccountScreensTest", new RuntimeException());
    }

    @Test
    public void dealerExecutiveAndCustomerSurviveAnIntentAndTheStoreUnchanged() throws Exception {
        // Every field is set, because assertSameFields fails on any non-static field that is null
        // in the expected object.
        Customer customer = new Customer();
        customer.setId("cust9");
        customer.setName("Meera Joshi");
        customer.setMobileNo("9876543210");
        customer.setLocality("Kothrud");
        customer.setEmail("meera@example.com");
        customer.setCity("Pune");
        customer.setState("MH - Maharashtra");
        customer.setGender("Female");
        customer.setDealerId("dealer1");
        customer.setCreatedBy("user2");
        customer.setSmsConsent(true);
        customer.setEmailConsent(true);
        // Each case is an object plus the collection and id it is stored under; the dealer and the
        // executive are read from the seeded documents.
        Object[][] cases = {
                {document("dealers", "dealer1").toObject(Dealer.class), "dealers", "dealer1"},
                {document("users", "user1").toObject(User.class), "users", "user1"},
                {customer, "customers", "cust9"}};
        for (Object[] c : cases) {
            Parcelable original = (Parcelable) c[0];
            Parcel parcel = Parcel.obtain();
            original.writeToParcel(parcel, 0);
            // Rewinds to the start, so createFromParcel reads from the first byte written.
            parcel.setDataPosition(0);
            // CREATOR is found by reflection, so one loop serves all three classes.
            Parcelable.Creator<?> creator = (Parcelable.Creator<?>) original.getClass().getField("CREATOR").get(null);
            assertSameFields(original, creator.createFromParcel(parcel));
            // Reading must use up exactly the bytes written. A field written but never read, or
            // read but never written, leaves the position off from the size.
            assertEquals(parcel.dataSize(), parcel.dataPosition());
            parcel.recycle();

            // The object is then written to the store and read back with toObject, which checks
            // that the Firestore mapping keeps every field as well.
            TestSupport.put((String) c[1], (String) c[2], original);
            assertSameFields(original, document((String) c[1], (String) c[2]).toObject(original.getClass()));
        }
    }

    /**
     * Compares every declared non-static field by reflection and fails with the field's name.
     * Fields declared in a superclass are not visited, because getDeclaredFields lists only the
     * class's own fields.
     */
    private static void assertSameFields(Object expected, Object actual) throws IllegalAccessException {
        for (Field field : expected.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            // A null expected field fails at once; otherwise a field lost on both sides would
            // still compare equal as null.
            assertNotNull(field.getName(), field.get(expected));
            assertEquals(field.getName(), field.get(expected), field.get(actual));
        }
    }

    /**
     * Enters the three PINs and expects an error on the given field with no snackbar. It then
     * clears the errors on all three fields, so the next call starts from none.
     */
    private static void assertRefused(Activity screen, int field, String oldPin, String newPin, String again) {
        changePin(screen, oldPin, newPin, again);
        assertNotNull(((TextView) screen.findViewById(field)).getError());
        assertNull(TestSupport.snackbarText(screen));
        for (int id : new int[]{R.id.old_pin, R.id.new_pin, R.id.new_pin_again}) {
            ((TextView) screen.findViewById(id)).setError(null);
        }
    }

    private static void changePin(Activity screen, String oldPin, String newPin, String again) {
        setText(screen, R.id.old_pin, oldPin);
        setText(screen, R.id.new_pin, newPin);
        setText(screen, R.id.new_pin_again, again);
        click(screen, R.id.btnChangePin);
    }

    /** The intent of the screen that the dashboard button starts. */
    private static Intent startedBy(Activity dashboard, int button) {
        click(dashboard, button);
        // getNextStartedActivity takes the intent off Robolectric's queue of started activities,
        // so each call sees the next start.
        return shadowOf(dashboard).getNextStartedActivity();
    }

    /** Taps the button, and the user leaves the screen and comes back before the store answers. */
    private static void tapThenLeaveAndComeBack(ActivityController<?> screen, int button) {
        screen.get().findViewById(button).performClick();
        // The full pause, stop, restart, start and resume sequence runs before idling, so the
        // save's answer lands on a screen that has already been in the background.
        screen.pause().stop().restart().start().resume();
        TestSupport.idle();
    }

    /** Taps OK on the snackbar and opens the dashboard it starts. */
    private static Activity okOfSnackbar(Activity screen) {
        // The snackbar's action button is looked up by the material library's id in the window's
        // decor view.
        screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        return TestSupport.next(screen);
    }

    /** The class name of the screen a login opens, or null when it stays on the login. */
    private static String loginOpens(String mobileNo, String pin) {
        Intent next = shadowOf(TestSupport.submitLogin(mobileNo, pin)).getNextStartedActivity();
        // Returns null when the login starts no activity, and otherwise the class name of the
        // started component.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static Map<String, Object> onlyDoc(String collection) {
        List<DocumentSnapshot> documents = documents(collection);
        // Fails unless the collection holds exactly one document.
        assertEquals(1, documents.size());
        return documents.get(0).getData();
    }
}
