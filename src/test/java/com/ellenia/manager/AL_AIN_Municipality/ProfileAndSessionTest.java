/*
 * Checks that `ProfileActivity` shows the signed-in manager's fields and picture, and how the
 * profile and main screens react to an expired or refused token. `expiredSignIn` stores a token
 * issued with zero lifetime. `assertRenewedAndRestarted` then expects the screen to finish, start
 * itself again and hold a different token. When the refresh token itself is unknown, the screen
 * must go back to sign-in instead.
 */
package com.ellenia.manager.AL_AIN_Municipality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.ellenia.manager.AL_AIN_Municipality.activity.LoginActivity;
import com.ellenia.manager.AL_AIN_Municipality.activity.MainActivity;
import com.ellenia.manager.AL_AIN_Municipality.activity.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ProfileAndSessionTest extends AppTest {

    @Test
    public void theProfileShowsTheServersFieldsAndPicture() throws Exception {
        signIn("1002", "manager2");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Captured at once, while the loading dialog is the latest one shown, so it can be checked
        // as closed at the end.
        Dialog spinner = ShadowDialog.getLatestDialog();
        waitFor(() -> text(profile, R.id.tvName).equals("1002"));
        assertEquals("Mariam Al Ketbi", text(profile, R.id.tvNameTop));
        // Job title and grade come together in one field, separated by a line break.
        assertEquals("Fleet Manager (Fleet)\nGrade - 10", text(profile, R.id.tvJobTitle));
        assertEquals("0501110002", text(profile, R.id.tvPhoneNumber));
        assertEquals("Services", text(profile, R.id.tvSector));
        assertEquals("mariam.alketbi@municipality.test", text(profile, R.id.tvEmail));
        assertEquals("Motor Pool", text(profile, R.id.tvDivision));
        assertEquals("DL-1002", text(profile, R.id.tvIdCard));
        // The picture loads separately. Once its loader is hidden, the drawable must no longer
        // come from the placeholder resource.
        waitFor(() -> profile.findViewById(R.id.pbLoader).getVisibility() == View.GONE);
        ImageView picture = profile.findViewById(R.id.ivProfilePic);
        assertNotEquals(R.drawable.ic_place_holder_propic, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertTrue(!spinner.isShowing());
    }

    /** Signs in with a token that has already expired. */
    private static String expiredSignIn() throws Exception {
        server.setTokenLifetime(0);
        try {
            return signIn("1002", "manager2");
        } finally {
            // Restored in `finally`, so tokens issued later in the test stay valid even if sign-in
            // fails.
            server.setTokenLifetime(600_000);
        }
    }

    private static void assertRenewedAndRestarted(Activity activity, String expired) {
        Intent restarted = started(activity);
        assertTrue(activity.isFinishing());
        // The restart must reopen the same screen class.
        assertEquals(activity.getClass().getName(), restarted.getComponent().getClassName());
        // A token different from the expired one shows that renewal happened.
        assertNotEquals(expired, libFile().getUserToken());
    }

    @Test
    public void anExpiredProfileLoadRenewsTheTokensAndOpensTheScreenAgain() throws Exception {
        String expired = expiredSignIn();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertRenewedAndRestarted(profile, expired);
        // A fresh activity built after the renewal must load normally.
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> text(again, R.id.tvName).equals("1002"));
    }

    @Test
    public void expiredListsRenewOnceAndRestartTheMainScreen() throws Exception {
        String expired = expiredSignIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertRenewedAndRestarted(main, expired);
        // No second start is queued, so the main screen's several list loads led to a single
        // restart.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aRefusedRenewalReturnsToSignIn() throws Exception {
        expiredSignIn();
        // An unknown refresh token makes the renewal fail, which must send the user back to
        // sign-in.
        libFile().setUserRefreshToken("unknown");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(profile::isFinishing);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
