/*
 * Handles the Grant button of the SSID explanation dialog built by whyLocationSSID. After logging
 * a grant event, it asks for fine location again when the system says a rationale should be shown,
 * and otherwise opens this app's details page in system settings. Either way it then dismisses the
 * dialog.
 */
package org.torvodor.locationservices;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;

class SsidGrantClickListener implements View.OnClickListener
{
    final AskForLocationPermissions permissions;
    final Activity activity;
    final Dialog dialog;

    SsidGrantClickListener(AskForLocationPermissions permissions, Activity activity, Dialog dialog)
    {
        this.permissions = permissions;
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * shouldShowRequestPermissionRationale is false both before any request and after the user
     * chose not to be asked again, so both cases take the settings path; a request's result
     * reaches the activity's onRequestPermissionsResult with code 123.
     */
    @Override
    public void onClick(View v)
    {
        //add trail
        AnalyticsEvent.log(activity, AnalyticsEventNames.locationPermissionsDialogSSIDGrant, null, true, true);

        //If the system permission dialog can still be shown, ask for the permission
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION))
        {
            //ask for permissions needed to get SSID
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);

        }
        else
        {
            //send user to settings page to change in
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package scheme URI names this app, so settings opens its own details page.
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivity(intent);
        }

        //close dialog
        this.dialog.dismiss();
    }
}
