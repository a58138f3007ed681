/*
 * A dialog that creates, changes or removes one scheduled test, kept as a map with "StartTime" and
 * "TestsPerDay". onCreate fills a time picker and a rate spinner from that map, or from the
 * current time and 4 tests a day when there is no map. onClick writes the choice back and hands
 * the map to RepeatingSpeedTest, which stores it and sets or cancels its alarm. After either
 * button, a local broadcast tells listeners that the list changed.
 */
package org.torvodor.backgroundSpeedTest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.torvodor.speedspotlibrary.R;

/**
 * Adds a scheduled test (regularSpeedTest null) or edits or deletes the given one: the time of
 * day of its first test and its tests per day. Saving or deleting updates RepeatingSpeedTest's
 * tests and alarms and sends "RegularSpeedTestUpdate".
 */
public class RegularSpeedTestDialog extends Dialog implements View.OnClickListener {
    /**
     * The allowed tests per day, the same choice as for the automatic tests of a WiFi; 4 (index 3)
     * is the default.
     */
    private static final Integer[] TESTS_PER_DAY = new Integer[]{1, 2, 3, 4, 6, 8, 12, 24};

    /**
     * The test being edited, or null when adding; saving writes into this same map, so a list
     * adapter holding it sees the new values.
     */
    final HashMap<String, Object> regularSpeedTest;
    private final Activity activity;
    private TimePicker timePicker;
    private Spinner testsPerDay;

    public RegularSpeedTestDialog(Activity activity, HashMap<String, Object> regularSpeedTest) {
        super(activity);
        this.activity = activity;
        this.regularSpeedTest = regularSpeedTest;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.regular_speedtest_dialog);

        Calendar startTime = Calendar.getInstance();
        // Spinner index 3, i.e. 4 tests a day, is used when adding a test.
        int selection = 3;
        if (regularSpeedTest != null) {
            startTime.setTimeInMillis(((Number) regularSpeedTest.get("StartTime")).longValue());
            // A stored rate not in TESTS_PER_DAY makes indexOf return -1, which is clamped to 0.
            // For example, 5 stored shows as 1 per day.
            selection = Math.max(0, Arrays.asList(TESTS_PER_DAY).indexOf(((Number) regularSpeedTest.get("TestsPerDay")).intValue()));
        }
        timePicker = (TimePicker) findViewById(R.id.regular_speedtest_dialog_time);
        // The 12- or 24-hour display follows the device setting.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(activity));
        timePicker.setCurrentHour(startTime.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(startTime.get(Calendar.MINUTE));

        testsPerDay = (Spinner) findViewById(R.id.regular_speedtest_dialog_tests_per_day);
        testsPerDay.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, TESTS_PER_DAY));
        testsPerDay.setSelection(selection);

        View delete = findViewById(R.id.regular_speedtest_dialog_delete);
        // Delete is offered only when an existing test is being edited.
        delete.setVisibility(regularSpeedTest != null ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(this);
        findViewById(R.id.regular_speedtest_dialog_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        RepeatingSpeedTest repeatingSpeedTest = new RepeatingSpeedTest();
        if (v.getId() == R.id.regular_speedtest_dialog_save) {
            // A new map has no "ID", so saveRepeatingSpeedTest gives it the next free one; an
            // edited map keeps its ID and replaces the stored entry.
            HashMap<String, Object> test = regularSpeedTest != null ? regularSpeedTest : new HashMap<String, Object>();
            test.put("TestType", "RepeatingSpeedTest");
            // Today at the chosen time; the alarm takes the next time of its series.
            Calendar startTime = Calendar.getInstance();
            startTime.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            startTime.set(Calendar.MINUTE, timePicker.getCurrentMinute());
            startTime.set(Calendar.SECOND, 0);
            startTime.set(Calendar.MILLISECOND, 0);
            test.put("StartTime", startTime.getTimeInMillis());
            // The spinner position maps back to the value: position 5 stores 8 tests a day.
            test.put("TestsPerDay", TESTS_PER_DAY[testsPerDay.getSelectedItemPosition()]);
            repeatingSpeedTest.saveRepeatingSpeedTest(activity, test);
        } else if (v.getId() == R.id.regular_speedtest_dialog_delete) {
            repeatingSpeedTest.removeRepeatingSpeedTest(activity, regularSpeedTest);
        }
        // Sent for both save and delete, so anything listening for "RegularSpeedTestUpdate" can
        // reload the tests.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("RegularSpeedTestUpdate"));
        dismiss();
    }
}
