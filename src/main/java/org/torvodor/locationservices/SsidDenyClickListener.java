/*
 * Handles the Not Now button of the SSID explanation dialog: it logs a deny analytics event, then
 * closes the dialog.
 */
package org.torvodor.locationservices;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;

class SsidDenyClickListener implements View.OnClickListener
{
    final AskForLocationPermissions permissions;
    final Activity activity;
    final Dialog dialog;

    SsidDenyClickListener(AskForLocationPermissions permissions, Activity activity, Dialog dialog)
    {
        this.permissions = permissions;
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Dismiss rather than cancel is used, so SsidCancelListener does not fire and only the deny
     * event is logged.
     */
    @Override
    public void onClick(View v)
    {
        //add trail
        AnalyticsEvent.log(activity, AnalyticsEventNames.locationPermissionsDialogSSIDDeny, null, true, true);

        //close dialog
        this.dialog.dismiss();
    }
}
