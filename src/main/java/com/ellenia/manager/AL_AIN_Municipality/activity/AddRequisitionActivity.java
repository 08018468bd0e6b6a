/*
 * Collects a requisition from a form (pickup and drop date, time and location, whether a driver is
 * needed, driver gender and a comment) and posts it as JSON. onCreate inflates the layout,
 * initData creates the two calendars, and initUi binds the views and wires the listeners. Each
 * date picker opens its time picker next, and both update the calendars and hour/minute fields
 * that checkCurrentDateLessTime reads during validated. Location fields open CityFragment, and the
 * chosen city comes back through onListFragmentInteraction. Submit builds a Requisition and calls
 * asyncAddRequisition; a code 199 reply makes it call asyncAddRequisitionTokenExpired once, and a
 * success with ref_idkey opens the thank-you screen.
 */
package com.ellenia.manager.AL_AIN_Municipality.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ellenia.manager.AL_AIN_Municipality.R;
import com.ellenia.manager.AL_AIN_Municipality.fragments.CityFragment;
import com.ellenia.manager.AL_AIN_Municipality.model.AppConstants;
import com.ellenia.manager.AL_AIN_Municipality.model.Requisition;
import com.ellenia.manager.AL_AIN_Municipality.utill.Validator;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the CityFragment result listener and as the shared click listener for the two location
 * fields, so both callbacks below depend on this activity being the host.
 */
public class AddRequisitionActivity extends BaseActivity implements CityFragment.OnListFragmentInteractionListener, View.OnClickListener {

    // Request codes for the city picker
    public static String pickUpCity = "pickupcity";
    /**
     * These two constants are the request codes passed to CityFragment by onClick, and
     * onListFragmentInteraction compares against them to decide which location field receives the
     * chosen city.
     */
    public static String deliveryCity = "deliverycity";

    private SimpleDateFormat dateFormatter;
    /**
     * Created for each submission in asyncAddRequisition and dismissed by its callbacks or by the
     * token retry, so the retry reuses the spinner the first request opened.
     */
    private KProgressHUD hud;

    // Activity Elements
    private TextView tvHeader, tvSubmit, tvIAgree, tvDriverRequired;
    private EditText etPickUpDate, etPickUpTime, etPickUpLocation;
    private EditText etDropDate, etDropTime, etDropLocation;
    private TextInputLayout tilPickDate, tilPickTime, tilPickLocation;
    private TextInputLayout tilDropDate, tilDropTime, tilDropLocation;
    private LinearLayout llBackIcon, llGenderContainer;
    private RadioGroup rgDriver, rgGender;
    private RadioButton rbNo, rbYes, rbMale, rbFemale;
    private EditText etComment;
    private TextInputLayout tilComment;

    // Fragments
    private CityFragment cityFragment;

    /**
     * Both start at the instant initData ran. The date pickers overwrite year, month and day, and
     * the time pickers overwrite hour and minute. Seconds and milliseconds keep their creation
     * values, which still count in the before() comparison in checkCurrentDateLessTime.
     */
    private Calendar pickupCalendar, dropCalendar;

