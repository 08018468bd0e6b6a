/*
 * Signs an employee in: the screen collects an employee ID, a password and a terms checkbox,
 * checks them in a fixed order, then posts them as a form to the login endpoint on an OkHttp
 * background thread. The JSON reply is parsed back on the UI thread, where the session and refresh
 * tokens are saved through libFile and the user is routed by the group alias in the reply. Two
 * language tabs save a locale choice, apply it to the base context's resources and close the
 * screen. Fonts, libFile, appData and the navigation helpers come from BaseActivity.
 */
package com.ellenia.manager.AL_AIN_Municipality.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ellenia.manager.AL_AIN_Municipality.R;
import com.ellenia.manager.AL_AIN_Municipality.model.AppConstants;
import com.ellenia.manager.AL_AIN_Municipality.utill.LibFile;
import com.ellenia.manager.AL_AIN_Municipality.utill.Validator;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private EditText etEmployeeId;
    private EditText etPassword;
    private CheckBox cbIAgree;
    private TextView tvIAgree;
    private TextView tvSignIn;
    private TextView tvEnglish, tvArabic;
    /**
     * Built anew for each login attempt and dismissed in both the failure and the response
     * callback.
     */
    private KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initData();
        // initUi must follow setContentView, because every findViewById inside it returns null
        // until the layout is inflated.
        initUi();

    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initUi() {
        super.initUi();
        etEmployeeId = (EditText) findViewById(R.id.etEmployeeId);
        etEmployeeId.setTypeface(appData.getFontOpenSansLight());
        etPassword = (EditText) findViewById(R.id.etPassword);
        etPassword.setTypeface(appData.getFontOpenSansLight());
        cbIAgree = (CheckBox) findViewById(R.id.cbIAgree);
        cbIAgree.setTypeface(appData.getFontHelveticaBlackSemiBold());
        tvIAgree = (TextView) findViewById(R.id.tvIAgree);
        tvIAgree.setTypeface(appData.getFontOpenSansLight());
        // Tapping the label opens the terms screen, while the checkbox beside it is what
        // validated() reads.
        tvIAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, TermsCondition.class));
            }
        });
        tvSignIn = (TextView) findViewById(R.id.tvSignIn);
        tvSignIn.setTypeface(appData.getFontOswaldRegular());
        tvSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read only after every check passes, and their text is sent
                // exactly as typed, with no trimming.
                if (validated()) {
                    String employeeId = etEmployeeId.getText().toString();
                    String password = etPassword.getText().toString();
                    asyncLogin(employeeId, password);
                }
            }
        });

        tvEnglish = (TextView) findViewById(R.id.tvEnglish);
        tvEnglish.setTypeface(appData.getFontOpenSansBold());
        tvArabic = (TextView) findViewById(R.id.tvArabic);
        tvArabic.setTypeface(appData.getFontOpenSansBold());

        // Default look for the two tabs, kept only when the stored locale is neither "en" nor
        // "ar"; otherwise one of the branches below overrides it.
        tvEnglish.setBackgroundResource(R.drawable.footerline_solid);
        tvArabic.setTextColor(getResources().getColor(R.color.app_main_color));
        tvArabic.setBackgroundResource(R.drawable.footerline1);

        // The stored locale must not be null here, since equals is called on it directly.
        String language = LibFile.getInstance(LoginActivity.this).getUserCurrentLocale();
        if(language.equals("en")) {
            tvEnglish.setBackgroundResource(R.drawable.footerline_solid);
            tvEnglish.setTextColor(Color.WHITE);
            tvArabic.setBackgroundResource(R.drawable.footerline);
            tvArabic.setTextColor(Color.BLACK);
        }
        else if(language.equals("ar")){
            tvArabic.setBackgroundResource(R.drawable.footerline_solid);
            tvArabic.setTextColor(Color.WHITE);
            tvEnglish.setBackgroundResource(R.drawable.footerline);
            tvEnglish.setTextColor(Color.BLACK);
        }

        // The steps run in this order: reset both tabs through updateControl, highlight English,
        // persist "en" so the choice outlives this screen, apply it to the resources, then close
        // this instance.
        tvEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateControl();
                tvEnglish.setBackgroundResource(R.drawable.footerline_solid);
                tvEnglish.setTextColor(getResources().getColor(R.color.color_white));
                libFile.setUserCurrentLocale("en");
                changeLocale("en");
                finish();
            }
        });
        // Same sequence as the English tab, but the Arabic tab uses footerline1_solid as its
        // selected background and persists "ar".
        tvArabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateControl();
                tvArabic.setBackgroundResource(R.drawable.footerline1_solid);
                tvArabic.setTextColor(getResources().getColor(R.color.color_white));
                libFile.setUserCurrentLocale("ar");
                changeLocale("ar");
                finish();
            }
        });
    }

    /**
     * Puts both tabs back to their unselected look in the main colour, applies English to the base
     * resources and calls the base class's restartActivity, before the click handler applies the
     * user's actual choice.
     */
    private void updateControl() {
        tvEnglish.setBackgroundResource(R.drawable.footerline);
        tvArabic.setBackgroundResource(R.drawable.footerline1);
        tvEnglish.setTextColor(getResources().getColor(R.color.app_main_color));
        tvArabic.setTextColor(getResources().getColor(R.color.app_main_color));
        changeLocale("en");
        restartActivity();
    }
    /**
     * Sets the JVM default locale and pushes a fresh Configuration carrying only that locale into
     * the base context's resources. Views already on screen keep their text, which is why every
     * caller closes or restarts the activity afterwards.
     */
    public void changeLocale(String locale){
        Locale newLocale = new Locale(locale);
        Locale.setDefault(newLocale);
        Configuration config = new Configuration();
        config.locale = newLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * The checks run in order and stop at the first failure, so only one message shows. For
     * example, an empty ID with a filled password shows "Enter Employee ID", and true comes back
     * only when the ID and password are non-empty and the box is ticked.
     */
    private boolean validated() {
        boolean flag = false;
        if (!Validator.validateNotEmpty(etEmployeeId.getText().toString())) {
            showSnackBarMessage("Enter Employee ID");
        } else if (!Validator.validateNotEmpty(etPassword.getText().toString())) {
            showSnackBarMessage("Enter Password");
        } else if (!cbIAgree.isChecked()) {
            showSnackBarMessage("Please accept terms and conditions.");
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * Shows a spinner, sends the credentials, and handles the reply asynchronously, so this method
     * returns before any result is known.
     */
    private void asyncLogin(String employeeId, String password) {
        OkHttpClient client = new OkHttpClient();
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setWindowColor(getResources().getColor(R.color.loader_color))
                .show();

        // The values go out URL-encoded in the body under the keys "username" and "password".
        RequestBody formBody = new FormBody.Builder()
                .add("username", employeeId)
                .add("password", password)
                .build();
        // The Accept-Language header is always "en", whatever locale the user picked.
        final Request request = new Request.Builder()
                .url(AppConstants.URL_MAIN + AppConstants.URL_LOGIN)
                .post(formBody)
                .addHeader("Accept-Language", "en")
                .build();
        Log.v("ALAINMunicipality", "URL asyncLogin : " + request.url());
        // enqueue runs the call off the main thread, and both callbacks below arrive on an OkHttp
        // worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                hud.dismiss();
                showSnackBarMessage("Sorry server instance is unavailable.");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                hud.dismiss();
                if (response.isSuccessful()) {
                    // The body can be consumed only once, so it is read here on the worker thread
                    // and captured as a final string for the Runnable.
                    final String responseString = response.body().string();
                    // The body carries the session tokens, so only the status code is logged
                    Log.v("ALAINMunicipality", "onResponse asyncLogin : " + response.code());

                    // Parsing and routing move to the UI thread because they open screens and
                    // dialogs.
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                // Only "success" and "fail" lead anywhere. A missing or different
                                // status, or a success without "data", leaves the user on this
                                // screen.
                                if (jsonObject.has("status") && jsonObject.getString("status").equals("success")) {
                                    if (jsonObject.has("data")) {
                                        JSONObject jsonDataObj = jsonObject.getJSONObject("data");
                                        if (jsonDataObj.has("token")) {
                                            // Both tokens are saved before the role check, so they
                                            // stay stored even when the role is refused.
                                            libFile.setUserToken(jsonDataObj.getString("token"));
                                        }
                                        if (jsonDataObj.has("refresh_token")) {
                                            libFile.setUserRefreshToken(jsonDataObj.getString("refresh_token"));
                                        }
                                        // "group_details" must be present. Without it
                                        // getJSONObject throws, the catch below only prints the
                                        // trace, and the tokens saved above remain. An alias of
                                        // "manager" opens the main screen, and any other alias
                                        // shows the invalid-credentials dialog.
                                        if (jsonDataObj.getJSONObject("group_details").getString("alias").equals("manager")) {
                                            goToMainActivity();
                                        } else {
                                            showDialog();
                                        }
                                        Log.v("ALAINMunicipality", "Token stored");
                                    }
                                } else if (jsonObject.has("status") && jsonObject.getString("status").equals("fail")) {
                                    goToLoginActivity();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Closing releases the connection before the exception leaves the callback.
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
            }
        });
    }

    /**
     * Plain message dialog with the invalid-credentials string. Its Ok button only dismisses it,
     * so the user stays on the login form.
     */
    private void showDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(LoginActivity.this);
        mBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mBuilder.setMessage(getString(R.string.invalidlogincredentials));
        AlertDialog loginDialog = mBuilder.create();
        loginDialog.show();
    }


}
