/*
 * Tests the dealer's executive screens: adding and editing an executive, the executive list, and
 * moving enquiries from one executive to another. setUp starts a GreenMail server and sets the
 * mail.executive.user and mail.executive.password system properties to the account it registers
 * there, so the PIN mail the app sends lands in that local server. tearDown stops the server and
 * clears both properties. After driving the screens through TestSupport, the tests read the stored
 * users and enquiries directly through the Firestore queries in users() and assignees().
 */
package com.ixvelio.mysalesbuddy;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QuerySnapshot;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.ixvelio.mysalesbuddy.models.Enquiry;
import com.ixvelio.mysalesbuddy.models.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.mail.internet.MimeMessage;

import static com.ixvelio.mysalesbuddy.TestSupport.click;
import static com.ixvelio.mysalesbuddy.TestSupport.pick;
import static com.ixvelio.mysalesbuddy.TestSupport.setText;
import static com.ixvelio.mysalesbuddy.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs 8, 9 and 18: add / edit an executive, the executives list, transfer of enquiries. */
@RunWith(RobolectricTestRunner.class)
public class ExecutiveTest {
    private GreenMail greenMail;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        greenMail = TestSupport.startMailServer();
        // The sender account set here must match the greenMail.setUser call below, and the first
        // test asserts that the mail's From address is this account.
        System.setProperty("mail.executive.user", "executives@dealer.example");
        System.setProperty("mail.executive.password", "executive-pass");
        greenMail.setUser("executives@dealer.example", "executive-pass");
    }

    @After
    public void tearDown() {
        TestSupport.stopMailServer(greenMail);
        System.clearProperty("mail.executive.user");
        System.clearProperty("mail.executive.password");
    }

    @Test
    public void newExecutiveIsSavedWithAPinThatIsMailedToTheDealer() throws Exception {
        Activity screen = TestSupport.clickThrough(TestSupport.login("9000000001", "1111"), R.id.btn_add_executive);
        setText(screen, R.id.executive_mobile_no, "9100000009");
        click(screen, R.id.btn_search_executive);
        // No user is seeded with this number, so the search reports not found and the form is left
        // ready for a new executive.
        assertEquals(screen.getString(R.string.executive_not_found), text(screen, R.id.search_status));

        // Saving with no name must put an error on the name field and write no user.
        click(screen, R.id.btn_save);
        assertNotNull(((TextView) screen.findViewById(R.id.executive_name)).getError());
        assertTrue(users("9100000009").isEmpty());

        setText(screen, R.id.executive_name, "Meena Joshi");
        ((AutoCompleteTextView) screen.findViewById(R.id.executive_type)).setText("Sales Executive", false);
        setText(screen, R.id.executive_email, "meena@shreemotors.example");
        click(screen, R.id.btn_save);
        List<User> saved = users("9100000009");
        assertEquals(1, saved.size());
        User meena = saved.get(0);
        assertEquals("Meena Joshi", meena.getName());
        assertEquals("dealer1", meena.getDealerId());
        assertTrue(meena.getActive());
        // The stored PIN must be exactly four digits; the assertion message shows the PIN if it is
        // not.
        assertTrue(meena.getPin(), meena.getPin().matches("\\d{4}"));

        // Waits up to ten seconds for one message to arrive, because the mail is not in place the
        // moment save returns.
        assertTrue(greenMail.waitForIncomingEmail(10000, 1));
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        assertEquals("executives@dealer.example", mail.getFrom()[0].toString());
        assertEquals("owner@shreemotors.example", mail.getAllRecipients()[0].toString());
        // The body must carry both the new name and the same PIN that was stored.
        assertTrue(GreenMailUtil.getBody(mail).contains("Meena Joshi. The login PIN is " + meena.getPin()));
    }

    @Test
    public void foundExecutiveIsRenamedAndGetsANewPinButAnInactiveOneDoesNot() {
        Activity dashboard = TestSupport.login("9000000001", "1111");
        Activity screen = TestSupport.clickThrough(dashboard, R.id.btn_add_executive);
        setText(screen, R.id.executive_mobile_no, "9100000002");
        click(screen, R.id.btn_search_executive);
        assertEquals("Ravi Kumar", text(screen, R.id.executive_name));
        click(screen, R.id.btn_edit);
        setText(screen, R.id.executive_name, "Ravi Kumar Sharma");
        click(screen, R.id.btn_update);
        assertEquals("Ravi Kumar Sharma", users("9100000002").get(0).getName());

        click(screen, R.id.btn_reset_pin);
        String shown = TestSupport.snackbarText(screen);
        assertTrue(shown, shown.startsWith("PIN reset successfully to "));
        // The new PIN is taken from the last four characters of the snackbar text and compared
        // with the PIN now stored for that user.
        assertEquals(shown.substring(shown.length() - 4), users("9100000002").get(0).getPin());

        screen = TestSupport.clickThrough(dashboard, R.id.btn_add_executive);
        setText(screen, R.id.executive_mobile_no, "9100000003");
        click(screen, R.id.btn_search_executive);
        // This executive is inactive, so the reset is refused and the seeded PIN stays unchanged.
        click(screen, R.id.btn_reset_pin);
        assertTrue(TestSupport.snackbarText(screen).contains("must be active"));
        assertEquals("3456", users("9100000003").get(0).getPin());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void executivesListShowsTheDealersExecutivesAndATapOpensThatOne() {
        Activity list = TestSupport.clickThrough(TestSupport.login("9000000001", "1111"), R.id.btn_executive_dashboard);
        RecyclerView cards = list.findViewById(R.id.recyclerView);
        StringBuilder names = new StringBuilder();
        View ravi = null;
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            names.append(text(card, R.id.user_name)).append(';');
            if ("Ravi Kumar".equals(text(card, R.id.user_name))) {
                ravi = card;
            }
        }
        // The names are joined in the order the list shows them, so this assertion also checks the
        // list's order.
        assertEquals("Asha Patil;Ravi Kumar;Sunil Rao;", names.toString());
        ravi.performClick();
        // Lets the click's work finish before the started activity is read.
        TestSupport.idle();
        Activity screen = TestSupport.next(list);
        assertTrue(screen instanceof AddExecutiveActivity);
        assertEquals("Ravi Kumar", text(screen, R.id.executive_name));
        assertEquals("9100000002", text(screen, R.id.executive_mobile_no));
        // The screen opens with the tapped executive already looked up, showing the found status.
        assertEquals(screen.getString(R.string.executive_found), text(screen, R.id.search_status));
    }

    @Test
    public void transferMovesOnlyTheOpenEnquiriesAndAnEmptyPickMovesNothing() {
        enquiry("Open one", "user2", "Open");
        enquiry("Open two", "user2", "Open");
        enquiry("Closed", "user2", "Close");
        enquiry("Other", "user1", "Open");
        Activity screen = TestSupport.clickThrough(TestSupport.login("9000000001", "1111"), R.id.btn_transfer_enquiries);
        AutoCompleteTextView from = screen.findViewById(R.id.from_executive);
        AutoCompleteTextView to = screen.findViewById(R.id.to_executive);

        // Transfer with nothing picked: both fields get errors and every enquiry keeps its
        // assignee.
        click(screen, R.id.btn_transfer);
        assertNotNull(from.getError());
        assertNotNull(to.getError());
        assertEquals("{Closed=user2, Open one=user2, Open two=user2, Other=user1}", assignees().toString());

        pick(from, "Ravi Kumar");
        pick(to, "Asha Patil");
        click(screen, R.id.btn_transfer);
        assertEquals("2 enquiries transferred to Asha Patil.", text(screen, R.id.transfer_status));
        // Only user2's two Open enquiries move, and the closed one stays with user2; the status
        // text reports that count of 2.
        assertEquals("{Closed=user2, Open one=user1, Open two=user1, Other=user1}", assignees().toString());
    }

    private static void enquiry(String custName, String assignedTo, String status) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("custName", custName);
        fields.put("dealerId", "dealer1");
        fields.put("assignedTo", assignedTo);
        fields.put("status", status);
        TestSupport.add("enquiries", fields);
    }

    private static Map<String, String> assignees() {
        // A TreeMap sorts by customer name, so toString gives a fixed order to compare against; a
        // repeated name would keep only its last assignee.
        Map<String, String> byCustomer = new TreeMap<>();
        for (Enquiry enquiry : TestSupport.toObjects("enquiries", Enquiry.class)) {
            byCustomer.put(enquiry.getCustName(), enquiry.getAssignedTo());
        }
        return byCustomer;
    }

    private static List<User> users(String mobileNo) {
        Task<QuerySnapshot> task = TestSupport.store().collection("users").whereEqualTo("mobileNo", mobileNo).get();
        // The query runs asynchronously; idling first lets the task complete, since getResult on
        // an unfinished Task throws.
        TestSupport.idle();
        return task.getResult().toObjects(User.class);
    }
}
