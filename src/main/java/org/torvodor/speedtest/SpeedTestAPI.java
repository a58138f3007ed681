package org.torvodor.speedtest;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.torvodor.backgroundSpeedTest.BackgroundSpeedTestSettings;
import org.torvodor.database.SpeedTest;
import org.torvodor.locationservices.GetLastKnownLocation;
import org.torvodor.speedtestfragment.SpeedtestResultViews;
import org.torvodor.support.CrashlyticsHelper;
import org.torvodor.support.PromotionTest;
import org.torvodor.support.ServerRequests;

/**
 * The speed test engine. A test takes the test server from GetTestServer, times round trips to its
 * /ping, downloads from its /download and uploads to its /upload for a given number of seconds
 * each, and stores the result. Speeds are in Mbps: the bytes a phase moved over the time it took.
 * On cellular a phase also ends once it moved the NetworkInformation data limit.
 */
public class SpeedTestAPI {

    /**
     * What a manual test (startSpeedTest) reports to the registered listener, always on the main
     * thread. A phase is "Ping", "Download" or "Upload".
     */
    public interface SpeedTestListener {

        /**
         * A phase starts.
         */
        void onSpeedTestPhase(String phase);

        /**
         * A new value: a ping round trip in ms, or the speed in Mbps over the last sample.
         */
        void onSpeedTestProgress(String phase, float value);

        /**
         * The test is stored; speedTest holds its values and its new id.
         */
        void onSpeedTestResult(SpeedTest speedTest);

        /**
         * The test failed and nothing was stored.
         */
        void onSpeedTestError();
    }

    static final int PING_COUNT = 5;
    // A speed sample is taken about this often while data moves.
    static final long SAMPLE_MILLIS = 200;
    static final long DOWNLOAD_REQUEST_BYTES = 100000000L;
    // An upload request carries about a quarter second of data at the speed so far, within these
    // bounds, so the last request ends the phase close to its time.
    static final long UPLOAD_REQUEST_MIN_BYTES = 64 * 1024;
    static final long UPLOAD_REQUEST_MAX_BYTES = 16 * 1024 * 1024;
    // Connect and read timeout of each request, in ms.
    static final int TIMEOUT = 10000;

    final Application application;
    final boolean backgroundTests;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SpeedTestListener listener;
    private boolean manualTestRunning = false;

    public SpeedTestAPI(Application application, boolean backgroundTests) {
        this.application = application;
        this.backgroundTests = backgroundTests;
    }

