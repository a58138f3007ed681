/*
 * Builds the cards of a speed test result screen and appends each to the end of a caller's
 * LinearLayout, so the order of the add calls is the order on screen. Each add method inflates a
 * layout, fills it, and hides rows or skips the whole card when the matching arguments are null or
 * a setting or permission says so. Several cards start with addSpacer, whose negative side margin
 * is computed once from the display density and cached in a static field shared by all instances.
 * It also builds two warning-style dialogs, one explaining a quality type and one asking a low
 * rater to contact support, and keeps the hotspot and remove-ads buttons in fields so
 * LocalBroadcastManager receivers can hide them later.
 */
package org.torvodor.speedtestfragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.torvodor.drawing.DrawLineHistogram;
import org.torvodor.general.AskToRate;
import org.torvodor.locationservices.LocationPermissions;
import org.torvodor.settings.GeneralSettings;
import org.torvodor.speedspotlibrary.R;

public class SpeedtestResultViews {

    /**
     * Side margin in dp; addSpacer turns it into a negative pixel margin, so the spacer reaches 16
     * dp past each side of its parent's content area.
     */
    final static int SPACE_SIDE = 16;
    /**
     * Pixel value of that margin, null until the first addSpacer call; being static, it is
     * computed once from the density of whichever activity comes first and reused by every
     * instance afterwards.
     */
    static Integer spacerMargin = null;

