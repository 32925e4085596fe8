/*
 * Robolectric tests of how a session ends or survives: sign-out from the drawer, a server that
 * refuses the device, and an expired session that is renewed with the stored code or refused. Each
 * test signs in against a fresh stub server and alters the server through the server field. Most
 * tests then start a last-received update for dependent 2001 so that the app contacts the server.
 * assertSignedOutTo checks the common end state.
 */
package com.draledor.mobile_and;

import android.content.Intent;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.LoginActivity;
import com.draledor.mobile_and.activities.MainActivity;
import com.draledor.mobile_and.results.BooleanResult;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.UserDatabaseHelper;
import com.draledor.stubserver.StubServer;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.freshStart();
    }

    /**
     * Signed out means the login screen was started and neither the session nor the user database
     * holds a user.
     */
    private static void assertSignedOutTo(Intent started) throws Exception {
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertNull(SessionManager.getInstance().getMentisUser());
        assertNull(SessionManager.getInstance().getDependent());
        assertNull(new UserDatabaseHelper(AppDriver.app()).getSignedInUser());
    }

    @Test
    public void signOutFromTheDrawerEndsTheSession() throws Exception {
        MainActivity main = AppDriver.signIn();
        android.widget.ListView drawer = (android.widget.ListView) main.findViewById(R.id.main_drawer_list);
        // The item just past the last screen's position is the one whose click starts the logout
        // activity.
        drawer.performItemClick(null, MainActivity.Screen.values().length, 0);
        Intent logout = shadowOf(main).getNextStartedActivity();
        // Robolectric does not run a started activity, so the logout activity is built by hand
        // from the captured intent.
        org.robolectric.Robolectric.buildActivity(com.draledor.mobile_and.activities.LogoutActivity.class, logout).setup();

        // The login start is looked for on the application, not on main.
        assertSignedOutTo(shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    @Test
    public void aForbiddenAnswerSignsTheUserOut() throws Exception {
        AppDriver.signIn();
        server.revokeDevices("1001");

        AssessmentManager.startLastReceivedUpdate("2001");
        AppDriver.runUntil(() -> SessionManager.getInstance().getMentisUser() == null);

        assertSignedOutTo(shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    @Test
    public void anExpiredSessionIsRenewedWithTheStoredCode() {
        AppDriver.signIn();
        final List<Boolean> results = new ArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void onReauth(BooleanResult result) {
                results.add(result.value);
            }
        };
        // Registered before the sessions expire and the update starts, so the renewal result
        // cannot be missed.
        AssessmentManager.getEventBus().register(listener);
        server.expireSessions();

        AssessmentManager.startLastReceivedUpdate("2001");
        AppDriver.runUntil(() -> !results.isEmpty());

        // true reports a successful renewal, and the same user stays signed in.
        assertTrue(results.get(0));
        assertEquals("1001", SessionManager.getInstance().getMentisUser().getMentisId());
    }

    @Test
    public void aRefusedRenewalSignsTheUserOut() throws Exception {
        AppDriver.signIn();
        server.expireSessions();
        // After the change the stored code no longer matches, so the renewal fails and the user is
        // signed out.
        server.changeCode("1001", "654321");

        AssessmentManager.startLastReceivedUpdate("2001");
        AppDriver.runUntil(() -> SessionManager.getInstance().getMentisUser() == null);

        assertSignedOutTo(shadowOf(AppDriver.app()).getNextStartedActivity());
    }
}
