package com.ellenia.manager.AL_AIN_Municipality;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ellenia.manager.AL_AIN_Municipality.model.AppConstants;
import com.ellenia.manager.AL_AIN_Municipality.model.AppData;
import com.ellenia.manager.AL_AIN_Municipality.model.MyRequest;
import com.ellenia.manager.AL_AIN_Municipality.utill.LibFile;

import fleetstub.RequisitionsServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        server.setAvailable(true);
        for (Class<?> type : new Class<?>[]{AppData.class, LibFile.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Lets the answers that a test left under way arrive before the next test begins. */
    @After
    public void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static LibFile libFile() {
        return LibFile.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, while OkHttp's threads answer. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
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

    /** A token of the user, from the server, that the app does not hold. */
    protected static String token(String username, String password) throws Exception {
        return login(username, password).getString("token");
    }

    private static JSONObject login(String username, String password) throws Exception {
        return call("SuperauthAPI/login", null, new FormBody.Builder()
                .add("username", username).add("password", password).build()).getJSONObject("data");
    }

    /** Signs in through the server and stores the tokens as the app does; returns the token. */
    protected static String signIn(String username, String password) throws Exception {
        JSONObject data = login(username, password);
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
                RequestBody.create(AppConstants.JSON, form.toString()))
                .getJSONObject("data").getString("ref_idkey");
    }

    /** Approves ("accept"), rejects or deletes a requisition as the manager holding the token. */
    protected static JSONObject decide(String token, String reference, String approval) throws Exception {
        return call("RequisitionsAPI/requisitionsARDown", "Bearer " + token, RequestBody.create(AppConstants.JSON,
                new JSONObject().put("ref_idkey", reference).put("approval", approval).toString()));
    }

    /** Waits until the list that a screen shows holds the requisition; returns its row. */
    protected static int positionOf(List<MyRequest> shown, String reference) {
        waitFor(() -> shown.stream().anyMatch(r -> reference.equals(r.getRequisites_ref_idkey())));
        int position = 0;
        while (!reference.equals(shown.get(position).getRequisites_ref_idkey())) {
            position++;
        }
        return position;
    }

    protected static String statusOf(String reference) {
        for (JSONObject requisition : server.requisitions()) {
            if (requisition.optString("requisites_ref_idkey").equals(reference)) {
                return requisition.optString("request_status");
            }
        }
        return null;
    }

    /** Waits for the screen that the activity starts next. */
    protected static Intent started(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Pulls the list down, as a swipe does. */
    protected static void swipe(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the snackbar that the screen shows, or null. */
    protected static String snackbar(Activity activity) {
        // Lets a previous snackbar finish leaving before the new one is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        TextView message = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return message == null ? null : message.getText().toString();
    }

    /** Waits until the spinner that a request showed last, a plain dialog, has closed. */
    protected static void waitForSpinnerToClose() {
        Dialog spinner = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            spinner = dialog.getClass() == Dialog.class ? dialog : spinner;
        }
        Dialog shown = spinner;
        waitFor(() -> !shown.isShowing());
    }

    /** Presses a button of the dialog shown last. */
    protected static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
