/*
 * Types credentials into LoginActivity, taps the login button and checks the outcome. A wrong
 * password reaches the server, whose message is shown as a toast while the screen stays open; an
 * empty field is refused before any service starts.
 */
package com.quaverix.optionx;

import android.widget.EditText;

import com.quaverix.optionx.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The login rules the event list rests on: a refused login and an empty field open nothing. */
public class LoginTest extends AppTestBase {

    private static LoginActivity tryLogin(String username, String password) throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // tryLogin runs no services, so the caller chooses whether the request is carried out.
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void aRefusedLoginShowsTheServersMessageAndAnEmptyFieldSendsNothing() throws Exception {
        LoginActivity login = tryLogin("alice", "wrong");
        // Runs the login request so that the server's refusal arrives.
        runServices();
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        login = tryLogin("alice", "");
        // The empty-field toast appears at once, with no services run.
        assertEquals(login.getString(R.string.login_empty_field), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
