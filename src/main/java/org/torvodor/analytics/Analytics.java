package org.torvodor.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.torvodor.database.SpeedTest;
import org.torvodor.speedtest.SpeedTestHistory;

/**
 * Statistics over the stored speed tests. network is the SSID and type the connection type; a
 * null filter matches every test, and from and to bound the test date (inclusive).
 */
public class Analytics {
    final Context context;

    public Analytics(Context context) {
        this.context = context;
    }

    /**
     * Average and standard deviation of ping (ms), download and upload (Mbps) under the keys
     * Av_Ping, Av_Download, Av_Upload, SD_Ping, SD_Download and SD_Upload. Tests missing a value
     * are left out of that value only; a value no test has gets no keys. With no tests at all it
     * returns null. The deviation is the population one: pings 10, 20 and 30 give 20 ± 8.16.
     */
    public HashMap<String, Float> averageHistoricalSpeed(String network, String type, Date from, Date to) {
        List<SpeedTest> speedTests = new SpeedTestHistory().getSpeedTestHistory(context, network, type, from, to, null, null);
        if (speedTests.isEmpty()) {
            return null;
        }
        ArrayList<Float> pings = new ArrayList<>();
        ArrayList<Float> downloads = new ArrayList<>();
        ArrayList<Float> uploads = new ArrayList<>();
        for (SpeedTest speedTest : speedTests) {
            if (speedTest.getPing() != null) {
                pings.add(speedTest.getPing());
            }
            if (speedTest.getDownload() != null) {
                downloads.add(speedTest.getDownload());
            }
            if (speedTest.getUpload() != null) {
                uploads.add(speedTest.getUpload());
            }
        }
        HashMap<String, Float> statisticValues = new HashMap<>();
        putStatistics(statisticValues, "Ping", pings);
        putStatistics(statisticValues, "Download", downloads);
        putStatistics(statisticValues, "Upload", uploads);
        return statisticValues;
    }

    public int numberOfSpeedTestsInPeriod(String network, String type, Date from, Date to) {
        return new SpeedTestHistory().getSpeedTestHistory(context, network, type, from, to, null, null).size();
    }

    private void putStatistics(HashMap<String, Float> statisticValues, String name, ArrayList<Float> values) {
        if (values.isEmpty()) {
            return;
        }
        double sum = 0;
        for (Float value : values) {
            sum = sum + value;
        }
        double mean = sum / values.size();
        double variance = 0;
        for (Float value : values) {
            variance = variance + Math.pow(value - mean, 2);
        }
        statisticValues.put("Av_" + name, (float) mean);
        statisticValues.put("SD_" + name, (float) Math.sqrt(variance / values.size()));
    }
}
