package org.torvodor.history;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import org.torvodor.database.SpeedTest;
import org.torvodor.general.GetAttributes;
import org.torvodor.speedspotlibrary.R;
import org.torvodor.support.SpeedConversion;

/**
 * One row per stored test: network type icon, date and time, ping, download and upload. Speeds are
 * stored in Mbps and shown in the chosen unit. The list is the caller's own object, so the caller
 * changes it in place and calls notifyDataSetChanged.
 */
public class HistoryListAdapter extends BaseAdapter {
    final Activity activity;
    final List<SpeedTest> speedTests;
    GetAttributes getAttributes = new GetAttributes();
    SpeedConversion speedConversion = new SpeedConversion();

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

    /**
     * A reused row gets every field set again, so nothing of the previous test stays. A missing
     * value shows "-".
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.history_list_item, parent, false);
        }
        SpeedTest speedTest = speedTests.get(position);

        ImageView network = (ImageView) row.findViewById(R.id.history_list_item_network);
        String connectionType = speedTest.getConnectionType();
        // The same connection type names as HistoryDetailsActivityOld; any other type shows no icon.
        if (connectionType != null && connectionType.equalsIgnoreCase("Wifi")) {
            network.setImageResource(getAttributes.getDrawableByAttributeId(activity, R.attr.connectionWiFi));
        } else if (connectionType != null && (connectionType.equalsIgnoreCase("Cellular") || connectionType.equalsIgnoreCase("cell"))) {
            network.setImageResource(getAttributes.getDrawableByAttributeId(activity, R.attr.connectionCellular));
        } else if (connectionType != null && connectionType.equalsIgnoreCase("Ethernet")) {
            network.setImageResource(getAttributes.getDrawableByAttributeId(activity, R.attr.connectionEthernet));
        } else {
            network.setImageDrawable(null);
        }

        TextView date = (TextView) row.findViewById(R.id.history_list_item_date);
        if (speedTest.getTestDate() != null) {
            date.setText(new SimpleDateFormat("dd-MM-yy\nHH:mm").format(speedTest.getTestDate()));
        } else {
            date.setText("-");
        }

        TextView ping = (TextView) row.findViewById(R.id.history_list_item_ping);
        ping.setText(speedTest.getPing() != null ? String.format("%.0f", speedTest.getPing()) : "-");

        String speedUnit = speedConversion.getSpeedUnit(activity);
        TextView download = (TextView) row.findViewById(R.id.history_list_item_download);
        download.setText(speedTest.getDownload() != null ? String.format("%.2f", speedConversion.convertSpeed(activity, speedTest.getDownload(), "Mbps")) : "-");
        ((TextView) row.findViewById(R.id.history_list_item_download_unit)).setText(speedUnit);

        TextView upload = (TextView) row.findViewById(R.id.history_list_item_upload);
        upload.setText(speedTest.getUpload() != null ? String.format("%.2f", speedConversion.convertSpeed(activity, speedTest.getUpload(), "Mbps")) : "-");
        ((TextView) row.findViewById(R.id.history_list_item_upload_unit)).setText(speedUnit);

        return row;
    }
}
