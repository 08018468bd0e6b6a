/*
 * Shows one requisition's details and lets a manager approve or reject it over HTTP. initData
 * picks the request from one of the lists held by appData, using the list name and index passed in
 * the launching Intent. initUi then reads that request to style the status row and fill every
 * field, so initData must run first. Approve and Reject each post the request's ref key to the
 * same endpoint with a different approval value. The shared hud field holds the spinner shown
 * while a call runs, and every callback path dismisses it. A successful approval opens the
 * thank-you screen, while a successful rejection closes this one.
 */
package com.ellenia.manager.AL_AIN_Municipality.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellenia.manager.AL_AIN_Municipality.R;
import com.ellenia.manager.AL_AIN_Municipality.model.AppConstants;
import com.ellenia.manager.AL_AIN_Municipality.model.MyRequest;
import com.ellenia.manager.AL_AIN_Municipality.utill.CircleTransform;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends BaseActivity {

    private LinearLayout llBack,llStatus,llRequisitionId;
    private TextView tvAppBarTxt,tvUserDetail,tvUserName,tvStatus,tvStatusData,tvRequisitionId,tvRequisitionIdData,
            tvEmployeeId,tvEmployeeIdData,tvPickUpDate,tvPickUpDateData,tvPickUpTime,tvPickUpTimeData,tvPickUpLocation,
            tvLocationData,tvDropLocation,tvDropLocationData,tvDropDate,tvDropDateData,tvDropTime,tvDropTimeData,
            tvComment,tvCommentData,tvReject,tvApprove;
    private ImageView ivUserProfile;
    /**
     * Stays visible until the profile image load in updateCurrentData either succeeds, fails or is
     * skipped.
     */
    private ProgressBar pbLoader;
    /**
     * Index into whichever list isFrom names; it defaults to 0 when the Intent has no
     * current_position extra.
     */
    private int currentPosition;
    /**
     * List name the request came from: Pending, Approved, myRequest or Rejected. It drives both
     * the lookup in getCurrentRequest and the status styling in initUi.
     */
    private String isFrom;
    /**
     * Each approve or reject call replaces this spinner, and the callbacks dismiss whichever
     * instance the field holds when they run.
     */
    private KProgressHUD hud;
    private RelativeLayout rlBtns;

    /**
     * Set once in initData and read by initUi, updateCurrentData and both click listeners; it
     * stays null if isFrom matched no known list.
     */
    private MyRequest myCurrentRequest = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // initUi reads isFrom and myCurrentRequest, so this call has to come first.
        initData();
        initUi();
    }

    @Override
    protected void initData() {
        super.initData();
        currentPosition = getIntent().getIntExtra("current_position",0);
        isFrom = getIntent().getStringExtra("is_from_fragment");

        myCurrentRequest = getCurrentRequest();
    }

    /**
     * Chooses the request by list name and index, and any other isFrom value returns null. isFrom
     * must be non-null because equals is called on it, and currentPosition must lie within the
     * chosen list or get throws IndexOutOfBoundsException.
     */
    private MyRequest getCurrentRequest() {
        MyRequest myCurrentRequest = null;
        if(isFrom.equals("Pending")){
            myCurrentRequest = appData.getAlPendingMyRequest().get(currentPosition);
        }else if(isFrom.equals("Approved")){
            myCurrentRequest = appData.getAlApprovedMyRequest().get(currentPosition);
        }else if(isFrom.equals("myRequest")){
            myCurrentRequest = appData.getAlMyRequest().get(currentPosition);
        }else if(isFrom.equals("Rejected")){
            myCurrentRequest = appData.getAlRejectedMyRequest().get(currentPosition);
        }
        return myCurrentRequest;
    }

    @Override
    protected void initUi() {
        super.initUi();
        ivUserProfile = (ImageView) findViewById(R.id.ivUserProfile);
        pbLoader = (ProgressBar) findViewById(R.id.pbLoader);
        llStatus = (LinearLayout) findViewById(R.id.llStatus);
        llRequisitionId = (LinearLayout) findViewById(R.id.llRequisitionId);
        rlBtns = (RelativeLayout) findViewById(R.id.rlBtns);
        tvApprove = (TextView) findViewById(R.id.tvApprove);
        tvApprove.setTypeface(appData.getFontOswaldRegular());
        // The JSONException catch covers only building the request body; network and server errors
        // are handled inside asyncApprove's callback.
        tvApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    asyncApprove(myCurrentRequest.getRequisites_ref_idkey());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        llBack = (LinearLayout) findViewById(R.id.llBack);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tvAppBarTxt = (TextView) findViewById(R.id.tvAppBarTxt);
        tvAppBarTxt.setTypeface(appData.getFontOpenSansBold());

        tvUserDetail = (TextView) findViewById(R.id.tvUserDetail);
        tvUserDetail.setTypeface(appData.getFontOpenSansLight());

        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvUserName.setTypeface(appData.getFontOpenSansBold());

        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvStatus.setTypeface(appData.getFontOpenSansSemibold());

        tvStatusData = (TextView) findViewById(R.id.tvStatusData);
        tvStatusData.setTypeface(appData.getFontOpenSansBold());

        tvRequisitionId = (TextView) findViewById(R.id.tvRequisitionId);
        tvRequisitionId.setTypeface(appData.getFontOpenSansSemibold());

        tvRequisitionIdData = (TextView) findViewById(R.id.tvRequisitionIdData);
        tvRequisitionIdData.setTypeface(appData.getFontOpenSansLight());

        tvEmployeeId = (TextView) findViewById(R.id.tvEmployeeId);
        tvEmployeeId.setTypeface(appData.getFontOpenSansSemibold());

        tvEmployeeIdData = (TextView) findViewById(R.id.tvEmployeeIdData);
        tvEmployeeIdData.setTypeface(appData.getFontOpenSansLight());

        tvPickUpDate = (TextView) findViewById(R.id.tvPickUpDate);
        tvPickUpDate.setTypeface(appData.getFontOpenSansSemibold());

        tvPickUpDateData = (TextView) findViewById(R.id.tvPickUpDateData);
        tvPickUpDateData.setTypeface(appData.getFontOpenSansLight());

        tvPickUpTime = (TextView) findViewById(R.id.tvPickUpTime);
        tvPickUpTime.setTypeface(appData.getFontOpenSansSemibold());

        tvPickUpTimeData = (TextView) findViewById(R.id.tvPickUpTimeData);
        tvPickUpTimeData.setTypeface(appData.getFontOpenSansLight());

        tvPickUpLocation = (TextView) findViewById(R.id.tvPickUpLocation);
        tvPickUpLocation.setTypeface(appData.getFontOpenSansSemibold());

        tvLocationData = (TextView) findViewById(R.id.tvLocationData);
        tvLocationData.setTypeface(appData.getFontOpenSansLight());

        tvDropLocation = (TextView) findViewById(R.id.tvDropLocation);
        tvDropLocation.setTypeface(appData.getFontOpenSansSemibold());

        tvDropLocationData = (TextView) findViewById(R.id.tvDropLocationData);
        tvDropLocationData.setTypeface(appData.getFontOpenSansLight());

        tvDropDate = (TextView) findViewById(R.id.tvDropDate);
        tvDropDate.setTypeface(appData.getFontOpenSansSemibold());

        tvDropDateData = (TextView) findViewById(R.id.tvDropDateData);
        tvDropDateData.setTypeface(appData.getFontOpenSansLight());

        tvDropTime = (TextView) findViewById(R.id.tvDropTime);
        tvDropTime.setTypeface(appData.getFontOpenSansSemibold());

        tvDropTimeData = (TextView) findViewById(R.id.tvDropTimeData);
        tvDropTimeData.setTypeface(appData.getFontOpenSansLight());

        tvComment = (TextView) findViewById(R.id.tvComment);
        tvComment.setTypeface(appData.getFontOpenSansSemibold());

        tvCommentData = (TextView) findViewById(R.id.tvCommentData);
        tvCommentData.setTypeface(appData.getFontOpenSansLight());

        tvReject = (TextView) findViewById(R.id.tvReject);
        tvReject.setTypeface(appData.getFontOswaldRegular());
        // Pending shows rlBtns and labels tvReject REJECT. Approved hides both. myRequest styles
        // the status from the request's own code. Any other value, including Rejected, sets
        // tvReject visible with a RESEND label but hides rlBtns.
        if(isFrom.equals("Pending")){
            tvReject.setText("REJECT");
            tvReject.setVisibility(View.VISIBLE);
            // For Pending the status text is fixed here rather than read from the request's status
            // code.
            tvStatusData.setTextColor(getResources().getColor(R.color.color_terms));
            tvStatusData.setText("Waiting for Approval");

            rlBtns.setVisibility(View.VISIBLE);

        }else if(isFrom.equals("Approved")){
            tvReject.setVisibility(View.GONE);
            tvStatusData.setTextColor(getResources().getColor(R.color.color_green));
            tvStatusData.setText("Approved");

            rlBtns.setVisibility(View.GONE);

        }else if(isFrom.equals("myRequest")){

            // The broad catch also absorbs a null request or a null status code, which leaves the
            // status row unstyled. A code other than the three checked leaves the layout defaults
            // in place for the status, rlBtns and tvReject.
            try{

                   // request status codes: 151 pending, 251 approved, 651 rejected
                   if(myCurrentRequest.getRequest_status().equals("151")){
                       tvStatusData.setTextColor(getResources().getColor(R.color.color_terms));
                       tvStatusData.setText("Pending");

                       rlBtns.setVisibility(View.GONE);

                       llStatus.setVisibility(View.VISIBLE);
                       llRequisitionId.setVisibility(View.VISIBLE);

                   }else if(myCurrentRequest.getRequest_status().equals("251")){
                       tvStatusData.setTextColor(getResources().getColor(R.color.color_green));
                       tvStatusData.setText("Approved");

                       rlBtns.setVisibility(View.GONE);

                       llStatus.setVisibility(View.VISIBLE);
                       llRequisitionId.setVisibility(View.VISIBLE);

                   }else if(myCurrentRequest.getRequest_status().equals("651")) {

                       tvStatusData.setTextColor(getResources().getColor(R.color.app_main_color));
                       tvStatusData.setText("Rejected");

                       rlBtns.setVisibility(View.GONE);

                       llStatus.setVisibility(View.VISIBLE);
                       llRequisitionId.setVisibility(View.VISIBLE);
                   }

            }catch(Exception e){
                e.printStackTrace();
            }


        }else{
            tvReject.setText("RESEND");
            tvReject.setVisibility(View.VISIBLE);
            tvStatusData.setTextColor(getResources().getColor(R.color.app_main_color));
            tvStatusData.setText("Rejected");

            rlBtns.setVisibility(View.GONE);
        }
        // One listener serves every label: a click always posts a reject for the current ref key,
        // whether the button reads REJECT or RESEND.
        tvReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    asyncReject(myCurrentRequest.getRequisites_ref_idkey());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // A ParseException from a malformed time stops updateCurrentData partway, so every field
        // after that point keeps its layout text.
        try {
            updateCurrentData();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the detail fields in order and then loads the profile picture. The two formatters turn
     * a 24-hour time into 12-hour text: "14:30:00" parses to 2:30 PM and formats as "02:30 PM". A
     * value without seconds, such as "14:30", throws ParseException before the later fields are
     * set.
     */
    private void updateCurrentData() throws ParseException {
        // A missing first or last name shows as the text null, since string concatenation converts
        // a null reference that way.
        tvUserName.setText(myCurrentRequest.getFirst_name()+" "+myCurrentRequest.getLast_name());

        tvRequisitionIdData.setText(myCurrentRequest.getRequisites_ref_idkey());

        tvEmployeeIdData.setText(myCurrentRequest.getRequisites_data_user_created());

        // Both formatters use the default locale, so the AM/PM marker follows it. They are built
        // on each call and are not shared.
        SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");

        tvPickUpDateData.setText(myCurrentRequest.getPickup_date());

        String pickUpTime = _12HourSDF.format(_24HourSDF.parse(myCurrentRequest.getPickup_time()));
        tvPickUpTimeData.setText(pickUpTime);

        tvLocationData.setText(myCurrentRequest.getPickup_location());

        tvDropDateData.setText(myCurrentRequest.getDrop_date());

        // Same conversion as the pickup time; if the pickup time already threw, execution never
        // reaches this line.
        String dropTime = _12HourSDF.format(_24HourSDF.parse(myCurrentRequest.getDrop_time()));
        tvDropTimeData.setText(dropTime);

        tvDropLocationData.setText(myCurrentRequest.getDrop_location());

        tvCommentData.setText(myCurrentRequest.getComment());

        // Only a non-empty image name is fetched, appended to AppConstants.URL_IMAGE_PATH.
        // pbLoader is hidden on all three paths, and on load failure the placeholder is set again
        // explicitly.
        if(myCurrentRequest.getProfile_img()!=null && !myCurrentRequest.getProfile_img().equals("")){
            Picasso.with(this).load(AppConstants.URL_IMAGE_PATH+myCurrentRequest.getProfile_img())
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.ic_place_holder_propic)
                    .into(ivUserProfile, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            pbLoader.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            pbLoader.setVisibility(View.GONE);
                            ivUserProfile.setImageDrawable(getResources().getDrawable(R.drawable.ic_place_holder_propic));
                        }
                    });
        }else{
            pbLoader.setVisibility(View.GONE);
            ivUserProfile.setImageDrawable(getResources().getDrawable(R.drawable.ic_place_holder_propic));
        }

    }

    /**
     * Passes currentPosition and a resend flag to AddRequisitionActivity; isFrom is not forwarded
     * with them.
     */
    private void gotoAddRequisitionActivity() {
        Intent intent = new Intent(getApplicationContext(),AddRequisitionActivity.class);
        intent.putExtra("current_position",currentPosition);
        intent.putExtra("is_from_resend",true);
        startActivity(intent);
    }

    /**
     * Posts ref_idkey with approval set to accept as JSON, with the user token from libFile in an
     * Auth header. The spinner shows until a callback fires, and a fresh OkHttpClient is built for
     * each call. The enqueued callbacks run off the main thread, so the response handling after
     * the body is read is posted through runOnUiThread.
     */
    private void asyncApprove(final String requisites_ref_idkey) throws JSONException {
        OkHttpClient client = new OkHttpClient();
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setWindowColor(getResources().getColor(R.color.loader_color))
                .show();

        Log.v("ALAINMunicipality","Key : "+requisites_ref_idkey);
        JSONObject json = new JSONObject();
        json.put("ref_idkey", requisites_ref_idkey);
        json.put("approval", "accept");

        // AppConstants.JSON is the MediaType for the body; the content-type header below states
        // the same type explicitly.
        RequestBody body = RequestBody.create(AppConstants.JSON, json.toString());

        // Approve and reject share this URL; only the approval field in the body tells them apart.
        Request request = new Request.Builder()
                .url(AppConstants.URL_MAIN + AppConstants.URL_AR_DOWN)
                .post(body)
                .addHeader("content-type", "application/json")
                .addHeader("Auth","Bearer "+libFile.getUserToken())
                .addHeader("cache-control", "no-cache")
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                hud.dismiss();
                showSnackBarMessage("Sorry server instance is unavailable.");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx replies are closed and routed through onFailure, so they get the same
                // dismissal and message as a network error.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code : " + response));
                    return;
                }


                // string() reads the whole body on the background thread; the UI-thread runnable
                // then only parses the captured text.
                final String responseString = response.body().string();
                Log.v("ALAINMunicipality","onResponse asyncApprove : "+responseString);

                DetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hud.dismiss();
                        try {

                            JSONObject jsonObject = new JSONObject(responseString);
                            // Success needs status equal to success and a data key. A success
                            // reply without data only dismisses the spinner and stays on this
                            // screen.
                            if(jsonObject.has("status") && jsonObject.getString("status").equals("success")){
                                if(jsonObject.has("data")){

                                    // Hands the label APPROVAL and the approved key to
                                    // goToThankYouActivity.
                                    goToThankYouActivity("APPROVAL",requisites_ref_idkey);
                                }
                            }else{
                                // A non-success reply must carry a code, or getString throws and
                                // the catch below shows the generic message. Code 199 calls
                                // updateToken instead of showing a message.
                                if(jsonObject.getString("code").equals("199")) {
                                    updateToken();
                                }else{
                                    showSnackBarMessage("Sorry server instance is unavailable.");
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showSnackBarMessage("Sorry server instance is unavailable.");
                        }
                    }
                });

            }
        });
    }

    /**
     * Mirrors asyncApprove with approval set to reject, using the same URL, headers, spinner and
     * error paths. The one difference in outcome is that a successful reply with data finishes
     * this activity instead of opening the thank-you screen.
     */
    private void asyncReject(final String requisites_ref_idkey) throws JSONException {
        OkHttpClient client = new OkHttpClient();
        hud = KProgressHUD.create(DetailsActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setWindowColor(getResources().getColor(R.color.loader_color))
                .show();

        Log.v("ALAINMunicipality","Key : "+requisites_ref_idkey);
        JSONObject json = new JSONObject();
        json.put("ref_idkey", requisites_ref_idkey);
        json.put("approval", "reject");

        RequestBody body = RequestBody.create(AppConstants.JSON, json.toString());

        Request request = new Request.Builder()
                .url(AppConstants.URL_MAIN + AppConstants.URL_AR_DOWN)
                .post(body)
                .addHeader("content-type", "application/json")
                .addHeader("Auth","Bearer "+libFile.getUserToken())
                .addHeader("cache-control", "no-cache")
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                hud.dismiss();
                showSnackBarMessage("Sorry server instance is unavailable.");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code : " + response));
                    return;
                }


                final String responseString = response.body().string();
                Log.v("ALAINMunicipality","onResponse asyncReject : "+responseString);

                DetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hud.dismiss();
                        try {

                            JSONObject jsonObject = new JSONObject(responseString);
                            if(jsonObject.has("status") && jsonObject.getString("status").equals("success")){
                                if(jsonObject.has("data")){

                                    // No result is set before finishing, so the launching screen
                                    // gets no signal of the rejection from this activity.
                                    DetailsActivity.this.finish();
                                }
                            }else{
                                // Same code check as in asyncApprove; a missing code lands in the
                                // JSONException catch and shows the generic message.
                                if(jsonObject.getString("code").equals("199")) {
                                    updateToken();
                                }else{
                                    showSnackBarMessage("Sorry server instance is unavailable.");
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showSnackBarMessage("Sorry server instance is unavailable.");
                        }
                    }
                });

            }
        });
    }
}
