/*
 * Checks the dealer, executive and network dashboards under Robolectric, with native graphics and
 * a tall 400x1200dp screen. Each test first seeds enquiry counters into the enquiries_agg
 * collection through counter(). It then either logs in and reads the counts from the dashboard
 * views, or queries CountRepository directly. Counter ids join a D_ or U_ prefix, an id and the
 * YEAR or MONTH key, so the seeded documents match the period the app asks for on whatever day the
 * test runs. The helpers assert that buttons open the expected screens, that refused buttons show
 * a snackbar and start nothing, and they save screenshots as PNG files.
 */
package com.ixvelio.mysalesbuddy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvelio.mysalesbuddy.models.Counter;
import com.ixvelio.mysalesbuddy.repositories.CountRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.ixvelio.mysalesbuddy.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3, 4 and 17: the dealer and executive dashboards and the network enquiry dashboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1200dp")
public class DashboardTest {
    /**
     * YEAR is a four-digit year key and MONTH a six-digit year-then-month key, read from the clock
     * once when the class loads. Locale.US keeps the digits in ASCII whatever the device locale
     * is.
     */
    private static final String YEAR = new SimpleDateFormat("yyyy", Locale.US).format(new Date());
    private static final String MONTH = new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from the state freshStart sets up rather
        // than from counters left behind by another test.
        TestSupport.freshStart();
    }

    @Test
    public void dealerDashboardShowsCountsRefreshesThemAndOpensEveryScreen() throws Exception {
        // Seeds dealer1's year and month counters before login, so the dashboard finds them on its
        // first load.
        counter("D_dealer1_" + YEAR, YEAR, 30);
        counter("D_dealer1_" + MONTH, MONTH, 5);
        Activity dashboard = TestSupport.login("9000000001", "1111");
        assertTrue(text(dashboard, R.id.dealer_name).startsWith("Shree Motors\nD001\nShivaji Nagar, Pune"));
        assertEquals("30", text(dashboard, R.id.enquiries_ytd));
        assertEquals("5", text(dashboard, R.id.enquiries_mtd));
        // Taken after the counts are asserted, so the image shows the filled-in dashboard.
        screenshot(dashboard, "target/dealer-dashboard.png");

        // Overwrites the same two documents with higher numbers. The checks below pass only if the
        // refresh button reads the counters again instead of keeping the values shown at login.
        counter("D_dealer1_" + YEAR, YEAR, 31);
        counter("D_dealer1_" + MONTH, MONTH, 6);
        TestSupport.click(dashboard, R.id.btnRefreshEnqDate);
        assertEquals("31", text(dashboard, R.id.enquiries_ytd));
        assertEquals("6", text(dashboard, R.id.enquiries_mtd));

        // Takes pairs of button id and expected activity class. Every button is clicked from the
        // same dashboard instance.
        assertButtonsOpen(dashboard,
                R.id.btn_add_customer, AddCustomerActivity.class,
                R.id.btn_search_customer, SearchCustomerActivity.class,
                R.id.btn_search_enquiry, SearchEnquiryActivity.class,
                R.id.btn_enquiry_followup_dashboard, EnquiryFollowupDashboardActivity.class,
                R.id.btn_date_wise_followups, DateWiseFollowupActivity.class,
                R.id.btn_leakage_analysis, EnquiryLeakageSummaryActivity.class,
                R.id.btn_enquiry_dashboard, EnquiryDashboardActivity.class,
                R.id.btn_network_enquiry_dashboard, NetworkEnquiryDashboardActivity.class,
                R.id.btn_add_executive, AddExecutiveActivity.class,
                R.id.btn_executive_dashboard, ExecutiveDashboardActivity.class,
                R.id.btn_transfer_enquiries, TransferEnquiriesActivity.class,
                R.id.btn_change_pin, ChangePinActivity.class,
                R.id.btn_support_request, AddSupportRequestActivity.class,
                R.id.btn_settings, SettingsActivity.class);
    }

    @Test
    public void executiveDashboardShowsOwnCountsAndKeepsManagerScreensToManagers() throws Exception {
        // The U_ prefix marks these as user counters, so they belong to user2 rather than to a
        // dealer.
        counter("U_user2_" + YEAR, YEAR, 12);
        counter("U_user2_" + MONTH, MONTH, 3);
        Activity dashboard = TestSupport.login("9100000002", "2345");
        assertEquals("Ravi Kumar", text(dashboard, R.id.user_name));
        assertEquals("3.5/5", text(dashboard, R.id.rating));
        assertEquals("12", text(dashboard, R.id.enquiries_ytd));
        assertEquals("3", text(dashboard, R.id.enquiries_mtd));
        screenshot(dashboard, "target/executive-dashboard.png");

        // As an executive, each of these buttons must show a snackbar containing the given text
        // and must start no activity.
        assertSnackbar(dashboard, R.id.btn_enquiry_dashboard, "only available for Sales Manager");
        assertSnackbar(dashboard, R.id.btn_network_enquiry_dashboard, "only available for Network & Sales Manager");
        assertSnackbar(dashboard, R.id.btn_add_quick_enquiry, "very soon");

        // A second login with the manager's credentials; this role opens both enquiry dashboards
        // that the executive was refused.
        Activity manager = TestSupport.login("9100000001", "1234");
        assertButtonsOpen(manager,
                R.id.btn_add_customer, AddCustomerActivity.class,
                R.id.btn_search_customer, SearchCustomerActivity.class,
                R.id.btn_search_enquiry, SearchEnquiryActivity.class,
                R.id.btn_enquiry_followup_dashboard, EnquiryFollowupDashboardActivity.class,
                R.id.btn_date_wise_followups, DateWiseFollowupActivity.class,
                R.id.btn_leakage_analysis, EnquiryLeakageSummaryActivity.class,
                R.id.btn_enquiry_dashboard, EnquiryDashboardActivity.class,
                R.id.btn_network_enquiry_dashboard, NetworkEnquiryDashboardActivity.class,
                R.id.btn_change_pin, ChangePinActivity.class,
                R.id.btn_support_request, AddSupportRequestActivity.class);
    }

    @Test
    public void networkDashboardShowsTheNetworkDealersWithTheirCounts() throws Exception {
        counter("D_dealer1_" + YEAR, YEAR, 40);
        counter("D_dealer1_" + MONTH, MONTH, 4);
        counter("D_dealer3_" + YEAR, YEAR, 25);
        counter("D_dealer3_" + MONTH, MONTH, 2);
        // dealer2 gets a large year count and no month counter, and the expected map below leaves
        // it out, so it must not appear as a row.
        counter("D_dealer2_" + YEAR, YEAR, 99);
        Activity dashboard = TestSupport.clickThrough(TestSupport.login("9000000001", "1111"),
                R.id.btn_network_enquiry_dashboard);
        RecyclerView list = dashboard.findViewById(R.id.recyclerView);
        // Rows are keyed by dealer name, so the check does not depend on list order. getChildCount
        // counts only the rows laid out, and the tall screen qualifier gives room for them.
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.put(text(row, R.id.dealerName), text(row, R.id.make) + " " + text(row, R.id.ytd) + " " + text(row, R.id.mtd));
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("Shree Motors", "HMSI 40 4");
        expected.put("Lakeside Motors", "HMSI 25 2");
        assertEquals(expected, rows);
    }

    @Test
    public void countsAskedOneAfterAnotherOnOneRepositoryEachReachTheirOwnCaller() throws Exception {
        counter("D_dealer1_" + YEAR, YEAR, 30);
        counter("D_dealer1_" + MONTH, MONTH, 5);
        // A user counter written by hand, carrying isUserData but no isDealerData, for dealer1 in
        // the current year.
        Map<String, Object> user = new HashMap<>();
        user.put("reference", YEAR);
        user.put("isUserData", true);
        user.put("dealerId", "dealer1");
        user.put("count", 7);
        TestSupport.put("enquiries_agg", "U_user1_" + YEAR, user);
        // All four queries start on one repository before a single idle, so each LiveData must
        // still receive its own result while the calls overlap.
        CountRepository counts = new CountRepository();
        LiveData<Counter> ytd = counts.getYTDData("dealer1");
        LiveData<Counter> mtd = counts.getMTDData("dealer1");
        LiveData<List<Counter>> users = counts.getUserAggregateData("dealer1", YEAR, MONTH, "none");
        LiveData<List<Counter>> dealers = counts.getDealerAggregateData(YEAR, MONTH);
        TestSupport.idle();
        assertNotNull("the year count never came", ytd.getValue());
        assertEquals(30, ytd.getValue().getCount());
        assertEquals(5, mtd.getValue().getCount());
        assertNotNull("the user counts never came", users.getValue());
        assertEquals(7, count(users.getValue(), "U_user1_" + YEAR));
        // A result of -1 means the id is absent: the user list must leave out the dealer counter,
        // and the dealer list the user counter.
        assertEquals(-1, count(users.getValue(), "D_dealer1_" + YEAR));
        assertEquals(30, count(dealers.getValue(), "D_dealer1_" + YEAR));
        assertEquals(-1, count(dealers.getValue(), "U_user1_" + YEAR));
    }

    /** The count of the counter with the given id in the list, or -1. */
    private static long count(List<Counter> counters, String id) {
        // Linear scan in list order; the first counter with a matching id decides the result.
        for (Counter counter : counters) {
            if (id.equals(counter.getId())) {
                return counter.getCount();
            }
        }
        return -1;
    }

    private static void assertButtonsOpen(Activity dashboard, Object... idsAndScreens) {
        // Steps by two: each even index is a button id and the following odd index its expected
        // class, so the arguments must come in complete pairs.
        for (int i = 0; i < idsAndScreens.length; i += 2) {
            Activity screen = TestSupport.clickThrough(dashboard, (Integer) idsAndScreens[i]);
            assertEquals(idsAndScreens[i + 1], screen.getClass());
        }
    }

    private static void assertSnackbar(Activity dashboard, int button, String message) {
        dashboard.findViewById(button).performClick();
        String shown = TestSupport.snackbarText(dashboard);
        assertTrue(shown, shown != null && shown.contains(message));
        // A null next started activity means the click opened no screen.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    /** Writes an enquiry counter of a dealer or user, as the app's enquiry saves keep them. */
    private static void counter(String id, String reference, long count) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("reference", reference);
        // For a D_ or U_ id exactly one flag is true; any other prefix leaves both false.
        fields.put("isDealerData", id.startsWith("D_"));
        fields.put("isUserData", id.startsWith("U_"));
        // The second underscore-separated part is stored as dealerId: "D_dealer1_" + YEAR gives
        // "dealer1", and a U_user2_ id gives "user2".
        fields.put("dealerId", id.split("_")[1]);
        fields.put("count", count);
        TestSupport.put("enquiries_agg", id, fields);
    }

    private static void screenshot(Activity activity, String file) throws Exception {
        // Draws the whole decor view into an ARGB_8888 bitmap the size of the window, so the PNG
        // shows the layout at the configured screen size. PNG is lossless, so the quality argument
        // of 100 has no effect.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
