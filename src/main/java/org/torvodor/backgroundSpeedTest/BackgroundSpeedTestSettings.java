/*
 * Keeps two kinds of background speed test settings: user choices in the private SharedPreferences
 * group "BackgroundSpeedTestSettings", read and written through getter and setter pairs, and
 * server-supplied values held in a JSON object stored under the file name "bst" and mirrored in
 * one static cache. The JSON getters go through loadSettings, which fills the cache from the file
 * on first use, and most read their key from the nested "c" object. Each falls back to a fixed
 * default when the key, the "c" object or the expected type is missing. saveBSTServerSettings
 * replaces the cache and the file together and then sends a local "SettingsUpdate" broadcast. A
 * null Context makes the preference setters do nothing and the preference getters return their
 * defaults.
 */
package org.torvodor.backgroundSpeedTest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.torvodor.support.JsonObjectToFile;

public class BackgroundSpeedTestSettings {


    /**
     * Shared by every instance and by the static getters. Once set, it is returned without
     * rereading the file, and only loadSettings and saveBSTServerSettings assign it.
     */
    private static JSONObject settingsCache;


    // SHARED PREFS

    public BackgroundSpeedTestSettings() {
    }

    /**
     * Returns the stored interval, or 86,400,000 ms when nothing is stored or context is null; the
     * int product 24*60*60*1000 fits in an int before it is widened to long.
     */
    public Long getMinimumConstantRepetitionIntervalInMillis(Context context) {

        if (context != null) {
            SharedPreferences backgroundSpeedTestSettings = context.getSharedPreferences("BackgroundSpeedTestSettings", Context.MODE_PRIVATE);
            return backgroundSpeedTestSettings.getLong("MinimumRepetitionIntervalInMillis", 24*60*60*1000); // once a day in ms
        } else {
            return Long.valueOf(24*60*60*1000);
        }
    }
    public void setMinimumConstantRepetitionIntervalInMillis(Context context, Long milliseconds) {

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("BackgroundSpeedTestSettings", Context.MODE_PRIVATE);
            // apply() updates the in-memory preferences at once and writes to disk asynchronously,
            // so a following getter call already sees the new value.
            preferences.edit().putLong("MinimumRepetitionIntervalInMillis", milliseconds).apply();
        }
    }

    /**
     * Defaults to false, so background tests stay off until setPerformBackgroundTests stores true.
     */
    public boolean performBackgroundTests(Context context) {
        if (context != null) {
            SharedPreferences backgroundSpeedTestSettings = context.getSharedPreferences("BackgroundSpeedTestSettings", Context.MODE_PRIVATE);
            return backgroundSpeedTestSettings.getBoolean("PerformBackgroundTests", false);
        } else {
            return false;
        }
    }
    public void setPerformBackgroundTests(Context context, Boolean updatesEnabled) {

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("BackgroundSpeedTestSettings", Context.MODE_PRIVATE);
            preferences.edit().putBoolean("PerformBackgroundTests", updatesEnabled).apply();
        }
    }

    public Boolean repeatBackgroundTests(Context context) {
        // When HBTs are enabled but regular background tests are off, repetition is reported as on
        // regardless of the stored choice; this check runs before the preference is read, so the
        // override wins.
        if (context != null && performHBTs(context) && !performBackgroundTests(context)) {
            return true;
        }
        if (context != null) {
            SharedPreferences backgroundSpeedTestSettings = context.getSharedPreferences("BackgroundSpeedTestSettings", Context.MODE_PRIVATE);
            // Without a stored value, repetition defaults to on, matching the null-context result
            // below.
            return backgroundSpeedTestSettings.getBoolean("RepeatBackgroundTests", true);
        } else {
            return true;
        }
    }
    public void setRepeatBackgroundTests(Context context, Boolean updatesEnabled) {

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("BackgroundSpeedTestSettings", Context.MODE_PRIVATE);
            preferences.edit().putBoolean("RepeatBackgroundTests", updatesEnabled).apply();
        }
    }

    public Boolean backgroundTestIntervalTypeOptimal(Context context) {
        // Same override as in repeatBackgroundTests: with HBTs on and regular tests off, the
        // optimal interval type is forced to true.
        if (context != null && performHBTs(context) && !performBackgroundTests(context)) {
            return true;
        }
        if (context != null) {
            SharedPreferences backgroundSpeedTestSettings = context.getSharedPreferences("BackgroundSpeedTestSettings", Context.MODE_PRIVATE);
            return backgroundSpeedTestSettings.getBoolean("BackgroundTestIntervalTypeOptimal", true);
        } else {
            return true;
        }
    }
    public void setBackgroundTestIntervalTypeOptimal(Context context, Boolean updatesEnabled) {

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("BackgroundSpeedTestSettings", Context.MODE_PRIVATE);
            preferences.edit().putBoolean("BackgroundTestIntervalTypeOptimal", updatesEnabled).apply();
        }
    }

    public Boolean backgroundTestWaitIfBusy(Context context) {
        if (context != null) {
            SharedPreferences backgroundSpeedTestSettings = context.getSharedPreferences("BackgroundSpeedTestSettings", Context.MODE_PRIVATE);
            return backgroundSpeedTestSettings.getBoolean("BackgroundTestWaitIfBusy", true);
        } else {
            return true;
        }
    }
    public void setBackgroundTestWaitIfBusy(Context context, Boolean updatesEnabled) {

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("BackgroundSpeedTestSettings", Context.MODE_PRIVATE);
            preferences.edit().putBoolean("BackgroundTestWaitIfBusy", updatesEnabled).apply();
        }
    }

    /**
     * Static, unlike its neighbours, so it can be called without an instance; the value is in
     * minutes, and the default 30*24*60 equals 43,200 minutes.
     */
    public static long maxIntervalTimeInMinutesBTs(Context context) {

        if (context != null) {
            SharedPreferences backgroundSpeedTestSettings = context.getSharedPreferences("BackgroundSpeedTestSettings", Context.MODE_PRIVATE);
            return backgroundSpeedTestSettings.getLong("BackgroundTestMaxInterval", 30*24*60); // default: 30 days
        }
        return 30*24*60; // default: 30 days
    }
    public void setMaxIntervalTimeInMinutesBTs(Context context, long maxTimeInMinutes) {

        if (context != null) {
            SharedPreferences backgroundSpeedTestSettings = context.getSharedPreferences("BackgroundSpeedTestSettings", Context.MODE_PRIVATE);
            backgroundSpeedTestSettings.edit().putLong("BackgroundTestMaxInterval", maxTimeInMinutes).apply();
        }
    }

    // JSON
    private static JSONObject loadSettings(Context context) {

        // check cache
        if (settingsCache != null) {

            // return settings from cache
            return settingsCache;
        }
        // A null context yields a fresh empty object without touching the cache, so a later call
        // with a real context still reads the file.
        if (context == null) {
            return new JSONObject();
        } else {

            // cache is empty -> try to load settings from local file
            settingsCache = new JsonObjectToFile().readJSONObjectFromFile(context, "bst");
            // The cached reference itself is returned to every caller. When the file read gives
            // null, the cache becomes an empty object, so later calls stop retrying the file until
            // saveBSTServerSettings replaces it.
            if (settingsCache != null) {

                // return locally stored settings
                return settingsCache;
            } else {

                // no settings available -> return empty JSON object
                settingsCache = new JSONObject();
                return new JSONObject();
            }
        }
    }
    /**
     * Call with the server response to replace both the in-memory cache and the "bst" file; local
     * receivers of "SettingsUpdate" are notified only after the write.
     */
    public static void saveBSTServerSettings(Context context, JSONObject jsonObject) {

        // A null argument is replaced by an empty object only when no cache exists yet; with an
        // existing cache, a null argument is passed through unchanged.
        if(settingsCache == null && jsonObject == null) {
            jsonObject = new JSONObject();
        }
        settingsCache = jsonObject;
        // The write call is made even with a null context; only the broadcast is guarded by the
        // null check below.
        new JsonObjectToFile().writeJSONObjectToFile(context, "bst", jsonObject);
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("SettingsUpdate"));
        }
    }
    /**
     * Reads the top-level "h" string rather than a key under "c", and returns null when it is
     * absent or the settings are empty.
     */
    public static String hash(Context context) {
        try {
            return loadSettings(context).getString("h");
        } catch (JSONException jsonException) {
            // not necessary
        }
        return null;
    }
    /**
     * Reads "uf" under "c"; an empty or partial settings object gives the default of 1.
     */
    public static int updateFrequencyInDays(Context context) {
        try {
            return loadSettings(context).getJSONObject("c").getInt("uf");
        } catch (JSONException jsonException) {
            // not necessary
        }
        return 1;
    }
    // HBTs

    public static boolean performHBTs(Context context) {
        // HBSTs are disabled
        return false;
    }
    /**
     * As in the other JSON getters, any JSONException falls through to the default below, whether
     * it comes from a missing "c" object, a missing key or a value that cannot be read as the
     * requested type.
     */
    public static boolean waitIfBusyHBTs(Context context) {
        try {
            return loadSettings(context).getJSONObject("c").getBoolean("ht_wib");
        } catch (JSONException jsonException) {
            // not necessary
        }
        return false;
    }
    /**
     * Returns an empty array instead of null when the list is missing, so isBadSSID simply loops
     * zero times.
     */
    private static JSONArray getBadSSIDs(Context context) {
        try {
            return loadSettings(context).getJSONObject("c").getJSONArray("ht_bs");
        } catch (JSONException jsonException) {
            // not necessary
        }
        return new JSONArray();
    }
    /**
     * Matches by substring: an entry "Guest" marks "Hotel-Guest-5G" as bad. The test is
     * case-sensitive, and the first matching entry ends the search.
     */
    public static boolean isBadSSID(Context context, String SSID) {
        if (SSID == null) {
            return true; // a null SSID can't be valid
        }

        JSONArray badSSIDs = getBadSSIDs(context);
        if (badSSIDs != null) {
            for (int i = 0; i < badSSIDs.length(); i++) {
                try {
                    if (badSSIDs.get(i) != null && SSID.contains(badSSIDs.getString(i))) {
                        return true;
                    }
                } catch (JSONException jsonException) {
                    // A failing entry is only logged, and the loop continues with the next one.
                    jsonException.printStackTrace();
                }
            }
        }
        return false;
    }
    /**
     * Returns true unconditionally, without consulting the server settings.
     */
    public static boolean performHBTsOnlyWhenCharging(Context context) {
        return true;
    }
    public static boolean checkHTWithServer(Context context) {
        try {
            return loadSettings(context).getJSONObject("c").getBoolean("ht_ck");
        } catch (JSONException jsonException) {
            // not necessary
        }
        return false;
    }
    /**
     * Both consecutive-failure limits default to 0 when the server sends none.
     */
    public static int getHTFailedContinuousMaxSSID(Context context) {
        try {
            return loadSettings(context).getJSONObject("c").getInt("ht_fm_s");
        } catch (JSONException jsonException) {
            // not necessary
        }
        return 0;
    }
    public static int getHTFailedContinuousMaxTotal(Context context) {
        try {
            return loadSettings(context).getJSONObject("c").getInt("ht_fm_t");
        } catch (JSONException jsonException) {
            // not necessary
        }
        return 0;
    }
    /**
     * This getter, performAHBTsOnlyWhenCharging and scheduledTestsActive default to true when the
     * key is missing; the other JSON boolean getters default to false.
     */
    public static boolean allowReminderForHBTs(Context context) {
        try {
            return loadSettings(context).getJSONObject("c").getBoolean("ht_re");
        } catch (JSONException jsonException) {
            // not necessary
        }
        return true;
    }
    public static boolean performAHBTsOnlyWhenCharging(Context context) {
        try {
            return loadSettings(context).getJSONObject("c").getBoolean("ht_a_ch");
        } catch (JSONException jsonException) {
            // not necessary
        }
        return true;
    }
    // aHBTs
    public static boolean waitIfBusyAHBTs(Context context) {
        try {
            return loadSettings(context).getJSONObject("c").getBoolean("ht_a_wib");
        } catch (JSONException jsonException) {
            // not necessary
        }
        return false;
    }
    public static boolean hotelIdNecessaryHBTs(Context context) {
        try {
            return loadSettings(context).getJSONObject("c").getBoolean("ht_hid");
        } catch (JSONException jsonException) {
            // not necessary
        }
        return false;
    }
    /**
     * Server value in minutes under "ht_mit"; the fallback 30*24*60 is 43,200 minutes, the same
     * default as maxIntervalTimeInMinutesBTs.
     */
    public static long maxIntervalTimeInMinutesHBTs(Context context) {

        try {
            return loadSettings(context).getJSONObject("c").getLong("ht_mit");
        } catch (JSONException jsonException) {
            // not necessary
        }
        return 30*24*60; // default: 30 days
    }
    /**
     * Test durations are in seconds. HBST and scheduled tests default to 7, manual tests to 10,
     * and each is read from its own key under "c".
     */
    public static long testDurationInSecondsHBSTDownload(Context context) {
        try {
            return loadSettings(context).getJSONObject("c").getLong("ht_td_down");
        } catch (JSONException jsonException) {
            // not necessary
        }
        return 7L; // default: 7 seconds
    }
    public static long testDurationInSecondsHBSTUpload(Context context) {
        try {
            return loadSettings(context).getJSONObject("c").getLong("ht_td_up");
        } catch (JSONException jsonException) {
            // not necessary
        }
        return 7L; // default: 7 seconds
    }
    public static long testDurationInSecondsManualDownload(Context context) {
        try {
            return loadSettings(context).getJSONObject("c").getLong("mt_td_down");
        } catch (JSONException jsonException) {
            // not necessary
        }
        return 10L; // default: 10 seconds
    }
    public static long testDurationInSecondsManualUpload(Context context) {
        try {
            return loadSettings(context).getJSONObject("c").getLong("mt_td_up");
        } catch (JSONException jsonException) {
            // not necessary
        }
        return 10L; // default: 10 seconds
    }
    public static boolean scheduledTestsActive(Context context) {
        try {
            return loadSettings(context).getJSONObject("c").getBoolean("st");
        } catch (JSONException jsonException) {
            // not necessary
        }
        return true;
    }
    /**
     * Returns false unless the server sends "st_show" as true.
     */
    public static boolean scheduledTestsVisible(Context context) {
        try {
            return loadSettings(context).getJSONObject("c").getBoolean("st_show");
        } catch (JSONException jsonException) {
            // not necessary
        }
        return false;
    }
    public static long testDurationInSecondsScheduledDownload(Context context) {
        try {
            return loadSettings(context).getJSONObject("c").getLong("st_td_down");
        } catch (JSONException jsonException) {
            // not necessary
        }
        return 7L; // default: 7 seconds
    }
    public static long testDurationInSecondsScheduledUpload(Context context) {
        try {
            return loadSettings(context).getJSONObject("c").getLong("st_td_up");
        } catch (JSONException jsonException) {
            // not necessary
        }
        return 7L; // default: 7 seconds
    }
}
