/*
 * Gathers the app's fixed settings: a debug switch and log tag, a preferences file name built from
 * that tag, server URLs built from one host, endpoint paths, the JSON media type, a socket
 * timeout, and integer codes for the requisition tabs and an activity result. Every URL here is
 * computed once, when the class is first initialized, so changing the system property after that
 * has no effect.
 */
package com.ellenia.manager.AL_AIN_Municipality.model;

import okhttp3.MediaType;

public class AppConstants {

    public static final boolean DEBUG = true;

    public static final String DEBUG_TAG = "ALAINMunicipality";

    /**
     * Concatenation gives "ALAINMunicipality.PREF"; renaming DEBUG_TAG therefore also renames the
     * preferences file.
     */
    public static final String PREFS_FILE_NAME_PARAM = DEBUG_TAG+".PREF";

    /**
     * The server's host. The JVM system property "fleet.host" names another one, such as the
     * requisitions server stand-in on this machine (http://127.0.0.1:PORT).
     */
    public static final String URL_HOST = System.getProperty("fleet.host", "https://api.fleetportal.example");

    public static final String URL_IMAGE_PATH = URL_HOST + "/site/dist/uploads/profile/";

    public static final String URL_MAIN = URL_HOST + "/site/apiv1/";
    // Endpoint paths below are relative to URL_MAIN
    public static final String URL_LOGIN = "SuperauthAPI/login";
    public static final String URL_VALIDATE_TOKEN = "SuperauthAPI/validateToken";
    public static final String URL_PROFILE = "RequisitionsAPI/requisitionsProfile";
    /**
     * The three list paths differ only in their last segment, the status PENDING, APPROVED or
     * REJECTED.
     */
    public static final String URL_PENDING = "RequisitionsAPI/requisitionsViewDown/ALL/0/0/PENDING";
    public static final String URL_APPROVE = "RequisitionsAPI/requisitionsViewDown/ALL/0/0/APPROVED";
    public static final String URL_REJECTED = "RequisitionsAPI/requisitionsViewDown/ALL/0/0/REJECTED";
    public static final String URL_MY_REQUEST = "RequisitionsAPI/requisitionsViewMy";
    public static final String URL_NEW_REQUISITION = "RequisitionsAPI/requisitionsCreate";
    public static final String URL_AR_DOWN = "RequisitionsAPI/requisitionsARDown";
    public static final String URL_CITY = "RequisitionsAPI/requisitionsLocation";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static final int SOCKET_TIMEOUT = 60;

    /**
     * The tab codes run from 0 to 2 with no gaps.
     */
    public static final int FRAGMENT_REQUISITIONS_PENDING = 0;
    public static final int FRAGMENT_REQUISITIONS_APPROVED = 1;
    public static final int FRAGMENT_REQUISITIONS_REJECTED = 2;

    public static final int ACTIVITY_DETAIL_RESULT = 27;
}
