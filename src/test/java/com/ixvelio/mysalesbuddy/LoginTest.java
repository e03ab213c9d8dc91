/*
 * Checks the login flow under Robolectric: the first-run intro, which dashboard each mobile/PIN
 * pair opens and with which intent extras, refused logins, an empty PIN, logout, and repository
 * lookups. The fixed credentials stand for seeded accounts. 9100000001/1234 is user1, the Sales
 * Manager; 9000000001/1111 is a dealer; 9100000002/2345 is an executive. Each test begins from
 * TestSupport.freshStart, and the lookup test issues several queries before one idle to check that
 * each LiveData gets its own answer.
 */
package com.ixvelio.mysalesbuddy;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.models.User;
import com.ixvelio.mysalesbuddy.repositories.DealerRepository;
import com.ixvelio.mysalesbuddy.repositories.UserRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    @Test
    public void firstRunShowsTheIntroAndDoneLeadsToLogin() {
        // Clearing MyPrefsFile makes the launch look like a first run. LoginActivity is then
        // expected to finish at once and start the intro.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
                .edit().clear().commit();
        Activity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        Activity intro = TestSupport.next(launcher);
        assertTrue(intro instanceof AppIntroActivity);
        // Four slides: NEXT is clicked three times, then DONE, which must return to LoginActivity
        // and finish the intro.
        for (int slide = 0; slide < 4; slide++) {
            clickButton(intro, slide < 3 ? "NEXT" : "DONE");
        }
        assertEquals(LoginActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void salesManagerOpensTheExecutiveDashboardWithHisDealer() {
        Activity dashboard = TestSupport.login("9100000001", "1234");
        assertTrue(dashboard instanceof DashboardActivity);
        // The dashboard receives the user and dealer as parcelable extras named "user" and
        // "dealer".
        User user = dashboard.getIntent().getParcelableExtra("user");
        Dealer dealer = dashboard.getIntent().getParcelableExtra("dealer");
        assertEquals("user1", user.getId());
        assertEquals("Sales Manager", user.getType());
        assertEquals("dealer1", dealer.getId());
        assertEquals("Asha Patil", TestSupport.text(dashboard, R.id.user_name));
    }

    @Test
    public void dealerOpensTheDealerDashboardWithoutUser() {
        Activity dashboard = TestSupport.login("9000000001", "1111");
        assertTrue(dashboard instanceof DealerDashboardActivity);
        // The dealer dashboard is opened with a dealer but no user extra.
        assertNull(dashboard.getIntent().getParcelableExtra("user"));
        Dealer dealer = dashboard.getIntent().getParcelableExtra("dealer");
        assertEquals("D001", dealer.getCode());
    }

    @Test
    public void expiredPlanWrongPinAndInactiveExecutiveStayOnLogin() {
        // Each refusal is matched by substring: an expired plan, a wrong PIN, and an inactive
        // executive, which is reported as invalid like a bad PIN.
        assertRefused("9000000002", "2222", "expired");
        assertRefused("9000000001", "9999", "Invalid");
        assertRefused("9100000003", "3456", "Invalid");
    }

    @Test
    public void emptyPinIsFlagged() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Only the mobile number is filled, so the error must land on the PIN field and no
        // activity may start.
        TestSupport.setText(login, R.id.mobile_no, "9000000001");
        TestSupport.click(login, R.id.btn_login);
        assertNotNull(((TextView) login.findViewById(R.id.pin)).getError());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logoutFromEitherDashboardReturnsToLogin() {
        Activity dealerDashboard = TestSupport.login("9000000001", "1111");
        assertTrue(TestSupport.clickThrough(dealerDashboard, R.id.logout) instanceof LoginActivity);
        assertTrue(dealerDashboard.isFinishing());
        Activity dashboard = TestSupport.login("9100000002", "2345");
        assertTrue(TestSupport.clickThrough(dashboard, R.id.logout) instanceof LoginActivity);
    }

    @Test
    public void dealerAndUserLookupsStartedTogetherEachReachTheirOwnCaller() {
        List<User> noMatch = new ArrayList<>();
        // observeForever records every emission. Expecting exactly one null shows that an unknown
        // mobile number is still answered once instead of never.
        new UserRepository().getUserByDealerAndMobile("dealer1", "9199999999").observeForever(noMatch::add);
        TestSupport.idle();
        assertEquals("an unknown mobile number must be answered", Collections.singletonList(null), noMatch);

        DealerRepository dealers = new DealerRepository();
        // Four lookups are started before a single idle, so results that reached the wrong
        // LiveData or were lost would show here.
        LiveData<Dealer> byId = dealers.getDealerById("dealer3");
        LiveData<Dealer> byPin = dealers.getDealerByMobileandPin("9000000001", "1111");
        UserRepository users = new UserRepository();
        LiveData<User> first = users.getUser("user1");
        LiveData<User> second = users.getUser("user2");
        TestSupport.idle();
        assertNotNull("the first dealer lookup never came", byId.getValue());
        assertEquals("Lakeside Motors", byId.getValue().getName());
        assertEquals("Shree Motors", byPin.getValue().getName());
        assertNotNull("the first user lookup never came", first.getValue());
        assertEquals("Asha Patil", first.getValue().getName());
        assertEquals("Ravi Kumar", second.getValue().getName());
    }

    private static void assertRefused(String mobileNo, String pin, String message) {
        // A refused login must start nothing, keep the login screen open and show a snackbar
        // containing the expected words.
        Activity login = TestSupport.submitLogin(mobileNo, pin);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        String shown = TestSupport.snackbarText(login);
        assertTrue(shown, shown != null && shown.contains(message));
    }

    private static void clickButton(Activity activity, String label) {
        android.view.View button = findByText(activity.getWindow().getDecorView(), label);
        assertNotNull(label, button);
        button.performClick();
        // Idles after each click so the slide change has run before the next label is searched.
        TestSupport.idle();
    }

    /**
     * Depth-first search that returns the first Button whose text matches case-insensitively and
     * which is shown. A hidden button with the same label is skipped.
     */
    private static android.view.View findByText(android.view.View view, String text) {
        if (view instanceof android.widget.Button && ((TextView) view).getText().toString().equalsIgnoreCase(text)
                && view.isShown()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
