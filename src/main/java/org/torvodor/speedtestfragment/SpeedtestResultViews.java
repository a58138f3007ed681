package org.torvodor.speedtestfragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.torvodor.drawing.DrawLineHistogram;
import org.torvodor.locationservices.LocationPermissions;
import org.torvodor.speedspotlibrary.R;

/**
 * Builds the sections of the speed test result screen. Each add method inflates a layout and
 * appends it to the caller's LinearLayout, so the order of calls is the order on screen.
 */
public class SpeedtestResultViews {

    /**
     * Side bleed of a spacer, in dp. It is converted to pixels once and cached in spacerMargin, so
     * the density of the first activity that adds a spacer is used for every later call.
     */
    final static int SPACE_SIDE = 16;
    static Integer spacerMargin = null;

    /**
     * Appends a spacer whose negative side margins push it 16dp past the container's content edges
     * on both sides. It returns the spacer so callers can hide it together with the card it
     * separates.
     */
    public View addSpacer(Activity activity, LinearLayout linearLayout) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View spacerView = layoutInflater.inflate(R.layout.speedtest_result_spacer, null);
        linearLayout.addView(spacerView);
        // If the layout params are not margin params, the cast fails and the spacer keeps its
        // default margins. Nothing is thrown to the caller.
        try {
            if (spacerMargin == null) {
                float scale = activity.getResources().getDisplayMetrics().density;
                // Negative on purpose. At density 2.0 this gives (int) -(16 * 2.0) = -32 px.
                spacerMargin = (int) -(SPACE_SIDE * scale);
            }
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) spacerView.getLayoutParams();
            p.setMargins(spacerMargin, 0, spacerMargin, 0);
            // The margins change after addView, so a new layout pass is needed for them to show.
            spacerView.requestLayout();
        } catch (Exception e) {

        }
        return spacerView;
    }

    public void addEndSpace(Activity activity, LinearLayout linearLayout) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View endSpaceView = layoutInflater.inflate(R.layout.speedtest_result_end_space, null);
        linearLayout.addView(endSpaceView);
    }

    public void addStartBannerSpace(Activity activity, LinearLayout linearLayout) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View spacerView = layoutInflater.inflate(R.layout.speedtest_speecheck_banner, null);
        linearLayout.addView(spacerView);
    }

    /**
     * Fills the detail card. A null ping, download or upload value hides that whole section. A
     * null colour or unit keeps the layout's default. Other null fields leave their text views as
     * inflated. The retest button appears only when a listener is given.
     */
    public void addDetailedValuesResultView(final Activity activity, LinearLayout linearLayout, View.OnClickListener listener,
                                            Integer pingValue, String pingUnit, Integer pingColor,
                                            Float downloadValue, String downloadUnit, Integer downloadColor,
                                            ArrayList<Float> downloadFluctuationValues, Float downloadFluctuation, Long downloadData,
                                            Float uploadValue, String uploadUnit, Integer uploadColor,
                                            ArrayList<Float> uploadFluctuationValues, Float uploadFluctuation, Long uploadData,
                                            String externalIp, String provider
    ) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View resultDetailResultView = layoutInflater.inflate(R.layout.speedtest_result_detail_values, null);

        if (pingValue != null) {
            TextView pingTextView = (TextView) resultDetailResultView.findViewById(R.id.speedtest_ping_value);
            // Locale.ENGLISH keeps the number format the same whatever the device locale is.
            pingTextView.setText(String.format(Locale.ENGLISH, "%d", pingValue));
            if (pingColor != null) {
                pingTextView.setTextColor(pingColor);
            }
            TextView pingUnitTextView = (TextView) resultDetailResultView.findViewById(R.id.speedtest_ping_unit);
            if (pingUnit != null) {
                pingUnitTextView.setText(pingUnit);
            }
        } else {
            View pingView = resultDetailResultView.findViewById(R.id.speedtest_ping_layout);
            pingView.setVisibility(View.GONE);
        }

        if (downloadValue != null) {
            TextView downloadTextView = (TextView) resultDetailResultView.findViewById(R.id.speedtest_download_value);
            downloadTextView.setText(String.format(Locale.ENGLISH, "%.2f", downloadValue));
            if (downloadColor != null) {
                downloadTextView.setTextColor(downloadColor);
            }
            TextView downloadUnitTextView = (TextView) resultDetailResultView.findViewById(R.id.speedtest_download_unit);
            if (downloadUnit != null) {
                downloadUnitTextView.setText(downloadUnit);
            }
            // The histogram is added only when samples exist, so with none the container stays
            // empty.
            LinearLayout histogramContainer = (LinearLayout)resultDetailResultView.findViewById(R.id.speedtest_download_fluctuation_histogram);
            if (downloadFluctuationValues != null) {
                histogramContainer.addView(new DrawLineHistogram(activity, downloadFluctuationValues, null, null, 100));
            }

            TextView downloadFluctuationTextView = (TextView) resultDetailResultView.findViewById(R.id.speedtest_download_fluctuation_value);
            if (downloadFluctuation != null) {
                // The fluctuation is a fraction shown as a truncated whole percent: 0.237 becomes
                // "23%".
                downloadFluctuationTextView.setText(String.format("%d%%",(int)(downloadFluctuation*100)));
            }
            TextView downloadDataTextView = (TextView) resultDetailResultView.findViewById(R.id.speedtest_download_data_value);
            if (downloadData != null) {
                // Shown as decimal megabytes with two places: 12,345,678 bytes becomes "12.35".
                downloadDataTextView.setText(String.format("%.2f",bytesToMB(downloadData)));
            }

        } else {
            View downloadView = resultDetailResultView.findViewById(R.id.speedtest_download_layout);
            downloadView.setVisibility(View.GONE);
        }

        if (uploadValue != null) {
            TextView uploadTextView = (TextView) resultDetailResultView.findViewById(R.id.speedtest_upload_value);
            uploadTextView.setText(String.format(Locale.ENGLISH, "%.2f", uploadValue));
            if (uploadColor != null) {
                uploadTextView.setTextColor(uploadColor);
            }
            TextView uploadUnitTextView = (TextView) resultDetailResultView.findViewById(R.id.speedtest_upload_unit);
            if (uploadUnit != null) {
                uploadUnitTextView.setText(uploadUnit);
            }

            LinearLayout histogramContainer = (LinearLayout)resultDetailResultView.findViewById(R.id.speedtest_upload_fluctuation_histogram);
            if (uploadFluctuationValues != null) {
                histogramContainer.addView(new DrawLineHistogram(activity, uploadFluctuationValues, null, null, 100));
            }

            TextView uploadFluctuationTextView = (TextView) resultDetailResultView.findViewById(R.id.speedtest_upload_fluctuation_value);
            if (uploadFluctuation != null) {
                uploadFluctuationTextView.setText(String.format("%d%%",(int)(uploadFluctuation*100)));
            }
            TextView uploadDataTextView = (TextView) resultDetailResultView.findViewById(R.id.speedtest_upload_data_value);
            if (uploadData != null) {
                uploadDataTextView.setText(String.format("%.2f",bytesToMB(uploadData)));
            }
        } else {
            View uploadView = resultDetailResultView.findViewById(R.id.speedtest_upload_layout);
            uploadView.setVisibility(View.GONE);
        }

        // The external IP and provider rows are hidden when their value is null.
        TextView externalIpTextView = (TextView) resultDetailResultView.findViewById(R.id.speedtest_external_ip_value);
        View externalIpLayout = resultDetailResultView.findViewById(R.id.speedtest_external_ip_layout);
        if (externalIp != null) {
            externalIpTextView.setText(externalIp);
        } else {
            externalIpLayout.setVisibility(View.GONE);
        }
        TextView providerTextView = (TextView) resultDetailResultView.findViewById(R.id.speedtest_provider_value);
        View providerLayout = resultDetailResultView.findViewById(R.id.speedtest_provider_layout);
        if (provider != null) {
            providerTextView.setText(provider);
        } else {
            providerLayout.setVisibility(View.GONE);
        }

        if (listener != null) {
            Button retestButton = (Button) resultDetailResultView.findViewById(R.id.speedtest_result_button_retest);
            retestButton.setVisibility(View.VISIBLE);
            retestButton.setOnClickListener(listener);
        }
        // The card is appended only after every field is set.
        linearLayout.addView(resultDetailResultView);
    }

    // Decimal megabytes (1 MB = 1000 * 1000 bytes)
    private float bytesToMB(long bytes) {
        double doubleValue = (float)bytes;
        // Example: 2,500,000 bytes gives 2.5.
        return (float)(((doubleValue / 1000) / 1000));
    }

    // Maps -95 dBm .. -35 dBm linearly onto 0 .. 100 percent
    int dBmInPercent(Integer dBm) {
        // dBm must not be null; unboxing a null Integer throws. Values below -95 keep 0.
        int percent = 0;
        if (dBm >= -35) {
            percent = 100;
        }
        else {
            if (dBm >= -95) {
                // Integer arithmetic truncates. Example: -65 dBm gives (60 - 30) * 100 / 60 = 50.
                percent =  (60 - (-dBm - 35)) * 100 / 60;
            }
        }
        return percent;
    }

    /**
     * Always adds a spacer first, even when every value is null. After that it adds one row per
     * non-null value, in a fixed order. The signal is passed through unchanged to the connection
     * row.
     */
    public void addExtraInfos(Activity activity, LinearLayout linearLayout, String connection, String connectionFullName, Integer signal, String ssid, String bssid,
                              String internalIp, String externalIp, String provider) {

        SpeedtestInfoViews speedtestInfoViews = new SpeedtestInfoViews();
        this.addSpacer(activity, linearLayout);

        if (connection != null) {
            View connectionView = speedtestInfoViews.connection(activity, false, connection, connectionFullName, signal);
            linearLayout.addView(connectionView);
        }
        if (ssid != null) {
            View ssidView = speedtestInfoViews.ssid(activity, false, ssid);
            linearLayout.addView(ssidView);
        }
        if (bssid != null) {
            View bssidView = speedtestInfoViews.bssid(activity, false, bssid);
            linearLayout.addView(bssidView);
        }
        if (internalIp != null) {
            View internalIpView = speedtestInfoViews.internalIp(activity, false, internalIp);
            linearLayout.addView(internalIpView);
        }
        if (externalIp != null) {
            View externalIpView = speedtestInfoViews.externalIp(activity, false, externalIp);
            linearLayout.addView(externalIpView);
        }
        if (provider != null) {
            View providerView = speedtestInfoViews.provider(activity, false, provider);
            linearLayout.addView(providerView);
        }
    }

    /**
     * Adds the explanation card and its spacer only while location permissions are missing.
     * Otherwise nothing is appended.
     */
    public void addNoLocationPermissionsView(final Activity activity, LinearLayout linearLayout) {
        LocationPermissions locationPermissions = new LocationPermissions();
        if (!locationPermissions.permissionsGranted(activity)) {
            final View spacerView = this.addSpacer(activity, linearLayout);
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            final LinearLayout noLocationPermissionsLayout = (LinearLayout) layoutInflater.inflate(R.layout.speedtest_result_no_location_permission, null);
            Button grantLocationPermissionsButton = (Button)noLocationPermissionsLayout.findViewById(R.id.speedtest_result_button_grantPermission);
            grantLocationPermissionsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // When a rationale may be shown, it asks through the system dialog; the result
                    // comes back to the activity with request code 123. Otherwise it opens this
                    // app's system settings page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                123);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);
                    }
                    // The card and its spacer are hidden right after the click, whatever the user
                    // then decides.
                    noLocationPermissionsLayout.setVisibility(View.GONE);
                    spacerView.setVisibility(View.GONE);
                }
            });
            linearLayout.addView(noLocationPermissionsLayout);
        }
    }

    public void addScheduledTestsView(final Activity activity, LinearLayout linearLayout, String connectionName) {
        // Only a connection named "WiFi" (any case) gets this section. A null name adds nothing.
        if (connectionName != null) {
            if (connectionName.equalsIgnoreCase("WiFi")) {
                this.addSpacer(activity, linearLayout);
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.speedtest_result_scheduled_tests, null);
                final AutomaticWiFiTests automaticWiFiTests = new AutomaticWiFiTests();
                final View extrasView = layout.findViewById(R.id.speedtest_result_schedule_extras);
                final Switch scheduleSwitch = (Switch)layout.findViewById(R.id.speedtest_result_schedule_activate_switch);
                // The switch and extras are set from the stored setting before the listener is
                // attached, so this setChecked does not write the setting back.
                if (automaticWiFiTests.automaticWiFiTestsActive(activity)) {
                    scheduleSwitch.setChecked(true);
                    extrasView.setVisibility(View.VISIBLE);
                } else {
                    scheduleSwitch.setChecked(false);
                    extrasView.setVisibility(View.GONE);
                }
                scheduleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        automaticWiFiTests.setAutomaticWiFiTestsActive(activity, isChecked);
                        if (isChecked) {
                            extrasView.setVisibility(View.VISIBLE);
                        } else {
                            extrasView.setVisibility(View.GONE);
                        }
                    }
                });

                final Spinner scheduledTestPerDaySpinner = (Spinner)layout.findViewById(R.id.speedtest_result_schedule_amount_selection_spinner) ;
                // The allowed tests per day. A stored count that is not in this list falls back to
                // index 3, which is 4 per day.
                final Integer[] items = new Integer[]{1,2,3,4,6,8,12,24};
                ArrayAdapter adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, items);
                scheduledTestPerDaySpinner.setAdapter(adapter);
                int defaultSelection = Arrays.asList(items).indexOf(automaticWiFiTests.automaticWiFiTestsPerDay(activity));
                if (defaultSelection < 0) {
                    defaultSelection = 3;
                }
                scheduledTestPerDaySpinner.setSelection(defaultSelection);
                scheduledTestPerDaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            automaticWiFiTests.setAutomaticWiFiTestsPerDay(activity, items[position]);
                        } catch (Exception e) {
                            // Falls back to 4, the same value as the default index.
                            automaticWiFiTests.setAutomaticWiFiTestsPerDay(activity, 4);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });

                linearLayout.addView(layout);
            }
        }
    }

    // Relative standard deviation of the non-null values, or -1 if there are none
    public Float calculateFluctuation(ArrayList<Float> values) {
        Float mean = 0f;
        Float count = 0f;
        Float sum = 0f;
        for (Float value : values) {
            if (value !=null) {
                count++;
                sum = sum + value;
            }
        }
        Float variance = (float)0;
        if (count > 0) {
            mean = sum / count;
            for (Float value : values) {
                if (value !=null) {
                    variance = variance + (float) Math.pow(value - mean, 2);
                }
            }
            float stdDev = (float) Math.sqrt(variance / count);
            float fluctuation = stdDev / mean;
            return fluctuation;
        } else {
            return (float)-1;
        }
    }

    static void access$000(SpeedtestResultViews views, Activity activity, String shareType) {
    }

    private void generateSharedImage(View view, View.OnClickListener listener, String connection, Date date, String provider,
                                     int ping, float download, float upload) {
    }

    private void internetQualityDialog(Activity activity, String message) {
    }

    private void setQualityPoints(int signalPercentage, ImageView quality1ImageView, ImageView quality2ImageView, ImageView quality3ImageView,
                                  ImageView quality4ImageView, ImageView quality5ImageView, TextView qualityLabelTextView) {
    }

    public void addInternetQuality(Activity activity, LinearLayout linearLayout, Integer ping, Integer jitter,
                                   Integer signal, Integer maxSignal, Integer databaseId, boolean animate) {
    }

    public void addRatingView(Activity activity, LinearLayout linearLayout, boolean history, boolean spacer) {
    }

    public void addShareView(Activity activity, LinearLayout linearLayout, Integer speedTestId, String connection, String provider, Date date,
                             Integer ping, Float download, Float upload) {
    }

    public void ratingSupport(Activity activity, boolean history) {
    }

    /**
     * Set elsewhere. The null check lets the broadcast arrive before any button exists.
     */
    Button removeAdsButton = null;
    private BroadcastReceiver adsRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (removeAdsButton != null) {
                removeAdsButton.setVisibility(View.GONE);
            }
        }

    };

    /**
     * Same pattern as removeAdsButton: hidden when the add-WiFi-done broadcast arrives, if it has
     * been set.
     */
    Button addHotspot = null;
    private BroadcastReceiver addWiFiDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (addHotspot != null) {
                addHotspot.setVisibility(View.GONE);
            }
        }

    };

}
