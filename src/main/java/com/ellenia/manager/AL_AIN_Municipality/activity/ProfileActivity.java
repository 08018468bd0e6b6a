/*
 * Fetches the signed-in user's profile from the server and fills a read-only screen with its
 * fields and a round profile photo. initData starts the request behind a spinning KProgressHUD
 * before initUi has looked up any views. This works because the parsed response is handed to
 * runOnUiThread from a background thread, so updateUI runs only after onCreate has returned and
 * every view field is set. A reply code of "199" triggers updateToken, and any other non-success
 * reply shows a snack bar message.
 */
package com.ellenia.manager.AL_AIN_Municipality.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellenia.manager.AL_AIN_Municipality.R;
import com.ellenia.manager.AL_AIN_Municipality.model.AppConstants;
import com.ellenia.manager.AL_AIN_Municipality.model.UserProfile;
import com.ellenia.manager.AL_AIN_Municipality.utill.CircleTransform;
import com.ellenia.manager.AL_AIN_Municipality.utill.ParseJson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {

    private TextView tvAppBarTxt;
    private LinearLayout llBack;
    private ImageView ivProfilePic;
    private TextView tvNameTop;
    private TextView tvName;
    private TextView tvJobTitle;
    private TextView tvPhoneNumber;
    private TextView tvSector;
    private TextView tvEmail;
    private TextView tvDivision;
    private TextView tvIdCard;

    /**
     * Set only after a successful reply with "data", and updateUI relies on it being non-null.
     */
    private UserProfile userProfile;
    private ProgressBar pbLoader;
    /**
     * Created in asyncGetProfile and dismissed in both network callbacks.
     */
    private KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initData();
        initUi();
    }

    @Override
    protected void initData() {
        super.initData();
        asyncGetProfile();
    }

    @Override
    protected void initUi() {
        super.initUi();
        // pbLoader stays visible until updateUI settles the photo: it is hidden on load success,
        // on load error, and when there is no image name.
        pbLoader = (ProgressBar) findViewById(R.id.pbLoader);
        ivProfilePic = (ImageView) findViewById(R.id.ivProfilePic);

        llBack = (LinearLayout) findViewById(R.id.llBack);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvNameTop = (TextView) findViewById(R.id.tvNameTop);
        tvNameTop.setTypeface(appData.getFontOswaldRegular());

        tvAppBarTxt = (TextView) findViewById(R.id.tvAppBarTxt);
        tvAppBarTxt.setTypeface(appData.getFontOpenSansBold());

        tvJobTitle = (TextView) findViewById(R.id.tvJobTitle);
        tvJobTitle.setTypeface(appData.getFontOswaldRegular());

        tvName = (TextView) findViewById(R.id.tvName);
        tvName.setTypeface(appData.getFontOswaldRegular());

        tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
        tvPhoneNumber.setTypeface(appData.getFontOswaldRegular());

        tvSector = (TextView) findViewById(R.id.tvSector);
        tvSector.setTypeface(appData.getFontOswaldRegular());

        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvEmail.setTypeface(appData.getFontOswaldRegular());

        tvDivision = (TextView) findViewById(R.id.tvDivision);
        tvDivision.setTypeface(appData.getFontOswaldRegular());

        tvIdCard = (TextView) findViewById(R.id.tvIdCard);
        tvIdCard.setTypeface(appData.getFontOswaldRegular());

    }

    private void asyncGetProfile() {

        OkHttpClient client = new OkHttpClient();
        // The HUD is shown before the request and covers the screen until a callback dismisses it.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setWindowColor(getResources().getColor(R.color.loader_color))
                .show();
        // Same headers as the request-list call: a Bearer token from libFile under "Auth", plus
        // no-cache.
        Request request = new Request.Builder()
                .url(AppConstants.URL_MAIN + AppConstants.URL_PROFILE)
                .addHeader("content-type", "application/json")
                .addHeader("Auth", "Bearer " + libFile.getUserToken())
                .addHeader("cache-control", "no-cache")
                .build();

        Log.v("FleetApp", "URL asyncGetProfile : " + request.url());

        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // On a network failure only the HUD is dismissed, so the fields keep their layout
                // defaults and no message is shown.
                hud.dismiss();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Dismissed before the status check, so the HUD closes for every HTTP reply,
                // including the non-2xx case that throws below.
                hud.dismiss();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                final String responseString = response.body().string();
                Log.v("FleetApp", "onResponse asyncGetProfile : " + responseString);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // Fields are filled only for status "success" with a "data" key; a
                            // success without "data" leaves the screen unchanged.
                            if (jsonObject.has("status") &&
                                    jsonObject.getString("status").equals("success")) {
                                if (jsonObject.has("data")) {
                                    userProfile = ParseJson.parseUserProfile(responseString);
                                    updateUI();
                                }
                            } else if (jsonObject.getString("code").equals("199")) {
                                // A missing "code" makes getString throw, and the catch below
                                // prints that error and ignores it.
                                updateToken();
                            } else {
                                showSnackBarMessage("Sorry server instance is unavailable.");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void updateUI() {
        tvName.setText(userProfile.getUsers_username());
        // First and last name are joined with one space, so "First" and "Last" give "First Last";
        // a null part shows as the text "null".
        tvNameTop.setText(userProfile.getUsers_first_name() + " " + userProfile.getUsers_last_name());
        tvPhoneNumber.setText(userProfile.getUsers_mobile_number());
        tvSector.setText(userProfile.getUsers_sector());
        tvEmail.setText(userProfile.getUsers_email());
        tvDivision.setText(userProfile.getUsers_division());
        tvIdCard.setText(userProfile.getUsers_driving_license_number());
        // Builds two lines: title "Engineer", department "IT" and grade "5" give "Engineer (IT)"
        // and then "Grade - 5".
        tvJobTitle.setText(userProfile.getUsers_job_title() + " (" + userProfile.getUsers_department() +
                ")" + "\n" + "Grade - " + userProfile.getUsers_grade());

        // A null or empty image name skips Picasso and shows the placeholder directly.
        if (userProfile.getUsers_profile_img() != null &&
                !userProfile.getUsers_profile_img().equals("")) {
            // The full URL is URL_IMAGE_PATH plus the image name, the loaded bitmap passes through
            // CircleTransform, and the placeholder shows while loading.
            Picasso.with(this).load(AppConstants.URL_IMAGE_PATH +
                    userProfile.getUsers_profile_img()).transform(new CircleTransform())
                    .placeholder(R.drawable.ic_place_holder_propic).
                    into(ivProfilePic, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            pbLoader.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // A failed load hides the loader and sets the placeholder again
                            // explicitly.
                            pbLoader.setVisibility(View.GONE);
                            ivProfilePic.setImageDrawable(getResources().getDrawable(R.drawable.ic_place_holder_propic));
                        }
                    });
        } else {
            pbLoader.setVisibility(View.GONE);
            ivProfilePic.setImageDrawable(getResources().getDrawable(R.drawable.ic_place_holder_propic));
        }
    }
}
