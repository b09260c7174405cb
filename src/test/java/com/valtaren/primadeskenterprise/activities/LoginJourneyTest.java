/*
 * Drives the log-on screens against a local test server. A registered but logged-out user goes
 * from the launcher's welcome screen to home. The create-account form is checked to cover the
 * log-on form until back is pressed, and a published server-URL policy is checked to pre-fill the
 * server field.
 */
package com.valtaren.primadeskenterprise.activities;

import static com.valtaren.primadeskenterprise.activities.ScreenTestSupport.follow;
import static com.valtaren.primadeskenterprise.activities.ScreenTestSupport.launch;
import static com.valtaren.primadeskenterprise.activities.ScreenTestSupport.tap;
import static com.valtaren.primadeskenterprise.activities.ScreenTestSupport.type;
import static com.valtaren.primadeskenterprise.activities.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.primadesk.com.R;
import core.primadesk.com.network.ServerTestSupport;

@RunWith(RobolectricTestRunner.class)
public class LoginJourneyTest {

    private ServerTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ServerTestSupport();
        // Registering logs the user in, so logging out right after leaves a known account while
        // making the app start at the welcome screen rather than home.
        ServerTestSupport.registerAndLogin("ada@example.com", "secret");
        core.primadesk.com.user.UserMgr.getInstance().logoutUser();
    }

    @After
    public void tearDown() {
        support.server.stop();
    }

    @Test
    public void skipWelcomeThenLogOnThroughTheServerField() throws Exception {
        WelcomeActivity welcome = launch();
        tap(welcome.getWindow().getDecorView(), com.valtaren.primadeskenterprise.R.id.welcomeSkip);
        LoginActivity login = follow(welcome);
        View screen = login.getWindow().getDecorView();
        type(screen, R.id.loginUserEmail, "ada@example.com");
        type(screen, R.id.loginUserPassword, "secret");
        // The server field is set to the test server's API URL so the log-on request reaches it.
        type(screen, R.id.loginServerChange, support.apiUrl());
        tap(screen, R.id.loginButton);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        HomeActivity home = follow(login);
        assertTrue(home != null);
    }

    @Test
    public void createAccountFormCoversTheLogOnFormUntilBack() throws Exception {
        LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.getWindow().getDecorView(), R.id.registerButton);
        // The name field's grandparent is taken as the form's container. An opaque background and
        // being clickable keep the log-on form beneath it unseen and untouchable.
        View top = (View) login.findViewById(R.id.createAccountName).getParent().getParent();
        assertEquals(android.graphics.PixelFormat.OPAQUE, top.getBackground().getOpacity());
        assertTrue(top.isClickable());
        login.onBackPressed();
        waitFor(() -> login.findViewById(R.id.createAccountName) == null && login.findViewById(R.id.loginButton).isShown());
    }

    @Test
    public void publishedServerUrlPolicyFillsTheServerField() throws Exception {
        // The policy is published before the activity is built, because the field is checked
        // straight after setup.
        com.pelvaro.APIContainment.policies.PolicyTestSupport.publish("ServerUrl", support.apiUrl() + "/managed");
        LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(support.apiUrl() + "/managed", ((android.widget.EditText) login.findViewById(R.id.loginServerChange)).getText().toString());
    }
}
