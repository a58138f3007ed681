package org.torvodor.gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;
import org.torvodor.firebaseanalytics.UserProperty;
import org.torvodor.firebaseanalytics.UserPropertyNames;
import org.torvodor.settings.GeneralSettings;
import org.torvodor.speedspotlibrary.R;
import org.torvodor.speedtest.Identifier;
import org.torvodor.support.CrashlyticsHelper;
import org.torvodor.support.InitializeExternalSDKs;
import org.torvodor.support.ServerRequests;
import org.torvodor.support.User;
import org.torvodor.support.UserCountry;

public class GDPRSettings {
    /**
     * Stored under "GDPRVersion". Any stored value that differs from this one triggers the
     * migration in checkAndUpdateVersion.
     */
    private static int GDPR_VERSION = 1;


    /**
     * Migration must run first so legacy users already have consent keys before isConsentSet is
     * checked. The EU check runs asynchronously and is not awaited.
     */
    public void askForGDPR(final Activity activity, final GDPRDialog.OnGDPRDialogDoneListener listener){
        if(activity != null){

            // if someone has installed an older version before, the legacy GDPR state is migrated.
            checkAndUpdateVersion(activity);

            // check if eu check has been done if not it's done now.
            if(!isEUSet(activity)){
                checkIfIsEU(activity);
            }



            // simple GDPR consent check
            if(!isConsentSet(activity)){


                // if the country is in the no gdpr list accept automatically, otherwise show dialog.
                if(GeneralSettings.noGDPRCountries(activity).contains(UserCountry.getCountryCode(activity))) {
                    AnalyticsEvent.log(activity, AnalyticsEventNames.gdprAutoAccept, null);
                    setGDPRConsentStatus(activity, true);
                    if(listener != null) listener.onDone();
                } else {
                    // start GDPR Dialog
                    GDPRDialog newGDPRDialog = new GDPRDialog();
                    newGDPRDialog.showGDPRDialog(activity, listener);
                }

            } else {

                // if the consent has been set try to sync it with the server if needed.
                if(!isDecisionTransmittedSuccessfully(activity)){
                    boolean hasConsent = hasGDPRConsent(activity);
                    new gdprConsentServerRequest(activity, hasConsent).execute("");
                }

                // notify listener about an existing consent state
                if(listener != null) listener.onDone();
            }
        } else {
            if(listener != null) listener.onDone();
        }


    }


    /***
     * Check if user has installed an older version with legacy gdpr check
     * - if nothing is defined check for new user and set consent
     */
    public void checkAndUpdateVersion(Context context){
        if(!isCurrentGDPRVersion(context)){
            if(isLegacyUser(context)){
                GDPRLegacy legacy = new GDPRLegacy();
                // check if an old status exits: -1 .. old LU deny  || 1 .. old LU consent || unset -> old not eu user
                if(legacy.hasGDPRConsentStatus(context)){
                    if(legacy.getGDPRConsentStatus(context) == -1) {
                        setConsent(context, false);
                        setEU(context, true);
                    } else if(legacy.getGDPRConsentStatus(context) == 1) {
                        setConsent(context, true);
                        setEU(context, true);
                    } else {
                        // default for users with unset ConsentStatus
                        setLegacyAccept(context);
                        setEU(context, false);
                    }
                } else if(legacy.hasNeedsGDPRconsent(context)){
                    int needsConsent = new GDPRLegacy().needsGDPRconsent(context);
                    // if GDPR is needed don't set new consent status for OLD user
                    if(needsConsent != 1) {
                        // default for not eu user with consent not needed
                        setLegacyAccept(context);
                        setEU(context, false);
                    }
                } else {
                    // default for older installs without legacy status
                    setLegacyAccept(context);
                }
            }
        }
    }









    // *********************************************************************************************
    // ****** GDPR version handling
    // *********************************************************************************************

    private void setGDPRVersion(Context context){
        if (context != null) {
            context.getSharedPreferences("GDPR", android.content.Context.MODE_PRIVATE).edit()
                    .putInt("GDPRVersion", GDPR_VERSION)
                    .apply();
        }
    }

    /**
     * A missing key returns -1, which never equals GDPR_VERSION, so fresh installs go through the
     * check. A null context counts as current.
     */
    private int getGDPRVersion(Context context){
        if (context != null) {
            return context.getSharedPreferences("GDPR", android.content.Context.MODE_PRIVATE).getInt("GDPRVersion", -1);
        }
        return GDPR_VERSION;
    }

