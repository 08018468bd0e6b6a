package com.ellenia.manager.AL_AIN_Municipality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ellenia.manager.AL_AIN_Municipality.activity.LoginActivity;
import com.ellenia.manager.AL_AIN_Municipality.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends AppTest {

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
        waitFor(activity::isFinishing);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(libFile().getUserToken().isEmpty());
        assertFalse(libFile().getUserRefreshToken().isEmpty());
    }
}
