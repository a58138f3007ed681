/*
 * Builds the settings view once in onCreateView and wires it in two passes. initialise attaches
 * the click and seek bar listeners and shows or hides the scheduled tests and logs sections;
 * initializeOnStart, run on each onStart, syncs the speed unit buttons and the GDPR and Wi-Fi
 * statistics switches with stored values. A "GDPRUpdate" or "SettingsUpdate" local broadcast
 * reruns both passes while an activity is attached, and "AdsRemoved" hides the remove-ads button.
 * The listeners reach rootView, speedTestHistoryMethod, getAttributes and updateHistroyBroadcast
 * through this fragment, so rootView must be inflated before any of them run.
 */
package org.torvodor.settings;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;

import org.torvodor.backgroundSpeedTest.BackgroundSpeedTestSettings;
import org.torvodor.backgroundSpeedTest.FragmentBackgroundSpeedTest;
import org.torvodor.gdpr.GDPRSettings;
import org.torvodor.general.GetAttributes;
import org.torvodor.speedspotlibrary.R;
import org.torvodor.speedtest.NetworkInformation;
import org.torvodor.speedtest.SpeedTestHistory;
import org.torvodor.support.SpeedConversion;

/**
 * Settings screen: theme, speed unit, cellular limits, scheduled tests, GDPR consent, the Wi-Fi
 * statistics switch, history and the support links. The listener classes in this package read its
 * package-private fields directly.
 */
public class FragmentSettings extends Fragment {

    /**
     * Set in onCreateView and read by initialise, initializeOnStart and the seek bar listeners; it
     * is null until the view is created.
     */
    View rootView;
    /**
     * Used by DeleteHistoryYesClickListener to clear the stored history.
     */
    final SpeedTestHistory speedTestHistoryMethod = new SpeedTestHistory();
    /**
     * The three theme listeners call changeTheme on this shared instance.
     */
    GetAttributes getAttributes = new GetAttributes();
    /**
     * Kept so adsRemovedReceiver can hide the button; it stays null until initialise first runs,
     * which is why the receiver checks it.
     */
    Button removeAdsButton = null;

