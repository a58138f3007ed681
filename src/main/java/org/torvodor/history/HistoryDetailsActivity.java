/*
 * Shows the full result of one stored speed test in a full-screen window. onCreate reads the
 * Integer extra "speedTestId" and loads that test through SpeedTestHistory. It converts download
 * and upload to the chosen unit, takes colours and five quality ratings from 1 to 5 from the
 * stored Mbps values, and passes it all to showResults. showResults adds the measured values, the
 * quality ratings, the connection details, the share view, the rating view and the end space to
 * the layout in that order. When there is no id or no test, only the back button does anything.
 * Each quality method is a ladder of thresholds on ping and Mbps speeds, checked from the best
 * tier down.
 */
package org.torvodor.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Date;

import org.torvodor.database.SpeedTest;
import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;
import org.torvodor.general.GetAttributes;
import org.torvodor.speedspotlibrary.R;
import org.torvodor.speedtest.SCNetworkStats;
import org.torvodor.speedtest.SpeedColors;
import org.torvodor.speedtest.SpeedTestHistory;
import org.torvodor.speedtestfragment.SpeedtestResultViews;
import org.torvodor.support.SpeedConversion;

public class HistoryDetailsActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "orientation";
    public View back;
    public SpeedTest speedTest;
    GetAttributes getAttributes = new GetAttributes();
    SpeedtestResultViews speedtestResultViews = new SpeedtestResultViews();

    @Override
    protected void attachBaseContext(Context newBase) {
        GetAttributes getAttributes = new GetAttributes();
        super.attachBaseContext(getAttributes.setBaseContextLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getAttributes.setTheme(this, "Light");
        // requestWindowFeature has to come before setContentView, which otherwise throws. The
        // theme is also set before the layout is inflated so that its attributes apply.
        setContentView(R.layout.activity_history_details_dialog);

        // Set layout to fill the screen
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // onCreate also runs when the activity is recreated, for example on rotation, so this
        // event is logged again each time.
        AnalyticsEvent.log(this, AnalyticsEventNames.historyDetails, null, false, true);

        // Get the intent
        Intent broadcastIntent = getIntent();

        // The cast needs the extra to be an Integer or absent (null); an extra of any other type
        // throws ClassCastException here.
        Integer id = (Integer) broadcastIntent.getSerializableExtra("speedTestId");

        // Retrieve the speedtest with the id
        if (id != null) {
            SpeedTestHistory speedTestHistory = new SpeedTestHistory();
            // When the id is absent, speedTest stays null and the whole results block below is
            // skipped.
            speedTest = speedTestHistory.getSpeedTestWithId(this, id);
        }

        back = findViewById(R.id.history_details_dialog_back);
        // The activity is its own click listener, and onClick reacts only to this back view's id.
        back.setOnClickListener(this);

        // Collect the results of the stored speed test
        if (speedTest != null) {
            ScrollView scrollView = findViewById(R.id.history_details_dialog_scrollview);
            LinearLayout layout = findViewById(R.id.history_details_dialog_layout);

            SpeedConversion speedConversion = new SpeedConversion();
            SpeedColors speedColors = new SpeedColors();

            String speedTestDevice = speedTest.getDevice();
            Date speedTestTestDate = speedTest.getTestDate();
            String speedTestConnectionType = speedTest.getConnectionType();
            String speedTestConnectionSub = speedTest.getConnectionSub();
            String speedTestCarrier = speedTest.getCarrier();
            Integer speedTestSignalStrength = speedTest.getSignalStrength();
            String speedTestSSID = speedTest.getSSID();
            String speedTestBSSID = speedTest.getBSSID();
            String speedTestEncryptionType = speedTest.getEncryptionType();
            String speedTestInternalIP = speedTest.getInternalIp();
            String speedTestIP = speedTest.getIp();
            String speedTestISP = speedTest.getISP();

            // Ping is turned into an int with intValue; its colour and all the quality ratings
            // take that int.
            Integer speedTestPing = null;
            if (speedTest.getPing() != null) {
                speedTestPing = speedTest.getPing().intValue();
            }
            String pingUnit = getResources().getString(R.string.PingUnit);
            Integer speedTestPingColor = null;
            if (speedTestPing != null) {
                speedTestPingColor = speedColors.pingColor(speedTestPing);
            }

            Float downloadSpeed = null;
            if (speedTest.getDownload() != null) {
                // Shown in the chosen unit; its colour and the quality ratings below take the stored
                // Mbps, the unit of their thresholds.
                downloadSpeed = speedConversion.convertSpeed(this, speedTest.getDownload(), "Mbps");
            }
            String downloadUnit = speedConversion.getSpeedUnit(this);
            Integer downloadSpeedColor = null;
            if (downloadSpeed != null) {
                downloadSpeedColor = speedColors.downloadSpeedColor(speedTest.getDownload());
            }
            ArrayList<Float> downloadHistogram = speedTest.getDownloadHistogram();
            Float downloadStability = speedTest.getDownloadStability();
            Long downloadedData = null;
            if (speedTest.getDownloadedData() != null) {
                downloadedData = speedTest.getDownloadedData().longValue();
            }

            Float uploadSpeed = null;
            if (speedTest.getUpload() != null) {
                uploadSpeed = speedConversion.convertSpeed(this, speedTest.getUpload(), "Mbps");
            }
            String uploadUnit = speedConversion.getSpeedUnit(this);
            Integer uploadSpeedColor = null;
            if (uploadSpeed != null) {
                uploadSpeedColor = speedColors.uploadSpeedColor(speedTest.getUpload());
            }
            ArrayList<Float> uploadHistogram = speedTest.getUploadHistogram();
            Float uploadStability = speedTest.getUploadStability();
            Long uploadedData = null;
            if (speedTest.getUploadedData() != null) {
                uploadedData = speedTest.getUploadedData().longValue();
            }
            Location location = speedTest.getLocation();
            Integer qualityEmail = null;
            Integer qualityBrowse = null;
            Integer qualityGame = null;
            Integer qualityStream = null;
            Integer qualityVideochat = null;
            // Each rating is computed only when every input it uses exists: stream needs download,
            // browse needs ping and download, and the other three need ping, download and upload.
            // Any rating whose inputs are missing stays null.
            if (speedTestPing != null && downloadSpeed != null && uploadSpeed != null) {
                // Set quality
                qualityEmail = qualityEmail(speedTestPing, speedTest.getDownload(), speedTest.getUpload());
            }
            if (speedTestPing != null && downloadSpeed != null) {
                // Set quality
                qualityBrowse = qualityBrowse(speedTestPing, speedTest.getDownload());
            }
            if (speedTestPing != null && downloadSpeed != null && uploadSpeed != null) {
                // Set quality
                qualityGame = qualityGame(speedTestPing, speedTest.getDownload(), speedTest.getUpload());
            }
            if (downloadSpeed != null) {
                // Set quality
                qualityStream = qualityStream(speedTest.getDownload());
            }
            if (speedTestPing != null && downloadSpeed != null && uploadSpeed != null) {
                // Set quality
                qualityVideochat = qualityVideochat(speedTestPing, speedTest.getDownload(), speedTest.getUpload());
            }

            Integer databaseId = speedTest.getDatabaseId();

            // Show results
            showResults(layout, scrollView, speedTestDevice, speedTestTestDate, speedTestConnectionType, speedTestConnectionSub, speedTestCarrier, speedTestSignalStrength, speedTestSSID, speedTestBSSID, speedTestEncryptionType, speedTestInternalIP, speedTestIP, speedTestISP, speedTestPing, pingUnit, speedTestPingColor, downloadSpeed, downloadUnit, downloadSpeedColor, downloadHistogram, downloadStability, downloadedData, uploadSpeed, uploadUnit, uploadSpeedColor, uploadHistogram, uploadStability, uploadedData, location, qualityEmail, qualityBrowse, qualityGame, qualityStream, qualityVideochat, databaseId, speedTest.getDownload(), speedTest.getUpload(), speedTest.getSCNetworkStats());
        }
    }

    @Override
    public void onClick(View v) {
        // Checking the id means only the back view finishes the activity.
        if (v.getId() == R.id.history_details_dialog_back) {
            finish();
        }
    }

    /**
     * These lifecycle overrides only call super and add no behaviour of their own.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * The first section gets the converted speeds with their units, colours, histograms, stability
     * and data amounts; the quality and extra-info sections take the values computed in onCreate
     * unchanged.
     */
    private void showResults(LinearLayout layoutDialog, ScrollView scrollView, String deviceActual, Date testDate, String connectionType, String connectionSubtype, String carrier, Integer signalStrength, String SSID, String BSSID, String encryptionType, String internalIP, String externalIP, String isp, Integer ping, String pingUnit, Integer pingColor, Float downloadSpeed, String downloadUnit, Integer downloadSpeedColor, ArrayList<Float> downloadHistogram, Float downloadStability, Long downloadedData, Float uploadSpeed, String uploadUnit, Integer uploadSpeedColor, ArrayList<Float> uploadHistogram, Float uploadStability, Long uploadedData, Location location, Integer qualityEmail, Integer qualityBrowse, Integer qualityGame, Integer qualityStream, Integer qualityVideoChat, Integer id, Float downloadSpeedFloat, Float uploadSpeedFloat, SCNetworkStats scNetworkStats) {
        speedtestResultViews.addDetailedValuesResultView(this, layoutDialog, null, ping, pingUnit, pingColor,
                downloadSpeed, downloadUnit, downloadSpeedColor, downloadHistogram, downloadStability, downloadedData,
                uploadSpeed, uploadUnit, uploadSpeedColor, uploadHistogram, uploadStability, uploadedData, externalIP, isp);
        // The five ratings in the order email, browse, game, stream, videochat, not animated
        speedtestResultViews.addInternetQuality(this, layoutDialog, qualityEmail, qualityBrowse, qualityGame, qualityStream, qualityVideoChat, false);
        speedtestResultViews.addExtraInfos(this, layoutDialog, connectionType, connectionSubtype, signalStrength, SSID, BSSID, internalIP, externalIP, isp);
        // Shared with the stored speeds in Mbps
        speedtestResultViews.addShareView(this, layoutDialog, id, connectionType, isp, testDate, ping, downloadSpeedFloat, uploadSpeedFloat);
        speedtestResultViews.addRatingView(this, layoutDialog, true, true);
        speedtestResultViews.addEndSpace(this, layoutDialog);
    }

    /**
     * Returns the first tier whose ping ceiling and download floor both hold. Example: ping 150
     * and download 4 fail tier 5, which needs 5, but pass tier 4 (ping <= 600, download >= 3),
     * giving 4. Any ping above 998 falls to 1.
     */
    public int qualityBrowse(int ping, float download) {

        if ((ping <= 200 && download >= 5)) {
            return 5;

        } else if ((ping <= 600) && download >= 3) {

            return 4;
        } else if ((ping <= 800) && download >= 1) {

            return 3;
        } else if ((ping <= 998) && download >= 0.5) {

            return 2;
        } else {
            return 1;
        }

    }

    /**
     * Grades on download and upload floors together, best tier first. Example: download 4 and
     * upload 0.8 pass 3 and 0.6, giving 4; download 10 with upload 0.05 gets 1, because every tier
     * needs upload >= 0.1.
     */
    public int qualityEmail(int ping, float download, float upload) {

        if (download >= 5  && upload >= 1) {

            return 5;
        } else if (download >= 3 && upload >= 0.6) {

            return 4;
        } else if (download >= 1 && upload >= 0.2) {

            return 3;
        } else if (download >= 0.5 && upload >= 0.1) {

            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Tiers 3 and 2 have the same 0.5 floors and differ only in the ping ceiling, 200 against 300.
     * Example: ping 250, download 3 and upload 1 fail every ping ceiling up to 200 and pass tier
     * 2, giving 2.
     */
    public int qualityGame(int ping, float download, float upload) {

        if ((ping <= 50 && download >= 2 && upload >= 2)) {
            return 5;

        } else if ((ping <= 100) && download >= 1 && upload >= 1) {

            return 4;
        } else if ((ping <= 200) && download >= 0.5 && upload >= 0.5) {

            return 3;
        } else if ((ping <= 300) && download >= 0.5 && upload >= 0.5) {

            return 2;
        } else {
            return 1;
        }

    }

    /**
     * Uses download alone: floors of 25, 15, 6 and 3 give 5 down to 2. Example: 10 is below 15 but
     * at least 6, so the result is 3.
     */
    public int qualityStream(float download) {

        if (download >= 25) {

            return 5;
        } else if (download >= 15) {

            return 4;
        } else if (download >= 6) {

            return 3;
        } else if (download >= 3) {

            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Every tier needs download and upload to reach the same floor (4, 3, 2, 1) and ping to stay
     * under a ceiling from 100 to 400. Example: ping 150, download 5 and upload 2.5 fail tier 5 on
     * ping and tier 4 on upload below 3, then pass tier 3, giving 3.
     */
    public int qualityVideochat(int ping, float download, float upload) {


        if ((ping <= 100 && download >= 4 && upload >= 4)) {
            return 5;

        } else if ((ping <= 200) && download >= 3 && upload >= 3) {

            return 4;
        } else if ((ping <= 300) && download >= 2 && upload >= 2) {

            return 3;
        } else if ((ping <= 400) && download >= 1 && upload >= 1) {

            return 2;
        } else {
            return 1;
        }
    }

}
