/*
 * Stores a uuid, a user token, a refresh token and the chosen locale as strings in one private
 * SharedPreferences file named by AppConstants.PREFS_FILE_NAME_PARAM. Each setter writes with
 * commit(), which blocks until the value is saved. Each getter returns a default when its key is
 * absent: "" for the uuid and tokens, and "en" for the locale.
 */
package com.ellenia.manager.AL_AIN_Municipality.utill;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellenia.manager.AL_AIN_Municipality.model.AppConstants;

public class LibFile {
    private static LibFile libFile;
    private Context context;
    private SharedPreferences settings;

    /**
     * Constructor
     *
     * @param context : Context to open the app's shared preferences
     */
    public LibFile(Context context) {
        this.context = context;
        settings = context.getSharedPreferences(AppConstants.PREFS_FILE_NAME_PARAM, Context.MODE_PRIVATE);
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards, so
     * the context passed on later calls is ignored.
     */
    public static LibFile getInstance(Context context) {
        if (libFile == null) {
            libFile = new LibFile(context);
        }
        return libFile;
    }

    //uuid start
    public void setUuid(String uuid) {
        settings.edit().putString("uuid", uuid).commit();
    }

    public String getUuid() {
        return settings.getString("uuid", "");
    }
    //uuid end

    //user token starts
    public void setUserToken(String user_token) {
        settings.edit().putString("user_token", user_token).commit();
    }

    public String getUserToken() {
        return settings.getString("user_token", "");
    }
    //user token ends

    //user refresh token starts
    public void setUserRefreshToken(String user_refresh_token) {
        settings.edit().putString("user_refresh_token", user_refresh_token).commit();
    }

    public String getUserRefreshToken() {
        return settings.getString("user_refresh_token", "");
    }
    //user refresh token ends

    //clear all stored preferences
    public void clearCache() {
        // Removes every key in the file, including the locale, so getUserCurrentLocale then
        // returns "en" and the uuid and token getters return "".
        settings.edit().clear().commit();
    }

    //currently chosen locale
    public void setUserCurrentLocale(String user_current_locale) {
        settings.edit().putString("user_current_locale", user_current_locale).commit();
    }

    public String getUserCurrentLocale() {
        return settings.getString("user_current_locale", "en");
    }

}
