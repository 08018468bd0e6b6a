/*
 * Drives `LoginActivity`'s form through a local helper that fills in the id and password, sets the
 * agreement box and taps sign-in. It then checks each outcome: the main screen with both tokens
 * stored, an invalid-credentials dialog for employee 1003, a return to the sign-in screen on a
 * wrong password, and a snackbar for each missing input.
 */
package com.ellenia.manager.AL_AIN_Municipality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ellenia.manager.AL_AIN_Municipality.activity.LoginActivity;
import com.ellenia.manager.AL_AIN_Municipality.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SignInTest extends AppTest {

    /**
     * Unlike the two-argument `signIn` used elsewhere, this one goes through the form and returns
     * the activity for assertions.
     */
    private LoginActivity signIn(String id, String password, boolean agree) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etEmployeeId)).setText(id);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        ((CheckBox) activity.findViewById(R.id.cbIAgree)).setChecked(agree);
        click(activity, R.id.tvSignIn);
        return activity;
    }

    @Test
    public void aManagerReachesTheMainScreenWithTheTokensStored() {
        LoginActivity activity = signIn("1002", "manager2", true);
        Dialog spinner = ShadowDialog.getLatestDialog();
        // The spinner must be showing right after the tap, before the server answers.
        assertTrue(spinner.isShowing());
        waitFor(activity::isFinishing);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(libFile().getUserToken().isEmpty());
        assertFalse(libFile().getUserRefreshToken().isEmpty());
        waitFor(() -> !spinner.isShowing());
    }

    @Test
    public void anotherGroupGetsTheInvalidCredentialsDialog() {
        // Staff member 1003's own credentials still get the invalid-credentials dialog; the screen
        // stays open and nothing is started.
        LoginActivity activity = signIn("1003", "staff3", true);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.invalidlogincredentials),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordReturnsToTheSignInScreen() {
        // A wrong password restarts `LoginActivity` and leaves no token stored.
        LoginActivity activity = signIn("1002", "wrong", true);
        waitFor(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(libFile().getUserToken().isEmpty());
    }

    @Test
    public void eachMissingInputShowsItsOwnMessageAndSendsNothing() {
        // Each call builds a fresh activity and gets its own snackbar text.
        assertEquals("Enter Employee ID", snackbar(signIn("", "manager2", true)));
        assertEquals("Enter Password", snackbar(signIn("1002", "", true)));
        LoginActivity unticked = signIn("1002", "manager2", false);
        assertEquals("Please accept terms and conditions.", snackbar(unticked));
        // No dialog at all means the loading spinner never opened, so none of the three attempts
        // reached the server.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