    /**
     * Stay 0 until a time dialog is confirmed. Only the dialogs set them, and setPickupTime and
     * setDropTime change only the text. The same-day check compares these ints, not the calendars.
     */
    private int pickUpHour, pickUpMinute;
    private int dropHour, dropMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initUi, because initializeComponents looks every view
        // up by id and would get null without it.
        setContentView(R.layout.activity_add_requisition);
        // The calendars must exist before any picker listener fires, since the date and time
        // callbacks write straight into them.
        initData();
        initUi();
    }

    @Override
    protected void initData() {
        super.initData();
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        pickupCalendar = Calendar.getInstance();
        dropCalendar = Calendar.getInstance();
    }

    @Override
    protected void initUi() {
        super.initUi();
        // Binds all view fields first, because every listener set below dereferences them.
        initializeComponents();

        // Driver Required
        rgDriver.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Gender choices are shown only when the checked driver button's label reads
                // exactly "Yes". Any other label hides the container.
                RadioButton radioButton = (RadioButton) findViewById(group.getCheckedRadioButtonId());
                if (radioButton.getText().equals("Yes")) {
                    llGenderContainer.setVisibility(View.VISIBLE);
                } else {
                    llGenderContainer.setVisibility(View.GONE);
                }
            }
        });

        llBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        etPickUpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v("ALAINMunicipality", "DatePicker Dialog");
                // Opens the pickup date dialog, which in turn opens the pickup time dialog once a
                // date is set.
                showDatePickerDialogPickup(etPickUpDate, etPickUpTime);
            }
        });

        etPickUpTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePickerDialogPickup(etPickUpTime);
            }
        });

        etDropDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drop date dialog starts at the pickup date and chains into the drop time
                // dialog the same way.
                showDatePickerDialogDrop(etDropDate, etDropTime);
            }
        });

        etDropTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePickerDialogDrop(etDropTime);
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation
                if (validated()) {
                    // Requisition POJO
                    final Requisition requisition = new Requisition();
                    // Field texts are copied as shown, so dates look like year-1-3 and times like
                    // 9:5, with no zero padding, as built by the picker callbacks.
                    requisition.setPickUpDate(etPickUpDate.getText().toString());
                    requisition.setPickUpTime(etPickUpTime.getText().toString());
                    requisition.setPickUpLocation(etPickUpLocation.getText().toString());
                    requisition.setDropDate(etDropDate.getText().toString());
                    requisition.setDropTime(etDropTime.getText().toString());
                    requisition.setDropLocation(etDropLocation.getText().toString());
                    requisition.setComment(etComment.getText().toString());
                    // The "1" or "2" driver flag follows only rbYes. If neither driver button is
                    // checked, the else branch still sends "2" with an empty gender.
                    if (rbYes.isChecked()) {
                        requisition.setDriverRequired("1");
                        // validated already required rbMale or rbFemale when rbYes is checked, so
                        // this lookup finds a button. Its label "Male" maps to "M", and any other
                        // label maps to "F".
                        RadioButton radioButton = (RadioButton) findViewById(rgGender.getCheckedRadioButtonId());
                        if (radioButton.getText().toString().equals("Male")) {
                            requisition.setDriverType("M");
                        } else {
                            requisition.setDriverType("F");
                        }
                    } else {
                        requisition.setDriverRequired("2");
                        requisition.setDriverType("");
                    }
                    // Validation passed
                    try {
                        // A JSONException here comes from building the body before the spinner
                        // exists, so it is only printed and the user sees nothing.
                        asyncAddRequisition(requisition);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Compares pickupCalendar with a fresh current instant. It returns false when the pickup
     * instant lies after now, and true when it is equal or earlier.
     */
    public boolean validateTime() {
        Calendar calendar = Calendar.getInstance();
        boolean isValidTime = true;
        if (pickupCalendar.after(calendar)) {
            Log.d("ALAINMunicipality", "pick up date must be greater than current");
            isValidTime = false;
        }
        return isValidTime;
    }

    private void showCity(String code) {
        // A new fragment is created on each tap. The request code rides in its arguments under
        // "code", so the same dialog class serves both location fields.
        cityFragment = new CityFragment();
        Bundle arguments = new Bundle();
        arguments.putString("code", code);
        cityFragment.setArguments(arguments);
        cityFragment.show(getSupportFragmentManager(), "city");
    }

    /**
     * Looks up every view and applies the app fonts from appData. The submit button gets Oswald
     * and the header gets bold, while the rest use OpenSans Light.
     */
    private void initializeComponents() {

        etPickUpDate = (EditText) findViewById(R.id.etPickUpDate);
        etPickUpDate.setTypeface(appData.getFontOpenSansLight());

        etPickUpTime = (EditText) findViewById(R.id.etPickUpTime);
        etPickUpTime.setTypeface(appData.getFontOpenSansLight());

        etDropDate = (EditText) findViewById(R.id.etDropDate);
        etDropDate.setTypeface(appData.getFontOpenSansLight());

        etDropTime = (EditText) findViewById(R.id.etDropTime);
        etDropTime.setTypeface(appData.getFontOpenSansLight());

        etComment = (EditText) findViewById(R.id.etComment);
        etComment.setTypeface(appData.getFontOpenSansLight());

        etPickUpLocation = (EditText) findViewById(R.id.etPickUpLocation);
        etPickUpLocation.setTypeface(appData.getFontOpenSansLight());
        // Both location fields share this activity's onClick, which tells them apart by view id.
        etPickUpLocation.setOnClickListener(this);

        etDropLocation = (EditText) findViewById(R.id.etDropLocation);
        etDropLocation.setTypeface(appData.getFontOpenSansLight());
        etDropLocation.setOnClickListener(this);

        llBackIcon = (LinearLayout) findViewById(R.id.llBackIcon);

        tilPickDate = (TextInputLayout) findViewById(R.id.tilPickDate);
        tilPickDate.setTypeface(appData.getFontOpenSansLight());

        tilPickTime = (TextInputLayout) findViewById(R.id.tilPickTime);
        tilPickTime.setTypeface(appData.getFontOpenSansLight());

        tilDropDate = (TextInputLayout) findViewById(R.id.tilDropDate);
        tilDropDate.setTypeface(appData.getFontOpenSansLight());

        tilDropTime = (TextInputLayout) findViewById(R.id.tilDropTime);
        tilDropTime.setTypeface(appData.getFontOpenSansLight());

        tilPickLocation = (TextInputLayout) findViewById(R.id.tilPickLocation);
        tilPickLocation.setTypeface(appData.getFontOpenSansLight());

        tilDropLocation = (TextInputLayout) findViewById(R.id.tilDropLocation);
        tilDropLocation.setTypeface(appData.getFontOpenSansLight());

        tilComment = (TextInputLayout) findViewById(R.id.tilComment);
        tilComment.setTypeface(appData.getFontOpenSansLight());

        rgDriver = (RadioGroup) findViewById(R.id.rgDriver);

        rbYes = (RadioButton) findViewById(R.id.rbYes);
        rbYes.setTypeface(appData.getFontOpenSansLight());

        rbNo = (RadioButton) findViewById(R.id.rbNo);
        rbNo.setTypeface(appData.getFontOpenSansLight());

        rbMale = (RadioButton) findViewById(R.id.rbMale);
        rbMale.setTypeface(appData.getFontOpenSansLight());

        rbFemale = (RadioButton) findViewById(R.id.rbFemale);
        rbFemale.setTypeface(appData.getFontOpenSansLight());
        rgGender = (RadioGroup) findViewById(R.id.rgGender);

        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvHeader.setTypeface(appData.getFontOpenSansBold());

        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvSubmit.setTypeface(appData.getFontOswaldRegular());

        tvDriverRequired = (TextView) findViewById(R.id.tvDriverRequired);
        tvDriverRequired.setTypeface(appData.getFontOpenSansLight());

        llGenderContainer = (LinearLayout) findViewById(R.id.llGenderContainer);
    }

    /**
     * Pickup Date
     **/
    private void showDatePickerDialogPickup(final EditText editText, final EditText etTime) {
        // "Now" serves both as the dialog's starting date and as its minimum, so dates before
        // today cannot be chosen.
        Calendar c = Calendar.getInstance();

        DatePickerDialog dpd = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Display Selected date in the field
                        editText.setText(year + "-"
                                + (monthOfYear + 1) + "-" + dayOfMonth);

                        // Only the date fields change here. The hour and minute stay at the
                        // creation time or the last chosen time until the time dialog is
                        // confirmed, and cancelling it keeps the old values.
                        pickupCalendar.set(Calendar.YEAR, year);
                        pickupCalendar.set(Calendar.MONTH, monthOfYear);
                        pickupCalendar.set(Calendar.DATE, dayOfMonth);

                        // Ask for the time next
                        showTimePickerDialogPickup(etTime);
                    }

                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));

        dpd.getDatePicker().setMinDate(c.getTimeInMillis());
        dpd.show();
    }

    /**
     * Drop Date Set
     **/
    private void showDatePickerDialogDrop(final EditText editText, final EditText etDropTime) {

        // Starting from pickupCalendar makes the drop dialog open on the chosen pickup day instead
        // of today.
        DatePickerDialog dpd = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Display Selected date in the field
                        editText.setText(year + "-"
                                + (monthOfYear + 1) + "-" + dayOfMonth);

                        // As with pickup, only the date part is updated. Cancelling the following
                        // time dialog leaves dropHour and dropMinute as they were.
                        dropCalendar.set(Calendar.YEAR, year);
                        dropCalendar.set(Calendar.MONTH, monthOfYear);
                        dropCalendar.set(Calendar.DATE, dayOfMonth);

                        // Ask for the time next
                        showTimePickerDialogDrop(etDropTime);
                    }

                }, pickupCalendar.get(Calendar.YEAR), pickupCalendar.get(Calendar.MONTH), pickupCalendar.get(Calendar.DATE));

        // The drop date cannot be earlier than the pickup date. If no pickup date was chosen yet,
        // the minimum is the moment pickupCalendar was created.
        dpd.getDatePicker().setMinDate(pickupCalendar.getTimeInMillis());
        dpd.show();
    }

    /**
     * Pick Up Time
     **/
    private void showTimePickerDialogPickup(final EditText editText) {

        Calendar c = Calendar.getInstance();

        // The dialog shows a 12-hour clock (the false argument) and starts at the current time,
        // but the callback receives hourOfDay from 0 to 23. Choosing 1:05 PM therefore stores 13
        // and 5 and shows "13:5".
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

                pickupCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                pickupCalendar.set(Calendar.MINUTE, minute);

                // These copies feed the same-day comparison in checkCurrentDateLessTime, which
                // reads ints rather than pickupCalendar.
                pickUpHour = hourOfDay;
                pickUpMinute = minute;

                editText.setText(hourOfDay + ":" + minute);
            }
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);

        timePickerDialog.show();
    }

    /**
     * The literal text "false" is ignored and leaves the field unchanged. Any other string
     * replaces the text without touching pickUpHour or pickupCalendar.
     */
    public void setPickupTime(String time) {
        if (!time.equals("false")) {
            etPickUpTime.setText(time);
        }
    }

    /**
     * Mirrors setPickupTime for the drop field, with the same "false" rule and the same limit of
     * changing text only.
     */
    public void setDropTime(String time) {
        if (!time.equals("false")) {
            etDropTime.setText(time);
        }
    }

    /**
     * Drop Time
     **/
    private void showTimePickerDialogDrop(final EditText editText) {

        Calendar c = Calendar.getInstance();

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

                // Stored before being copied into dropCalendar, so the int fields and the calendar
                // agree after each confirmed choice.
                dropHour = hourOfDay;
                dropMinute = minute;

                dropCalendar.set(Calendar.HOUR_OF_DAY, dropHour);
                dropCalendar.set(Calendar.MINUTE, dropMinute);

                editText.setText(hourOfDay + ":" + minute);
            }
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);

        timePickerDialog.show();
    }

    /**
     * Checks run in a fixed order and only the first failure shows a message. The time-order check
     * runs after both drop date and time are filled but before the drop location. A comment is
     * required in both driver branches, and gender is required only when rbYes is checked.
     */
    private boolean validated() {
        boolean valid = false;
        if (!Validator.validateNotEmpty(etPickUpDate.getText().toString())) {
            showSnackBarMessage("Enter pickup date");
        } else if (!Validator.validateNotEmpty(etPickUpTime.getText().toString())) {
            showSnackBarMessage("Enter pickup time");
        } else if (!Validator.validateNotEmpty(etPickUpLocation.getText().toString())) {
            showSnackBarMessage("Enter pickup location");
        } else if (!Validator.validateNotEmpty(etDropDate.getText().toString())) {
            showSnackBarMessage("Enter drop date");
        } else if (!Validator.validateNotEmpty(etDropTime.getText().toString())) {
            showSnackBarMessage("Enter drop time");
        } else if (checkCurrentDateLessTime()) {
            showSnackBarMessage("Pick time should be less than or equal to drop time.");
        } else if (!Validator.validateNotEmpty(etDropLocation.getText().toString())) {
            showSnackBarMessage("Enter drop location");
        } else if (rbYes.isChecked()) {
            if (!rbMale.isChecked() && !rbFemale.isChecked()) {
                showSnackBarMessage("Please Select Gender");
            } else if (!Validator.validateNotEmpty(etComment.getText().toString())) {
                showSnackBarMessage("Enter comment");
            } else {
                valid = true;
            }
        } else if (!Validator.validateNotEmpty(etComment.getText().toString())) {
            showSnackBarMessage("Enter comment");
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * @param requisition Requisition model (request body)
     * @throws JSONException
     */
    private void asyncAddRequisition(final Requisition requisition) throws JSONException {
        // User Request

        OkHttpClient client = new OkHttpClient();

        // Key names and values come straight from the Requisition. The same body is rebuilt field
        // for field in asyncAddRequisitionTokenExpired.
        JSONObject json = new JSONObject();
        json.put("pickup_date", requisition.getPickUpDate());
        json.put("pickup_time", requisition.getPickUpTime());
        json.put("pickup_location", requisition.getPickUpLocation());
        json.put("drop_date", requisition.getDropDate());
        json.put("drop_time", requisition.getDropTime());
        json.put("drop_location", requisition.getDropLocation());
        json.put("driver_required", requisition.getDriverRequired());
        json.put("driver_gender", requisition.getDriverType());
        json.put("comment", requisition.getComment());

        // Spinner
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setWindowColor(getResources().getColor(R.color.loader_color))
                .show();

        Log.v("ALAINMunicipality", "Json Requisition Request : " + json.toString());

        // The body is sent with the AppConstants.JSON media type, alongside an explicit
        // content-type header.
        RequestBody body = RequestBody.create(AppConstants.JSON, json.toString());

        Log.v("ALAINMunicipality", "User Token : Bearer ***");
        // Authorises with the stored user token in an "Auth" header using the "Bearer " prefix.
        // The retry sends the refresh token with a "Refresh " prefix instead.
        Request request = new Request.Builder()
                .url(AppConstants.URL_MAIN + AppConstants.URL_NEW_REQUISITION)
                .post(body)
                .addHeader("content-type", "application/json")
                .addHeader("Auth", "Bearer " + libFile.getUserToken())
                .addHeader("cache-control", "no-cache")
                .build();

        // Callbacks run on OkHttp's background thread, which is why the parsing and navigation
        // below are posted with runOnUiThread.
        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                hud.dismiss();
                showSnackBarMessage("Sorry server instance is unavailable.");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {


                // A non-2xx reply is closed and routed into onFailure, so HTTP errors and network
                // errors give the same spinner dismissal and message.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code : " + response));
                    return;
                }
                // The body is read here, on the network thread, and only once. The resulting
                // string is what the UI-thread runnable parses.
                final String responseString = response.body().string();
                Log.v("ALAINMunicipality", "onResponse asyncAddRequisition : " + responseString);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // Success requires a "status" equal to "success". A success reply
                            // without "data" does nothing further, and without "ref_idkey" it only
                            // dismisses the spinner.
                            if (jsonObject.has("status") && jsonObject.getString("status").equals("success")) {
                                if (jsonObject.has("data")) {
                                    JSONObject jsonDataObj = jsonObject.getJSONObject("data");
                                    if (jsonDataObj.has("ref_idkey")) {
                                        goToThankYouActivity("REQUISITION", jsonDataObj.getString("ref_idkey"));
                                    }
                                    hud.dismiss();
                                }
                            } else {
                                // Code 199: token expired, retry with the refresh token
                                if (jsonObject.getString("code").equals("199")) {
                                    // On this path the spinner stays up, and the retry's callbacks
                                    // dismiss it. A JSONException thrown while the retry builds
                                    // its body, or a missing "code" key, lands in the catch below.
                                    asyncAddRequisitionTokenExpired(requisition);
                                } else {
                                    hud.dismiss();
                                    // Any other error code shows the server's "message" text. If
                                    // that key is missing, getString throws and the catch shows
                                    // the generic message.
                                    showSnackBarMessage(jsonObject.getString("message"));
                                }
                            }
                        } catch (JSONException e) {
                            // Covers a reply that is not valid JSON and any missing key read with
                            // getString or getJSONObject. Both cases end with the spinner
                            // dismissed and the generic message shown.
                            e.printStackTrace();
                            hud.dismiss();
                            showSnackBarMessage("Sorry server instance is unavailable.");
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the same requisition once more, authorised with the refresh token. Its callbacks never
     * call back into either request method, so one submission makes at most two requests.
     */
    private void asyncAddRequisitionTokenExpired(final Requisition requisition) throws JSONException {
        // User Request
        OkHttpClient client = new OkHttpClient();

        JSONObject json = new JSONObject();
        json.put("pickup_date", requisition.getPickUpDate());
        json.put("pickup_time", requisition.getPickUpTime());
        json.put("pickup_location", requisition.getPickUpLocation());
        json.put("drop_date", requisition.getDropDate());
        json.put("drop_time", requisition.getDropTime());
        json.put("drop_location", requisition.getDropLocation());
        json.put("driver_required", requisition.getDriverRequired());
        json.put("driver_gender", requisition.getDriverType());
        json.put("comment", requisition.getComment());


        Log.v("ALAINMunicipality", "Json Requisition Request : " + json.toString());

        RequestBody body = RequestBody.create(AppConstants.JSON, json.toString());

        Log.v("ALAINMunicipality", "User Token : Refresh ***");
        Request request = new Request.Builder()
                .url(AppConstants.URL_MAIN + AppConstants.URL_NEW_REQUISITION)
                .post(body)
                .addHeader("content-type", "application/json")
                .addHeader("Auth", "Refresh " + libFile.getUserRefreshToken())
                .addHeader("cache-control", "no-cache")
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                hud.dismiss();
                showSnackBarMessage("Sorry server instance is unavailable.");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Dismissed before the status check, so any HTTP reply clears the spinner. The
                // non-success path then dismisses again through onFailure.
                hud.dismiss();
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code : " + response));
                    return;
                }
                final String responseString = response.body().string();
                Log.v("ALAINMunicipality", "onResponse asyncAddRequisitionTokenExpired : " + responseString);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // Success handling matches the first request: the thank-you screen
                            // opens only when both "data" and "ref_idkey" are present.
                            if (jsonObject.has("status") && jsonObject.getString("status").equals("success")) {
                                if (jsonObject.has("data")) {
                                    JSONObject jsonDataObj = jsonObject.getJSONObject("data");
                                    if (jsonDataObj.has("ref_idkey")) {
                                        goToThankYouActivity("REQUISITION", jsonDataObj.getString("ref_idkey"));
                                    }
                                }
                            } else {
                                // Any non-success reply to the retry, whatever its code or
                                // message, shows this fixed text.
                                showSnackBarMessage("Unknown Token Error");
                            }
                        } catch (JSONException e) {
                            // Unlike the first request, a parse error here is only printed, with
                            // no message to the user.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns true when the times are invalid. When both date texts match exactly, equal times are
     * rejected: pickup 14:30 and drop 14:30 gives true. Pickup 15:00 and drop 14:59 gives true
     * because the hour is greater. Pickup 14:30 and drop 15:10 gives false. On different dates, a
     * drop day before the pickup day gives true.
     */
    private boolean checkCurrentDateLessTime() {
        // The same-day rule applies only when the trimmed date texts match exactly. Pickup 14:10
        // with drop 15:05 passes, since neither clause holds when the pickup hour is lower.
        if (etPickUpDate.getText().toString().trim().equals(etDropDate.getText().toString().trim())
                && (pickUpHour > dropHour || (pickUpHour >= dropHour && pickUpMinute >= dropMinute))) {
            return true;
        }
        // Reached when the dates differ or the same-day times pass. It compares the full calendar
        // instants, including the seconds and milliseconds left from creation.
        return dropCalendar.before(pickupCalendar);
    }

    @Override
    public void onListFragmentInteraction(String city, String requestCode) {
        Log.d("ALAINMunicipality", "City ->" + city + "RequestCode" + requestCode);
        // Compares by string content against the same constants onClick passed to showCity. Any
        // other code changes no field.
        if (requestCode.equals(pickUpCity)) {
            etPickUpLocation.setText(city);
        } else if (requestCode.equals(deliveryCity)) {
            etDropLocation.setText(city);
        }
    }

    @Override
    public void onClick(View view) {

        // Dispatches by view id. Only the two location fields register this listener, and any
        // other id falls through without effect.
        switch (view.getId()) {
            case R.id.etPickUpLocation:
                showCity(AddRequisitionActivity.pickUpCity);
                break;
            case R.id.etDropLocation:
                showCity(AddRequisitionActivity.deliveryCity);
                break;
        }
    }
}
