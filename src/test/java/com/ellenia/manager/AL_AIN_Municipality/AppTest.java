package com.ellenia.manager.AL_AIN_Municipality;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ellenia.manager.AL_AIN_Municipality.model.AppData;
import com.ellenia.manager.AL_AIN_Municipality.utill.LibFile;

import fleetstub.RequisitionsServer;

import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app against the requisitions server stand-in, which the host setting points at. User
 * 1002 is a manager whose staff is 1003; 1001 manages 1002.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final RequisitionsServer server = startServer();

    private static RequisitionsServer startServer() {
        try {
            RequisitionsServer started = new RequisitionsServer(0, 600_000);
            started.start();
            System.setProperty("fleet.host", started.url());
            return started;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void freshSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{AppData.class, LibFile.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    protected static LibFile libFile() {
        return LibFile.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, while OkHttp's threads answer. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static JSONObject call(String endpoint, String auth, RequestBody body) throws Exception {
        Request.Builder request = new Request.Builder().url(server.url() + "/site/apiv1/" + endpoint);
        if (auth != null) {
            request.addHeader("Auth", auth);
        }
        if (body != null) {
            request.post(body);
        }
        return new JSONObject(new OkHttpClient().newCall(request.build()).execute().body().string());
    }

    /** Signs in through the server and stores the tokens as the app does; returns the token. */
    protected static String signIn(String username, String password) throws Exception {
        JSONObject data = call("SuperauthAPI/login", null, new FormBody.Builder()
                .add("username", username).add("password", password).build()).getJSONObject("data");
        libFile().setUserToken(data.getString("token"));
        libFile().setUserRefreshToken(data.getString("refresh_token"));
        return data.getString("token");
    }

    /** A new pending requisition of the signed-in user; returns its reference. */
    protected static String createRequisition(String token, String comment) throws Exception {
        JSONObject form = new JSONObject().put("pickup_date", "2030-1-5").put("pickup_time", "9:5")
                .put("pickup_location", "Al Ain").put("drop_date", "2030-1-5").put("drop_time", "17:30")
                .put("drop_location", "Abu Dhabi").put("driver_required", "2").put("driver_gender", "")
                .put("comment", comment);
        return call("RequisitionsAPI/requisitionsCreate", "Bearer " + token,
                RequestBody.create(okhttp3.MediaType.parse("application/json"), form.toString()))
                .getJSONObject("data").getString("ref_idkey");
    }

    protected static String statusOf(String reference) throws Exception {
        for (JSONObject requisition : server.requisitions()) {
            if (requisition.getString("requisites_ref_idkey").equals(reference)) {
                return requisition.getString("request_status");
            }
        }
        return null;
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }
}