    private boolean isCurrentGDPRVersion(Context context){
        return getGDPRVersion(context) == GDPR_VERSION;
    }

    // *********************************************************************************************
    // ****** legacy check for updating old users
    // *********************************************************************************************

    /***
     * Legacy methods user detection
     * check if there is the possibility that the current user has installed an older version and decided on GDPR
     */
    private boolean isLegacyUser(Context context){
        if (context != null) {
            GDPRLegacy legacy = new GDPRLegacy();
            // check for consent status
            if(legacy.hasGDPRConsentStatus(context)) return true;

            // check for needsGDPRconsent status
            if(legacy.hasNeedsGDPRconsent(context)) return true;

            // check if the app was first opened more than 48 hours ago
            if (context.getSharedPreferences("Statistics", Context.MODE_PRIVATE).getLong("firstOpenedAllVersionsInMills", System.currentTimeMillis()) + (48 * 60 * 60 * 1000) < System.currentTimeMillis()) return true;
        }
        return false;
    }

    /**
     * isLUAccept counts as given consent in hasGDPRConsent and isConsentSet. setConsent removes
     * it.
     */
    private void setLegacyAccept(Context context){
        if (context != null) {
            AnalyticsEvent.log(context, AnalyticsEventNames.gdprLegacyAccept, null);
            context.getSharedPreferences("GDPR", android.content.Context.MODE_PRIVATE).edit()
                    .putBoolean("isLUAccept", true)
                    .apply();
            // update version to current
            setGDPRVersion(context);
        }
    }


    /***
     * Set GDPR consent status, null clears it
     */
    public void setGDPRConsentStatus(Context context, Boolean status){
        if (context != null) {
            if(status == null){
                // clear consent
                context.getSharedPreferences("GDPR", android.content.Context.MODE_PRIVATE).edit().remove("hasConsent").apply();
            } else {
                setConsent(context, status);

                // set user property  "consented" "declined"
                if (status) {
                    UserProperty.set(context, UserPropertyNames.gdpr, "consented");
                } else {
                    UserProperty.set(context, UserPropertyNames.gdpr, "declined");
                }
            }

            // broadcast GDPR update
            gdprUpdateBroadcast(context);
        }
    }

    /**
     * Each call starts a consent request, and that request marks "ConsentSend" false immediately.
     * The call also updates the SDKs and stores the current version.
     */
    private void setConsent(Context context, boolean status){
        if (context != null) {
            context.getSharedPreferences("GDPR", android.content.Context.MODE_PRIVATE).edit().putBoolean("hasConsent", status).apply();
            context.getSharedPreferences("GDPR", android.content.Context.MODE_PRIVATE).edit().remove("isLUAccept").apply();
            new gdprConsentServerRequest(context, status).execute("");

            // init gdpr consent sdks
            new InitializeExternalSDKs().setGDPRConsent(context, status, true);

            // update version
            setGDPRVersion(context);
        }
    }

    /**
     * True for either an explicit consent or a legacy accept.
     */
    public static boolean hasGDPRConsent(Context context){
        if (context != null) {
            return context.getSharedPreferences("GDPR", android.content.Context.MODE_PRIVATE).getBoolean("hasConsent", false) || context.getSharedPreferences("GDPR", android.content.Context.MODE_PRIVATE).getBoolean("isLUAccept", false);
        }
        return false;
    }

    /**
     * A null context reports the consent as set, so no dialog is shown.
     */
    public static boolean isConsentSet(Context context){
        if (context != null) {
            return context.getSharedPreferences("GDPR", android.content.Context.MODE_PRIVATE).contains("hasConsent") || context.getSharedPreferences("GDPR", android.content.Context.MODE_PRIVATE).contains("isLUAccept");
        }
        return true;
    }


    /**
     * The new EU state is passed on to the SDKs only once a consent decision exists.
     */
    private static void setEU(Context context, boolean status){
        if (context != null) {
            context.getSharedPreferences("GDPR", android.content.Context.MODE_PRIVATE).edit().putBoolean("isEU", status).apply();

            // reset init state
            if (isConsentSet(context)) {
                new InitializeExternalSDKs().setGDPRConsent(context, hasGDPRConsent(context), true);
            }
        }
    }

    /**
     * Checks presence only. When the key is absent, isEU reports false.
     */
    public boolean isEUSet(Context context){
        if (context != null) {
            if (context.getSharedPreferences("GDPR", android.content.Context.MODE_PRIVATE).contains("isEU")) return true;
        }
        return false;
    }

