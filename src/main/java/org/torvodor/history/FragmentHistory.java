package org.torvodor.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

import org.torvodor.database.SpeedTest;
import org.torvodor.speedspotlibrary.R;
import org.torvodor.speedtest.SpeedTestHistory;

/**
 * The history tab (the side panel on xlarge screens): every stored test, newest first. A tap
 * opens the test's details, a long press the options dialog, and a "HistoryUpdate" local
 * broadcast reloads the list.
 */
public class FragmentHistory extends Fragment {
    View rootView;
    ListView listView;

    final SpeedTestHistory speedTestHistoryMethod = new SpeedTestHistory();

    /**
     * The adapter holds this same list object, so reloads change it in place.
     */
    List<SpeedTest> speedTestHistory;

    /**
     * Every update reloads the whole list, with or without the "FullUpdate" extra.
     */
    private BroadcastReceiver historyUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null) {
                refreshHistory();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history, container, false);

        speedTestHistory = speedTestHistoryMethod.getSpeedTestHistory(getActivity(), null, null, null, null, null, null);

        listView = (ListView) rootView.findViewById(R.id.history_list);
        // The list hides itself and shows the "no tests" text while it is empty.
        listView.setEmptyView(rootView.findViewById(R.id.history_empty));
        listView.setAdapter(new HistoryListAdapter(getActivity(), speedTestHistory));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), HistoryDetailsActivity.class);
                intent.putExtra("speedTestId", speedTestHistory.get(position).getId());
                startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                HistoryListOptionsDialog dialog = new HistoryListOptionsDialog(getActivity(), speedTestHistory.get(position));
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); // Make dialog background transparent
                dialog.show();
                return true;
            }
        });

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(historyUpdateReceiver,
                new IntentFilter("HistoryUpdate"));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(historyUpdateReceiver);
        super.onDestroyView();
    }

    private void refreshHistory() {
        speedTestHistory.clear();
        speedTestHistory.addAll(speedTestHistoryMethod.getSpeedTestHistory(getActivity(), null, null, null, null, null, null));
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }
}
