/*
 * Converts JSON response text into the app's model objects: a user profile from the "data" object,
 * and a list of requests from the "data"."requisitions" array plus the "data"."total" count. Both
 * static methods first parse the whole string into a JSONObject and copy only the keys that are
 * present. Any JSONException from malformed text or a value of the wrong type propagates to the
 * caller, so no partly filled object is returned in that case. The methods share no state.
 */
package com.ellenia.manager.AL_AIN_Municipality.utill;

import com.ellenia.manager.AL_AIN_Municipality.model.MyRequest;
import com.ellenia.manager.AL_AIN_Municipality.model.MyRequestList;
import com.ellenia.manager.AL_AIN_Municipality.model.UserProfile;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose: to parse JSON Data for specific model classes
 */
public class ParseJson {

    /**
     * Purpose: to get require Profile Details
     * Input: responseString
     * Output: UserProfile class
     * Exception: JSONException
     *
     * @param responseString
     * @return UserProfile Object
     * @throws JSONException
     */
    public static UserProfile parseUserProfile(String responseString) throws JSONException {
        // Created before parsing so that a response without a "data" key still yields a profile,
        // with no setter called.
        UserProfile up = new UserProfile();
        // Throws JSONException when the text is not a JSON object, for example a bare array "[]"
        // or an HTML error page, and the caller must handle it.
        JSONObject jsonObject = new JSONObject(responseString);
        if (jsonObject.has("data")) {
            // getJSONObject throws if "data" exists but holds another type, such as a string or an
            // array, so only an object-valued "data" is read.
            JSONObject dataObj = jsonObject.getJSONObject("data");
            // Each key is copied only if it is present, so a missing key skips its setter instead
            // of throwing. getString returns the value as text, so a numeric id 42 arrives as
            // "42", and every profile field is kept as a string.
            if (dataObj.has("users_id")) {
                up.setUsers_id(dataObj.getString("users_id"));
            }
            if (dataObj.has("users_ref_idkey")) {
                up.setUsers_ref_idkey(dataObj.getString("users_ref_idkey"));
            }
            if (dataObj.has("users_ip_address")) {
                up.setUsers_ip_address(dataObj.getString("users_ip_address"));
            }
            if (dataObj.has("users_username")) {
                up.setUsers_username(dataObj.getString("users_username"));
            }
            if (dataObj.has("users_salt")) {
                up.setUsers_salt(dataObj.getString("users_salt"));
            }
            if (dataObj.has("users_email")) {
                up.setUsers_email(dataObj.getString("users_email"));
            }
            if (dataObj.has("users_activation_code")) {
                up.setUsers_activation_code(dataObj.getString("users_activation_code"));
            }
            if (dataObj.has("users_created_on")) {
                up.setUsers_created_on(dataObj.getString("users_created_on"));
            }
            if (dataObj.has("users_last_login")) {
                up.setUsers_last_login(dataObj.getString("users_last_login"));
            }
            if (dataObj.has("users_active")) {
                up.setUsers_active(dataObj.getString("users_active"));
            }
            if (dataObj.has("users_first_name")) {
                up.setUsers_first_name(dataObj.getString("users_first_name"));
            }
            if (dataObj.has("users_last_name")) {
                up.setUsers_last_name(dataObj.getString("users_last_name"));
            }
            if (dataObj.has("users_company")) {
                up.setUsers_company(dataObj.getString("users_company"));
            }
            if (dataObj.has("users_phone")) {
                up.setUsers_phone(dataObj.getString("users_phone"));
            }
            if (dataObj.has("users_security_answers")) {
                up.setUsers_security_answers(dataObj.getString("users_security_answers"));
            }
            if (dataObj.has("users_appointment_number")) {
                up.setUsers_appointment_number(dataObj.getString("users_appointment_number"));
            }
            if (dataObj.has("users_sector")) {
                up.setUsers_sector(dataObj.getString("users_sector"));
            }
            if (dataObj.has("users_department")) {
                up.setUsers_department(dataObj.getString("users_department"));
            }
            if (dataObj.has("users_division")) {
                up.setUsers_division(dataObj.getString("users_division"));
            }
            if (dataObj.has("users_job_title")) {
                up.setUsers_job_title(dataObj.getString("users_job_title"));
            }
            if (dataObj.has("users_grade")) {
                up.setUsers_grade(dataObj.getString("users_grade"));
            }
            if (dataObj.has("users_extension_number")) {
                up.setUsers_extension_number(dataObj.getString("users_extension_number"));
            }
            if (dataObj.has("users_mobile_number")) {
                up.setUsers_mobile_number(dataObj.getString("users_mobile_number"));
            }
            if (dataObj.has("users_driving_license_number")) {
                up.setUsers_driving_license_number(dataObj.getString("users_driving_license_number"));
            }
            if (dataObj.has("users_license_issue_place")) {
                up.setUsers_license_issue_place(dataObj.getString("users_license_issue_place"));
            }
            if (dataObj.has("users_manager_user_id")) {
                up.setUsers_manager_user_id(dataObj.getString("users_manager_user_id"));
            }
            if (dataObj.has("users_profile_img")) {
                up.setUsers_profile_img(dataObj.getString("users_profile_img"));
            }
            if (dataObj.has("users_profile_img_thumb")) {
                up.setUsers_profile_img_thumb(dataObj.getString("users_profile_img_thumb"));
            }
            if (dataObj.has("users_user_created")) {
                up.setUsers_user_created(dataObj.getString("users_user_created"));
            }
            if (dataObj.has("users_user_updated")) {
                up.setUsers_user_updated(dataObj.getString("users_user_updated"));
            }
            if (dataObj.has("users_date_created")) {
                up.setUsers_date_created(dataObj.getString("users_date_created"));
            }
        }
        // Returned whether or not any key matched; a "data" object with none of the known keys
        // gives a profile on which no setter was called.
        return up;
    }

