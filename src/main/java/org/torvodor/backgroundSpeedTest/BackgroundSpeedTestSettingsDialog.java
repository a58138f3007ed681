/*
 * Full-screen settings dialog for background speed tests. onCreate loads each switch from
 * BackgroundSpeedTestSettings or SendAutomaticNotification, and onCheckedChanged writes every
 * switch change straight back. Three layout sections are shown or hidden by the same rules at
 * start and on each toggle: the settings block follows the perform switch, the optimal-interval
 * row follows the repeat switch, and the day-count row appears only when repeating is on and the
 * optimal interval is off. The typed day count is saved only when the done button is clicked. That
 * click also sends a local "RegularSpeedTestUpdate" broadcast and closes the dialog.
 */
package org.torvodor.backgroundSpeedTest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import org.torvodor.notifications.SendAutomaticNotification;
import org.torvodor.speedspotlibrary.R;

public class BackgroundSpeedTestSettingsDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Used as the Context for every settings read and write and for the broadcast.
     */
    private Activity activity;


    private View done;
    Switch performBackgroundTest;
    View settingsView;


    Switch repeatTest;
    Switch optimalRepetitionInterval;
    Switch waitIfBusy;
    View optimalIntervalView;
    View repetitionIntervalView;
    EditText intervalDays;


    Switch notifyNewNetworks;
    Switch notifyCurrentNetworks;





    BackgroundSpeedTestSettings backgroundSpeedTestSettings;
    SendAutomaticNotification sendAutomaticNotification;

    public BackgroundSpeedTestSettingsDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // The helpers are created in the constructor because onCreate reads from them straight
        // away.
        backgroundSpeedTestSettings = new BackgroundSpeedTestSettings();
        sendAutomaticNotification = new SendAutomaticNotification();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.background_speedtest_dialog);


        Window window = getWindow();
        // Stretches the window to fill the screen in both directions.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // set switches
        performBackgroundTest = (Switch) findViewById(R.id.BackgroundSpeedTest_SettingsDialog_PerformTest_switch);
        // Each switch gets its stored state before its listener is attached, so loading does not
        // fire onCheckedChanged and write the value back. The section views that onCheckedChanged
        // uses are looked up further down, and user toggles reach the listener only after onCreate
        // returns.
        performBackgroundTest.setChecked(backgroundSpeedTestSettings.performBackgroundTests(activity));
        performBackgroundTest.setOnCheckedChangeListener(this);

        repeatTest = (Switch) findViewById(R.id.background_speedtest_dialog_repeat_test_Switch);
        repeatTest.setChecked(backgroundSpeedTestSettings.repeatBackgroundTests(activity));
        repeatTest.setOnCheckedChangeListener(this);

        optimalRepetitionInterval = (Switch) findViewById(R.id.background_speedtest_dialog_repeat_test_optimalInterval_Switch);
        optimalRepetitionInterval.setChecked(backgroundSpeedTestSettings.backgroundTestIntervalTypeOptimal(activity));
        optimalRepetitionInterval.setOnCheckedChangeListener(this);

        waitIfBusy = (Switch) findViewById(R.id.background_speedtest_dialog_waitIfBusy_Switch);
        waitIfBusy.setChecked(backgroundSpeedTestSettings.backgroundTestWaitIfBusy(activity));
        waitIfBusy.setOnCheckedChangeListener(this);

        if (backgroundSpeedTestSettings.repeatBackgroundTests(activity)) {
            optimalIntervalView = findViewById(R.id.background_speedtest_dialog_repeat_test_optimalInterval_layout);
            optimalIntervalView.setVisibility(View.VISIBLE);
        } else {
            optimalIntervalView = findViewById(R.id.background_speedtest_dialog_repeat_test_optimalInterval_layout);
            optimalIntervalView.setVisibility(View.GONE);
        }
        // The day-count row is hidden when the optimal type is chosen or repetition is off, so
        // repeat on with optimal off is the only case that shows it.
        if (backgroundSpeedTestSettings.backgroundTestIntervalTypeOptimal(activity) || !backgroundSpeedTestSettings.repeatBackgroundTests(activity)) {
            repetitionIntervalView = findViewById(R.id.background_speedtest_dialog_repetition_rate_values_layout);
            repetitionIntervalView.setVisibility(View.GONE);
        } else {
            repetitionIntervalView = findViewById(R.id.background_speedtest_dialog_repetition_rate_values_layout);
            repetitionIntervalView.setVisibility(View.VISIBLE);
        }
        if (backgroundSpeedTestSettings.performBackgroundTests(activity)) {
            settingsView = findViewById(R.id.background_speedtest_dialog_settings);
            settingsView.setVisibility(View.VISIBLE);
        } else {
            settingsView = findViewById(R.id.background_speedtest_dialog_settings);
            settingsView.setVisibility(View.GONE);
        }



        // text views

        //days
        intervalDays = (EditText) findViewById(R.id.background_speedtest_dialog_repetition_rate_days);
        Long minimumInterval = backgroundSpeedTestSettings.getMinimumConstantRepetitionIntervalInMillis(activity);
        // Integer division by 86,400,000 drops any remainder, so a stored 36 hours shows as "1",
        // and the one-day default also shows as "1".
        intervalDays.setText(minimumInterval/(24*60*60*1000) + "");

        // Notifications
        notifyNewNetworks = (Switch) findViewById(R.id.background_speedtest_dialog_notification_newNetworks_Switch);
        notifyNewNetworks.setChecked(sendAutomaticNotification.notificationsForNewBackgroundTests(activity));
        notifyNewNetworks.setOnCheckedChangeListener(this);

        notifyCurrentNetworks = (Switch) findViewById(R.id.background_speedtest_dialog_notification_currentSpeed_Switch);
        notifyCurrentNetworks.setChecked(sendAutomaticNotification.notificationsForCurrentWiFiSpeed(activity));
        notifyCurrentNetworks.setOnCheckedChangeListener(this);




        done = findViewById(R.id.BackgroundSpeedTest_SettingsDialog_done);
        done.setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {
        // gets called by ButtonClick
        int id = v.getId();

        // Only the done view registers this listener, but the id is still checked before acting.
        if (id == R.id.BackgroundSpeedTest_SettingsDialog_done) {
            // set repetition Interval
            Long days = 0L;
            Activity ac = activity;
            try {
                // Any other text that Long.parseLong rejects, such as "2.5" or letters, also
                // leaves days at 0, while negative numbers are accepted as typed.
                days = Long.parseLong(intervalDays.getText().toString());
            } catch (NumberFormatException e) {
                // An empty day field keeps the 0 days set above.
            }
            // The long literals keep the product in long arithmetic: "3" becomes 3 × 86,400,000 =
            // 259,200,000 ms.
            backgroundSpeedTestSettings.setMinimumConstantRepetitionIntervalInMillis(activity, days * 24L * 60L * 60L * 1000L);


            // Sent after the interval is stored, so receivers of "RegularSpeedTestUpdate" read the
            // new value.
            Intent intent = new Intent("RegularSpeedTestUpdate");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            // Leaving the dialog any other way skips the day-count save above, while switch
            // changes are already stored.
            dismiss();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // gets called by Switch

        int id = buttonView.getId();

        // Each branch persists the new state immediately; for the three section switches, it also
        // updates visibility by the same rules as onCreate.
        if (id == R.id.BackgroundSpeedTest_SettingsDialog_PerformTest_switch) {
            backgroundSpeedTestSettings.setPerformBackgroundTests(activity, isChecked);

            if (isChecked) {
                settingsView.setVisibility(View.VISIBLE);
            } else {
                settingsView.setVisibility(View.GONE);
            }

        } else if (id == R.id.background_speedtest_dialog_repeat_test_Switch) {
            backgroundSpeedTestSettings.setRepeatBackgroundTests(activity, isChecked);
            if (isChecked) {
                optimalIntervalView.setVisibility(View.VISIBLE);
                // Turning repetition back on restores the day-count row from the optimal switch's
                // current state, not from preferences.
                if (optimalRepetitionInterval.isChecked()) {
                    repetitionIntervalView.setVisibility(View.GONE);
                } else {
                    repetitionIntervalView.setVisibility(View.VISIBLE);
                }
            } else {
                optimalIntervalView.setVisibility(View.GONE);
                repetitionIntervalView.setVisibility(View.GONE);
            }
        } else if (id == R.id.background_speedtest_dialog_repeat_test_optimalInterval_Switch) {
            backgroundSpeedTestSettings.setBackgroundTestIntervalTypeOptimal(activity, isChecked);
            if (isChecked) {
                repetitionIntervalView.setVisibility(View.GONE);
            } else {
                repetitionIntervalView.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.background_speedtest_dialog_waitIfBusy_Switch) {
            backgroundSpeedTestSettings.setBackgroundTestWaitIfBusy(activity, isChecked);
        } else if (id == R.id.background_speedtest_dialog_notification_newNetworks_Switch) {
            // notifyNewNetworks.isChecked() holds the same value as isChecked here, since this
            // branch runs only for that switch.
            sendAutomaticNotification.notificationsForNewBackgroundTests(activity, notifyNewNetworks.isChecked());
        } else if (id == R.id.background_speedtest_dialog_notification_currentSpeed_Switch) {
            sendAutomaticNotification.notificationsForCurrentWiFiSpeed(activity, notifyCurrentNetworks.isChecked());
        }
    }

    /**
     * Converts to milliseconds and splits the total back into days, hours and minutes only for the
     * debug log: 1 day, 2 hours, 3 minutes gives 86,400,000 + 7,200,000 + 180,000 = 93,780,000 ms.
     */
    private Long daysHoursMinutesToMillis (Long days, Long hours, Long minutes) {
        Long millis = 0L;
        millis = (days*24*60*60*1000) + (hours*60*60*1000) + minutes*60*1000;

        // Splitting the total normalises the input: 0 days, 25 hours and 0 minutes is logged as
        // days: 1, hours: 1.
        Long days1 = millis/24/60/60/1000;
        Long hours1 = (millis - days1*24*60*60*1000)/60/60/1000;
        Long minutes1 = (millis - days1*24*60*60*1000 - hours1*60*60*1000)/60/1000;

        Log.d("Test", "days: " + days1 + "hours: " + hours1 + "Minutes: " + minutes1);
        return millis;
    }

}
