package org.torvodor.backgroundSpeedTest;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return new View(activity);
    }
}
