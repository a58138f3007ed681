package org.torvodor.notifications;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import org.torvodor.speedspotlibrary.R;

/**
 * The two notification switches of SendAutomaticNotification; each writes its preference at once
 * when toggled. The switches hold for every network: a given ssid (from the history of one
 * network) is only shown as the dialog's subtitle, null (from the settings) shows none.
 */
public class AutomaticNotificationSetupDialog extends Dialog implements CompoundButton.OnCheckedChangeListener {
    final String ssid;
    private final Activity activity;
    private final SendAutomaticNotification sendAutomaticNotification = new SendAutomaticNotification();

    public AutomaticNotificationSetupDialog(Activity activity, String ssid) {
        super(activity);
        this.activity = activity;
        this.ssid = ssid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notification_setup_dialog);

        final TextView ssidTextView = findViewById(R.id.notification_setup_dialog_ssid);
        if (ssid != null) {
            ssidTextView.setText(ssid);
            ssidTextView.setVisibility(View.VISIBLE);
        }

        // The stored state is set before the listener is attached, so setting it up writes nothing.
        final Switch notifyNewNetworks = findViewById(R.id.notification_setup_dialog_newNetworks_Switch);
        notifyNewNetworks.setChecked(sendAutomaticNotification.notificationsForNewBackgroundTests(activity));
        notifyNewNetworks.setOnCheckedChangeListener(this);

        final Switch notifyCurrentSpeed = findViewById(R.id.notification_setup_dialog_currentSpeed_Switch);
        notifyCurrentSpeed.setChecked(sendAutomaticNotification.notificationsForCurrentWiFiSpeed(activity));
        notifyCurrentSpeed.setOnCheckedChangeListener(this);

        findViewById(R.id.notification_setup_dialog_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.notification_setup_dialog_newNetworks_Switch) {
            sendAutomaticNotification.notificationsForNewBackgroundTests(activity, isChecked);
        } else if (buttonView.getId() == R.id.notification_setup_dialog_currentSpeed_Switch) {
            sendAutomaticNotification.notificationsForCurrentWiFiSpeed(activity, isChecked);
        }
    }
}
