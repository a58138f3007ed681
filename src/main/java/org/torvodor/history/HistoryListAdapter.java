package org.torvodor.history;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import org.torvodor.database.SpeedTest;

public class HistoryListAdapter extends BaseAdapter {
    final Activity activity;
    final List<SpeedTest> speedTests;

    public HistoryListAdapter(Activity activity, List<SpeedTest> speedTests) {
        this.activity = activity;
        this.speedTests = speedTests;
    }

    @Override
    public int getCount() {
        return speedTests.size();
    }

    @Override
    public Object getItem(int position) {
        return speedTests.get(position);
    }

    @Override
    public long getItemId(int position) {
        return speedTests.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return new View(activity);
    }
}
