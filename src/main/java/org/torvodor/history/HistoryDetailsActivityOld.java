/*
 * Shows the stored details of one past speed test in an untitled activity whose window fills the
 * screen. onCreate reads a "speedTestId" extra, loads the matching SpeedTest through
 * SpeedTestHistory and fills each text row from it, hiding any row whose value is null.
 * onlySpeedTest then sets the connection icon and the SSID-or-carrier row from the connection type
 * and signal strength. The download and upload samples, widened to doubles by arrayListConversion,
 * are drawn as histograms. The back view finishes the activity.
 */
package org.torvodor.history;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.torvodor.database.SpeedTest;
import org.torvodor.drawing.DrawHistogram;
import org.torvodor.general.GetAttributes;
import org.torvodor.speedspotlibrary.R;
import org.torvodor.speedtest.Conversions;
import org.torvodor.speedtest.SpeedTestHistory;
import org.torvodor.support.SpeedConversion;

public class HistoryDetailsActivityOld extends Activity implements Serializable, View.OnClickListener {
    private static final String TAG = "orientation";
    public View back;
    public SpeedTest speedTest;

    /**
     * Used for the theme and for turning theme attributes into drawable ids in the connection icon
     * lookups.
     */
    GetAttributes getAttributes = new GetAttributes();
    /**
     * Converts stored speeds for display and supplies the unit label shown beside them.
     */
    SpeedConversion speedConversion = new SpeedConversion();

    @Override
    protected void attachBaseContext(Context baseContext) {
        // Runs before onCreate, so every later resource lookup in this activity goes through the
        // context returned by setBaseContextLocale.
        super.attachBaseContext(new GetAttributes().setBaseContextLocale(baseContext));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; if it is called after content is
        // added, Android throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Called before setContentView, ahead of any view inflation.
        getAttributes.setTheme(this, "Light");

        setContentView(R.layout.activity_history_details_dialog_old);

        // Forces the window to match its parent in both width and height, whatever size the layout
        // alone would give it.
        this.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // A missing extra yields null and leaves speedTest null, so only the back button is wired
        // and every row keeps its layout default. An extra that is not an Integer fails the cast
        // with ClassCastException.
        Integer speedTestId = (Integer) getIntent().getSerializableExtra("speedTestId");
        if (speedTestId != null)
            speedTest = new SpeedTestHistory().getSpeedTestWithId(this, speedTestId);

        // The back listener is attached before the null check, so the screen can still be closed
        // when no test was loaded.
        back = findViewById(R.id.history_details_dialog_back);
        back.setOnClickListener(this);

        if (speedTest != null) {
            speedTest.getLocation();

            TextView dateTextTitle = (TextView) findViewById(R.id.history_details_dialog_date_value);
            if (speedTest.getTestDate() != null) {
                // The pattern gives a two-digit day, two-digit month, four-digit year and 24-hour
                // hours:minutes, in the default locale and time zone.
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                dateTextTitle.setText(df.format(speedTest.testDate));
            } else {
                dateTextTitle.setVisibility(View.GONE);
            }

            Float ping = speedTest.getPing();
            TextView pingTextTitle = (TextView) findViewById(R.id.history_details_dialog_ping_value);
            if (ping != null) {
                // "%.0f" rounds to whole milliseconds, so 23.6 becomes "24 ms". String.format
                // without a Locale uses the default locale for the digits.
                pingTextTitle.setText(String.format("%.0f ms", ping));
            } else {
                pingTextTitle.setVisibility(View.GONE);
            }

            Float download = speedTest.getDownload();
            TextView downloadTextValue = (TextView) findViewById(R.id.history_details_dialog_download_value);
            if (download != null) {
                // The stored value is passed with the unit "Mbps" to convertSpeed, shown to two
                // decimals and followed by the unit label from getSpeedUnit.
                downloadTextValue.setText(String.format("%.2f %s", speedConversion.convertSpeed(this, download, "Mbps"), speedConversion.getSpeedUnit(this)));
            } else {
                downloadTextValue.setVisibility(View.GONE);
            }

            Float upload = speedTest.getUpload();
            TextView uploadTextValue = (TextView) findViewById(R.id.history_details_dialog_upload_value);
            if (upload != null) {
                // Uses the same conversion and format as the download row.
                uploadTextValue.setText(String.format("%.2f %s", speedConversion.convertSpeed(this, upload, "Mbps"), speedConversion.getSpeedUnit(this)));
            } else {
                uploadTextValue.setVisibility(View.GONE);
            }

            // Each remaining text row follows one rule: the string is shown as stored, or its view
            // is hidden when the string is null.
            String internalIp = speedTest.getInternalIp();
            TextView internalIpTextValue = (TextView) findViewById(R.id.history_details_dialog_internal_ip_value);
            if (internalIp != null) {
                internalIpTextValue.setText(internalIp);
            } else {
                internalIpTextValue.setVisibility(View.GONE);
            }

            String externalIp = speedTest.getIp();
            TextView externalIpTextValue = (TextView) findViewById(R.id.history_details_dialog_external_ip_value);
            if (externalIp != null) {
                externalIpTextValue.setText(externalIp);
            } else {
                externalIpTextValue.setVisibility(View.GONE);
            }

            String device = speedTest.getDevice();
            TextView deviceTextValue = (TextView) findViewById(R.id.history_details_dialog_device_value);
            if (device != null) {
                deviceTextValue.setText(device);
            } else {
                deviceTextValue.setVisibility(View.GONE);
            }

            // Sets up the connection icon and the SSID or carrier row; it relies on speedTest
            // already being non-null.
            onlySpeedTest();

            // Twenty 0.0 entries are built once, and the same list instance goes to both histogram
            // views as their second series.
            ArrayList<Double> networkStrength = new ArrayList<Double>();
            networkStrength.add(0.0);
            networkStrength.add(0.0);
            networkStrength.add(0.0);
            networkStrength.add(0.0);
            networkStrength.add(0.0);
            networkStrength.add(0.0);
            networkStrength.add(0.0);
            networkStrength.add(0.0);
            networkStrength.add(0.0);
            networkStrength.add(0.0);
            networkStrength.add(0.0);
            networkStrength.add(0.0);
            networkStrength.add(0.0);
            networkStrength.add(0.0);
            networkStrength.add(0.0);
            networkStrength.add(0.0);
            networkStrength.add(0.0);
            networkStrength.add(0.0);
            networkStrength.add(0.0);
            networkStrength.add(0.0);

            new Conversions();
            // A histogram view is added only when its sample list exists; otherwise its container
            // stays empty. Both charts get null, false and 100 for the remaining arguments.
            if (speedTest.getDownloadHistogram() != null) {
                LinearLayout histogramLayout = (LinearLayout) findViewById(R.id.histogramLayout_Download);
                histogramLayout.addView(new DrawHistogram(this, arrayListConversion(speedTest.getDownloadHistogram()), networkStrength,
                        null, null, false, null, 100));
            }

            if (speedTest.getUploadHistogram() != null) {
                LinearLayout histogramLayout = (LinearLayout) findViewById(R.id.histogramLayout_Upload);
                histogramLayout.addView(new DrawHistogram(this, arrayListConversion(speedTest.getUploadHistogram()), networkStrength,
                        null, null, false, null, 100));
            }
        }
    }

