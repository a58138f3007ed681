/*
 * Handles cancelling the SSID explanation dialog built by whyLocationSSID: it logs a cancel
 * analytics event and requests no permission.
 */
package org.torvodor.locationservices;

import android.app.Activity;
import android.content.DialogInterface;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;

class SsidCancelListener implements DialogInterface.OnCancelListener
{
    final AskForLocationPermissions permissions;
    final Activity activity;

    SsidCancelListener(AskForLocationPermissions permissions, Activity activity)
    {
        this.permissions = permissions;
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Only logging is done here, because the dialog is already closing when onCancel runs.
        AnalyticsEvent.log(activity, AnalyticsEventNames.locationPermissionsDialogSSIDCancel, null, true, true);
    }
}
