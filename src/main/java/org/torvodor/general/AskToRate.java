/*
 * Keeps the app's rating state in SharedPreferences and carries out the rating action itself. rate
 * either opens an email chooser on beta builds or sends the user to a store page. After a store
 * branch it clears the prompt flag, marks the app and the current VersionNumber as rated, and
 * records removed ads when GeneralSettings.rateToRemoveAds allows it. The static helpers read and
 * write the "AskToRate" file, which holds the test count and time of the last prompt and how many
 * prompts were shown; the after-test prompt logic compares these with its thresholds.
 * checkAndSetLastShown has to run before those comparisons, because unset values read as 0 and
 * would make the first prompt due at once.
 */
package org.torvodor.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;
import org.torvodor.firebaseanalytics.UserProperty;
import org.torvodor.firebaseanalytics.UserPropertyNames;
import org.torvodor.settings.GeneralSettings;
import org.torvodor.speedspotlibrary.R;

public class AskToRate {
    /**
     * Beta builds take only the email path and never reach the rated bookkeeping further down, so
     * isRated stays false for them.
     */
    public void rate(Activity activity) {
        if (isBeta(activity)) {
            // Send email for beta
            SharedPreferences generalSettings = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            // An address stored under "emailAndroid" in "Settings" takes priority; the bundled
            // support address is used only when that key is absent.
            String emailTo = generalSettings.getString("emailAndroid",activity.getResources().getString(R.string.settingsSupportEmail));
            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            emailIntent.setType("plain/text");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.settingsSupportEmailSubject));
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            activity.startActivity(Intent.createChooser(emailIntent, ""));
        } else {
            // Open Playstore for rating the app, or Amazon
            if (new Amazon().amazonActive()) {
                // When Amazon().amazonActive() is true, this store page opens and no analytics
                // event or "rated" user property is written on this path.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.veltetia.internet.speedtestpro"));
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(marketIntent);
            } else {
                // The event and the "rated" property are recorded before the store opens, so they
                // are set even when no installed app can handle the store URL.
                AnalyticsEvent.log(activity, AnalyticsEventNames.rate, null, true, true);
                UserProperty.set(activity, UserPropertyNames.rated, "rated");
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse(activity.getResources().getString(R.string.PlaystoreUrl)));
                // resolveActivity returns null when no app handles the URL; the launch is then
                // skipped, so startActivity cannot throw ActivityNotFoundException.
                if (marketIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(marketIntent);
                }
            }
            // This runs after either store branch, whether or not a store actually opened; isRated
            // later reads the "Rated" flag written on the next line.
            activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putBoolean("AskToRate", false).apply();
            activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).edit().putBoolean("Rated", true).apply();
            AskToRate.setThisVersionRated(activity); // Set that this version is rated
            Boolean advertisementStatus = false;
            // When the server lets a rating remove the ads, the "ads_removed_rate" value goes to
            // the user property and to the local "UserProperties" copy, with AdsSet marking that
            // it was written.
            if (GeneralSettings.rateToRemoveAds(activity)) {
                UserProperty.set(activity, UserPropertyNames.advertisement, "ads_removed_rate");
                activity.getSharedPreferences("UserProperties", Context.MODE_PRIVATE).edit().putBoolean("AdsSet", true).apply();
                activity.getSharedPreferences("UserProperties", Context.MODE_PRIVATE).edit().putString("advertisement", "ads_removed_rate").apply();
            }
        }
    }

    /**
     * A null context counts as not rated.
     */
    public static boolean isRated(Context context) {
        if (context != null) {
            return context.getSharedPreferences("Statistics", Context.MODE_PRIVATE).getBoolean("Rated", false);
        } else {
            return false;
        }
    }

    /**
     * Check if this versionNumber was already rated
     */
    public static boolean thisVersionRated(Context context) {
        // The two keys fall back to different defaults (-1 and -2), so the result is false while
        // neither has been written. Example: VersionNumber 3.1 and lastRatedVersionNumber 3.1 give
        // true; after VersionNumber becomes 3.2 the result is false until setThisVersionRated runs
        // again.
        return context.getSharedPreferences("Statistics", Context.MODE_PRIVATE).getFloat("VersionNumber", -1) == context.getSharedPreferences("Statistics", Context.MODE_PRIVATE).getFloat("lastRatedVersionNumber", -2);
    }

    /**
     * Set that this version is already rated
     */
    public static void setThisVersionRated(Context context) {
        // When VersionNumber was never stored, -1 is copied, and that still equals
        // thisVersionRated's -1 default for VersionNumber.
        float versionNumber = context.getSharedPreferences("Statistics", Context.MODE_PRIVATE).getFloat("VersionNumber", -1);
        context.getSharedPreferences("Statistics", Context.MODE_PRIVATE).edit().putFloat("lastRatedVersionNumber", versionNumber).apply();
    }

    /**
     * Only the presence of the key matters here, so a stored 0 still counts as set; a null context
     * reports true, so checkAndSetLastShown writes nothing.
     */
    private static boolean isAskToRateLastShownSet(Context context) {
        if (context != null) {
            return context.getSharedPreferences("AskToRate", Context.MODE_PRIVATE).contains("LastShownTests");
        } else {
            return true;
        }
    }

    /**
     * The first call sets both last-shown values to now, so the first prompt waits for its
     * thresholds from the first test on.
     */
    public static void checkAndSetLastShown(Context context) {
        if (!isAskToRateLastShownSet(context)) {
            setAskToRateLastShownTests(context);
            setAskToRateLastShownTime(context);
        }
    }

    public static void setAskToRateLastShownTests(Context context) {
        if (context != null) {
            SharedPreferences askToRateSettings = context.getSharedPreferences("AskToRate", Context.MODE_PRIVATE);
            // This stores a snapshot of the current successful-test count; ratingNecessary adds
            // its test threshold to this value to decide when the next prompt is due.
            askToRateSettings.edit().putInt("LastShownTests", AnalyticsEvent.numberOfSuccessfulTests(context)).apply();
        }
    }

    /**
     * Returns 0 when the key was never written, and 9999 instead of 0 when context is null.
     */
    public static int askToRateLastShownTests(Context context) {
        if (context != null) {
            SharedPreferences askToRateSettings = context.getSharedPreferences("AskToRate", Context.MODE_PRIVATE);
            return askToRateSettings.getInt("LastShownTests", 0);
        } else {
            return 9999;
        }
    }

    /**
     * Nothing is written once urat would reach 9999, so a stored count never reaches the 9999 that
     * numberOfAskToRateShown returns for a null context.
     */
    public static void increaseNumberOfAskToRateShown(Context context) {
        if (context != null) {
            int urat = AskToRate.numberOfAskToRateShown(context);
            urat += 1;
            if (urat < 9999) {
                SharedPreferences askToRateSettings = context.getSharedPreferences("AskToRate", Context.MODE_PRIVATE);
                askToRateSettings.edit().putInt("numberOfRatesShown", urat).apply();
            }
        }
    }

    public static int numberOfAskToRateShown(Context context) {
        if (context != null) {
            SharedPreferences askToRateSettings = context.getSharedPreferences("AskToRate", Context.MODE_PRIVATE);
            return askToRateSettings.getInt("numberOfRatesShown", 0);
        } else {
            return 9999;
        }
    }

    public static void setAskToRateLastShownTime(Context context) {
        if (context != null) {
            SharedPreferences askToRateSettings = context.getSharedPreferences("AskToRate", Context.MODE_PRIVATE);
            // This is wall-clock time; ratingNecessary adds its time threshold to it and compares
            // the sum with currentTimeMillis, so changing the device clock shifts the next prompt.
            askToRateSettings.edit().putLong("LastShownMillis", System.currentTimeMillis()).apply();
        }
    }

    public static long askToRateLastShownTime(Context context) {
        if (context != null) {
            SharedPreferences askToRateSettings = context.getSharedPreferences("AskToRate", Context.MODE_PRIVATE);
            return askToRateSettings.getLong("LastShownMillis", 0);
        } else {
            // With a null context the result is now, so now plus any positive threshold lies in
            // the future.
            return System.currentTimeMillis();
        }
    }

    public static boolean isBeta(Context context){
        if(context == null) { return  false; }
        // The bool resource alone decides this, not any stored setting.
        return context.getResources().getBoolean(R.bool.isBeta);
    }
}
