/*
 * Handles the end of the general settings update started at main activity startup and reacts to
 * the server's maintenance flag. When maintenance is off or unset it may show the theme selection
 * dialog; when on it starts the maintenance dialog, otherwise it stops any that is showing. Dialog
 * work goes through runOnUiThread on the stored activity.
 */
package org.torvodor.support;

import android.support.v4.app.FragmentActivity;

import org.torvodor.general.SelectThemeDialog;
import org.torvodor.settings.GeneralSettings;
import org.torvodor.settings.GetGeneralSettings;

class StartupSettingsListener implements GetGeneralSettings.GetGeneralSettingsListener {
    FragmentActivity activity;
    SpeedCheckStartup speedCheckStartup;

    StartupSettingsListener(FragmentActivity fragmentActivity, SpeedCheckStartup speedCheckStartup) {
        this.activity = fragmentActivity;
        this.speedCheckStartup = speedCheckStartup;
    }

    @Override
    public void onDone() {
        // A Boolean, so null means the flag is unset and is treated as no maintenance.
        Boolean maintenance = GeneralSettings.maintenance(activity);

        if (activity != null) {
            if (maintenance == null || maintenance == false) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (GeneralSettings.themePopup(activity)) {
                            new SelectThemeDialog().selectTheme(activity);
                        }
                    }
                });
            }
        }

        if (maintenance != null && maintenance) {
            if (activity != null) {
                if (maintenance != null && maintenance) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MaintenanceDialog.checkAndStartDialog(activity);
                        }
                    });
                }
            }
        } else {
            // Takes no activity, so it runs even when activity is null.
            MaintenanceDialog.stopDialog();
        }
    }
}
