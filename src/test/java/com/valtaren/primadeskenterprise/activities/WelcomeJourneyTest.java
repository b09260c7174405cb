package com.valtaren.primadeskenterprise.activities;

import static com.valtaren.primadeskenterprise.activities.ScreenTestSupport.launch;
import static com.valtaren.primadeskenterprise.activities.ScreenTestSupport.tap;
import static com.valtaren.primadeskenterprise.activities.ScreenTestSupport.type;
import static com.valtaren.primadeskenterprise.activities.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import core.primadesk.com.R;
import core.primadesk.com.network.ServerTestSupport;
import core.primadesk.com.user.UserMgr;

/** A new user's first start: the welcome pages, creating an account and recovering a password. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeJourneyTest {

    private ServerTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ServerTestSupport();
    }

    @After
    public void tearDown() {
        support.server.stop();
    }

    /**
     * Moves the pager to a page and returns the whole window's root view, so field ids on that
     * page can be looked up from one place.
     */
    private static View page(WelcomeActivity welcome, int number) throws Exception {
        ViewPager pager = (ViewPager) welcome.findViewById(com.valtaren.primadeskenterprise.R.id.welcomeViewPager);
        pager.setCurrentItem(number);
        waitFor(() -> true);
        return welcome.getWindow().getDecorView();
    }

    @Test
    public void createAnAccountOnThePagerAndGoHome() throws Exception {
        WelcomeActivity welcome = launch();
        // Page 2 holds the create-account form.
        View screen = page(welcome, 2);
        type(screen, R.id.createAccountName, "Grace");
        type(screen, R.id.createAccountLastName, "Hopper");
        type(screen, R.id.createAccountEmail, "grace@example.com");
        type(screen, R.id.createAccountPassword, "cobol");
        type(screen, R.id.createAccountConfirmPassword, "cobol");
        // The question field opens a picker dialog; choosing its item 1 fills the field before the
        // answer is typed.
        tap(screen, R.id.createAccountSecureQuestion);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        type(screen, R.id.createAccountSecureAnswer, "Arlington");
        type(screen, R.id.createAccountServerURL, support.apiUrl());
        tap(screen, R.id.registerButton);
        // Peeks so that the started intent stays queued for the check on the next line to take.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserMgr.getInstance().isLogged());
        assertEquals("Grace", UserMgr.getInstance().getUserInfo().getFirstName());
    }

    @Test
    public void recoverAPasswordFromThePager() throws Exception {
        // The user must exist on the server but be logged out, as someone recovering a password
        // would be.
        ServerTestSupport.registerAndLogin("ada@example.com", "secret");
        UserMgr.getInstance().logoutUser();
        WelcomeActivity welcome = launch();
        // Page 3 holds the password-recovery form.
        View screen = page(welcome, 3);
        type(screen, R.id.emailTextField, "ada@example.com");
        type(screen, R.id.serverURLTextField, support.apiUrl());
        tap(screen, R.id.doneButton);
        waitFor(() -> welcome.getString(R.string.new_password_was_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(support.outbox().contains("To: ada@example.com"));
    }
}
