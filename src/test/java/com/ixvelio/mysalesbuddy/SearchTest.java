/*
 * Robolectric tests that drive the customer search, enquiry search and CSI survey screens against
 * a store rebuilt for each test. setUp resets the store and writes one customer, and each test
 * then writes its own enquiries through putEnquiry, all tied to that customer and to dealer1. A
 * test logs in through TestSupport, clicks through to a screen, and finds the result cards by
 * laying out the enquiries list and matching each card's enquiry id. Button checks read started
 * intents in order, so each check pops only the intent its own click started. One test calls
 * EnquiryRepository directly to check that queries started together each get their own result.
 */
package com.ixvelio.mysalesbuddy;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.lifecycle.LiveData;

import com.google.firebase.firestore.DocumentSnapshot;
import com.ixvelio.mysalesbuddy.Utils.Utility;
import com.ixvelio.mysalesbuddy.models.Enquiry;
import com.ixvelio.mysalesbuddy.repositories.EnquiryRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.ixvelio.mysalesbuddy.TestSupport.click;
import static com.ixvelio.mysalesbuddy.TestSupport.daysFromNow;
import static com.ixvelio.mysalesbuddy.TestSupport.document;
import static com.ixvelio.mysalesbuddy.TestSupport.documents;
import static com.ixvelio.mysalesbuddy.TestSupport.layOutChildren;
import static com.ixvelio.mysalesbuddy.TestSupport.pick;
import static com.ixvelio.mysalesbuddy.TestSupport.put;
import static com.ixvelio.mysalesbuddy.TestSupport.setText;
import static com.ixvelio.mysalesbuddy.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10, 11 and 19: customer search and its card actions, enquiry search, CSI survey. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Ten digits, used as the customer's number and as custMobNo of most enquiries, so a search by
     * it finds their cards.
     */
    private static final String MOBILE = "9876500001";
    /**
     * Written on the customer and on every enquiry, so any card's email field shows this value.
     */
    private static final String EMAIL = "meera@example.com";

    @Before
    public void setUp() throws Exception {
        // The store and the snackbar queue are reset first, so the customer written below lands in
        // the store this test reads.
        TestSupport.freshStart();
        Map<String, Object> customer = new HashMap<>();
        customer.put("name", "Meera Joshi");
        customer.put("mobileNo", MOBILE);
        customer.put("email", EMAIL);
        customer.put("locality", "Kothrud");
        customer.put("city", "Pune");
        customer.put("state", "MH - Maharashtra");
        customer.put("dealerId", "dealer1");
        customer.put("callConsent", true);
        // cust1 is the customerId that putEnquiry writes on every enquiry, which links the cards
        // to this customer.
        put("customers", "cust1", customer);
    }

    @Test
    public void customerSearchShowsEnquiryCardsWhoseButtonsReachCallWhatsAppSmsMailAndFollowup() {
        putEnquiry("enq1", "Meera Joshi", MOBILE, "user2", "Activa", "Open", "Finance", daysFromNow(0, 12));
        // The PIN 2345 is user2's, as the CSI test asserts, so this session is the executive the
        // enquiry is assigned to.
        Activity search = TestSupport.clickThrough(TestSupport.login("9100000002", "2345"), R.id.btn_search_customer);
        findCustomer(search, MOBILE);
        assertEquals("Meera Joshi", text(search, R.id.title_customer_name));
        // The address joins locality, city and state with ", ".
        assertEquals("Kothrud, Pune, MH - Maharashtra", text(search, R.id.title_customer_address));
        View card = card(search, "enq1");
        assertEquals(EMAIL, text(card, R.id.email));
        // The card shows modName with modVariant in brackets: Activa and STD give "Activa (STD)".
        assertEquals("Activa (STD)", text(card, R.id.model_name));
        assertEquals("Ravi Kumar", text(card, R.id.executive_name));
        // Registered before the clicks, so the dial, SMS and mail intents find a handler.
        registerOtherApps();

        card.findViewById(R.id.btnCallCustomer).performClick();
        // getNextStartedActivity removes the intent it returns, so the next button check sees only
        // its own intent.
        Intent call = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + MOBILE, call.getDataString());

        card.findViewById(R.id.btnWatsAppCustomer).performClick();
        Activity whatsApp = TestSupport.next(search);
        assertTrue(whatsApp instanceof SendWatsAppMessageActivity);
        // The number is prefixed with 91 before it goes into the WhatsApp link.
        assertEquals("https://api.whatsapp.com/send?phone=91" + MOBILE,
                shadowOf((WebView) whatsApp.findViewById(R.id.webview)).getLastLoadedUrl());

        card.findViewById(R.id.btnSmsCustomer).performClick();
        Intent sms = shadowOf(search).getNextStartedActivity();
        assertEquals(MOBILE, sms.getStringExtra("address"));
        // In an executive session the greeting names the executive, then the dealer's firm.
        assertEquals("Hello, this is Ravi Kumar from Shree Motors Pvt Ltd.", sms.getStringExtra("sms_body"));

        card.findViewById(R.id.btnEmailCustomer).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does, so the
        // SENDTO intent is read from there.
        Intent mail = shadowOf(search).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{EMAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Tapping the card body, not a button, opens the follow-up screen with the enquiry id and
        // status.
        card.performClick();
        Intent followup = shadowOf(search).getNextStartedActivity();
        assertEquals(AddEnquiryFollowupActivity.class.getName(), followup.getComponent().getClassName());
        assertEquals("enq1", followup.getStringExtra("enquiryId"));
        assertEquals("Open", followup.getStringExtra("status"));
    }

    @Test
    public void dealerSessionFlagsBadOrUnknownNumbersAndSendsSmsInTheDealersName() {
        putEnquiry("enq1", "Meera Joshi", MOBILE, "user2", "Activa", "Open", "Cash", daysFromNow(0, 12));
        Activity search = TestSupport.clickThrough(TestSupport.login("9000000001", "1111"), R.id.btn_search_customer);
        // Five digits are too short: the field gets an error.
        findCustomer(search, "98765");
        assertNotNull(((TextView) search.findViewById(R.id.customer_mobile_no)).getError());
        // A well-formed number with no customer shows the not-found status and offers the
        // add-customer card.
        findCustomer(search, "9999999999");
        assertEquals(search.getString(R.string.customer_not_found_search_customer), text(search, R.id.search_result_status));
        assertEquals(View.VISIBLE, search.findViewById(R.id.card_add_customer).getVisibility());

        findCustomer(search, MOBILE);
        registerOtherApps();
        View card = card(search, "enq1");
        card.findViewById(R.id.btnSmsCustomer).performClick();
        Intent sms = shadowOf(search).getNextStartedActivity();
        assertEquals(MOBILE, sms.getStringExtra("address"));
        // In a dealer session the greeting names the dealer in place of an executive.
        assertEquals("Hello, this is Shree Motors from Shree Motors Pvt Ltd.", sms.getStringExtra("sms_body"));
        card.performClick();
        // Follow-ups are refused for the dealer: no screen starts and a snackbar explains why.
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals("Please use executive login for followups.", TestSupport.snackbarText(search));

        card.findViewById(R.id.btnCsi).performClick();
        Activity csi = TestSupport.next(search);
        // The survey is answered in full, so the refusal below comes from the dealer session
        // alone.
        for (int id : new int[]{R.id.rating5, R.id.overallExperience4, R.id.salesmanBehAndApp5}) {
            csi.findViewById(id).performClick();
        }
        click(csi, R.id.btn_save_csi);
        assertEquals("Please use executive login for CSI.", TestSupport.snackbarText(csi));
        assertTrue(documents("csi_questionnaire").isEmpty());
    }

    @Test
    public void enquirySearchByModelAndStatusForMeOrTheTeamAndNarrowedByFilterText() {
        putEnquiry("e1", "Meera Joshi", MOBILE, "user1", "Activa", "Open", "Cash", daysFromNow(0, 12));
        putEnquiry("e2", "Kiran Shah", "9876500002", "user1", "Activa", "Lost", "Cash", daysFromNow(0, 12));
        putEnquiry("e3", "Anil Desai", "9876500003", "user1", "Shine", "Open", "Cash", daysFromNow(0, 12));
        putEnquiry("e4", "Vijay Pawar", "9876500004", "user2", "Activa", "Open", "Cash", daysFromNow(0, 12));
        Activity search = TestSupport.clickThrough(TestSupport.login("9100000001", "1234"), R.id.btn_search_enquiry);
        // Searching before a model is picked puts an error on the model field.
        search.findViewById(R.id.btn_search_enquiry).performClick();
        assertNotNull(((TextView) search.findViewById(R.id.model_name)).getError());

        // Of the four, only e1 is user1's, an Activa and still listed: e2 drops out on its Lost
        // status, e3 is a Shine and e4 is user2's.
        pick(search, R.id.model_name, "Activa");
        click(search, R.id.btn_search_enquiry);
        assertEquals(List.of("e1"), cardIds(search));
        assertEquals("Total records found: 1", text(search, R.id.search_text));

        // The team view adds enquiries of other executives, so user2's e4 joins e1.
        click(search, R.id.team_followups);
        // Sorted because only the set of cards is checked, not their order.
        assertEquals(List.of("e1", "e4"), sorted(cardIds(search)));
        // Lower-case "vijay" still keeps Vijay Pawar's card; idle lets the filter apply.
        setText(search, R.id.filter_text, "vijay");
        TestSupport.idle();
        assertEquals(List.of("e4"), cardIds(search));
    }

    @Test
    public void enquirySearchByCreatedDateReturnsOnlyThatDaysEnquiries() {
        // Each enquiry is created at noon, one or two on each of three days, so only d1 and d2
        // fall on the day searched.
        putEnquiry("old", "Meera Joshi", MOBILE, "user1", "Activa", "Open", "Cash", daysFromNow(-4, 12));
        putEnquiry("d1", "Kiran Shah", "9876500002", "user1", "Activa", "Lost", "Cash", daysFromNow(-3, 12));
        putEnquiry("d2", "Vijay Pawar", "9876500004", "user2", "Shine", "Open", "Cash", daysFromNow(-3, 12));
        putEnquiry("new", "Anil Desai", "9876500003", "user1", "Shine", "Open", "Cash", daysFromNow(-2, 12));
        Activity search = TestSupport.clickThrough(TestSupport.login("9100000001", "1234"), R.id.btn_search_enquiry);
        // The team view comes first, so user2's d2 counts alongside user1's d1.
        click(search, R.id.team_followups);
        pick(search, R.id.search_by, "Created Date");
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_date_critereon).getVisibility());
        // The date is typed in the format the app itself formats dates with.
        setText(search, R.id.enquiry_date, Utility.getSDF().format(daysFromNow(-3, 12)));
        click(search, R.id.btn_search_enquiry);
        assertEquals(List.of("d1", "d2"), sorted(cardIds(search)));
        // This text in the date field draws a field error on searching.
        setText(search, R.id.enquiry_date, "2024-03-05");
        click(search, R.id.btn_search_enquiry);
        assertNotNull(((TextView) search.findViewById(R.id.enquiry_date)).getError());
    }

    @Test
    public void customerSearchShowsClosedAndLostCardsSavedWithoutRemarkInvoiceOrReason() {
        // Both enquiries are written in full and then stripped, as if saved without those fields.
        putEnquiry("closed", "Meera Joshi", MOBILE, "user2", "Activa", "Close", "Cash", daysFromNow(-2, 12));
        putEnquiry("lost", "Meera Joshi", MOBILE, "user2", "Shine", "Lost", "Cash", daysFromNow(-1, 12));
        strip("closed", "lastFollowup", "retailInvNo");
        strip("lost", "lastFollowup", "clsReason", "clsRemark");
        Activity search = TestSupport.clickThrough(TestSupport.login("9100000002", "2345"), R.id.btn_search_customer);
        findCustomer(search, MOBILE);
        // A closed enquiry with no invoice number shows " --- " as its remark.
        assertEquals(" --- ", text(card(search, "closed"), R.id.last_followup_remark));
        // A lost card relabels its remark as "Closing remark".
        assertEquals("Closing remark", text(card(search, "lost"), R.id.text_last_followup_remark));
        // With neither reason nor remark the lost card shows the bare separator "\n : ".
        assertEquals("\n : ", text(card(search, "lost"), R.id.last_followup_remark));
    }

    @Test
    public void enquiryQueriesStartedTogetherOnOneRepositoryEachReachTheirOwnCaller() {
        putEnquiry("e1", "Meera Joshi", MOBILE, "user1", "Activa", "Open", "Cash", daysFromNow(0, 12));
        putEnquiry("e2", "Meera Joshi", MOBILE, "user1", "Shine", "Lost", "Cash", daysFromNow(0, 12));
        EnquiryRepository enquiries = new EnquiryRepository();
        LiveData<List<Enquiry>> ofCustomer = enquiries.getEnquiries("cust1");
        // Only the status argument, Lost, narrows this query beyond the dealer, so e2 alone comes
        // back.
        LiveData<List<Enquiry>> lost = enquiries.getEnquiries("dealer1", null, null, null, null, null, "Lost");
        // The model Activa leaves e1 of the dealer's two enquiries.
        LiveData<List<Enquiry>> created = enquiries.getEnquiriesByCreatedDate("dealer1", "Activa", null, null, null, null, null);
        // One idle lets all three queries finish before any result is read.
        TestSupport.idle();
        assertNotNull("the customer's enquiries never came", ofCustomer.getValue());
        assertEquals(2, ofCustomer.getValue().size());
        assertNotNull("the lost enquiries never came", lost.getValue());
        assertEquals("e2", lost.getValue().get(0).getId());
        assertEquals(1, lost.getValue().size());
        assertEquals("e1", created.getValue().get(0).getId());
        assertEquals(1, created.getValue().size());
    }

    @Test
    public void csiOfAFinanceEnquiryAsksTheFinanceQuestionAndSavingRatesTheExecutive() {
        // Two enquiries of the same customer: enqF on finance, enqC on cash.
        putEnquiry("enqF", "Meera Joshi", MOBILE, "user2", "Activa", "Open", "Finance", daysFromNow(-1, 12));
        putEnquiry("enqC", "Meera Joshi", MOBILE, "user2", "Shine", "Open", "Cash", daysFromNow(0, 12));
        Activity search = TestSupport.clickThrough(TestSupport.login("9100000002", "2345"), R.id.btn_search_customer);
        findCustomer(search, MOBILE);
        card(search, "enqC").findViewById(R.id.btnCsi).performClick();
        Activity cashCsi = TestSupport.next(search);
        // A cash enquiry's survey hides the finance scheme question.
        assertEquals(View.GONE, cashCsi.findViewById(R.id.layout_finance_scheme).getVisibility());

        card(search, "enqF").findViewById(R.id.btnCsi).performClick();
        Activity csi = TestSupport.next(search);
        assertTrue(csi instanceof CSIActivity);
        assertEquals("enqF", csi.getIntent().getStringExtra("enqId"));
        assertEquals("Finance", csi.getIntent().getStringExtra("enquiryType"));
        assertEquals(View.VISIBLE, csi.findViewById(R.id.layout_finance_scheme).getVisibility());

        // Saving with nothing answered shows a snackbar and writes no survey.
        csi.findViewById(R.id.btn_save_csi).performClick();
        assertEquals("All fields are mandatory.", TestSupport.snackbarText(csi));
        assertTrue(documents("csi_questionnaire").isEmpty());

        // All four answers, the finance scheme question among them, are given before saving.
        for (int id : new int[]{R.id.rating5, R.id.overallExperience4, R.id.salesmanBehAndApp5, R.id.finSchExplainedYes}) {
            csi.findViewById(id).performClick();
        }
        click(csi, R.id.btn_save_csi);
        assertEquals("Customer Satisfaction Index saved successfully.", ShadowToast.getTextOfLatestToast());
        Map<String, Object> user = document("users", "user2").getData();
        // The executive's rating and csiCalls change while pin and active stay, so the save
        // updates the user rather than replacing it.
        assertEquals(4.3, ((Number) user.get("rating")).doubleValue(), 0.001);
        assertEquals(2L, ((Number) user.get("csiCalls")).longValue());
        assertEquals("2345", user.get("pin"));
        assertEquals(Boolean.TRUE, user.get("active"));
        Map<String, Object> enquiry = document("enquiries", "enqF").getData();
        // The enquiry is marked as surveyed but keeps its Open status.
        assertEquals(Boolean.TRUE, enquiry.get("csiCallingDone"));
        assertEquals("Open", enquiry.get("status"));
        List<DocumentSnapshot> surveys = documents("csi_questionnaire");
        assertEquals(1, surveys.size());
        Map<String, Object> survey = surveys.get(0).getData();
        assertEquals("enqF", survey.get("enqId"));
        assertEquals("Yes", survey.get("financeSchemeExplained"));
        // The stored rating is the 5 of rating5, and userId is the executive the enquiry is
        // assigned to.
        assertEquals(5L, ((Number) survey.get("rating")).longValue());
        assertEquals("user2", survey.get("userId"));
    }

    /**
     * Writes an enquiry of dealer1 and cust1 with every field the cards read; createdBy equals
     * assignedTo and all consents are true.
     */
    private static void putEnquiry(String id, String name, String mobile, String assignedTo, String model,
                                   String status, String type, Date created) {
        Map<String, Object> e = new HashMap<>();
        e.put("dealerId", "dealer1");
        e.put("assignedTo", assignedTo);
        e.put("createdBy", assignedTo);
        e.put("status", status);
        e.put("modName", model);
        e.put("modVariant", "STD");
        e.put("createdDt", created);
        // The next follow-up is two days ahead at noon for every enquiry.
        e.put("nextFollowupDate", daysFromNow(2, 12));
        e.put("custName", name);
        e.put("custMobNo", mobile);
        e.put("custEmail", EMAIL);
        e.put("customerId", "cust1");
        e.put("enqType", type);
        e.put("enqSource", "Walk-in");
        e.put("lastFollowup", "Asked for a quote");
        e.put("retailInvNo", "INV1");
        e.put("clsReason", "Purchase Postponed");
        e.put("clsRemark", "Family decision");
        e.put("callConsent", true);
        e.put("smsConsent", true);
        e.put("emailConsent", true);
        put("enquiries", id, e);
    }

    /** Stores the enquiry again without the given fields, as one saved without them. */
    private static void strip(String id, String... fields) {
        // The stored map is read back and written whole again, since a transaction set replaces
        // the document and so drops the removed fields.
        Map<String, Object> enquiry = document("enquiries", id).getData();
        for (String field : fields) {
            enquiry.remove(field);
        }
        put("enquiries", id, enquiry);
    }

    private static void findCustomer(Activity search, String mobile) {
        // No idle after typing; the click below idles.
        setText(search, R.id.customer_mobile_no, mobile);
        click(search, R.id.search_customer);
    }

    private static View card(Activity activity, String enquiryId) {
        // The list is laid out first so that its rows exist as children to search.
        for (View card : layOutChildren(activity.findViewById(R.id.enquiries_list))) {
            if (enquiryId.equals(text(card, R.id.enquiry_id))) {
                return card;
            }
        }
        // A missing card fails the test with the enquiry id named.
        throw new AssertionError("no card for " + enquiryId);
    }

    private static List<String> cardIds(Activity activity) {
        List<String> ids = new ArrayList<>();
        for (View card : layOutChildren(activity.findViewById(R.id.enquiries_list))) {
            ids.add(text(card, R.id.enquiry_id));
        }
        return ids;
    }

    private static List<String> sorted(List<String> list) {
        // A null comparator sorts in natural order, in place, so the same list is returned.
        list.sort(null);
        return list;
    }

    /** Dialer, SMS and mail apps, so that the screens find a handler for their intents. */
    private static void registerOtherApps() {
        // One stand-alone component is registered to handle all three kinds of intent.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName other = new ComponentName("com.example.phone", "com.example.phone.Handler");
        pm.addActivityIfNotPresent(other);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addDataScheme("tel");
        IntentFilter sms = new IntentFilter(Intent.ACTION_VIEW);
        try {
            // The SMS screen is reached by a VIEW intent with this MIME type; the checked
            // exception is turned into a test failure.
            sms.addDataType("vnd.android-dir/mms-sms");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addDataScheme("mailto");
        for (IntentFilter filter : new IntentFilter[]{dial, sms, mail}) {
            // An implicit intent only resolves to activities whose filter has CATEGORY_DEFAULT, so
            // each filter gets it.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(other, filter);
        }
    }
}
