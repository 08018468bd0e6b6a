/*
 * Supplies the shared base for the app's screens, and every screen reaches the two shared stores,
 * other screens and token renewal through it. initData must run before anything reads appData or
 * libFile, because both stay null until then and updateToken reads libFile. The goTo methods that
 * finish the current screen take it off the back stack, and the others leave it under the new one.
 * updateToken posts the refresh token on an OkHttp thread and handles the answer on the main
 * thread. On success it stores both new tokens and relaunches the screen; otherwise it falls back
 * to sign-in.
 */
package com.ellenia.manager.AL_AIN_Municipality.activity;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ellenia.manager.AL_AIN_Municipality.model.AppConstants;
import com.ellenia.manager.AL_AIN_Municipality.model.AppData;
import com.ellenia.manager.AL_AIN_Municipality.utill.LibFile;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's screens: the shared data, the stored settings and the moves between screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Null until initData runs; shared store obtained through AppData.getInstance with this
     * activity.
     */
    protected AppData appData;
    /**
     * Holds the stored tokens that updateToken reads and replaces; null until initData runs.
     */
    protected LibFile libFile;

    protected void initData() {
        appData = AppData.getInstance(this);
        libFile = LibFile.getInstance(this);
    }

    /**
     * Empty hook that subclasses override to bind their views.
     */
    protected void initUi() {
    }

    /**
     * May be called from any thread: the snackbar is shown on the main one.
     */
    public void showSnackBarMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // android.R.id.content is the root of the screen's own layout, so the snackbar
                // attaches inside the current screen.
                Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    public void hideSoftKeyboard() {
        // With no focused view there is no window token to pass, so nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * After sign-in: the sign-in screen closes, so Back does not return to it.
     */
    public void goToMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public void goToLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing here means Back from sign-in cannot return to a screen whose tokens are no
        // longer valid.
        finish();
    }

    public void goToMyRequestActivity() {
        // Leaves the current screen open beneath, so Back returns to it.
        startActivity(new Intent(this, MyRequestActivity.class));
    }

    public void goToProfileActivity() {
        startActivity(new Intent(this, ProfileActivity.class));
    }

    public void goToAddRequisitionActivity() {
        startActivity(new Intent(this, AddRequisitionActivity.class));
    }

    public void goToDetailActivity(int position, String isFrom) {
        Intent intent = new Intent(this, DetailsActivity.class);
        // Same extra keys as the fragments' goToDetailActivityResult, but started without a
        // result, so no list reload follows when the details close.
        intent.putExtra("current_position", position);
        intent.putExtra("is_from_fragment", isFrom);
        startActivity(intent);
    }

    public void goToThankYouActivity(String approvalData, String requisitionId) {
        Intent intent = new Intent(this, ThankYouActivity.class);
        intent.putExtra("approval_data", approvalData);
        intent.putExtra("requisition_id", requisitionId);
        startActivity(intent);
    }

    public void restartActivity() {
        // Relaunches with the same intent and its extras, so the new instance loads its data again
        // and reads the tokens freshly stored by updateToken.
        startActivity(getIntent());
        finish();
    }

    public void restartMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * The server answered code "199", an expired token: renews both tokens with the refresh token
     * and opens this screen again with them. A refused renewal goes back to sign-in.
     */
    public void updateToken() {
        // A new client for each renewal; the call is enqueued, so this method returns before any
        // answer.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(AppConstants.URL_MAIN + AppConstants.URL_VALIDATE_TOKEN)
                .post(new FormBody.Builder().build())
                .addHeader("Auth", "Refresh " + libFile.getUserRefreshToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only prints the trace: the screen stays as it is and the user
                // is not sent to sign-in.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whole here, on OkHttp's thread, because it cannot be read after
                // the response is handed to the main thread.
                final String responseString = response.body().string();
                Log.v("ALAINMunicipality", "onResponse updateToken : " + response.code());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each list of a screen may renew at once: the first renewal restarts it.
                        if (isFinishing()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // Only a status of exactly "success" counts; a missing status or any
                            // other value sends the user to sign-in.
                            if (jsonObject.has("status") && jsonObject.getString("status").equals("success")) {
                                JSONObject jsonDataObj = jsonObject.getJSONObject("data");
                                // Both tokens are stored before the restart so that the relaunched
                                // screen uses them.
                                libFile.setUserToken(jsonDataObj.getString("token"));
                                libFile.setUserRefreshToken(jsonDataObj.getString("refresh_token"));
                                restartActivity();
                            } else {
                                goToLoginActivity();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An answer that is not the expected JSON, or lacks data, token or
                            // refresh_token, also ends at sign-in.
                            goToLoginActivity();
                        }
                    }
                });
            }
        });
    }
}