    /**
     * Returns the spacer so callers can hide it later, as addNoLocationPermissionsView and
     * addRatingView do.
     */
    public View addSpacer(Activity activity, LinearLayout linearLayout) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View spacerView = layoutInflater.inflate(R.layout.speedtest_result_spacer, null);
        // Added before the margins are touched: inflated without a parent, the view has no layout
        // params until addView gives it the LinearLayout's default ones, which the cast below
        // needs.
        linearLayout.addView(spacerView);
        // Any exception while sizing leaves the spacer in place with its default margins, and the
        // view is still returned.
        try {
            if (spacerMargin == null) {
                float scale = activity.getResources().getDisplayMetrics().density;
                // Example: 16 at density 2.625 gives -42.0, cast to -42 px; the cast truncates
                // toward zero, so 16 at density 1.33 gives -21.28 and then -21.
                spacerMargin = (int) -(SPACE_SIDE * scale);
            }
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) spacerView.getLayoutParams();
            p.setMargins(spacerMargin, 0, spacerMargin, 0);
            // Asks for a new layout pass so the changed margins take effect.
            spacerView.requestLayout();
        } catch (Exception e) {

        }
        return spacerView;
    }

    /**
     * Appends the end-space layout as it is, with no margin changes; addStartBannerSpace below
     * does the same for the banner layout.
     */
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
     * Appends one card with ping, download and upload sections. A null main value hides its whole
     * section; inside a shown section, a null unit, colour, histogram data, fluctuation or data
     * amount leaves that widget as the layout defines it. External IP and provider rows are hidden
     * when null, and a non-null listener makes the retest button visible and wires it.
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
            // Locale.ENGLISH keeps the digits independent of the device language; the ping is
            // shown as a whole number, for example 23.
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
            // Two decimals with a dot whatever the device locale: 12.5 becomes "12.50".
            downloadTextView.setText(String.format(Locale.ENGLISH, "%.2f", downloadValue));
            if (downloadColor != null) {
                downloadTextView.setTextColor(downloadColor);
            }
            TextView downloadUnitTextView = (TextView) resultDetailResultView.findViewById(R.id.speedtest_download_unit);
            if (downloadUnit != null) {
                downloadUnitTextView.setText(downloadUnit);
            }
            LinearLayout histogramContainer = (LinearLayout)resultDetailResultView.findViewById(R.id.speedtest_download_fluctuation_histogram);
            if (downloadFluctuationValues != null) {
                // The histogram view is added only when samples exist; without them the container
                // stays empty.
                histogramContainer.addView(new DrawLineHistogram(activity, downloadFluctuationValues, null, null, 100));
            }

            TextView downloadFluctuationTextView = (TextView) resultDetailResultView.findViewById(R.id.speedtest_download_fluctuation_value);
            if (downloadFluctuation != null) {
                // The fraction is scaled to percent and truncated: 0.237 gives 23.7, cast to 23,
                // shown as 23%; the -1 that calculateFluctuation returns for no samples would show
                // as -100%. This format call uses the default locale.
                downloadFluctuationTextView.setText(String.format("%d%%",(int)(downloadFluctuation*100)));
            }
            TextView downloadDataTextView = (TextView) resultDetailResultView.findViewById(R.id.speedtest_download_data_value);
            if (downloadData != null) {
                // Bytes are shown as decimal megabytes: 2,500,000 bytes gives 2.50.
                downloadDataTextView.setText(String.format(Locale.ENGLISH, "%.2f",bytesToMB(downloadData)));
            }

        } else {
            // Hides the whole download block, including its histogram and fluctuation rows.
            View downloadView = resultDetailResultView.findViewById(R.id.speedtest_download_layout);
            downloadView.setVisibility(View.GONE);
        }

        // The upload section follows the same rules as the download section.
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
                // Same percent scaling and truncation as the download fluctuation.
                uploadFluctuationTextView.setText(String.format("%d%%",(int)(uploadFluctuation*100)));
            }
            TextView uploadDataTextView = (TextView) resultDetailResultView.findViewById(R.id.speedtest_upload_data_value);
            if (uploadData != null) {
                uploadDataTextView.setText(String.format(Locale.ENGLISH, "%.2f",bytesToMB(uploadData)));
            }
        } else {
            View uploadView = resultDetailResultView.findViewById(R.id.speedtest_upload_layout);
            uploadView.setVisibility(View.GONE);
        }

        // The row layout is looked up beside the value so the whole row, not just the value text,
        // is hidden when there is no value.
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

        // With a null listener the retest button keeps the visibility the layout gives it.
        if (listener != null) {
            Button retestButton = (Button) resultDetailResultView.findViewById(R.id.speedtest_result_button_retest);
            retestButton.setVisibility(View.VISIBLE);
            retestButton.setOnClickListener(listener);
        }
        linearLayout.addView(resultDetailResultView);
    }

    // Decimal megabytes (1 MB = 1000 * 1000 bytes)
    private float bytesToMB(long bytes) {
        // Example: 2,500,000 bytes gives 2500.0 after the first division and 2.5 after the second.
        double doubleValue = (float)bytes;
        return (float)(((doubleValue / 1000) / 1000));
    }

    // Maps -95 dBm .. -35 dBm linearly onto 0 .. 100 percent
    int dBmInPercent(Integer dBm) {
        // Anything below -95 dBm keeps this 0.
        int percent = 0;
        // A null dBm fails with NullPointerException when it is unboxed for this first comparison.
        if (dBm >= -35) {
            percent = 100;
        }
        else {
            if (dBm >= -95) {
                // -dBm - 35 is the distance below -35 within a 60 dB range, and integer division
                // truncates. Example: -65 gives (60 - 30) * 100 / 60 = 50; -40 gives 5500 / 60 =
                // 91.
                percent =  (60 - (-dBm - 35)) * 100 / 60;
            }
        }
        return percent;
    }

    /**
     * Always adds a spacer first, even when every value is null. After that it adds one row per
     * non-null value, in a fixed order, and on WiFi without the location permission an SSID row
     * whose tap explains why the SSID is missing. The signal is passed through unchanged to the connection
     * row.
     */
    public void addExtraInfos(Activity activity, LinearLayout linearLayout, String connection, String connectionFullName, Integer signal, String ssid, String bssid,
                              String internalIp, String externalIp, String provider) {

        SpeedtestInfoViews speedtestInfoViews = new SpeedtestInfoViews();
        this.addSpacer(activity, linearLayout);

        // connectionFullName and signal are only used by the connection row, so they are ignored
        // when connection is null.
        if (connection != null) {
            View connectionView = speedtestInfoViews.connection(activity, false, connection, connectionFullName, signal);
            linearLayout.addView(connectionView);
        }
        // A known SSID always takes this branch; the permission row is considered only for a null
        // SSID, and equalsIgnoreCase makes "wifi" or "WIFI" count as WiFi too.
        if (ssid != null) {
            View ssidView = speedtestInfoViews.ssid(activity, false, ssid);
            linearLayout.addView(ssidView);
        } else if (connection != null && connection.equalsIgnoreCase("WiFi") && !new LocationPermissions().permissionsGranted(activity)) {
            // The SSID is missing for want of the location permission: the row links to why.
            View ssidView = speedtestInfoViews.ssid(activity, false, activity.getString(R.string.WhyLocationPermission));
            // The tap handler gets this object and the activity; the other rows here get no
            // listener.
            ssidView.setOnClickListener(new WhyLocationSsidClickListener(this, activity));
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
     * Appends a spacer and a card offering the location permission, but only while
     * LocationPermissions reports it as not granted; otherwise nothing is added.
     */
    public void addNoLocationPermissionsView(final Activity activity, LinearLayout linearLayout) {
        LocationPermissions locationPermissions = new LocationPermissions();
        if (!locationPermissions.permissionsGranted(activity)) {
            // Kept final so the button's handler can hide the spacer together with the card.
            final View spacerView = this.addSpacer(activity, linearLayout);
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            final LinearLayout noLocationPermissionsLayout = (LinearLayout) layoutInflater.inflate(R.layout.speedtest_result_no_location_permission, null);
            Button grantLocationPermissionsButton = (Button)noLocationPermissionsLayout.findViewById(R.id.speedtest_result_button_grantPermission);
            grantLocationPermissionsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // shouldShowRequestPermissionRationale is true only after the user has denied
                    // the permission without choosing not to be asked again, so only then is the
                    // system dialog requested; when it is false, including before the first
                    // request and after a permanent denial, the app's details page in system
                    // settings opens instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                123);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI points the settings screen at this app.
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);
                    }
                    // Card and spacer are hidden right after the tap, whatever the user then
                    // decides; they return only if this method runs again while the permission is
                    // still missing.
                    noLocationPermissionsLayout.setVisibility(View.GONE);
                    spacerView.setVisibility(View.GONE);
                }
            });
            linearLayout.addView(noLocationPermissionsLayout);
        }
    }

    /**
     * Shows the automatic-test card only for a WiFi connection, in any letter case; a null or
     * other connection name adds nothing, not even the spacer.
     */
    public void addScheduledTestsView(final Activity activity, LinearLayout linearLayout, String connectionName) {
        if (connectionName != null) {
            if (connectionName.equalsIgnoreCase("WiFi")) {
                this.addSpacer(activity, linearLayout);
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.speedtest_result_scheduled_tests, null);
                final AutomaticWiFiTests automaticWiFiTests = new AutomaticWiFiTests();
                final View extrasView = layout.findViewById(R.id.speedtest_result_schedule_extras);
                final Switch scheduleSwitch = (Switch)layout.findViewById(R.id.speedtest_result_schedule_activate_switch);
                // The switch and extras are set from the stored state before the change listener
                // is attached, so this initial setChecked does not write the setting back.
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
                        // Each toggle stores the new state first, then shows or hides the extras
                        // to match it.
                        automaticWiFiTests.setAutomaticWiFiTestsActive(activity, isChecked);
                        if (isChecked) {
                            extrasView.setVisibility(View.VISIBLE);
                        } else {
                            extrasView.setVisibility(View.GONE);
                        }
                    }
                });

                final Spinner scheduledTestPerDaySpinner = (Spinner)layout.findViewById(R.id.speedtest_result_schedule_amount_selection_spinner) ;
                // Allowed tests per day, every one a divisor of 24; the order defines the spinner
                // positions.
                final Integer[] items = new Integer[]{1,2,3,4,6,8,12,24};
                ArrayAdapter adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, items);
                scheduledTestPerDaySpinner.setAdapter(adapter);
                // indexOf compares the stored count with equals; a stored 6 selects position 4,
                // while a value not in the list, such as 5, gives -1 and falls back to position 3,
                // which is 4 tests per day.
                int defaultSelection = Arrays.asList(items).indexOf(automaticWiFiTests.automaticWiFiTestsPerDay(activity));
                if (defaultSelection < 0) {
                    defaultSelection = 3;
                }
                scheduledTestPerDaySpinner.setSelection(defaultSelection);
                // Each selection stores items[position], so a spinner position maps straight to a
                // count.
                scheduledTestPerDaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            automaticWiFiTests.setAutomaticWiFiTestsPerDay(activity, items[position]);
                        } catch (Exception e) {
                            // On any failure the count written is 4, matching items[3], the
                            // default position above.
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
        // A null list throws NullPointerException here; null entries are skipped in both passes,
        // so they change neither the count nor the mean.
        for (Float value : values) {
            if (value !=null) {
                count++;
                sum = sum + value;
            }
        }
        Float variance = 0f;
        if (count > 0) {
            mean = sum / count;
            for (Float value : values) {
                if (value !=null) {
                    variance = variance + (float) Math.pow(value - mean, 2);
                }
            }
            // Population form, dividing by the count rather than count - 1. Example: 2, 4, null, 6
            // gives count 3, mean 4, squared deviations 4 + 0 + 4 = 8, variance 8 / 3 ≈ 2.67,
            // deviation ≈ 1.63, fluctuation ≈ 0.41.
            float stdDev = (float) Math.sqrt(variance / count);
            // With a mean of 0, as when every value is 0, this is 0 / 0 and the result is NaN.
            float fluctuation = stdDev / mean;
            return fluctuation;
        } else {
            return -1f;
        }
    }

    /**
     * Fills the share card with the test and gives its share button the listener. Null texts
     * stay empty.
     */
    private void generateSharedImage(View view, View.OnClickListener listener, String connection, Date date, String provider,
                                     int ping, float download, float upload) {
        ((TextView) view.findViewById(R.id.speedtest_share_connection)).setText(connection);
        // A null date leaves the date view as the layout defines it; otherwise the date is
        // medium-length and the time short, in the device's default locale.
        if (date != null) {
            ((TextView) view.findViewById(R.id.speedtest_share_date)).setText(
                    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date));
        }
        ((TextView) view.findViewById(R.id.speedtest_share_provider)).setText(provider);
        ((TextView) view.findViewById(R.id.speedtest_share_ping)).setText(String.format(Locale.ENGLISH, "%d", ping));
        ((TextView) view.findViewById(R.id.speedtest_share_download)).setText(String.format(Locale.ENGLISH, "%.2f", download));
        ((TextView) view.findViewById(R.id.speedtest_share_upload)).setText(String.format(Locale.ENGLISH, "%.2f", upload));
        // The share button sits inside this card, so the listener built in addShareView is
        // attached here.
        view.findViewById(R.id.speedtest_result_button_share).setOnClickListener(listener);
    }

    /**
     * The quality types in the order of the card, as the quality buttons name them.
     */
    static final String[] QUALITY_TYPES = {"email", "browser", "game", "stream", "videochat"};
    /**
     * QUALITY_TITLES, QUALITY_TEXTS, QUALITY_THRESHOLDS, QUALITY_ICONS and QUALITY_IMAGE_IDS all
     * share the index of QUALITY_TYPES, as does the listener array in addInternetQuality;
     * reordering one without the others pairs a type with another type's title, text, limits,
     * icons or view.
     */
    static final int[] QUALITY_TITLES = {R.string.InternetQualityEmail, R.string.InternetQualityBrowser,
            R.string.InternetQualityGame, R.string.InternetQualityStream, R.string.InternetQualityVideochat};
    static final int[] QUALITY_TEXTS = {R.string.InternetQualityEmailText, R.string.InternetQualityBrowserText,
            R.string.InternetQualityGameText, R.string.InternetQualityStreamText, R.string.InternetQualityVideochatText};
    /**
     * The limits of the green tier (rating 5) and the orange tier (rating 2) of the quality methods
     * of HistoryDetailsActivity, in the order the texts name them (ping in ms, speeds in Mbps).
     */
    static final Object[][] QUALITY_THRESHOLDS = {{5.0, 1.0, 0.5, 0.1}, {200, 5.0, 998, 0.5},
            {50, 2.0, 2.0, 300, 0.5, 0.5}, {25.0, 3.0}, {100, 4.0, 4.0, 400, 1.0, 1.0}};
    /**
     * The icons of each type: red, orange, green.
     */
    static final int[][] QUALITY_ICONS = {
            {R.drawable.internet_quality_email_red, R.drawable.internet_quality_email_orange, R.drawable.internet_quality_email_green},
            {R.drawable.internet_quality_browser_red, R.drawable.internet_quality_browser_orange, R.drawable.internet_quality_browser_green},
            {R.drawable.internet_quality_game_red, R.drawable.internet_quality_game_orange, R.drawable.internet_quality_game_green},
            {R.drawable.internet_quality_stream_red, R.drawable.internet_quality_stream_orange, R.drawable.internet_quality_stream_green},
            {R.drawable.internet_quality_videochat_red, R.drawable.internet_quality_videochat_orange, R.drawable.internet_quality_videochat_green}};
    static final int[] QUALITY_IMAGE_IDS = {R.id.internet_quality_email, R.id.internet_quality_browser,
            R.id.internet_quality_game, R.id.internet_quality_stream, R.id.internet_quality_videochat};
    /**
     * Indexed by points - 1 in setQualityPoints, so 1 point reads QualityBad and 5 reads
     * QualityExcellent; 0 points also reads QualityBad.
     */
    static final int[] QUALITY_LABELS = {R.string.QualityBad, R.string.QualityPoor, R.string.QualityFair,
            R.string.QualityGood, R.string.QualityExcellent};

    /**
     * Explains one quality type (message is its name in QUALITY_TYPES) with the limits of its
     * colours; its OK button only closes it.
     */
    void internetQualityDialog(Activity activity, String message) {
        // A message not in QUALITY_TYPES gives -1, and the array lookup below then throws
        // ArrayIndexOutOfBoundsException.
        int type = Arrays.asList(QUALITY_TYPES).indexOf(message);
        // The threshold row is passed as the format arguments themselves, so its values fill the
        // text's placeholders in order; for browser these are 200, 5.0, 998 and 0.5.
        Dialog dialog = warningDialog(activity, activity.getString(QUALITY_TITLES[type]),
                activity.getString(QUALITY_TEXTS[type], QUALITY_THRESHOLDS[type]));
        Button okButton = (Button) dialog.findViewById(R.id.warning_dialog_button_ok);
        // warningDialog leaves every button hidden, so only the OK button is shown here.
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(new InternetQualityOkClickListener(this, dialog));
        dialog.show();
    }

    /**
     * A dialog of the warning_dialog layout with its title and text set; its buttons are still
     * hidden.
     */
    private Dialog warningDialog(Activity activity, String title, String text) {
        Dialog dialog = new Dialog(activity);
        // The title feature must be dropped before setContentView, since Android rejects window
        // feature requests once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.warning_dialog);
        // A transparent window background means only what the warning_dialog layout itself draws
        // is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) dialog.findViewById(R.id.warning_dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.warning_dialog_text)).setText(text);
        return dialog;
    }

    /**
     * Fills one point per started 20 percent, so a rating r given as r * 20 percent shows r
     * points, and names the level by the points: 5 excellent, 4 good, 3 fair, 2 poor, else bad.
     */
    private void setQualityPoints(int signalPercentage, ImageView quality1ImageView, ImageView quality2ImageView, ImageView quality3ImageView,
                                  ImageView quality4ImageView, ImageView quality5ImageView, TextView qualityLabelTextView) {
        // (p + 19) / 20 is the rounded-up division for non-negative p, then clamped to 0..5.
        // Examples: 40 gives 2, 41 gives 3, 0 gives 0, 120 gives 6 clamped to 5; a negative input
        // truncates toward zero and ends at 0.
        int points = Math.max(0, Math.min(5, (signalPercentage + 19) / 20));
        ImageView[] imageViews = {quality1ImageView, quality2ImageView, quality3ImageView, quality4ImageView, quality5ImageView};
        for (int i = 0; i < imageViews.length; i++) {
            // Every one of the five views is set, on or off, so none keeps the image from its
            // layout.
            imageViews[i].setImageResource(i < points ? R.drawable.quality_point_on : R.drawable.quality_point_off);
        }
        qualityLabelTextView.setText(QUALITY_LABELS[Math.max(0, points - 1)]);
    }

    /**
     * The five quality ratings (1 to 5, null hides that type) as icons: green for 5, orange from 2,
     * red for 1. A tap explains the type; the more button reveals the points of each type.
     * Animated, the icons fade in one after the other.
     */
    public void addInternetQuality(Activity activity, LinearLayout linearLayout, Integer email, Integer browse,
                                   Integer game, Integer stream, Integer videochat, boolean animate) {
        this.addSpacer(activity, linearLayout);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View qualityView = layoutInflater.inflate(R.layout.speedtest_result_internet_quality, null);
        LinearLayout moreLayout = (LinearLayout) qualityView.findViewById(R.id.speedtest_result_quality_more_layout);
        Button moreButton = (Button) qualityView.findViewById(R.id.speedtest_result_quality_more);
        moreButton.setOnClickListener(new InternetQualityMoreClickListener(this, moreButton, moreLayout));
        View.OnClickListener[] listeners = {new InternetQualityEmailClickListener(this, activity),
                new InternetQualityBrowserClickListener(this, activity), new InternetQualityGameClickListener(this, activity),
                new InternetQualityStreamClickListener(this, activity), new InternetQualityVideochatClickListener(this, activity)};
        // Ratings are in QUALITY_TYPES order, matching the listeners and the QUALITY_ arrays by
        // index.
        Integer[] ratings = {email, browse, game, stream, videochat};
        for (int i = 0; i < ratings.length; i++) {
            ImageView icon = (ImageView) qualityView.findViewById(QUALITY_IMAGE_IDS[i]);
            // A null rating hides the icon and adds no point row for that type.
            if (ratings[i] == null) {
                icon.setVisibility(View.GONE);
                continue;
            }
            // Icon index 2 is green, 1 orange, 0 red: ratings above 5 also count as green and 0 or
            // negatives as red, so a rating of 3 gives the orange icon.
            icon.setImageResource(QUALITY_ICONS[i][ratings[i] >= 5 ? 2 : ratings[i] >= 2 ? 1 : 0]);
            icon.setOnClickListener(listeners[i]);
            if (animate) {
                icon.setAlpha(0f);
                // The delay follows the type's position, not the count of shown icons: 0, 150,
                // 300, 450 and 600 ms, so a hidden type leaves a 150 ms gap in the sequence.
                icon.animate().alpha(1f).setStartDelay(i * 150L).setDuration(300L);
            }
            // Inflated against moreLayout with attachToRoot false, so the row gets that layout's
            // params but is added explicitly below.
            View pointsView = layoutInflater.inflate(R.layout.speedtest_result_quality_points, moreLayout, false);
            ((TextView) pointsView.findViewById(R.id.speedtest_result_quality_points_type)).setText(QUALITY_TITLES[i]);
            // A rating r becomes r * 20 percent, which setQualityPoints turns back into r points:
            // 3 gives 60, then 79 / 20 = 3.
            setQualityPoints(ratings[i] * 20, (ImageView) pointsView.findViewById(R.id.speedtest_result_quality_point1),
                    (ImageView) pointsView.findViewById(R.id.speedtest_result_quality_point2),
                    (ImageView) pointsView.findViewById(R.id.speedtest_result_quality_point3),
                    (ImageView) pointsView.findViewById(R.id.speedtest_result_quality_point4),
                    (ImageView) pointsView.findViewById(R.id.speedtest_result_quality_point5),
                    (TextView) pointsView.findViewById(R.id.speedtest_result_quality_points_label));
            moreLayout.addView(pointsView);
        }
        linearLayout.addView(qualityView);
    }

    /**
     * The rating widget (RatingWidgetChangeListener), unless the server turned it off or this
     * version is rated already. With spacer a spacer goes before it, and both are hidden once the
     * user rates.
     */
    public void addRatingView(Activity activity, LinearLayout linearLayout, boolean history, boolean spacer) {
        // When this returns early nothing at all is added, not even the spacer.
        if (!GeneralSettings.rateWidgetActive(activity) || AskToRate.thisVersionRated(activity)) {
            return;
        }
        // spacerView is null when no spacer is wanted; the listener receives it either way.
        View spacerView = spacer ? this.addSpacer(activity, linearLayout) : null;
        View ratingView = activity.getLayoutInflater().inflate(R.layout.speedtest_result_rating, null);
        // The description row can be turned off on its own while the rating bar stays.
        if (!GeneralSettings.rateWidgetDescriptionActive(activity)) {
            ratingView.findViewById(R.id.speedtest_result_rating_description).setVisibility(View.GONE);
        }
        RatingBar ratingBar = (RatingBar) ratingView.findViewById(R.id.speedtest_result_rating_bar);
        // The card and spacer are handed to the listener along with a fresh Bundle and the history
        // flag.
        ratingBar.setOnRatingBarChangeListener(new RatingWidgetChangeListener(this, ratingView, spacerView, activity, new Bundle(), history));
        linearLayout.addView(ratingView);
    }

    /**
     * The share card of a test with ping, download and upload (speeds in Mbps); without one of
     * them nothing is added. Share sends a text with the three values (ShareClickListener).
     */
    public void addShareView(Activity activity, LinearLayout linearLayout, Integer speedTestId, String connection, String provider, Date date,
                             Integer ping, Float download, Float upload) {
        // All three values are needed, since both the share text and the card print each of them.
        if (ping == null || download == null || upload == null) {
            return;
        }
        this.addSpacer(activity, linearLayout);
        View shareView = activity.getLayoutInflater().inflate(R.layout.speedtest_result_share, null);
        // The ShareText arguments go in the order download, upload, ping, so its placeholders must
        // follow that order; Locale.ENGLISH keeps the decimal point a dot.
        String shareString = String.format(Locale.ENGLISH, activity.getString(R.string.ShareText), download, upload, ping);
        // Auto-unboxing passes the checked non-null values to generateSharedImage's primitive
        // parameters.
        generateSharedImage(shareView, new ShareClickListener(this, shareString, activity), connection, date, provider, ping, download, upload);
        linearLayout.addView(shareView);
    }

    /**
     * Asks a user who rated low to write to support; the other button only closes.
     */
    public void ratingSupport(Activity activity, boolean history) {
        // Title and text come from the RatingSupport strings; only the buttons shown differ from
        // internetQualityDialog.
        Dialog dialog = warningDialog(activity, activity.getString(R.string.RatingSupportTitle), activity.getString(R.string.RatingSupportText));
        Button noButton = (Button) dialog.findViewById(R.id.warning_dialog_button_no);
        noButton.setText(R.string.NotNow);
        noButton.setVisibility(View.VISIBLE);
        noButton.setOnClickListener(new RatingSupportNoClickListener(this, dialog));
        // The separator is made visible together with the two buttons it sits between.
        dialog.findViewById(R.id.warning_dialog_button_separator).setVisibility(View.VISIBLE);
        Button yesButton = (Button) dialog.findViewById(R.id.warning_dialog_button_yes);
        yesButton.setText(R.string.RatingSupportButton);
        yesButton.setVisibility(View.VISIBLE);
        // The yes handler receives the activity, the history flag and the dialog; the no handler
        // only the dialog.
        yesButton.setOnClickListener(new RatingSupportYesClickListener(this, activity, history, dialog));
        dialog.show();
    }

    /**
     * The add-hotspot button, on WiFi for a test stored with its location: it opens the wizard
     * (AddHotspotClickListener) and is hidden when the wizard sends "AddHotspotDone".
     */
    public void addHotspotView(Activity activity, LinearLayout linearLayout, Integer speedTestId, String connectionName,
                               String encryption, Location location) {
        // A null connection name, a non-WiFi connection (compared ignoring case) or a missing
        // location adds nothing.
        if (connectionName == null || !connectionName.equalsIgnoreCase("WiFi") || location == null) {
            return;
        }
        // Inflated against linearLayout with attachToRoot false, so it gets that layout's params,
        // and stored in the field that addWiFiDoneReceiver reads.
        addHotspot = (Button) activity.getLayoutInflater().inflate(R.layout.speedtest_result_add_hotspot, linearLayout, false);
        addHotspot.setOnClickListener(new AddHotspotClickListener(this, activity, speedTestId, encryption, location));
        // Each call registers the receiver again and overwrites addHotspot, so a later broadcast
        // hides only the button from the most recent call.
        LocalBroadcastManager.getInstance(activity).registerReceiver(addWiFiDoneReceiver, new IntentFilter("AddHotspotDone"));
        linearLayout.addView(addHotspot);
    }

    /**
     * The remove-ads button, while ads are active; hidden when "AdsRemoved" arrives.
     */
    public void addRemoveAdsView(Activity activity, LinearLayout linearLayout) {
        // With ads off, neither the button nor the receiver is set up.
        if (!GeneralSettings.adsActive(activity)) {
            return;
        }
        removeAdsButton = (Button) activity.getLayoutInflater().inflate(R.layout.speedtest_result_remove_ads, linearLayout, false);
        removeAdsButton.setOnClickListener(new RemoveAdsButtonClickListener(this, activity));
        // As in addHotspotView, a repeated call registers the receiver again and replaces
        // removeAdsButton, so only the latest button can be hidden.
        LocalBroadcastManager.getInstance(activity).registerReceiver(adsRemovedReceiver, new IntentFilter("AdsRemoved"));
        linearLayout.addView(removeAdsButton);
    }

    /**
     * Set by addRemoveAdsView. The null check lets the broadcast arrive before any button exists.
     */
    Button removeAdsButton = null;
    /**
     * Held in a field so the object registered in addRemoveAdsView is this one instance; it reads
     * nothing from the intent and only hides the stored button.
     */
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
     * Same pattern as removeAdsButton: set by addHotspotView, hidden when the add-WiFi-done
     * broadcast arrives, if it has been set.
     */
    Button addHotspot = null;
    /**
     * Listens for "AddHotspotDone"; like adsRemovedReceiver it reads nothing from the intent.
     */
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
