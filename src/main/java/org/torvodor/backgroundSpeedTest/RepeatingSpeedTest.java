package org.torvodor.backgroundSpeedTest;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored tests that repeat, each with an alarm that TorvoDorAlarmReceiver receives. They are
 * kept as a JSON array under "Tests" in the private "RepeatingSpeedTest" preferences. A test holds
 * "ID" (its alarm's request code and the alarm's "ID" extra), "TestType" ("RepeatingSpeedTest" for
 * the scheduled tests of the settings, "BackgroundSpeedTest" for the automatic tests of one WiFi),
 * "TestsPerDay", "StartTime" (epoch ms) and, for a WiFi's automatic tests, its "SSID".
 */
public class RepeatingSpeedTest {

    public ArrayList<HashMap<String, Object>> getListOfRepeatingSpeedTestsInPrefs(Context context) {
        ArrayList<HashMap<String, Object>> tests = new ArrayList<>();
        SharedPreferences preferences = context.getSharedPreferences("RepeatingSpeedTest", Context.MODE_PRIVATE);
        try {
            JSONArray array = new JSONArray(preferences.getString("Tests", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                HashMap<String, Object> test = new HashMap<>();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    test.put(key, object.get(key));
                }
                tests.add(test);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tests;
    }

    /**
     * Stores a new test (one without "ID" gets the next free one) or replaces the stored test with
     * its ID, and sets its alarm.
     */
    public void saveRepeatingSpeedTest(Context context, HashMap<String, Object> test) {
        ArrayList<HashMap<String, Object>> tests = getListOfRepeatingSpeedTestsInPrefs(context);
        if (test.get("ID") == null) {
            int id = 1;
            for (HashMap<String, Object> stored : tests) {
                id = Math.max(id, ((Number) stored.get("ID")).intValue() + 1);
            }
            test.put("ID", id);
        }
        removeWithId(tests, test);
        tests.add(test);
        saveList(context, tests);
        setAlarm(context, test);
    }

    /**
     * Removes the stored test with the ID of the given one and cancels its alarm.
     */
    public void removeRepeatingSpeedTest(Context context, HashMap<String, Object> test) {
        ArrayList<HashMap<String, Object>> tests = getListOfRepeatingSpeedTestsInPrefs(context);
        removeWithId(tests, test);
        saveList(context, tests);
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context, test));
    }

    /**
     * Sets the alarms of all stored tests again, e.g. after a reboot, which clears them.
     */
    public void reactivateAllScheduledTests(Context context) {
        for (HashMap<String, Object> test : getListOfRepeatingSpeedTestsInPrefs(context)) {
            setAlarm(context, test);
        }
    }

    /**
     * Hands an alarm's intent, with its extras, to BackgroundSpeedTestService, which runs the test.
     */
    public void startIntentService(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, BackgroundSpeedTestService.class);
        if (intent.getExtras() != null) {
            serviceIntent.putExtras(intent.getExtras());
        }
        context.startService(serviceIntent);
    }

    /**
     * The first time after now of the series StartTime + k * interval (any whole k), so a test
     * keeps its time of day across changes of its rate and reboots. The interval is a day divided
     * by TestsPerDay.
     */
    static long nextAlarmTime(HashMap<String, Object> test, long now) {
        long interval = intervalInMillis(test);
        long offset = (((Number) test.get("StartTime")).longValue() - now) % interval;
        return offset > 0 ? now + offset : now + offset + interval;
    }

    private static long intervalInMillis(HashMap<String, Object> test) {
        return 24L * 60L * 60L * 1000L / ((Number) test.get("TestsPerDay")).intValue();
    }

    private void setAlarm(Context context, HashMap<String, Object> test) {
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextAlarmTime(test, System.currentTimeMillis()), intervalInMillis(test), alarmIntent(context, test));
    }

    /**
     * Equal for the same ID, so setting a test's alarm again replaces the one before.
     */
    private PendingIntent alarmIntent(Context context, HashMap<String, Object> test) {
        int id = ((Number) test.get("ID")).intValue();
        Intent intent = new Intent(context, TorvoDorAlarmReceiver.class);
        intent.putExtra("ID", id);
        intent.putExtra("TestType", (String) test.get("TestType"));
        if (test.get("SSID") != null) {
            intent.putExtra("SSID", (String) test.get("SSID"));
        }
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void removeWithId(ArrayList<HashMap<String, Object>> tests, HashMap<String, Object> test) {
        for (Iterator<HashMap<String, Object>> iterator = tests.iterator(); iterator.hasNext(); ) {
            if (((Number) iterator.next().get("ID")).intValue() == ((Number) test.get("ID")).intValue()) {
                iterator.remove();
            }
        }
    }

    private void saveList(Context context, ArrayList<HashMap<String, Object>> tests) {
        JSONArray array = new JSONArray();
        for (HashMap<String, Object> test : tests) {
            array.put(new JSONObject(test));
        }
        context.getSharedPreferences("RepeatingSpeedTest", Context.MODE_PRIVATE).edit().putString("Tests", array.toString()).apply();
    }
}
