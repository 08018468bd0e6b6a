/*
 * A mutable holder of 32 String fields describing a user account, with exactly one getter and one
 * setter per field. No accessor validates, converts or copies anything: each setter stores the
 * reference it is given, and the matching getter returns it unchanged. A field that is never set
 * stays null, and no getter substitutes a default, so callers must handle null for any value the
 * source did not supply. Values that look numeric, boolean or date-like are all kept as text, so
 * any parsing or comparison happens in the caller.
 */
package com.ellenia.manager.AL_AIN_Municipality.model;

public class UserProfile {



    /**
     * Every field here is a String, including ids, the active flag, counts and the creation and
     * modification stamps. For example, users_active holds text, so a caller testing it compares
     * strings rather than reading a boolean.
     */
    private String users_id, users_ref_idkey, users_ip_address, users_username, users_salt,
            users_email, users_activation_code, users_created_on, users_last_login, users_active,
            users_first_name, users_last_name, users_company, users_phone, users_security_answers,
            users_appointment_number, users_sector, users_department, users_division, users_job_title,
            users_grade, users_extension_number, users_mobile_number, users_driving_license_number,
            users_license_issue_place, users_profile_img, users_profile_img_thumb, users_manager_user_id,
            users_user_created, users_user_updated, users_date_created, users_date_modified;

    /**
     * This pair, like every pair below, is a plain reference copy: an empty string, a null or an
     * arbitrary value is stored and returned exactly as given.
     */
    public String getUsers_date_modified() {
        return users_date_modified;
    }

    public void setUsers_date_modified(String users_date_modified) {
        this.users_date_modified = users_date_modified;
    }

    /**
     * users_date_created, users_created_on and users_user_created are three separate fields;
     * setting one leaves the others untouched.
     */
    public String getUsers_date_created() {
        return users_date_created;
    }

    public void setUsers_date_created(String users_date_created) {
        this.users_date_created = users_date_created;
    }

    public String getUsers_user_updated() {
        return users_user_updated;
    }

    public void setUsers_user_updated(String users_user_updated) {
        this.users_user_updated = users_user_updated;
    }

    public String getUsers_user_created() {
        return users_user_created;
    }

    public void setUsers_user_created(String users_user_created) {
        this.users_user_created = users_user_created;
    }

    /**
     * The thumbnail and full image fields are independent. Nothing here combines either one with a
     * base URL, so a caller needing a full address must join the stored value to a prefix itself.
     */
    public String getUsers_profile_img_thumb() {
        return users_profile_img_thumb;
    }

    public void setUsers_profile_img_thumb(String users_profile_img_thumb) {
        this.users_profile_img_thumb = users_profile_img_thumb;
    }

    public String getUsers_profile_img() {
        return users_profile_img;
    }

    public void setUsers_profile_img(String users_profile_img) {
        this.users_profile_img = users_profile_img;
    }

    /**
     * Held as text like users_id; the class does not check that it refers to any other profile, or
     * that it differs from this profile's own id.
     */
    public String getUsers_manager_user_id() {
        return users_manager_user_id;
    }

    public void setUsers_manager_user_id(String users_manager_user_id) {
        this.users_manager_user_id = users_manager_user_id;
    }

    public String getUsers_license_issue_place() {
        return users_license_issue_place;
    }

    public void setUsers_license_issue_place(String users_license_issue_place) {
        this.users_license_issue_place = users_license_issue_place;
    }

    /**
     * The licence number and its issue place are set independently, so one may be present while
     * the other is null.
     */
    public String getUsers_driving_license_number() {
        return users_driving_license_number;
    }

    public void setUsers_driving_license_number(String users_driving_license_number) {
        this.users_driving_license_number = users_driving_license_number;
    }

    public String getUsers_mobile_number() {
        return users_mobile_number;
    }

    public void setUsers_mobile_number(String users_mobile_number) {
        this.users_mobile_number = users_mobile_number;
    }

    public String getUsers_extension_number() {
        return users_extension_number;
    }

