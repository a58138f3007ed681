package org.torvodor.firebaseanalytics;

import android.content.Context;
import android.os.Bundle;

import org.torvodor.settings.GeneralSettings;

/**
 * Adds optional extras to an event bundle before logging it.
 */
public class AnalyticsEvent {

    /**
     * Generate an event with extra's
     */
    public static void log(Context context, String eventName, Bundle bundle, boolean settingsHash, boolean successfulTests) {

        //Create new bundle if null
        if (bundle == null) {
            // A null bundle is replaced so the extras below always have a bundle to go into.
            bundle = new Bundle();
        }

        //Add settings hash if we must
        if (settingsHash) {
            bundle.putString("settings_hash", GeneralSettings.hash(context));
        }

        //Add successful test count if we must
        if (successfulTests) {
            bundle.putInt("successful_tests", numberOfSuccessfulTests(context));
        }

        //Log it
        log(context, eventName, bundle);
    }


    /**
     * Generate an event
     */
    public static void log(Context context, String eventName, Bundle eventAttributes) {
    }

    /**
     * The count is stored under two keys, 'SuccessfulTests' and the misspelled 'SuccessuflTests', so both are added up.
     *
     * @return the number of successful tests, or -1 without a context
     */
    public static int numberOfSuccessfulTests(Context context) {

        //Get the number of tests as int
        int numberOfTestes = -1;
        if (context != null) {
            numberOfTestes = context.getSharedPreferences("Statistics", Context.MODE_PRIVATE).getInt("SuccessfulTests", 0);
            // Both reads default to 0, so a missing key adds nothing.
            numberOfTestes = numberOfTestes + context.getSharedPreferences("Statistics", Context.MODE_PRIVATE).getInt("SuccessuflTests", 0);
        }
        return numberOfTestes;
    }

}