    /**
     * Purpose: to get require ArrayList of MyRequests
     * Input: responseString
     * Output: MyRequestList class
     * Exception: JSONException
     *
     * @param responseString
     * @return MyRequestList Object
     * @throws JSONException
     */
    public static MyRequestList parseMyRequestList(String responseString) throws JSONException {
        // Parsed items reach this object only through getAlMyRequests, both for the addAll and for
        // the reverse below, so the parse relies on that getter returning the list the object
        // holds.
        MyRequestList mrl = new MyRequestList();
        JSONObject jsonObject = new JSONObject(responseString);
        if (jsonObject.has("data")) {
            JSONObject dataObj = jsonObject.getJSONObject("data");
            // If "requisitions" is absent, the list stays as created and only "total" may be set.
            if (dataObj.has("requisitions")) {
                // Parsed items are gathered here first and appended to the result in one step
                // after the loop.
                ArrayList<MyRequest> alMRs = new ArrayList<MyRequest>();
                JSONArray requisitionArr = dataObj.getJSONArray("requisitions");
                // An empty array skips both the loop and the addAll, leaving the list unchanged,
                // while "total" is still read below.
                if (requisitionArr.length() > 0) {
                    for (int i = 0; i < requisitionArr.length(); i++) {
                        // getJSONObject(i) throws if an element is not an object, for example a
                        // number or null, which aborts the whole parse and discards the items
                        // already built.
                        JSONObject requisitionObj = requisitionArr.getJSONObject(i);
                        MyRequest mr = new MyRequest();
                        // Same pattern as the profile: each present key is copied as text and
                        // absent keys skip their setter, so a requisition lacking "drop_date"
                        // still becomes a MyRequest with only its other fields set.
                        if (requisitionObj.has("pickup_date")) {
                            mr.setPickup_date(requisitionObj.getString("pickup_date"));
                        }
                        if (requisitionObj.has("pickup_time")) {
                            mr.setPickup_time(requisitionObj.getString("pickup_time"));
                        }
                        if (requisitionObj.has("pickup_location")) {
                            mr.setPickup_location(requisitionObj.getString("pickup_location"));
                        }
                        if (requisitionObj.has("drop_date")) {
                            mr.setDrop_date(requisitionObj.getString("drop_date"));
                        }
                        if (requisitionObj.has("drop_time")) {
                            mr.setDrop_time(requisitionObj.getString("drop_time"));
                        }
                        if (requisitionObj.has("profile_img")) {
                            mr.setProfile_img(requisitionObj.getString("profile_img"));
                        }
                        if (requisitionObj.has("profile_img_thumb")) {
                            mr.setProfile_img_thumb(requisitionObj.getString("profile_img_thumb"));
                        }
                        if (requisitionObj.has("drop_location")) {
                            mr.setDrop_location(requisitionObj.getString("drop_location"));
                        }
                        if (requisitionObj.has("comment")) {
                            mr.setComment(requisitionObj.getString("comment"));
                        }
                        if (requisitionObj.has("first_name")) {
                            mr.setFirst_name(requisitionObj.getString("first_name"));
                        }
                        if (requisitionObj.has("last_name")) {
                            mr.setLast_name(requisitionObj.getString("last_name"));
                        }
                        if (requisitionObj.has("location")) {
                            mr.setLocation(requisitionObj.getString("location"));
                        }
                        if (requisitionObj.has("driver_required")) {
                            mr.setDriver_required(requisitionObj.getString("driver_required"));
                        }
                        if (requisitionObj.has("driver_gender")) {
                            mr.setDriver_gender(requisitionObj.getString("driver_gender"));
                        }
                        if (requisitionObj.has("request_status")) {
                            mr.setRequest_status(requisitionObj.getString("request_status"));
                        }
                        if (requisitionObj.has("request_level")) {
                            mr.setRequest_level(requisitionObj.getString("request_level"));
                        }
                        if (requisitionObj.has("requisites_ref_idkey")) {
                            mr.setRequisites_ref_idkey(requisitionObj.getString("requisites_ref_idkey"));
                        }
                        if (requisitionObj.has("requisites_data_user_created")) {
                            mr.setRequisites_data_user_created(requisitionObj.getString("requisites_data_user_created"));
                        }
                        // Items are added in array order; the order is flipped only at the end of
                        // the method.
                        alMRs.add(mr);
                    }
                    mrl.getAlMyRequests().addAll(alMRs);
                }
            }
            // Read independently of the array, so a total can be present with no requisitions, and
            // it is not compared with the number of parsed items; a numeric 25 is stored as "25".
            if (dataObj.has("total")) {
                mrl.setTotal(dataObj.getString("total"));
            }
        }

        // Runs on every call, including when "data" is missing, where it reverses whatever the
        // list already holds. With requisitions [A, B, C], the result holds C, B, A, so the last
        // entry of the response comes first.
        Collections.reverse(mrl.getAlMyRequests());

        return mrl;
    }

}