    /**
     * This receiver is registered for two actions. getActivity is checked because a broadcast may
     * arrive after the fragment is detached, when both passes would need the activity.
     */
    private BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (getActivity() != null) {
                // Rerunning initialise attaches fresh listener instances and rereads the limits
                // and section visibility; initializeOnStart then resyncs the unit buttons and the
                // switches.
                initialise();
                initializeOnStart();
            }
        }
    };

    private BroadcastReceiver adsRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (removeAdsButton != null) {
                removeAdsButton.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // The same receiver is registered under two filters; LocalBroadcastManager keeps both
        // entries, and unregisterReceiver later removes every entry for that receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(settingsReceiver,
                new IntentFilter("GDPRUpdate"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(settingsReceiver,
                new IntentFilter("SettingsUpdate"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(adsRemovedReceiver,
                new IntentFilter("AdsRemoved"));

        // Only listeners and visibility are set here; stored unit and switch states are applied in
        // onStart, which runs after onCreateView.
        initialise();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with registering in onCreateView, so a view created again
        // registers without doubling the receivers.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(settingsReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(adsRemovedReceiver);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onStart() {
        // onStart runs each time the fragment starts, so the unit and switch states are read again
        // whenever the screen comes back.
        super.onStart();
        initializeOnStart();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initialise() {

        // Each theme button gets its own listener that holds this fragment; the three differ only
        // in the theme name and the analytics event.
        rootView.findViewById(R.id.settings_theme_light).setOnClickListener(new LightThemeClickListener(this));
        rootView.findViewById(R.id.settings_theme_dark).setOnClickListener(new DarkThemeClickListener(this));
        rootView.findViewById(R.id.settings_theme_black).setOnClickListener(new BlackThemeClickListener(this));

        // The listeners are attached first, so moving the bars to the stored limits also writes
        // their labels. 100 MB (the default) means no limit.
        final NetworkInformation networkInformation = new NetworkInformation(getActivity());
        final SeekBar downloadLimitSeekBar = rootView.findViewById(R.id.settings_cellularDownloadLimitSeekBar);
        downloadLimitSeekBar.setOnSeekBarChangeListener(new CellularDownloadLimitSeekBarListener(this));
        // If the stored value equals the bar's current progress, SeekBar fires no change event, so
        // the label keeps its earlier text; a stored 0 reaches the listener but is ignored there.
        downloadLimitSeekBar.setProgress(networkInformation.getCellularDataLimitDownloadMB(getActivity()));
        final SeekBar uploadLimitSeekBar = rootView.findViewById(R.id.settings_cellularUploadLimitSeekBar);
        uploadLimitSeekBar.setOnSeekBarChangeListener(new CellularUploadLimitSeekBarListener(this));
        uploadLimitSeekBar.setProgress(networkInformation.getCellularDataLimitUploadMB(getActivity()));

        // The scheduled tests are shown only when the server settings allow it. A rebind keeps the
        // fragment already hosted; state loss is allowed because a "SettingsUpdate" may arrive
        // while the activity is stopped.
        final View backgroundSpeedTestView = rootView.findViewById(R.id.settings_background_speed_test);
        if (BackgroundSpeedTestSettings.scheduledTestsVisible(getActivity())) {
            backgroundSpeedTestView.setVisibility(View.VISIBLE);
            if (getChildFragmentManager().findFragmentById(R.id.settings_background_speed_test) == null) {
                getChildFragmentManager().beginTransaction()
                        .add(R.id.settings_background_speed_test, new FragmentBackgroundSpeedTest())
                        .commitAllowingStateLoss();
            }
        } else {
            // Hiding the container does not remove a child fragment added earlier; that fragment
            // stays attached but is not shown.
            backgroundSpeedTestView.setVisibility(View.GONE);
        }

        // Each rebind replaces these listeners with new instances; the old ones are simply
        // dropped.
        rootView.findViewById(R.id.settings_delete_history).setOnClickListener(new DeleteHistoryClickListener(this));
        rootView.findViewById(R.id.settings_export_history).setOnClickListener(new ExportHistoryClickListener(this));
        rootView.findViewById(R.id.settings_notifications).setOnClickListener(new NotificationsClickListener(this));
        rootView.findViewById(R.id.settings_feedback).setOnClickListener(new FeedbackClickListener(this));
        rootView.findViewById(R.id.settings_privacy_policy).setOnClickListener(new PrivacyPolicyClickListener(this));
        rootView.findViewById(R.id.settings_rate).setOnClickListener(new RateClickListener(this));
        rootView.findViewById(R.id.settings_user_account).setOnClickListener(new UserAccountClickListener(this));

        // initialise never makes this button visible, so once "AdsRemoved" hides it, a rebind
        // leaves it hidden.
        removeAdsButton = rootView.findViewById(R.id.settings_remove_ads);
        removeAdsButton.setOnClickListener(new RemoveAdsClickListener(this));

        // The logs buttons exist only in builds with the settingsLogsActive resource set.
        final View customLogsButton = rootView.findViewById(R.id.settings_custom_logs);
        final View sendLogsButton = rootView.findViewById(R.id.settings_send_logs);
        if (getResources().getBoolean(R.bool.settingsLogsActive)) {
            customLogsButton.setOnClickListener(new CustomLogsDialogClickListener(this));
            sendLogsButton.setOnClickListener(new SendLogEmailClickListener(this));
        } else {
            customLogsButton.setVisibility(View.GONE);
            sendLogsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Syncs the three unit buttons and the two switches with stored values and attaches their
     * listeners. It runs from onStart and from settingsReceiver, so each call replaces the
     * previous listeners.
     */
    private void initializeOnStart() {

        // At most one unit button is pressed. It marks the current unit and is made non-clickable
        // so it cannot be chosen again. A rebind first unpresses all three, so a null or unknown
        // stored unit leaves all three unpressed.
        final Button speedUnitButtonMBps = this.rootView.findViewById(R.id.settings_speedunit_MBs);
        final Button speedUnitButtonMbps = this.rootView.findViewById(R.id.settings_speedunit_Mbps);
        final Button speedUnitButtonKBps = this.rootView.findViewById(R.id.settings_speedunit_kBs);
        // Stored strings are compared exactly, so only "MB/s", "Mbps" and "kB/s" press a button.
        String speedUnit = new SpeedConversion().getSpeedUnit(getActivity());

        speedUnitButtonMBps.setPressed(false);
        speedUnitButtonMbps.setPressed(false);
        speedUnitButtonKBps.setPressed(false);

        if (speedUnit != null) {
            if (speedUnit.equals("MB/s")) {
                speedUnitButtonMBps.setPressed(true);
                speedUnitButtonMBps.setClickable(false);
            }
        }

        if (speedUnit != null) {
            if (speedUnit.equals("Mbps")) {
                speedUnitButtonMbps.setPressed(true);
                speedUnitButtonMbps.setClickable(false);

            }
        }

        if (speedUnit != null) {
            if (speedUnit.equals("kB/s")) {
                speedUnitButtonKBps.setPressed(true);
                speedUnitButtonKBps.setClickable(false);

            }
        }

        // Each unit button sets the pressed and clickable state of all three buttons, stores its
        // unit and recreates the activity so that every screen is rebuilt with the new unit. When
        // no activity is attached, recreate is skipped.
        speedUnitButtonMBps.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                speedUnitButtonMBps.setPressed(true);
                speedUnitButtonMbps.setPressed(false);
                speedUnitButtonKBps.setPressed(false);

                speedUnitButtonMBps.setClickable(false);
                speedUnitButtonMbps.setClickable(true);
                speedUnitButtonKBps.setClickable(true);

                new SpeedConversion().setSpeedUnit(getActivity(), "MB/s");

                if (getActivity() != null) {
                    getActivity().recreate();
                }
            }
        });

        // Same steps as the MB/s button, but "Mbps" is stored.
        speedUnitButtonMbps.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                speedUnitButtonMBps.setPressed(false);
                speedUnitButtonMbps.setPressed(true);
                speedUnitButtonKBps.setPressed(false);

                speedUnitButtonMBps.setClickable(true);
                speedUnitButtonMbps.setClickable(false);
                speedUnitButtonKBps.setClickable(true);

                new SpeedConversion().setSpeedUnit(getActivity(), "Mbps");

                if (getActivity() != null) {
                    getActivity().recreate();
                }
            }
        });

        // Same steps again, but "kB/s" is stored.
        speedUnitButtonKBps.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                speedUnitButtonMBps.setPressed(false);
                speedUnitButtonMbps.setPressed(false);
                speedUnitButtonKBps.setPressed(true);

                speedUnitButtonMBps.setClickable(true);
                speedUnitButtonMbps.setClickable(true);
                speedUnitButtonKBps.setClickable(false);

                new SpeedConversion().setSpeedUnit(getActivity(), "kB/s");

                if (getActivity() != null) {
                    getActivity().recreate();
                }
            }
        });

        final GDPRSettings gdprSettings = new GDPRSettings();

        speedUnitButtonMBps.setVisibility(View.VISIBLE);

        final Switch gdpr_switch = rootView.findViewById(R.id.settings_gdpr_switch);
        // The switch shows the stored consent on each call, and one GDPRSettings instance per call
        // is captured for the click listener.
        gdpr_switch.setChecked(GDPRSettings.hasGDPRConsent(getActivity()));
        // Switch toggles before its click listener runs, so isChecked is already the new state;
        // tapping an unchecked switch stores true.
        gdpr_switch.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (gdpr_switch.isChecked()) {
                            gdprSettings.setGDPRConsentStatus(getActivity(), true);
                        } else {
                            gdprSettings.setGDPRConsentStatus(getActivity(), false);
                        }
                    }
                });

        // Stays false when no activity is attached or the "active" key is absent from the
        // "WiFiStatistics" preferences.
        boolean savedBool = false;
        if (getActivity() != null) {
            savedBool = getActivity().getSharedPreferences("WiFiStatistics", Context.MODE_PRIVATE).getBoolean("active", false);
        }

        final Switch switch_wifiStats = rootView.findViewById(R.id.settings_wifistats_switch);
        switch_wifiStats.setChecked(savedBool);
        // Writes the new checked state to the same key read above with apply, which saves
        // asynchronously; if the fragment is detached the write is skipped, and the switch and the
        // stored value then differ.
        switch_wifiStats.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (switch_wifiStats.isChecked()) {
                            if (getActivity() != null) {
                                getActivity()
                                        .getSharedPreferences("WiFiStatistics", Context.MODE_PRIVATE)
                                        .edit()
                                        .putBoolean("active", true)
                                        .apply();
                            }
                        } else {
                            if (getActivity() != null) {
                                getActivity()
                                        .getSharedPreferences("WiFiStatistics", Context.MODE_PRIVATE)
                                        .edit()
                                        .putBoolean("active", false)
                                        .apply();
                            }
                        }
                    }
                });

    }


    /**
     * Sends a local "HistoryUpdate" broadcast with "FullUpdate" set to true, or nothing when
     * context is null. DeleteHistoryYesClickListener calls it after clearing the history.
     */
    final void updateHistroyBroadcast(final Context context) {

        if (context != null) {
            Intent intent = new Intent("HistoryUpdate");
            intent.putExtra("FullUpdate", true);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
