/*
 * Shows the stored scheduled tests as list rows. Each row holds its start time, formatted with the
 * device's time format, and a plural "per day" text for its rate. Tapping a row opens
 * RegularSpeedTestDialog on that row's own map, so edits made there write into the same map this
 * adapter holds.
 */
package org.torvodor.backgroundSpeedTest;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.torvodor.speedspotlibrary.R;

/**
 * One row per scheduled test: the time of day of its series and its tests per day. Tapping a row
 * opens RegularSpeedTestDialog to edit that test.
 */
public class RegularSpeedTestListAdapter extends BaseAdapter {
    final Activity activity;
    final ArrayList<HashMap<String, Object>> regularSpeedTests;

    public RegularSpeedTestListAdapter(Activity activity, ArrayList<HashMap<String, Object>> regularSpeedTests) {
        this.activity = activity;
        this.regularSpeedTests = regularSpeedTests;
    }

    @Override
    public int getCount() {
        return regularSpeedTests.size();
    }

    @Override
    public Object getItem(int position) {
        return regularSpeedTests.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when given; its click listener is replaced below, so a reused
        // row never keeps the test it showed before.
        View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.regular_speedtest_list_item, parent, false);
        final HashMap<String, Object> regularSpeedTest = regularSpeedTests.get(position);
        // Values are read through Number, so both Integer and Long values from the stored JSON
        // work.
        int testsPerDay = ((Number) regularSpeedTest.get("TestsPerDay")).intValue();
        ((TextView) view.findViewById(R.id.regular_speedtest_item_time)).setText(DateFormat.getTimeFormat(activity).format(((Number) regularSpeedTest.get("StartTime")).longValue()));
        ((TextView) view.findViewById(R.id.regular_speedtest_item_rate)).setText(activity.getResources().getQuantityString(R.plurals.ScheduledTestsPerDay, testsPerDay, testsPerDay));
        // A new listener is made for each bind, capturing this position's map.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegularSpeedTestDialog dialog = new RegularSpeedTestDialog(activity, regularSpeedTest);
                // With the window background transparent, only the dialog layout's own background
                // is drawn.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });
        return view;
    }
}