    public void setUsers_extension_number(String users_extension_number) {
        this.users_extension_number = users_extension_number;
    }

    public String getUsers_grade() {
        return users_grade;
    }

    public void setUsers_grade(String users_grade) {
        this.users_grade = users_grade;
    }

    public String getUsers_job_title() {
        return users_job_title;
    }

    public void setUsers_job_title(String users_job_title) {
        this.users_job_title = users_job_title;
    }

    public String getUsers_division() {
        return users_division;
    }

    public void setUsers_division(String users_division) {
        this.users_division = users_division;
    }

    public String getUsers_department() {
        return users_department;
    }

    public void setUsers_department(String users_department) {
        this.users_department = users_department;
    }

    public String getUsers_sector() {
        return users_sector;
    }

    public void setUsers_sector(String users_sector) {
        this.users_sector = users_sector;
    }

    /**
     * Stored as text, so any leading zeros in the value the setter receives are kept as they are.
     */
    public String getUsers_appointment_number() {
        return users_appointment_number;
    }

    public void setUsers_appointment_number(String users_appointment_number) {
        this.users_appointment_number = users_appointment_number;
    }

    public String getUsers_security_answers() {
        return users_security_answers;
    }

    public void setUsers_security_answers(String users_security_answers) {
        this.users_security_answers = users_security_answers;
    }

    public String getUsers_phone() {
        return users_phone;
    }

    public void setUsers_phone(String users_phone) {
        this.users_phone = users_phone;
    }

    public String getUsers_company() {
        return users_company;
    }

    public void setUsers_company(String users_company) {
        this.users_company = users_company;
    }

    public String getUsers_last_name() {
        return users_last_name;
    }

    public void setUsers_last_name(String users_last_name) {
        this.users_last_name = users_last_name;
    }

    public String getUsers_first_name() {
        return users_first_name;
    }

    public void setUsers_first_name(String users_first_name) {
        this.users_first_name = users_first_name;
    }

    /**
     * Returns whatever string was stored; there is no mapping to true or false here, and null is
     * possible.
     */
    public String getUsers_active() {
        return users_active;
    }

    public void setUsers_active(String users_active) {
        this.users_active = users_active;
    }

    public String getUsers_last_login() {
        return users_last_login;
    }

    public void setUsers_last_login(String users_last_login) {
        this.users_last_login = users_last_login;
    }

    public String getUsers_created_on() {
        return users_created_on;
    }

    public void setUsers_created_on(String users_created_on) {
        this.users_created_on = users_created_on;
    }

    public String getUsers_activation_code() {
        return users_activation_code;
    }

    public void setUsers_activation_code(String users_activation_code) {
        this.users_activation_code = users_activation_code;
    }

    public String getUsers_email() {
        return users_email;
    }

    public void setUsers_email(String users_email) {
        this.users_email = users_email;
    }

    /**
     * Handled exactly like the descriptive fields: the public getter returns the stored string
     * unchanged.
     */
    public String getUsers_salt() {
        return users_salt;
    }

    public void setUsers_salt(String users_salt) {
        this.users_salt = users_salt;
    }

    public String getUsers_username() {
        return users_username;
    }

    public void setUsers_username(String users_username) {
        this.users_username = users_username;
    }

    public String getUsers_ip_address() {
        return users_ip_address;
    }

    public void setUsers_ip_address(String users_ip_address) {
        this.users_ip_address = users_ip_address;
    }

    /**
     * users_ref_idkey is a second identifier alongside users_id; no code here relates the two or
     * requires either to be set.
     */
    public String getUsers_ref_idkey() {
        return users_ref_idkey;
    }

    public void setUsers_ref_idkey(String users_ref_idkey) {
        this.users_ref_idkey = users_ref_idkey;
    }

    /**
     * users_id is not required at construction, so a freshly created profile has a null id until
     * setUsers_id is called.
     */
    public String getUsers_id() {
        return users_id;
    }

    public void setUsers_id(String users_id) {
        this.users_id = users_id;
    }

}
