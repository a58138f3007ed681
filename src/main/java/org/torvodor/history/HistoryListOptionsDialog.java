package org.torvodor.history;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;

import org.torvodor.database.SpeedTest;
import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;
import org.torvodor.speedspotlibrary.R;
import org.torvodor.speedtest.SpeedTestHistory;

/**
 * Options for one stored test: its details, the history of its network and deleting it. Every
 * option closes the dialog.
 */
public class HistoryListOptionsDialog extends Dialog implements View.OnClickListener {
    final Activity activity;
    final SpeedTest speedTest;

    public HistoryListOptionsDialog(Activity activity, SpeedTest speedTest) {
        super(activity);
        this.activity = activity;
        this.speedTest = speedTest;
    }

    /**
     * The network's history is offered only for a test with an SSID, and not inside
     * HistoryOneTypeActivity, which already shows one network.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.history_list_options_dialog);

        AnalyticsEvent.log(activity, AnalyticsEventNames.historyMenu, null);

        findViewById(R.id.history_options_details).setOnClickListener(this);
        findViewById(R.id.history_options_delete).setOnClickListener(this);
        View same = findViewById(R.id.history_options_same);
        if (speedTest.getSSID() != null && !(activity instanceof HistoryOneTypeActivity)) {
            same.setOnClickListener(this);
        } else {
            same.setVisibility(View.GONE);
        }
    }

    /**
     * Deleting removes the test from the database, sends "HistoryUpdate" with "FullUpdate" so the
     * history tab reloads, and reloads HistoryOneTypeActivity's list with its current sort.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.history_options_details) {
            AnalyticsEvent.log(activity, AnalyticsEventNames.historyMenuDetails, null);
            Intent intent = new Intent(activity, HistoryDetailsActivity.class);
            intent.putExtra("speedTestId", speedTest.getId());
            activity.startActivity(intent);
        } else if (v.getId() == R.id.history_options_same) {
            AnalyticsEvent.log(activity, AnalyticsEventNames.historyMenuSame, null);
            Intent intent = new Intent(activity, HistoryOneTypeActivity.class);
            intent.putExtra("SSID", speedTest.getSSID());
            activity.startActivity(intent);
        } else if (v.getId() == R.id.history_options_delete) {
            AnalyticsEvent.log(activity, AnalyticsEventNames.historyMenuDelete, null);
            new SpeedTestHistory().deleteSpeedTest(activity, speedTest);
            Intent intent = new Intent("HistoryUpdate");
            intent.putExtra("FullUpdate", true);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            if (activity instanceof HistoryOneTypeActivity) {
                ((HistoryOneTypeActivity) activity).refreshTableWithCurrentSettings();
            }
        }
        dismiss();
    }
}