    public boolean isEU(Context context){
        if (context != null) {
            return context.getSharedPreferences("GDPR", android.content.Context.MODE_PRIVATE).getBoolean("isEU", false);
        }
        return false;
    }

    private void checkIfIsEU(Activity activity) {
        // Execute Async task to check out if the country is EU or not.
        new checkIfCountryIsEU(activity).execute("");
    }






    private static void setServerTransmissionSuccessful(Context context, boolean status){
        if (context != null) {
            context.getSharedPreferences("GDPR", android.content.Context.MODE_PRIVATE).edit()
                    .putBoolean("ConsentSend", status)
                    .apply();
        }
    }

    /**
     * returns the gdpr consent transmission state.
     * if transmission was successfully or if there was no settings trigger (clear app data) it returns true
     */
    private boolean isDecisionTransmittedSuccessfully(Context context) {
        if (context != null) {
            return context.getSharedPreferences("GDPR", android.content.Context.MODE_PRIVATE).getBoolean("ConsentSend", true);
        }
        return true;
    }


    private static void gdprUpdateBroadcast(Context context){
        if(context != null) {
            Intent intent = new Intent("GDPRUpdate");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }











    // *********************************************************************************************
    // ****** server requests
    // *********************************************************************************************

    private static class gdprConsentServerRequest extends AsyncTask<String, String, HashMap<String, Object>> {
        /**
         * Weak, so a pending task does not keep the context alive.
         */
        private WeakReference<Context> contextReference;
        boolean consent;

        private gdprConsentServerRequest(Context context, boolean consent){
            CrashlyticsHelper.CrashlyticsLog("gdprConsentServerRequest - init");
            this.contextReference = new WeakReference<Context>(context);
            this.consent = consent;
            // Marks the decision untransmitted synchronously, before the task runs. A later
            // askForGDPR retries if it never completes.
            setServerTransmissionSuccessful(context, false);
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Posts the install id, the decision and the app id to API_URL + "/gdpr". The answer
         * carries "ResponseCode", missing when no answer came; null when the context is gone.
         */
        protected HashMap<String, Object> doInBackground(String... params) {
            Context context = contextReference.get();
            if (context == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("uuid", User.getUuid(context));
                json.put("consent", consent);
                json.put("p", new Identifier().appIdentifier(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ServerRequests().postJsonRequest(context.getResources().getString(R.string.API_URL) + "/gdpr", 10000, json);
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> results) {
            // Clearing the shared flag here allows a dialog to be shown again.
            GDPRDialog.dialogStarted = false;
            Context context = contextReference.get();
            // Only a ResponseCode of 201 counts as success. A null context makes the store calls
            // no-ops.
            if (context != null && results != null && results.get("ResponseCode") != null) {
                if ((Integer)results.get("ResponseCode") == 201) {
                    setServerTransmissionSuccessful(context, true);
                } else {
                    setServerTransmissionSuccessful(context, false);
                }
            } else {
                // false is default
                setServerTransmissionSuccessful(context, false);
            }
            CrashlyticsHelper.CrashlyticsLog("gdprConsentServerRequest - done");
        }
    }


    /***
     * check if the current country is an EU country.
     */
    private static class checkIfCountryIsEU extends AsyncTask<String, String, String> {
        private WeakReference<Activity> activityReference;
        private checkIfCountryIsEU(Activity activity) {
            CrashlyticsHelper.CrashlyticsLog("checkIfCountryIsEU - init");
            this.activityReference = new WeakReference<Activity>(activity);
        }

        protected String doInBackground(String... params) {
            // do the request
            String responseBodyString = new ServerRequests().getRequest("https://api.example/isp", 10000);
            return responseBodyString;
        }

        protected void onPostExecute(String responseBodyString) {
            Activity activity = activityReference.get();
            // A null response, or a null or missing "gdpr" field, leaves "isEU" unset, so
            // askForGDPR checks again next time. A non-boolean value throws JSONException, which
            // is caught here.
            if(activity != null && responseBodyString != null){
                try {
                    JSONObject jsonObject = new JSONObject(responseBodyString);
                    if(!jsonObject.isNull("gdpr")){
                        if(jsonObject.getBoolean("gdpr")){
                            setEU(activity, true);
                        } else {
                            setEU(activity, false);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            CrashlyticsHelper.CrashlyticsLog("checkIfCountryIsEU - done");
        }
    }
}
