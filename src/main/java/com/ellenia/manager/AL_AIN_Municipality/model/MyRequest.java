/*
 * Holds one requisition row for the request lists and the details screen, with one string field
 * per value and a getter and setter pair for most. Nothing here parses, converts or checks. Dates
 * and times stay as the server sent them, and the screens that show them do any formatting. The
 * tests find rows by getRequisites_ref_idkey, matching the server records' "requisites_ref_idkey"
 * key.
 */
package com.ellenia.manager.AL_AIN_Municipality.model;

/**
 * One requisition as ParseJson.parseMyRequestList fills it. Every value is kept as the server's
 * text.
 */
public class MyRequest {

    /**
     * Every field is null until its setter runs; snake_case names mirror the server keys, as in
     * "requisites_ref_idkey" and "request_status" that the tests read from the server's records.
     */
    private String pickup_date, pickup_time, pickup_location, drop_date, drop_time, drop_location,
            comment, first_name, last_name, profile_img, request_status, requisites_ref_idkey,
            requisites_data_user_created, profile_img_thumb, location, driver_required, driver_gender,
            request_level;

    public String getPickup_date() {
        return pickup_date;
    }

    public void setPickup_date(String pickup_date) {
        this.pickup_date = pickup_date;
    }

    public String getPickup_time() {
        // The raw server time. A requisition created at "9:5" shows as "09:05 AM" on the details
        // screen, so the twelve-hour form is made elsewhere.
        return pickup_time;
    }

    public void setPickup_time(String pickup_time) {
        this.pickup_time = pickup_time;
    }

    public String getPickup_location() {
        return pickup_location;
    }

    public void setPickup_location(String pickup_location) {
        this.pickup_location = pickup_location;
    }

    public String getDrop_date() {
        return drop_date;
    }

    public void setDrop_date(String drop_date) {
        this.drop_date = drop_date;
    }

    public String getDrop_time() {
        return drop_time;
    }

    public void setDrop_time(String drop_time) {
        this.drop_time = drop_time;
    }

    public String getDrop_location() {
        return drop_location;
    }

    public void setDrop_location(String drop_location) {
        this.drop_location = drop_location;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public String getRequest_status() {
        // The server's status value as stored; the details screen shows a wording of it such as
        // "Pending", "Approved" or "Rejected".
        return request_status;
    }

    public void setRequest_status(String request_status) {
        this.request_status = request_status;
    }

    public String getRequisites_ref_idkey() {
        // The reference that identifies a requisition. Rows are matched on it, and the thank-you
        // screen and the details of one's own requests display it.
        return requisites_ref_idkey;
    }

    public void setRequisites_ref_idkey(String requisites_ref_idkey) {
        this.requisites_ref_idkey = requisites_ref_idkey;
    }

    public String getRequisites_data_user_created() {
        // Kept as text like every other field; it is not parsed into a date here.
        return requisites_data_user_created;
    }

    public void setRequisites_data_user_created(String requisites_data_user_created) {
        this.requisites_data_user_created = requisites_data_user_created;
    }

    public void setProfile_img_thumb(String profile_img_thumb) {
        this.profile_img_thumb = profile_img_thumb;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDriver_required(String driver_required) {
        this.driver_required = driver_required;
    }

    public void setDriver_gender(String driver_gender) {
        this.driver_gender = driver_gender;
    }

    public void setRequest_level(String request_level) {
        this.request_level = request_level;
    }
}
