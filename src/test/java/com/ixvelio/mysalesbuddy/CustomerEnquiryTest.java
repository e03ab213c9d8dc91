/*
 * Runs the customer and enquiry screens end to end under Robolectric. Each test logs in, clicks
 * through the dashboard buttons, fills forms through the helpers at the bottom, and then reads the
 * stored documents back as model objects. Where the app mails the dealer, the message is read from
 * a GreenMail server. setUp starts from fresh data, starts the mail server, sets system properties
 * naming the two sending accounts and registers those accounts on GreenMail; tearDown undoes all
 * of it. addEnquiry and addCustomer write documents directly, so the followup tests do not have to
 * go through the add screens.
 */
package com.ixvelio.mysalesbuddy;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.icegreen.greenmail.util.GreenMail;
import com.ixvelio.mysalesbuddy.Utils.Utility;
import com.ixvelio.mysalesbuddy.models.Customer;
import com.ixvelio.mysalesbuddy.models.Enquiry;
import com.ixvelio.mysalesbuddy.models.Followup;
import com.ixvelio.mysalesbuddy.models.State;
import com.ixvelio.mysalesbuddy.repositories.CustomerRepository;
import com.ixvelio.mysalesbuddy.repositories.StateRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import static com.ixvelio.mysalesbuddy.TestSupport.add;
import static com.ixvelio.mysalesbuddy.TestSupport.click;
import static com.ixvelio.mysalesbuddy.TestSupport.documents;
import static com.ixvelio.mysalesbuddy.TestSupport.layOutChildren;
import static com.ixvelio.mysalesbuddy.TestSupport.offered;
import static com.ixvelio.mysalesbuddy.TestSupport.pick;
import static com.ixvelio.mysalesbuddy.TestSupport.text;
import static com.ixvelio.mysalesbuddy.TestSupport.toObjects;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5, 6 and 7: add / find / edit a customer, add an enquiry, follow it up. */
@RunWith(RobolectricTestRunner.class)
public class CustomerEnquiryTest {
    /**
     * One mail server per test, started in setUp and stopped in tearDown.
     */
    private GreenMail greenMail;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        greenMail = TestSupport.startMailServer();
        // the mail accounts that the app reads from its settings
        System.setProperty("mail.enquiry.user", "enquiries@dealer.example");
        System.setProperty("mail.enquiry.password", "enquiry-pass");
        System.setProperty("mail.followup.user", "followups@dealer.example");
        System.setProperty("mail.followup.password", "followup-pass");
        // Each sender gets a GreenMail account with the same user and password as its property, so
        // the app's login to the server matches.
        greenMail.setUser("enquiries@dealer.example", "enquiry-pass");
        greenMail.setUser("followups@dealer.example", "followup-pass");
    }

    @After
    public void tearDown() {
        TestSupport.stopMailServer(greenMail);
        // Keys are cleared under the shared "mail." prefix, so this list must match the four
        // properties set in setUp.
        for (String key : new String[]{"enquiry.user", "enquiry.password", "followup.user", "followup.password"}) {
            System.clearProperty("mail." + key);
        }
    }

    @Test
    public void dealerAddsFindsAndEditsACustomerThenGoesOnToAnEnquiry() {
        Activity dashboard = TestSupport.login("9000000001", "1111");
        Activity screen = TestSupport.clickThrough(dashboard, R.id.btn_add_customer);
        // Searching a number that is not stored reports not-found and leaves the form open for a
        // new customer.
        search(screen, "9876543210");
        assertEquals(screen.getString(R.string.customer_not_found), text(screen, R.id.search_status));
        type(screen, R.id.customer_name, "Meera Joshi");
        type(screen, R.id.customer_email, "meera@example.com");
        type(screen, R.id.customer_locality, "Kothrud");
        pick(screen, R.id.customer_gender, "Female");
        // Picking a state fills the city list with that state's districts, in stored order.
        pick(screen, R.id.customer_state, "KA - Karnataka");
        assertEquals(List.of("Bengaluru Urban", "Mysuru", "Belagavi"),
                offered(screen.findViewById(R.id.customer_city)));
        pick(screen, R.id.customer_city, "Mysuru");
        click(screen, R.id.btn_save_update);
        // Saving a new customer goes straight on to the enquiry screen. The saved customer, with
        // its store id, is passed in the "customer" extra.
        Activity enquiry = TestSupport.next(screen);
        assertTrue(enquiry instanceof AddEnquiryActivity);
        Customer saved = customers().get(0);
        assertEquals("Meera Joshi", saved.getName());
        assertEquals("KA - Karnataka", saved.getState());
        assertEquals("Mysuru", saved.getCity());
        assertEquals("dealer1", saved.getDealerId());
        // For a dealer session createdBy holds the word "Dealer" rather than a user id.
        assertEquals("Dealer", saved.getCreatedBy());
        assertEquals(saved.getId(), enquiry.getIntent().<Customer>getParcelableExtra("customer").getId());

        Activity again = TestSupport.clickThrough(dashboard, R.id.btn_add_customer);
        // A second visit from the same dashboard finds the customer and shows the stored locality;
        // the edit button then allows changes.
        search(again, "9876543210");
        assertEquals(again.getString(R.string.customer_found), text(again, R.id.search_status));
        assertEquals("Kothrud", text(again, R.id.customer_locality));
        again.findViewById(R.id.btn_edit).performClick();
        type(again, R.id.customer_locality, "Baner");
        click(again, R.id.btn_save_update);
        assertEquals("Customer updated successfully.", TestSupport.snackbarText(again));
        assertEquals("Baner", customers().get(0).getLocality());
        // After an update the screen stays open. Its add-enquiry button passes the updated
        // customer, and the enquiry screen shows the name with the mobile number in brackets.
        Activity next = TestSupport.clickThrough(again, R.id.btn_add_enquiry);
        assertTrue(next instanceof AddEnquiryActivity);
        assertEquals("Meera Joshi (9876543210)", text(next, R.id.customer_name));
        assertEquals("Baner", next.getIntent().<Customer>getParcelableExtra("customer").getLocality());
    }

    @Test
    public void dealerAddsAFinanceEnquiryForAnExecutiveAndTheDealerIsMailed() throws Exception {
        // The customer is seeded directly, so the test starts at the enquiry form.
        addCustomer("Meera Joshi", "9876543210", "meera@example.com");
        Activity screen = enquiryScreenFor(TestSupport.login("9000000001", "1111"), "9876543210");
        assertEquals(List.of("Activa", "Shine"), offered(screen.findViewById(R.id.model_name)));
        // The executive field is shown for a dealer, who must assign the enquiry to someone.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_executive_name).getVisibility());
        fillEnquiry(screen);
        // The finance section is hidden until its button is tapped, and it offers the seeded
        // finance companies.
        screen.findViewById(R.id.btn_expandable_finance_detail).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_finance_vehicle_details).getVisibility());
        assertEquals(List.of("HDFC Bank", "Bajaj Finance"), offered(screen.findViewById(R.id.finance_company)));
        pick(screen, R.id.finance_company, "HDFC Bank");
        pick(screen, R.id.executive_name, "Ravi Kumar");
        click(screen, R.id.btn_add_enquiry);
        assertEquals("Enquiry saved successfully.", TestSupport.snackbarText(screen));

        Enquiry saved = enquiries().get(0);
        assertEquals("Meera Joshi", saved.getCustName());
        assertEquals("9876543210", saved.getCustMobNo());
        assertEquals("meera@example.com", saved.getCustEmail());
        assertEquals("Finance", saved.getEnqType());
        assertEquals("HDFC Bank", saved.getFinCompany());
        // modCat comes from the chosen model's category shown on the form, not from anything the
        // user typed.
        assertEquals("Scooter", saved.getModCat());
        assertEquals("DLX", saved.getModVariant());
        // Picking the executive stores user2 as both the assignee and the creator, even though the
        // dealer entered the enquiry.
        assertEquals("user2", saved.getAssignedTo());
        assertEquals("user2", saved.getCreatedBy());
        assertEquals("dealer1", saved.getDealerId());
        assertEquals("Open", saved.getStatus());
        // The next followup date matches the expected purchase date that fillEnquiry types, seven
        // days ahead.
        assertEquals(inDays(7), Utility.getSDF().format(saved.getNextFollowupDate()));

        // The new-enquiry mail is sent from the enquiry account to the dealer's stored enquiry
        // address. It has a text part first and a logo attachment second.
        MimeMessage mail = mail();
        assertEquals("New enquiry of Activa", mail.getSubject());
        assertEquals("enquiries@dealer.example", mail.getFrom()[0].toString());
        assertEquals("enquiries@shreemotors.example", mail.getAllRecipients()[0].toString());
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        String body = parts.getBodyPart(0).getContent().toString();
        assertTrue(body, body.contains("Customer: Meera Joshi") && body.contains("Mobile: 9876543210")
                && body.contains("Model: Activa (DLX)") && body.contains("Assigned to: Ravi Kumar"));
        assertEquals("logo.png", parts.getBodyPart(1).getFileName());
    }

    @Test
    public void executiveFollowsUpAnEnquiryFromItsCardAndTheDealerIsMailed() throws Exception {
        // The seeded enquiry carries one earlier remark, so the followup screen reports one
        // previous followup.
        String id = addEnquiry("Meera Joshi", "Asked for a test ride");
        Activity list = TestSupport.clickThrough(TestSupport.login("9100000002", "2345"),
                R.id.btn_enquiry_followup_dashboard);
        Activity screen = openCard(list, "Meera Joshi");
        assertTrue(screen instanceof AddEnquiryFollowupActivity);
        assertEquals("1 previous followups found.", text(screen, R.id.text_prev_followups));
        // Tapping the count opens a dialog listing earlier remarks. Tapping it again after
        // dismissing must open a new dialog that shows.
        click(screen, R.id.text_prev_followups);
        Dialog previous = ShadowDialog.getLatestDialog();
        assertEquals("Asked for a test ride",
                text(layOutChildren(previous.findViewById(R.id.followup_list)).get(0), R.id.followup_remark));
        previous.dismiss();
        click(screen, R.id.text_prev_followups);
        assertTrue(ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        type(screen, R.id.enquiry_follow_up, "Test ride booked");
        type(screen, R.id.next_followup_date, inDays(3));
        // Saving updates the enquiry's next date, last followup and followups list, which grows to
        // two entries. It also writes a separate followup document linked by enqId.
        click(screen, R.id.btn_update_enquiry);
        assertEquals("Enquiry followup updated successfully.", TestSupport.snackbarText(screen));
        Enquiry enquiry = enquiries().get(0);
        assertEquals("Open", enquiry.getStatus());
        assertEquals(inDays(3), Utility.getSDF().format(enquiry.getNextFollowupDate()));
        assertEquals("Test ride booked", enquiry.getLastFollowup());
        assertEquals(2, enquiry.getFollowups().size());
        Followup followup = followups().get(0);
        assertEquals(id, followup.getEnqId());
        assertEquals("Test ride booked", followup.getRemark());
        assertEquals("user2", followup.getCreatedBy());

        MimeMessage mail = mail();
        // The followup mail comes from the followup account, and its content is a single text body
        // here rather than multipart.
        assertEquals("Enquiry followup of Meera Joshi for Shine", mail.getSubject());
        assertEquals("followups@dealer.example", mail.getFrom()[0].toString());
        assertEquals("enquiries@shreemotors.example", mail.getAllRecipients()[0].toString());
        String body = mail.getContent().toString();
        assertTrue(body, body.contains("Remark: Test ride booked") && body.contains("Status: Open")
                && body.contains("Next follow-up date: " + inDays(3)) && body.contains("Followed up by: Ravi Kumar"));
    }

    @Test
    public void aFollowupSavedBeforeItsEnquiryHasLoadedIsRefused() {
        addEnquiry("Meera Joshi", "First visit");
        Activity list = TestSupport.clickThrough(TestSupport.login("9100000002", "2345"),
                R.id.btn_enquiry_followup_dashboard);
        // Tapping the card queues the followup screen's intent, which is built by hand below.
        layOutChildren(list.findViewById(R.id.enquiries_list)).get(0).performClick();
        // only created, so the load of the enquiry has not landed yet
        Activity screen = Robolectric.buildActivity(AddEnquiryFollowupActivity.class,
                shadowOf(list).getNextStartedActivity()).create().get();
        TestSupport.setText(screen, R.id.enquiry_follow_up, "Test ride booked");
        TestSupport.setText(screen, R.id.next_followup_date, inDays(3));
        // A save made before the enquiry's load has landed must show a message and write no
        // followup document.
        screen.findViewById(R.id.btn_update_enquiry).performClick();
        assertEquals("Enquiry details are not loaded.", TestSupport.snackbarText(screen));
        assertEquals(0, documents("enquiries_followups").size());
    }

    @Test
    public void aPastedNumberIsCleanedInTheFieldAndANotFoundFormSurvivesALeave() {
        Activity dashboard = TestSupport.login("9000000001", "1111");
        ClipboardManager clipboard = (ClipboardManager) dashboard.getSystemService(Context.CLIPBOARD_SERVICE);
        // A note is put on the clipboard first, to show that cleaning the pasted number leaves the
        // clipboard alone.
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "Call after 5 pm"));
        click(dashboard, R.id.btn_add_customer);
        ActivityController<AddCustomerActivity> controller = Robolectric.buildActivity(
                AddCustomerActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        Activity screen = controller.get();
        // A number with a +91 prefix and spaces is reduced in the field to its ten digits.
        search(screen, "+91 98765 43210");
        assertEquals("9876543210", text(screen, R.id.customer_mobile_no));
        assertEquals("Call after 5 pm", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // After leaving and coming back, the not-found status and the enabled name field remain,
        // so the new-customer form can still be used.
        controller.pause().stop().restart().start().resume();
        assertEquals(screen.getString(R.string.customer_not_found), text(screen, R.id.search_status));
        assertTrue(screen.findViewById(R.id.customer_name).isEnabled());
    }

    @Test
    public void aCustomerAddedFromASearchWithASpaceIsSaved() {
        Activity search = TestSupport.clickThrough(TestSupport.login("9000000001", "1111"), R.id.btn_search_customer);
        type(search, R.id.customer_mobile_no, "98765 43210");
        // launchAddCustomer is called directly with null after a search for a number with a space.
        // The add screen must store the number as ten digits without the space.
        click(search, R.id.search_customer);
        ((SearchCustomerActivity) search).launchAddCustomer(null);
        Activity screen = TestSupport.next(search);
        type(screen, R.id.customer_name, "Meera Joshi");
        type(screen, R.id.customer_locality, "Kothrud");
        pick(screen, R.id.customer_gender, "Female");
        click(screen, R.id.btn_save_update);
        assertTrue(TestSupport.next(screen) instanceof AddEnquiryActivity);
        assertEquals("9876543210", customers().get(0).getMobileNo());
    }

    @Test
    public void lostAndCloseFollowupsStoreTheirReasonAndInvoice() {
        // Two enquiries are seeded, so one can be closed as Lost and the other as Close in the
        // same run.
        addEnquiry("Meera Joshi", "First visit");
        addEnquiry("Kiran Shah", "First visit");
        Activity list = TestSupport.clickThrough(TestSupport.login("9100000002", "2345"),
                R.id.btn_enquiry_followup_dashboard);
        Activity lost = openCard(list, "Meera Joshi");
        // Status Lost shows the lost section with its closure reasons; a reason and then a remark
        // are picked from the lists.
        pick(lost, R.id.enquiry_status, "Lost");
        assertEquals(View.VISIBLE, lost.findViewById(R.id.layout_enquiry_lost).getVisibility());
        assertEquals(List.of("Lost to Competition", "Purchase Postponed"),
                offered(lost.findViewById(R.id.enquiry_closure_reason)));
        pick(lost, R.id.enquiry_closure_reason, "Purchase Postponed");
        pick(lost, R.id.enquiry_closure_remark, "Family decision");
        type(lost, R.id.enquiry_follow_up, "Will buy next year");
        click(lost, R.id.btn_update_enquiry);

        Activity closed = openCard(list, "Kiran Shah");
        // Status Close shows the section with the retail invoice field.
        pick(closed, R.id.enquiry_status, "Close");
        assertEquals(View.VISIBLE, closed.findViewById(R.id.layout_enquiry_close).getVisibility());
        type(closed, R.id.retail_invoice_number, "INV-101");
        type(closed, R.id.enquiry_follow_up, "Delivered");
        click(closed, R.id.btn_update_enquiry);

        // Stored enquiries come back in no fixed order, so each one is checked by customer name.
        for (Enquiry enquiry : enquiries()) {
            if ("Meera Joshi".equals(enquiry.getCustName())) {
                assertEquals("Lost", enquiry.getStatus());
                assertEquals("Purchase Postponed", enquiry.getClsReason());
                assertEquals("Family decision", enquiry.getClsRemark());
            } else {
                assertEquals("Close", enquiry.getStatus());
                assertEquals("INV-101", enquiry.getRetailInvNo());
            }
        }
        List<String> statuses = new ArrayList<>();
        followups().forEach(followup -> statuses.add(followup.getEnqStatus()));
        // The followup statuses are sorted before comparing, since the documents' order is not
        // fixed.
        assertEquals(List.of("Close", "Lost"), statuses.stream().sorted().toList());
    }

    @Test
    public void emptyRequiredFieldsAreFlaggedAndNothingIsSaved() throws Exception {
        Activity dashboard = TestSupport.login("9000000001", "1111");
        Activity customer = TestSupport.clickThrough(dashboard, R.id.btn_add_customer);
        search(customer, "9876543210");
        type(customer, R.id.customer_locality, "Kothrud");
        pick(customer, R.id.customer_gender, "Female");
        // Without a name the customer save is flagged on the name field, and no next screen
        // starts.
        click(customer, R.id.btn_save_update);
        assertNotNull(((TextView) customer.findViewById(R.id.customer_name)).getError());
        assertNull(shadowOf(customer).getNextStartedActivity());

        // This customer has an empty email.
        addCustomer("Meera Joshi", "9876543211", "");
        Activity enquiry = enquiryScreenFor(dashboard, "9876543211");
        fillEnquiry(enquiry);
        click(enquiry, R.id.btn_add_enquiry);
        // With no executive chosen, the field is flagged and a snackbar reports the missing
        // fields.
        assertNotNull(((TextView) enquiry.findViewById(R.id.executive_name)).getError());
        assertEquals("Mandatory fields are missing.", TestSupport.snackbarText(enquiry));
        // A name typed rather than picked from the list is still refused: no enquiry is saved, and
        // the button is enabled again.
        type(enquiry, R.id.executive_name, "Ravi Kumar");
        click(enquiry, R.id.btn_add_enquiry);
        assertTrue(enquiry.findViewById(R.id.btn_add_enquiry).isEnabled());
        assertEquals(1, documents("customers").size());
        assertEquals(0, documents("enquiries").size());

        addEnquiry("Kiran Shah", "First visit");
        Activity followup = openCard(TestSupport.clickThrough(TestSupport.login("9100000002", "2345"),
                R.id.btn_enquiry_followup_dashboard), "Kiran Shah");
        pick(followup, R.id.enquiry_status, "Lost");
        // Lost to Competition also shows the make and model lost to.
        pick(followup, R.id.enquiry_closure_reason, "Lost to Competition");
        assertEquals(View.VISIBLE, followup.findViewById(R.id.layout_make_model_lost_to).getVisibility());
        pick(followup, R.id.enquiry_closure_remark, "Better price");
        // With the make left empty the followup is refused: the enquiry stays Open, no followup is
        // written, and no mail arrives within one second.
        click(followup, R.id.btn_update_enquiry);
        assertNotNull(((TextView) followup.findViewById(R.id.make_lost_to)).getError());
        assertEquals("Open", enquiries().get(0).getStatus());
        assertEquals(0, documents("enquiries_followups").size());
        assertFalse(greenMail.waitForIncomingEmail(1000, 1));
    }

    /** From the dashboard: add customer, search the mobile number, customer found, add enquiry. */
    @Test
    public void stateLookupsStartedTogetherAndACustomerSaveEachAnswerTheirOwnCaller() {
        // Two state lookups start before either has answered, and a customer save runs in the same
        // idle. Each LiveData must get its own state, and the callback must get exactly the id of
        // the new document.
        StateRepository states = new StateRepository();
        LiveData<State> first = states.getState("MH");
        LiveData<State> second = states.getState("KA");
        List<String> savedIds = new ArrayList<>();
        Customer customer = new Customer();
        customer.setName("Meera Joshi");
        customer.setMobileNo("9876500001");
        new CustomerRepository(new CustomerRepository.OnCustomerRepositoryTaskComplete() {
            @Override
            public void onSuccess(String id) {
                // Records each id the save reports, to check it against the stored document.
                savedIds.add(id);
            }

            @Override
            public void onError(Exception e) {
                // Any error reported by the save fails the test.
                throw new AssertionError(e);
            }

            @Override
            public void customerModelDataAdded(Customer saved) {
            }

            @Override
            public void customersModelDataAdded(List<Customer> found) {
            }
        }).saveCustomer(customer);
        // One idle lets both lookups and the save complete.
        TestSupport.idle();
        assertNotNull("the first state never came", first.getValue());
        assertEquals("MH", first.getValue().getCode());
        assertEquals("KA", second.getValue().getCode());
        assertEquals(List.of(documents("customers").get(0).getId()), savedIds);
    }

    private static Activity enquiryScreenFor(Activity dashboard, String mobileNo) {
        // Reaches the enquiry form for an existing customer through the add-customer search.
        Activity customer = TestSupport.clickThrough(dashboard, R.id.btn_add_customer);
        search(customer, mobileNo);
        return TestSupport.clickThrough(customer, R.id.btn_add_enquiry);
    }

    /** Every field an enquiry needs but the executive. */
    private static void fillEnquiry(Activity screen) {
        pick(screen, R.id.enquiry_type, "Finance");
        pick(screen, R.id.enquiry_source, "Walk-in");
        pick(screen, R.id.customer_type, "First time buyer");
        pick(screen, R.id.purchase_type, "Self use");
        pick(screen, R.id.model_name, "Activa");
        // Picking the model fills its category field.
        assertEquals("Scooter", text(screen, R.id.model_category));
        pick(screen, R.id.model_variant, "DLX");
        type(screen, R.id.model_color, "Red");
        type(screen, R.id.customer_visit_reamrk, "Wants a test ride");
        // Seven days ahead; the enquiry test expects the same date as the next followup.
        type(screen, R.id.exp_date_of_purchase, inDays(7));
    }

    /** Taps the card of the customer's enquiry in the live follow-up list. */
    private static Activity openCard(Activity list, String custName) {
        // Lays out the list's cards and opens the first whose shown customer name matches, idling
        // so the next screen is started.
        for (View card : layOutChildren(list.findViewById(R.id.enquiries_list))) {
            if (custName.equals(text(card, R.id.customer_name))) {
                card.performClick();
                TestSupport.idle();
                return TestSupport.next(list);
            }
        }
        throw new AssertionError("no card for " + custName);
    }

    /** An enquiry of dealer1 assigned to Ravi Kumar, due today, with one earlier remark. */
    private static String addEnquiry(String custName, String earlierRemark) {
        Map<String, Object> remark = new HashMap<>();
        // The earlier remark is dated one day back: 86,400,000 ms is 24 hours.
        remark.put("createdDate", new Date(System.currentTimeMillis() - 86_400_000L));
        remark.put("remark", earlierRemark);
        Map<String, Object> enquiry = new HashMap<>();
        enquiry.put("custName", custName);
        enquiry.put("custMobNo", "9876500000");
        enquiry.put("dealerId", "dealer1");
        enquiry.put("assignedTo", "user2");
        enquiry.put("createdBy", "user2");
        enquiry.put("status", "Open");
        enquiry.put("enqType", "Cash");
        enquiry.put("modName", "Shine");
        enquiry.put("modVariant", "Disc");
        enquiry.put("createdDt", new Date());
        enquiry.put("nextFollowupDate", new Date());
        // followups is stored as a list of maps with createdDate and remark, the two fields of
        // Remark.
        enquiry.put("followups", List.of(remark));
        return add("enquiries", enquiry);
    }

    private static void addCustomer(String name, String mobileNo, String email) {
        Map<String, Object> customer = new HashMap<>();
        customer.put("name", name);
        customer.put("mobileNo", mobileNo);
        customer.put("email", email);
        customer.put("locality", "Kothrud");
        customer.put("state", "MH - Maharashtra");
        customer.put("city", "Pune");
        customer.put("gender", "Female");
        customer.put("dealerId", "dealer1");
        // createdBy "Dealer" matches what the add-customer screen stores for a dealer session.
        customer.put("createdBy", "Dealer");
        add("customers", customer);
    }

    private static List<Enquiry> enquiries() {
        return toObjects("enquiries", Enquiry.class);
    }

    private static List<Followup> followups() {
        return toObjects("enquiries_followups", Followup.class);
    }

    private MimeMessage mail() {
        // Waits up to ten seconds for one message and returns the first received.
        assertTrue("no mail arrived", greenMail.waitForIncomingEmail(10000, 1));
        return greenMail.getReceivedMessages()[0];
    }

    private static String inDays(int days) {
        // The value typed into a date field and the expected stored date both go through this same
        // formatter, so the two compare as equal strings.
        return Utility.getSDF().format(TestSupport.daysFromNow(days, 12));
    }

    private static List<Customer> customers() {
        List<Customer> found = toObjects("customers", Customer.class);
        // Also fails unless exactly one customer is stored, so callers can take index 0.
        assertEquals(1, found.size());
        return found;
    }

    private static void search(Activity screen, String mobileNo) {
        type(screen, R.id.customer_mobile_no, mobileNo);
        click(screen, R.id.btn_search);
    }

    private static void type(Activity screen, int id, String value) {
        TestSupport.setText(screen, id, value);
        // Idles after each entry, so work triggered by the text runs before the next step.
        TestSupport.idle();
    }
}