    /**
     * Widens each Float sample to a Double, keeping order and size, because DrawHistogram is given
     * ArrayList<Double>. A null element would throw NullPointerException on unboxing.
     */
    private ArrayList<Double> arrayListConversion(ArrayList<Float> values) {
        ArrayList<Double> histogram = new ArrayList<>();

        for (Float value : values) {
            histogram.add((double) value);
        }

        return histogram;
    }

    // Shows the connection icon, its subtype and the SSID or carrier depending on the connection type
    private void onlySpeedTest() {
        // Every branch shares the icon and subtype views. Only the Wifi and Cellular branches
        // touch the subtype, so in the Ethernet and fallback cases it keeps whatever the layout
        // sets.
        ImageView connection = (ImageView) findViewById(R.id.history_details_dialog_connection_value);
        String connectionType = speedTest.getConnectionType();
        TextView connectionSubtype = (TextView) findViewById(R.id.history_details_dialog_connection_value_subtype);
        // Type strings are compared ignoring case. A null type falls through to the last branch,
        // which hides the icon and the SSID row.
        if (connectionType != null && connectionType.equalsIgnoreCase("Wifi")) {
            Integer signalStrength = speedTest.getSignalStrength();
            if (signalStrength != null) {
                // For example, -65 dBm gives 50 percent, which is not above 50 and so shows two
                // bars. -50 dBm gives 75 and shows three bars, and -95 dBm or weaker gives 0 and
                // shows none.
                int percentage = dBmInPercent(signalStrength);
                if (percentage > 75) {
                    connection.setImageResource(getAttributes.getDrawableByAttributeId(this, R.attr.connectionWiFi4Bars));
                } else if (percentage > 50) {
                    connection.setImageResource(getAttributes.getDrawableByAttributeId(this, R.attr.connectionWiFi3Bars));
                } else if (percentage > 25) {
                    connection.setImageResource(getAttributes.getDrawableByAttributeId(this, R.attr.connectionWiFi2Bars));
                } else if (percentage > 0) {
                    connection.setImageResource(getAttributes.getDrawableByAttributeId(this, R.attr.connectionWiFi1Bars));
                } else {
                    connection.setImageResource(getAttributes.getDrawableByAttributeId(this, R.attr.connectionWiFi0Bars));
                }
                connectionSubtype.setText(percentage + "%");
            } else {
                // With no stored signal strength, the generic Wi-Fi icon is shown and the
                // percentage text is hidden.
                connection.setImageResource(getAttributes.getDrawableByAttributeId(this, R.attr.connectionWiFi));
                connectionSubtype.setVisibility(View.GONE);
            }

            String ssid = speedTest.getSSID();
            TextView ssidTextView = (TextView) findViewById(R.id.history_details_dialog_ssid_value);
            if (ssid != null) {
                ssidTextView.setText(ssid);
            } else {
                ssidTextView.setVisibility(View.GONE);
            }
        } else if (connectionType != null && (connectionType.equalsIgnoreCase("Cellular") || connectionType.equalsIgnoreCase("cell"))) {
            connection.setImageResource(getAttributes.getDrawableByAttributeId(this, R.attr.connectionCellular));
            String connectionSub = speedTest.getConnectionSub();
            if (connectionSub != null) {
                connectionSubtype.setText(connectionSub);
            } else {
                connectionSubtype.setVisibility(View.GONE);
            }

            String carrier = speedTest.getCarrier();
            // The carrier reuses the SSID value row, and its title is then changed to the Carrier
            // string so the label matches.
            TextView carrierTextView = (TextView) findViewById(R.id.history_details_dialog_ssid_value);
            if (carrier != null) {
                carrierTextView.setText(carrier);
            } else {
                carrierTextView.setVisibility(View.GONE);
            }
            TextView carrierTitle = (TextView) findViewById(R.id.history_details_dialog_ssid);
            carrierTitle.setText(getResources().getString(R.string.Carrier));
        } else if (connectionType != null && connectionType.equalsIgnoreCase("Ethernet")) {
            // Ethernet keeps the icon but hides the whole name row, both its title and its value.
            connection.setImageResource(getAttributes.getDrawableByAttributeId(this, R.attr.connectionEthernet));
            TextView ssidTextView = (TextView) findViewById(R.id.history_details_dialog_ssid_value);
            ssidTextView.setVisibility(View.GONE);
            TextView ssidTitle = (TextView) findViewById(R.id.history_details_dialog_ssid);
            ssidTitle.setVisibility(View.GONE);
        } else {
            connection.setVisibility(View.GONE);
            TextView ssidTextView = (TextView) findViewById(R.id.history_details_dialog_ssid_value);
            ssidTextView.setVisibility(View.GONE);
            TextView ssidTitle = (TextView) findViewById(R.id.history_details_dialog_ssid);
            ssidTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // This listener is registered only on the back view; any other id is ignored.
        if (v.getId() == R.id.history_details_dialog_back) {
            finish();
        }
    }

    /**
     * onResume, onDestroy, onLowMemory and onPause only delegate to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Maps -95..-35 dBm linearly onto 0..100 percent
    private int dBmInPercent(double dBm) {
        // Values at or above -35 dBm are clamped to 100 and values below -95 dBm fall to 0, so the
        // result always lies in 0..100.
        if (dBm >= -35) {
            return 100;
        } else if (dBm >= -95) {
            // Shifts the scale so -35 dBm becomes 0 and -95 dBm becomes 60; for example, -65
            // becomes 30.
            double dBmCorrected = -dBm - 35;
            // Inverts and scales the value: -65 dBm gives (60 - 30) / 60 * 100 = 50. The int cast
            // truncates, so -36 dBm gives 98.33 and returns 98.
            int percentage = (int) (100.0 * (60 - dBmCorrected) / 60);
            return percentage;
        }
        return 0;
    }
}
