/*
 * Keeps process-wide state for the app: typefaces loaded once from the app's assets and four lists
 * of MyRequest records, all reached through getInstance. The first call to getInstance builds the
 * object with the Context it is given, loading all eleven font files. Later calls return that same
 * object and ignore their argument. The getters return the live lists, so a change made by one
 * caller is seen by every other holder of the instance. The setters replace a list outright.
 */
package com.ellenia.manager.AL_AIN_Municipality.model;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;

public class AppData {

    /**
     * Used only by the constructor to reach the assets. setContext can swap it later, but the
     * fonts are already loaded by then and are not reloaded.
     */
    private Context context;

    private final Typeface fontOswaldRegular;
    private final Typeface fontOpenSansBold;
    private final Typeface fontOpenSansLight;
    private final Typeface fontOpenSansSemibold, fontHelveticaBold, fontHelveticaBlackSemiBold,
            fontHelveticaCondensedBlackSe, fontHelveticaCondensedLightLi, fontHelveticaCondensedLightLight,
            fontHelveticaCondensedThin, fontHelveticaConth;

    private ArrayList<MyRequest> alPendingMyRequest;
    private ArrayList<MyRequest> alApprovedMyRequest;
    private ArrayList<MyRequest> alRejectedMyRequest;
    private ArrayList<MyRequest> alMyRequest;

    /**
     * The shared instance stays null until the first getInstance call.
     */
    private static AppData appData;

    /**
     * The constructor is public, so code may also build separate instances apart from the shared
     * one. Each such call loads all eleven font files again and starts with its own empty lists.
     */
    public AppData(Context c){

        context = c;
        // If createFromAsset cannot create a typeface from the named file, construction fails and
        // no instance is stored.
        fontOswaldRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf");
        fontOpenSansBold = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
        fontOpenSansLight = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
        fontOpenSansSemibold = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");

        // Unlike the other file names, this one contains a space, and the asset lookup uses the
        // name exactly as written.
        fontHelveticaBold = Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica Bold.ttf");
        fontHelveticaBlackSemiBold = Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica-Black-SemiBold.ttf");
        fontHelveticaCondensedBlackSe= Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica-Condensed-Black-Se.ttf");
        fontHelveticaCondensedLightLi = Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica-Condensed-Light-Li.ttf");
        fontHelveticaCondensedLightLight = Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica-Condensed-Light-Light.ttf");
        fontHelveticaCondensedThin = Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica-Condensed-Thin.ttf");
        fontHelveticaConth = Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica-Conth.ttf");

        // The lists start empty rather than null, so every list getter returns a usable list
        // before any data has been set.
        alPendingMyRequest = new ArrayList<>();
        alApprovedMyRequest = new ArrayList<>();
        alRejectedMyRequest = new ArrayList<>();
        alMyRequest = new ArrayList<>();
    }

    /**
     * Only the first call's Context is used to build the instance. If a later caller passes a
     * different Context, the returned object still holds the first one until setContext replaces
     * it.
     */
    public static AppData getInstance(Context c){

        if(appData == null)
            appData = new AppData(c);

        return appData;
    }

    public Typeface getFontHelveticaBold() {
        return fontHelveticaBold;
    }

    public Typeface getFontHelveticaBlackSemiBold() {
        return fontHelveticaBlackSemiBold;
    }

    public Typeface getFontHelveticaCondensedBlackSe() {
        return fontHelveticaCondensedBlackSe;
    }

    public Typeface getFontHelveticaCondensedLightLi() {
        return fontHelveticaCondensedLightLi;
    }

    public Typeface getFontHelveticaCondensedLightLight() {
        return fontHelveticaCondensedLightLight;
    }

    public Typeface getFontHelveticaCondensedThin() {
        return fontHelveticaCondensedThin;
    }

    public Typeface getFontHelveticaConth() {
        return fontHelveticaConth;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Replaces only the stored reference. The typefaces loaded in the constructor stay as they
     * were.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public Typeface getFontOpenSansBold() {
        return fontOpenSansBold;
    }

    public Typeface getFontOpenSansLight() {
        return fontOpenSansLight;
    }

    public Typeface getFontOpenSansSemibold() {
        return fontOpenSansSemibold;
    }

    public Typeface getFontOswaldRegular() {
        return fontOswaldRegular;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding to it or clearing it changes
     * the shared state directly.
     */
    public ArrayList<MyRequest> getAlPendingMyRequest() {
        return alPendingMyRequest;
    }

    /**
     * Stores the given reference as it is. Passing null makes the getter return null afterwards,
     * unlike the initial empty list.
     */
    public void setAlPendingMyRequest(ArrayList<MyRequest> alPendingMyRequest) {
        this.alPendingMyRequest = alPendingMyRequest;
    }

    public ArrayList<MyRequest> getAlApprovedMyRequest() {
        return alApprovedMyRequest;
    }

    public void setAlApprovedMyRequest(ArrayList<MyRequest> alApprovedMyRequest) {
        this.alApprovedMyRequest = alApprovedMyRequest;
    }

    public ArrayList<MyRequest> getAlRejectedMyRequest() {
        return alRejectedMyRequest;
    }

    public void setAlRejectedMyRequest(ArrayList<MyRequest> alRejectedMyRequest) {
        this.alRejectedMyRequest = alRejectedMyRequest;
    }

    /**
     * This list is held apart from the three status lists, and nothing in this class keeps the
     * four in step with each other.
     */
    public ArrayList<MyRequest> getAlMyRequest() {
        return alMyRequest;
    }

    public void setAlMyRequest(ArrayList<MyRequest> alMyRequest) {
        this.alMyRequest = alMyRequest;
    }

}
