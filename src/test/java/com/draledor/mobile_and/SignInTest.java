/*
 * Robolectric tests of signing in against the stub server: a full sign-in, a rejected code, and a
 * sign-in restored from storage. The full sign-in checks the session and the stored code, then
 * takes a screenshot of every drawer screen. Each test starts from AppDriver.freshStart.
 */
package com.draledor.mobile_and;

import android.widget.EditText;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.LoginActivity;
import com.draledor.mobile_and.activities.MainActivity;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.UserDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the README's start command runs this class. It signs in against the replacement
 * server and saves a picture of each screen it reaches under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {

    @Before
    public void setUp() {
        AppDriver.freshStart();
    }

    @Test
    public void signInReachesTheMainScreenWithTheUserAndTheFirstDependent() throws Exception {
        MainActivity main = AppDriver.signIn();

        SessionManager session = SessionManager.getInstance();
        assertEquals("1001", session.getMentisUser().getMentisId());
        assertEquals("2001", session.getDependent().getUid());
        assertEquals(session.getDependent().getName(),
                ((TextView) main.findViewById(R.id.current_dependant_dropdown_text)).getText().toString());
        // The code used to sign in is stored under user 1001 and the session's OAuth id, which is
        // what the stored sign-in in the last test relies on.
        assertEquals(AppDriver.CODE, new UserDatabaseHelper(main).getAuthCode("1001", session.getOAuthId()));
        AppDriver.screenshot(main, "main");
        // Each Screen is opened by its ordinal and given time to draw before its screenshot, named
        // after it in lower case.
        for (MainActivity.Screen screen : MainActivity.Screen.values()) {
            main.selectScreen(screen.ordinal());
            AppDriver.settle(300);
            AppDriver.screenshot(main, "screen-" + screen.name().toLowerCase());
        }
    }

    @Test
    public void aWrongCodeStaysOnTheSignInScreenWithAnError() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_code)).setText("999999");
        login.findViewById(R.id.login_button).performClick();
        final TextView error = (TextView) login.findViewById(R.id.login_error);
        // The answer comes later than the click, so the test waits for any error text before
        // reading it.
        AppDriver.runUntil(() -> error.getText().length() > 0);
        AppDriver.screenshot(login, "login-error");

        assertEquals(login.getString(R.string.login_failed), error.getText().toString());
        // No started activity and no session user: the wrong code changes nothing beyond showing
        // the error.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(SessionManager.getInstance().getMentisUser());
    }

    @Test
    public void aStoredSignInGoesStraightThrough() {
        AppDriver.signIn();
        // The in-memory session is cleared while what signIn stored remains, so the new login
        // screen can only go through on the stored sign-in.
        SessionManager.reset();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppDriver.runUntil(() -> shadowOf(login).getNextStartedActivity() != null);
        assertEquals("2001", SessionManager.getInstance().getDependent().getUid());
        assertTrue(login.isFinishing());
        // The error view stays hidden on a stored sign-in.
        assertFalse(((TextView) login.findViewById(R.id.login_error)).isShown());
    }
}
