package org.torvodor.general;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.torvodor.database.SpeedTest;
import org.torvodor.speedspotlibrary.R;
import org.torvodor.speedtest.SpeedTestHistory;

/**
 * Exports the stored speed tests as a CSV file: a header row, then one row per test, newest first.
 * Speeds are in Mbps and ping in ms, as stored. Numbers always use a dot, so commas only separate
 * fields; a field holding a comma, quote or line break is quoted. Missing values stay empty.
 */
public class CsvCreator {

    private static final String HEADER = "Date,Connection,SSID,Ping (ms),Download (Mbps),Upload (Mbps),ISP,Carrier,External IP,Internal IP,Latitude,Longitude,Test type";

    /**
     * Writes the file "export/SpeedTestHistory.csv" in the cache and offers it to a send chooser
     * through the app's FileProvider, with read access granted to the receiving app.
     */
    public void exportFromHistory(Activity activity) {
        File directory = new File(activity.getCacheDir(), "export");
        directory.mkdirs();
        File file = new File(directory, "SpeedTestHistory.csv");

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(HEADER + "\n");
            for (SpeedTest speedTest : new SpeedTestHistory().getSpeedTestHistory(activity, null, null, null, null, null, null)) {
                writer.write(field(speedTest.testDate == null ? null : dateFormat.format(speedTest.testDate)) + ","
                        + field(speedTest.connectionType) + ","
                        + field(speedTest.ssid) + ","
                        + number(speedTest.ping) + ","
                        + number(speedTest.download) + ","
                        + number(speedTest.upload) + ","
                        + field(speedTest.isp) + ","
                        + field(speedTest.carrier) + ","
                        + field(speedTest.ip) + ","
                        + field(speedTest.internalIp) + ","
                        + (speedTest.latitude == null ? "" : speedTest.latitude) + ","
                        + (speedTest.longitude == null ? "" : speedTest.longitude) + ","
                        + field(speedTest.testType) + "\n");
            }
        } catch (IOException e) {
            // Nothing is offered when the file cannot be written.
            e.printStackTrace();
            return;
        }

        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/csv");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.SettingsExportHistory));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.SettingsExportHistory)));
    }

    private String number(Float value) {
        return value == null ? "" : String.format(Locale.US, "%.2f", value);
    }

    private String field(String value) {
        if (value == null) {
            return "";
        }
        if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }
}