    /**
     * Call on the main thread. The listener gets the reports of manual tests until it is replaced
     * or removed.
     */
    public void setSpeedTestListener(SpeedTestListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the listener only if it is still the registered one.
     */
    public void removeSpeedTestListener(SpeedTestListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Starts a manual test off the main thread, with the manual durations of
     * BackgroundSpeedTestSettings. Call on the main thread; while one runs, another start does
     * nothing. It ends with onSpeedTestResult or onSpeedTestError.
     */
    public void startSpeedTest() {
        if (manualTestRunning) {
            return;
        }
        manualTestRunning = true;
        final long downloadSeconds = BackgroundSpeedTestSettings.testDurationInSecondsManualDownload(application);
        final long uploadSeconds = BackgroundSpeedTestSettings.testDurationInSecondsManualUpload(application);
        new Thread(new Runnable() {
            @Override
            public void run() {
                SpeedTest speedTest = null;
                try {
                    speedTest = runSpeedTest(downloadSeconds, uploadSeconds, "Manual", true);
                } finally {
                    final SpeedTest result = speedTest;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            manualTestRunning = false;
                            if (listener != null && result != null) {
                                listener.onSpeedTestResult(result);
                            } else if (listener != null) {
                                listener.onSpeedTestError();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Call on the main thread. True from a manual test's start until its report.
     */
    public boolean isManualTestRunning() {
        return manualTestRunning;
    }

    /**
     * Runs a whole test and blocks until it ends; call it off the main thread. Tests run one at a
     * time. The test is stored with testType and the last known location, counted as
     * "SuccessfulTests" in the "Statistics" preferences (a manual one also for the promotion), and
     * announced with a "HistoryUpdate" local broadcast.
     *
     * @return the stored test with its new id, or null when the test failed (nothing is stored)
     */
    public SpeedTest runSpeedTest(long downloadSeconds, long uploadSeconds, String testType) {
        return runSpeedTest(downloadSeconds, uploadSeconds, testType, false);
    }

    private synchronized SpeedTest runSpeedTest(long downloadSeconds, long uploadSeconds, String testType, boolean report) {
        final SpeedTest speedTest = new SpeedTest();
        speedTest.testDate = new Date();
        speedTest.testType = testType;

        NetworkInformation networkInformation = new NetworkInformation(application);
        speedTest.connectionType = networkInformation.getConnectionType();
        speedTest.connectionSub = networkInformation.getConnectionSubtype();
        speedTest.ssid = networkInformation.getSSID();
        speedTest.bssid = networkInformation.getBSSID();
        speedTest.signalStrength = networkInformation.getSignalStrength();
        speedTest.internalIp = networkInformation.getInternalIp();
        speedTest.carrier = networkInformation.getCarrier();
        // Without waiting the last known fix arrives in the constructor; none without permission.
        new GetLastKnownLocation(application, false, new GetLastKnownLocation.OnLocation() {
            @Override
            public void onLocation(Location location) {
                speedTest.setLocation(location);
            }

            @Override
            public void connectionFailed() {
            }
        });
        boolean cellular = networkInformation.connectionIsCellular();
        long downloadLimit = cellular ? limitInBytes(networkInformation.getCellularDataLimitDownloadMB(application)) : Long.MAX_VALUE;
        long uploadLimit = cellular ? limitInBytes(networkInformation.getCellularDataLimitUploadMB(application)) : Long.MAX_VALUE;

        int uid = Process.myUid();
        long receivedBefore = TrafficStats.getUidRxBytes(uid);
        long sentBefore = TrafficStats.getUidTxBytes(uid);

        try {
            JSONObject server = new GetTestServer().getServerJSON(application, TIMEOUT);
            if (server == null) {
                CrashlyticsHelper.CrashlyticsLog("SpeedTestAPI - no test server");
                return null;
            }
            String url = server.getString("url");
            speedTest.serverId = server.getInt("id");

            reportPhase(report, "Ping");
            speedTest.ping = ping(url, report);

            reportPhase(report, "Download");
            Sampler downloadSampler = new Sampler("Download", report);
            speedTest.downloadedData = download(url, downloadSeconds, downloadLimit, downloadSampler);
            speedTest.download = mbps(speedTest.downloadedData, System.nanoTime() - downloadSampler.start);
            speedTest.downloadHistogram = downloadSampler.samples;

            reportPhase(report, "Upload");
            Sampler uploadSampler = new Sampler("Upload", report);
            speedTest.uploadedData = upload(url, uploadSeconds, uploadLimit, uploadSampler);
            speedTest.upload = mbps(speedTest.uploadedData, System.nanoTime() - uploadSampler.start);
            speedTest.uploadHistogram = uploadSampler.samples;
        } catch (IOException | JSONException e) {
            CrashlyticsHelper.CrashlyticsLog("SpeedTestAPI - " + e);
            return null;
        }

        SpeedtestResultViews speedtestResultViews = new SpeedtestResultViews();
        speedTest.downloadStability = speedtestResultViews.calculateFluctuation(speedTest.downloadHistogram);
        speedTest.uploadStability = speedtestResultViews.calculateFluctuation(speedTest.uploadHistogram);

        if (receivedBefore != TrafficStats.UNSUPPORTED && sentBefore != TrafficStats.UNSUPPORTED) {
            speedTest.scNetworkStats = new SCNetworkStats();
            speedTest.scNetworkStats.receivedBytes = TrafficStats.getUidRxBytes(uid) - receivedBefore;
            speedTest.scNetworkStats.sentBytes = TrafficStats.getUidTxBytes(uid) - sentBefore;
        }

        ExternalIP externalIP = new ExternalIP(application);
        externalIP.startExternalIP(TIMEOUT);
        speedTest.ip = externalIP.getIp();
        if (speedTest.ip != null) {
            speedTest.ipType = speedTest.ip.contains(":") ? "IPv6" : "IPv4";
        }
        speedTest.isp = externalIP.getProvider();

        speedTest.device = Build.MODEL;
        speedTest.os = "Android";
        speedTest.osVersion = Build.VERSION.RELEASE;
        try {
            speedTest.version = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        new SpeedTestHistory().saveSpeedTest(application, speedTest);

        SharedPreferences statistics = application.getSharedPreferences("Statistics", Context.MODE_PRIVATE);
        statistics.edit().putInt("SuccessfulTests", statistics.getInt("SuccessfulTests", 0) + 1).apply();
        if (report) {
            new PromotionTest().addTest(application);
        }

        LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent("HistoryUpdate"));
        return speedTest;
    }

    /**
     * The cellular limit in bytes (1 MB = 1,000,000 bytes); 100 MB and more means no limit.
     */
    private long limitInBytes(int megabytes) {
        return megabytes >= 100 ? Long.MAX_VALUE : megabytes * 1000000L;
    }

    static float mbps(long bytes, long nanoseconds) {
        return (float) (bytes * 8 / 1000000.0 / (nanoseconds / 1000000000.0));
    }

    /**
     * The shortest of PING_COUNT round trips, in ms. The later ones reuse the first one's
     * connection.
     */
    private float ping(String url, boolean report) throws IOException {
        float ping = Float.MAX_VALUE;
        for (int i = 0; i < PING_COUNT; i++) {
            long start = System.nanoTime();
            HttpURLConnection connection = open(url + "/ping");
            new ServerRequests().readAll(connection.getInputStream());
            float roundTrip = (System.nanoTime() - start) / 1000000f;
            reportProgress(report, "Ping", roundTrip);
            ping = Math.min(ping, roundTrip);
        }
        return ping;
    }

    /**
     * Reads until the phase's time is up or the limit is reached, asking again when an answer
     * ends before. Returns the bytes read.
     */
    private long download(String url, long seconds, long limit, Sampler sampler) throws IOException {
        long end = sampler.start + seconds * 1000000000L;
        long downloaded = 0;
        byte[] buffer = new byte[65536];
        while (System.nanoTime() < end && downloaded < limit) {
            HttpURLConnection connection = open(url + "/download?bytes=" + Math.min(DOWNLOAD_REQUEST_BYTES, limit - downloaded));
            try {
                InputStream inputStream = connection.getInputStream();
                int n;
                while (System.nanoTime() < end && (n = inputStream.read(buffer)) > 0) {
                    downloaded += n;
                    sampler.add(n);
                }
            } finally {
                connection.disconnect();
            }
        }
        return downloaded;
    }

    /**
     * Sends requests until the phase's time is up or the limit is reached. Returns the bytes the
     * server says it received.
     */
    private long upload(String url, long seconds, long limit, Sampler sampler) throws IOException, JSONException {
        long end = sampler.start + seconds * 1000000000L;
        long uploaded = 0;
        byte[] buffer = new byte[65536];
        while (System.nanoTime() < end && uploaded < limit) {
            double secondsSoFar = (System.nanoTime() - sampler.start) / 1000000000.0;
            long size = Math.max(UPLOAD_REQUEST_MIN_BYTES, Math.min(UPLOAD_REQUEST_MAX_BYTES, (long) (uploaded / secondsSoFar / 4)));
            size = Math.min(size, limit - uploaded);
            HttpURLConnection connection = open(url + "/upload");
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(size);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                try (OutputStream outputStream = connection.getOutputStream()) {
                    for (long left = size; left > 0; left -= buffer.length) {
                        int n = (int) Math.min(left, buffer.length);
                        outputStream.write(buffer, 0, n);
                        sampler.add(n);
                    }
                }
                uploaded += new JSONObject(new ServerRequests().readAll(connection.getInputStream())).getLong("received");
            } finally {
                connection.disconnect();
            }
        }
        return uploaded;
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setUseCaches(false);
        return connection;
    }

    private void reportPhase(boolean report, final String phase) {
        if (report) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSpeedTestPhase(phase);
                    }
                }
            });
        }
    }

    private void reportProgress(boolean report, final String phase, final float value) {
        if (report) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSpeedTestProgress(phase, value);
                    }
                }
            });
        }
    }

    /**
     * Turns the bytes of a phase into speed samples: about every SAMPLE_MILLIS, the Mbps since
     * the sample before. These are the lists the fluctuation histograms draw.
     */
    private class Sampler {
        final String phase;
        final boolean report;
        final long start = System.nanoTime();
        final ArrayList<Float> samples = new ArrayList<>();
        long sampleStart = start;
        long sampleBytes = 0;

        Sampler(String phase, boolean report) {
            this.phase = phase;
            this.report = report;
        }

        void add(long bytes) {
            sampleBytes += bytes;
            long now = System.nanoTime();
            if (now - sampleStart >= SAMPLE_MILLIS * 1000000L) {
                float speed = mbps(sampleBytes, now - sampleStart);
                samples.add(speed);
                reportProgress(report, phase, speed);
                sampleStart = now;
                sampleBytes = 0;
            }
        }
    }
}
