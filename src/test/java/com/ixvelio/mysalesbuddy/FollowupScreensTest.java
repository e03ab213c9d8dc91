/*
 * Drives the follow-up dashboard, date-wise follow-ups, lost-enquiry analysis, leakage summary and
 * enquiry dashboard screens under Robolectric, checking what they show for data seeded beforehand.
 * Each test starts from TestSupport.freshStart and writes documents into the enquiries,
 * enquiries_followups or enquiries_agg collections through the private helpers. It then reaches a
 * screen by logging in and clicking a dashboard button, and reads the laid-out rows or adapter
 * views. Every seeded record carries dealerId dealer1, and records differ by user1 or user2 as
 * creator or assignee, which is what the own-versus-team filters separate. Writes made while a
 * screen is open are followed by TestSupport.idle before asserting, so live updates are checked
 * only after pending work has run.
 */
package com.ixvelio.mysalesbuddy;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.ixvelio.mysalesbuddy.Utils.Utility;
import com.ixvelio.mysalesbuddy.models.EnquiriesClosureReason;
import com.ixvelio.mysalesbuddy.models.Enquiry;
import com.ixvelio.mysalesbuddy.models.Followup;
import com.ixvelio.mysalesbuddy.repositories.EnquiriesClosureReasonRepository;
import com.ixvelio.mysalesbuddy.repositories.EnquiryRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.ixvelio.mysalesbuddy.TestSupport.add;
import static com.ixvelio.mysalesbuddy.TestSupport.click;
import static com.ixvelio.mysalesbuddy.TestSupport.daysFromNow;
import static com.ixvelio.mysalesbuddy.TestSupport.layOutChildren;
import static com.ixvelio.mysalesbuddy.TestSupport.pick;
import static com.ixvelio.mysalesbuddy.TestSupport.put;
import static com.ixvelio.mysalesbuddy.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Follow-up dashboard, date-wise follow-ups, lost-enquiry analysis, leakage summary, enquiry dashboard. */
@RunWith(RobolectricTestRunner.class)
public class FollowupScreensTest {
    /**
     * Runs before every test, so each test starts from whatever state TestSupport.freshStart sets
     * up rather than from documents an earlier test wrote.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    @Test
    public void followupDashboardListsOpenEnquiriesByDayLiveAndSendsSms() {
        // Only this first enquiry is Open, assigned to user1 and due today, so the default
        // own-today view must show exactly one card. The others differ in assignee, in day
        // (tomorrow, three days ago) or in status (Lost). The returned id is kept so this enquiry
        // can later be marked Lost.
        String mine = enquiry("user1", "Open", daysFromNow(0, 12), "9800000001");
        enquiry("user2", "Open", daysFromNow(0, 12), "9800000002");
        enquiry("user1", "Open", daysFromNow(1, 12), "9800000003");
        enquiry("user1", "Open", daysFromNow(-3, 12), "9800000004");
        enquiry("user1", "Lost", daysFromNow(0, 12), "9800000005");
        // The 9100000001 login is user1, a Sales Manager, which is why the own/team filter
        // criterion is expected to be visible.
        Activity screen = TestSupport.clickThrough(TestSupport.login("9100000001", "1234"),
                R.id.btn_enquiry_followup_dashboard);
        assertTrue(screen instanceof EnquiryFollowupDashboardActivity);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.filter_criterion).getVisibility());
        assertCount(screen, 1);
        View card = layOutChildren(screen.findViewById(R.id.enquiries_list)).get(0);
        assertEquals("9800000001", text(card, R.id.customer_mobile_no));
        assertEquals("c9800000001@example.com", text(card, R.id.email));

        // No SMS app exists in the test environment, so a fake activity is registered with a
        // SENDTO filter for the smsto scheme. This gives the SMS button's intent something to
        // resolve to.
        ComponentName smsApp = new ComponentName("org.example.sms", "org.example.sms.Compose");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(smsApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("smsto");
        packages.addIntentFilterForActivity(smsApp, filter);
        card.findViewById(R.id.btnSmsCustomer).performClick();
        // The button is expected to start a chooser, so the real SMS intent is read from its
        // EXTRA_INTENT. It must address the card's mobile number through the smsto scheme and
        // carry no MIME type.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertNotNull("no SMS app was offered", chooser);
        Intent sms = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:9800000001", sms.getDataString());
        assertNull(sms.getType());

        // Worked counts: the team view adds user2's enquiry due today, giving 2. Tomorrow has only
        // user1's +1 enquiry, giving 1, and the day after has none. All-pending takes today and
        // earlier but not the future, so it counts user1 today, user2 today and user1 three days
        // ago, giving 3. The Lost one never counts.
        click(screen, R.id.team_followups);
        assertCount(screen, 2);
        click(screen, R.id.btn_todayplusone);
        assertCount(screen, 1);
        click(screen, R.id.btn_todayplustwo);
        assertCount(screen, 0);
        click(screen, R.id.btn_all_pending_followup);
        assertCount(screen, 3);
        // Written while the screen is open: a yesterday enquiry for user2 must raise the
        // all-pending count to 4 without any click, and marking the first enquiry Lost must drop
        // it back to 3.
        enquiry("user2", "Open", daysFromNow(-1, 12), "9800000006");
        TestSupport.idle();
        assertCount(screen, 4);
        Map<String, Object> lost = new HashMap<>();
        lost.put("status", "Lost");
        TestSupport.store().collection("enquiries").document(mine).update(lost);
        TestSupport.idle();
        assertCount(screen, 3);
    }

    @Test
    public void executiveFollowupDashboardHasNoTeamChoiceAndShowsOnlyHisOwn() {
        // Both enquiries are due yesterday, so the yesterday filter would list two if it did not
        // restrict to the executive's own.
        enquiry("user1", "Open", daysFromNow(-1, 12), "9800000001");
        enquiry("user2", "Open", daysFromNow(-1, 12), "9800000002");
        // 9100000002 is the executive user2, so the own/team criterion is hidden and only user2's
        // enquiry is expected.
        Activity screen = TestSupport.clickThrough(TestSupport.login("9100000002", "2345"),
                R.id.btn_enquiry_followup_dashboard);
        assertEquals(View.GONE, screen.findViewById(R.id.filter_criterion).getVisibility());
        click(screen, R.id.btn_todayminusone);
        assertCount(screen, 1);
        assertEquals("9800000002",
                text(layOutChildren(screen.findViewById(R.id.enquiries_list)).get(0), R.id.customer_mobile_no));
    }

    @Test
    public void dateWiseFollowupsShowTheDayAndLostOneOpensAnalysis() {
        // Three follow-ups are from today and one from yesterday. The default own view for today
        // keeps user1's Meena and Kiran, drops Gopal (created by user2) and drops Ramesh
        // (yesterday).
        String enqId = enquiry("user1", "Lost", daysFromNow(0, 12), "9800000001");
        followup(enqId, "user1", "Lost", daysFromNow(0, 10), "Meena", "Lost to Competition", "Better price");
        followup(enqId, "user1", "Open", daysFromNow(0, 11), "Kiran", null, null);
        followup(enqId, "user2", "Lost", daysFromNow(0, 9), "Gopal", "Purchase Postponed", "Family decision");
        followup(enqId, "user1", "Lost", daysFromNow(-1, 9), "Ramesh", "Purchase Postponed", "Family decision");
        Activity screen = TestSupport.clickThrough(TestSupport.login("9100000001", "1234"), R.id.btn_date_wise_followups);
        assertTrue(screen instanceof DateWiseFollowupActivity);
        click(screen, R.id.search_followups);
        Map<String, View> cards = cardsByName(screen);
        assertEquals(2, cards.size());
        // followup_by shows the name of the creator user1, not its id.
        assertEquals("Asha Patil", text(cards.get("Meena"), R.id.followup_by));
        // Kiran's follow-up is Open, so tapping it must start nothing. Tapping the Lost Meena
        // follow-up opens the analysis screen, filled with its customer name and closing reason.
        cards.get("Kiran").findViewById(R.id.parentLayout).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        cards.get("Meena").findViewById(R.id.parentLayout).performClick();
        TestSupport.idle();
        Activity analysis = TestSupport.next(screen);
        assertTrue(analysis instanceof AddLostEnqAnalysisActivity);
        assertEquals("Meena", text(analysis, R.id.customer_name));
        assertEquals("Lost to Competition", text(analysis, R.id.closing_reason));

        // Team view adds Gopal, giving 3. Searching yesterday's date, formatted with
        // Utility.getSDF, leaves only Ramesh.
        click(screen, R.id.team_followups);
        assertEquals(3, cardsByName(screen).size());
        TestSupport.setText(screen, R.id.followup_date, Utility.getSDF().format(daysFromNow(-1, 0)));
        click(screen, R.id.search_followups);
        assertEquals("[Ramesh]", cardsByName(screen).keySet().toString());
        // A date string set directly is expected to be rejected with an error on the date field
        // instead of being searched.
        TestSupport.setText(screen, R.id.followup_date, "2024-03-05");
        click(screen, R.id.search_followups);
        assertNotNull(((TextView) screen.findViewById(R.id.followup_date)).getError());
    }

    @Test
    public void dateWiseFollowupsListALostOneSavedWithoutRemarkOrMakeLostTo() {
        // Built by hand instead of with followup() so that remark, mobileNo, clsRemark, makeLostTo
        // and modelLostTo are absent.
        Map<String, Object> followup = new HashMap<>();
        followup.put("enqId", "e1");
        followup.put("dealerId", "dealer1");
        followup.put("createdBy", "user1");
        followup.put("enqStatus", "Lost");
        followup.put("createdDate", daysFromNow(0, 10));
        followup.put("custName", "Meena");
        followup.put("clsReason", "Purchase Postponed");
        add("enquiries_followups", followup);
        Activity screen = TestSupport.clickThrough(TestSupport.login("9100000001", "1234"), R.id.btn_date_wise_followups);
        click(screen, R.id.search_followups);
        View card = cardsByName(screen).get("Meena");
        // Missing fields still render. The remark label keeps its prefix with nothing after it,
        // and the make/model line is left with only its separator.
        assertEquals("Followup remark: ", text(card, R.id.followup_remark));
        assertEquals("/", text(card, R.id.make_model_lost_to));
        assertEquals("Purchase Postponed", text(card, R.id.closing_reason));
    }

    @Test
    public void followupAndClosureReasonQueriesStartedTogetherEachReachTheirOwnCaller() {
        // Only Meena is Lost, so the lost query over yesterday to tomorrow returns one item and
        // the date-wise query returns both.
        followup("e1", "user1", "Lost", daysFromNow(0, 10), "Meena", "Lost to Competition", "Better price");
        followup("e2", "user1", "Open", daysFromNow(0, 11), "Kiran", null, null);
        // All four queries are started before a single idle, so each LiveData must end up holding
        // its own result and not another query's.
        EnquiryRepository enquiries = new EnquiryRepository();
        LiveData<List<Followup>> lost = enquiries.getLostEnquiries("dealer1", null, daysFromNow(-1, 0), daysFromNow(1, 0));
        LiveData<List<Followup>> all = enquiries.getDateWiseFollowupsByUser("dealer1", null, daysFromNow(-1, 0), daysFromNow(1, 0));
        EnquiriesClosureReasonRepository closure = new EnquiriesClosureReasonRepository();
        LiveData<List<EnquiriesClosureReason>> reasons = closure.getEnquiryClosureReasons("HMSI");
        LiveData<List<EnquiriesClosureReason>> otherMake = closure.getEnquiryClosureReasons("XYZ");
        TestSupport.idle();
        assertNotNull("the lost followups never came", lost.getValue());
        assertEquals(1, lost.getValue().size());
        assertEquals("Meena", lost.getValue().get(0).getCustName());
        assertEquals(2, all.getValue().size());
        assertNotNull("the first make's reasons never came", reasons.getValue());
        assertEquals(2, reasons.getValue().size());
        assertEquals(0, otherMake.getValue().size());
    }

    @Test
    public void lostEnquiryAnalysisIsCheckedSavedOnTheEnquiryAndReadBack() {
        // The enquiry and follow-up belong to user2, who logs in here, so the saved analysis can
        // be checked as done by user2.
        String enqId = enquiry("user2", "Lost", daysFromNow(0, 12), "9800000001");
        followup(enqId, "user2", "Lost", daysFromNow(0, 10), "Meena", "Lost to Competition", "Better price");
        Activity screen = TestSupport.clickThrough(TestSupport.login("9100000002", "2345"), R.id.btn_date_wise_followups);
        click(screen, R.id.search_followups);
        Activity analysis = openAnalysis(screen);
        // Saving with nothing filled in flags all three fields: action item, detail and remark.
        click(analysis, R.id.btn_save_analysis);
        AutoCompleteTextView actionItem = analysis.findViewById(R.id.action_item);
        TextView detail = analysis.findViewById(R.id.action_item_dtl);
        TextView remark = analysis.findViewById(R.id.analysis_remark);
        assertNotNull(actionItem.getError());
        assertNotNull(detail.getError());
        assertNotNull(remark.getError());

        // Choosing "Other" leaves the detail empty. Saving with only the remark filled must
        // therefore not write: analysisRemark is still null afterwards.
        pick(actionItem, "Other");
        assertEquals("", detail.getText().toString());
        remark.setText("Price gap of 3000");
        click(analysis, R.id.btn_save_analysis);
        assertNull(TestSupport.document("enquiries", enqId).toObject(Enquiry.class).getAnalysisRemark());

        // A listed action item copies its own text into the detail. The save then writes remark,
        // item, detail and the logged-in user to the enquiry document.
        pick(actionItem, "Offer test ride");
        assertEquals("Offer test ride", detail.getText().toString());
        click(analysis, R.id.btn_save_analysis);
        assertEquals("Analysis saved successfully.", TestSupport.snackbarText(analysis));
        Enquiry saved = TestSupport.document("enquiries", enqId).toObject(Enquiry.class);
        assertEquals("Price gap of 3000", saved.getAnalysisRemark());
        assertEquals("Offer test ride", saved.getActionItem());
        assertEquals("Offer test ride", saved.getActionItemDtl());
        assertEquals("user2", saved.getAnalysisDoneBy());

        // Reopening from the same date-wise screen must read the saved analysis back into the
        // three fields.
        Activity reopened = openAnalysis(screen);
        assertEquals("Price gap of 3000", text(reopened, R.id.analysis_remark));
        assertEquals("Offer test ride", text(reopened, R.id.action_item));
        assertEquals("Offer test ride", text(reopened, R.id.action_item_dtl));
    }

    @Test
    public void leakageSummaryCountsLostFollowupsOfTheMonthByReasonAndRemark() {
        // The month starts at day 1, 00:01:00. lastMonth is two minutes earlier, so it falls at
        // 23:59 on the previous month's last day. nextMonth is 00:01 on the first of the following
        // month. These two bracket the month edges.
        Calendar monthStart = Calendar.getInstance();
        monthStart.set(monthStart.get(Calendar.YEAR), monthStart.get(Calendar.MONTH), 1, 0, 1, 0);
        Calendar nextMonth = (Calendar) monthStart.clone();
        nextMonth.add(Calendar.MONTH, 1);
        Calendar lastMonth = (Calendar) monthStart.clone();
        lastMonth.add(Calendar.MINUTE, -2);
        // Own view (user1, Lost, this month) holds A, B and C: Competition 2, Better price 2,
        // Postponed 1, Finance 1. D is user2's and E is Open. F and G lie outside the month, so
        // Family decision shows 0.
        followup("e1", "user1", "Lost", monthStart.getTime(), "A", "Purchase Postponed", "Finance not approved");
        followup("e2", "user1", "Lost", new Date(), "B", "Lost to Competition", "Better price");
        followup("e3", "user1", "Lost", new Date(), "C", "Lost to Competition", "Better price");
        followup("e4", "user2", "Lost", new Date(), "D", "Lost to Competition", "Better mileage");
        followup("e5", "user1", "Open", new Date(), "E", "Lost to Competition", "Better price");
        followup("e6", "user1", "Lost", lastMonth.getTime(), "F", "Purchase Postponed", "Family decision");
        followup("e7", "user1", "Lost", nextMonth.getTime(), "G", "Purchase Postponed", "Family decision");
        Activity screen = TestSupport.clickThrough(TestSupport.login("9100000001", "1234"), R.id.btn_leakage_analysis);
        assertTrue(screen instanceof EnquiryLeakageSummaryActivity);
        ((AutoCompleteTextView) screen.findViewById(R.id.year))
                .setText(String.valueOf(monthStart.get(Calendar.YEAR)), false);
        ((AutoCompleteTextView) screen.findViewById(R.id.month))
                .setText(screen.getResources().getStringArray(R.array.data_month)[monthStart.get(Calendar.MONTH)], false);
        click(screen, R.id.btnGetEnqLeakageSummary);
        assertEquals("{Better mileage=0, Better price=2, Family decision=0, Finance not approved=1, "
                + "Lost to Competition=2, Purchase Postponed=1}", leakage(screen));
        // Team view adds user2's D, so Better mileage rises to 1 and Lost to Competition to 3.
        // Everything else is unchanged.
        click(screen, R.id.team_followups);
        assertEquals("{Better mileage=1, Better price=2, Family decision=0, Finance not approved=1, "
                + "Lost to Competition=3, Purchase Postponed=1}", leakage(screen));
    }

    @Test
    public void enquiryDashboardShowsEachExecutivesCountersToTheSalesManager() {
        // Counters exist only for user1 and user2. Sunil Rao has none and is expected as a row of
        // zeros, in the order YTD, MTD, day, open, close, lost.
        writeCounters();
        Activity screen = TestSupport.clickThrough(TestSupport.login("9100000001", "1234"), R.id.btn_enquiry_dashboard);
        assertTrue(screen instanceof EnquiryDashboardActivity);
        assertEquals("{Asha Patil=31 9 2 6 11 3, Ravi Kumar=14 4 1 3 7 1, Sunil Rao=0 0 0 0 0 0}", salesmen(screen));
    }

    @Test
    public void enquiryDashboardOpensFromTheDealerDashboardButNotForAnExecutive() {
        writeCounters();
        // The dealer login reaches the same screen from the dealer dashboard and sees the same
        // three executives.
        Activity screen = TestSupport.clickThrough(TestSupport.login("9000000001", "1111"), R.id.btn_enquiry_dashboard);
        assertEquals("{Asha Patil=31 9 2 6 11 3, Ravi Kumar=14 4 1 3 7 1, Sunil Rao=0 0 0 0 0 0}", salesmen(screen));
        // An executive's click must start nothing and explain the refusal in a snackbar.
        Activity dashboard = TestSupport.login("9100000002", "2345");
        click(dashboard, R.id.btn_enquiry_dashboard);
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertEquals("This feature is only available for Sales Manager.", TestSupport.snackbarText(dashboard));
    }

    // ---- helpers ----

    private static String enquiry(String assignedTo, String status, Date nextFollowup, String mobileNo) {
        // Creator and assignee are the same user. Name and email are derived from the mobile
        // number, so cards can be matched to the enquiry that made them. The id returned by add is
        // passed back to the caller.
        Map<String, Object> enquiry = new HashMap<>();
        enquiry.put("dealerId", "dealer1");
        enquiry.put("assignedTo", assignedTo);
        enquiry.put("createdBy", assignedTo);
        enquiry.put("status", status);
        enquiry.put("nextFollowupDate", nextFollowup);
        enquiry.put("createdDt", new Date());
        enquiry.put("custName", "Customer " + mobileNo);
        enquiry.put("custMobNo", mobileNo);
        enquiry.put("custEmail", "c" + mobileNo + "@example.com");
        enquiry.put("modName", "Activa");
        enquiry.put("modVariant", "STD");
        return add("enquiries", enquiry);
    }

    private static void followup(String enqId, String createdBy, String status, Date created, String custName,
                                 String reason, String reasonRemark) {
        // Every follow-up shares the same mobile number, model, remark, lost-to make and model,
        // and a next follow-up tomorrow at noon. Only enqId, creator, status, date, customer name
        // and closing reason/remark vary, and the last two may be null.
        Map<String, Object> followup = new HashMap<>();
        followup.put("enqId", enqId);
        followup.put("dealerId", "dealer1");
        followup.put("createdBy", createdBy);
        followup.put("enqStatus", status);
        followup.put("createdDate", created);
        followup.put("custName", custName);
        followup.put("mobileNo", "9800000001");
        followup.put("model", "Activa");
        followup.put("remark", "Visited showroom");
        followup.put("nextFollowupDate", daysFromNow(1, 12));
        followup.put("clsReason", reason);
        followup.put("clsRemark", reasonRemark);
        followup.put("makeLostTo", "Bajaj");
        followup.put("modelLostTo", "Pulsar");
        add("enquiries_followups", followup);
    }

    private static void writeCounters() {
        Date now = new Date();
        // The three period keys are the current year, year-month and year-month-day, formatted
        // with the default time zone.
        String[] periods = {new SimpleDateFormat("yyyy").format(now), new SimpleDateFormat("yyyyMM").format(now),
                new SimpleDateFormat("yyyyMMdd").format(now)};
        long[][] counts = {{31, 9, 2, 6, 11, 3}, {14, 4, 1, 3, 7, 1}};
        String[] users = {"user1", "user2"};
        // Each user gets six documents named U_<user>_<suffix>. The first three use the period as
        // both suffix and reference. The last three use Open/Close/Lost as suffix with a lowercase
        // reference. For example, user1's U_user1_Lost holds 3.
        for (int u = 0; u < 2; u++) {
            for (int i = 0; i < 6; i++) {
                String reference = i < 3 ? periods[i] : new String[]{"open", "close", "lost"}[i - 3];
                String suffix = i < 3 ? periods[i] : new String[]{"Open", "Close", "Lost"}[i - 3];
                Map<String, Object> counter = new HashMap<>();
                counter.put("reference", reference);
                counter.put("isUserData", true);
                counter.put("isDealerData", false);
                counter.put("dealerId", "dealer1");
                counter.put("count", counts[u][i]);
                put("enquiries_agg", "U_" + users[u] + "_" + suffix, counter);
            }
        }
    }

    private static Activity openAnalysis(Activity dateWise) {
        // Runs pending work after the tap and before collecting the started activity, so the
        // analysis screen's start is not missed.
        cardsByName(dateWise).get("Meena").findViewById(R.id.parentLayout).performClick();
        TestSupport.idle();
        return TestSupport.next(dateWise);
    }

    private static void assertCount(Activity screen, int count) {
        // Three views must agree: the pending-count label, the number of laid-out cards, and the
        // empty-status view, which is visible only at zero.
        assertEquals("Total followup pending: " + count, text(screen, R.id.recordCount));
        assertEquals(count, layOutChildren(screen.findViewById(R.id.enquiries_list)).size());
        assertEquals(count == 0 ? View.VISIBLE : View.GONE, screen.findViewById(R.id.status).getVisibility());
    }

    private static Map<String, View> cardsByName(Activity dateWise) {
        // A TreeMap keyed by customer name gives a sorted keySet, such as "[Ramesh]". Two cards
        // with the same name would keep only the last.
        Map<String, View> cards = new TreeMap<>();
        for (View card : layOutChildren(dateWise.findViewById(R.id.followup_list))) {
            cards.put(text(card, R.id.customer_name), card);
        }
        return cards;
    }

    /** Reason and remark counts of the leakage list, as the rows show them. */
    private static String leakage(Activity screen) {
        // Group and child views are built straight from the adapter, with groups requested as
        // expanded, so children are read without expanding the list. Reasons and remarks share one
        // sorted map, so a remark spelled like a reason would overwrite it.
        ExpandableListView list = screen.findViewById(R.id.leakage_summary);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        Map<String, String> shown = new TreeMap<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            View group = adapter.getGroupView(g, true, null, list);
            shown.put(text(group, R.id.closing_reason), text(group, R.id.closing_reason_count));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View child = adapter.getChildView(g, c, false, null, list);
                shown.put(text(child, R.id.closing_remark), text(child, R.id.closing_remark_count));
            }
        }
        return shown.toString();
    }

    /** Each executive row of the enquiry dashboard: YTD MTD day open close lost. */
    private static String salesmen(Activity screen) {
        // Joins the six counter texts of each row with spaces and keys them by executive name, so
        // the map's string is sorted by name.
        Map<String, String> shown = new TreeMap<>();
        for (View row : layOutChildren(screen.findViewById(R.id.recyclerView))) {
            shown.put(text(row, R.id.executive_name), text(row, R.id.ytd) + " " + text(row, R.id.mtd) + " "
                    + text(row, R.id.daily) + " " + text(row, R.id.open) + " " + text(row, R.id.close) + " "
                    + text(row, R.id.lost));
        }
        return shown.toString();
    }
}
