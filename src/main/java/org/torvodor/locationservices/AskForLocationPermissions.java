package org.torvodor.locationservices;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;
import org.torvodor.speedspotlibrary.R;
import org.torvodor.speedtestfragment.SpeedTestAPISingleton;
import org.torvodor.support.InitializeExternalSDKs;

/**
 * Drives the fine location permission request, optionally preceded by an explanation dialog.
 * Whether that dialog was seen is kept under "WhyShown" in the "LocationPermissions" preferences
 * file.
 */
public class AskForLocationPermissions
{
    /**
     * Does nothing when fine location is already granted. whyApp decides whether the explanation
     * dialog or the missing-permission sheet may appear. Every branch that runs ends in a system
     * permission request.
     */
    public void askForLocationPermission(final Activity activity, final int requestCode, final boolean whyApp)
    {
        try
        {
            //If fine permission is not granted for location
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                //Check if I should show dialog why I should have permissions was already denied once
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION))
                {
                    //If an explanation is wanted
                    if (whyApp)
                    {
                        // When the system asks for a rationale, the explanation is shown every
                        // time it is wanted, whatever the stored flag says.
                        whyLocationSpeedTest(activity, requestCode);
                    }
                    else
                    {
                        requestLoactionPermission(activity, requestCode);
                    }
                } //If Android phone does not have request on why I should need permissions show why first
                else
                {
                    // No rationale happens before the first request and after "don't ask again".
                    // In this case the explanation appears only once, because whyLocationSpeedTest
                    // stores the flag.
                    if (!whyShown(activity) && whyApp)
                    {
                        whyLocationSpeedTest(activity, requestCode);
                    }
                    //Explanation already shown or not wanted
                    else
                    {
                        //Tell the user that the permission is missing
                        if (whyApp)
                        {

                            // The sheet appears before the request. It links to the app settings,
                            // where the permission can still be granted if the system dialog no
                            // longer appears.
                            noPermissionToast(activity);
                        }

                        //then request the location permission
                        requestLoactionPermission(activity, requestCode);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            //On failure start the speed test directly
            SpeedTestAPISingleton.getInstance();
            // Any exception while asking falls back to starting the speed test, but only when the
            // API instance exists.
            if (SpeedTestAPISingleton.speedTestAPI != null)
            {
                SpeedTestAPISingleton.getInstance();
                SpeedTestAPISingleton.speedTestAPI.startSpeedTest();
            }
        }
    }

    /**
     * The flag is stored before the dialog is shown, so it counts as seen even if the user
     * dismisses it at once. OK and cancel both lead to the permission request.
     */
    public void whyLocationSpeedTest(final Activity activity, final int requestCode)
    {
        //set why permissions content already been seen
        setWhyShown(activity, true);

        //show a dialog with explanation what the app needs for permissions
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.warning_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title = (TextView) dialog.findViewById(R.id.warning_dialog_title);
        title.setText(activity.getResources().getString(R.string.WhyLocationPermission));

        TextView text = (TextView) dialog.findViewById(R.id.warning_dialog_text);
        text.setText(activity.getResources().getString(R.string.NoLocationText));

        Button button = (Button) dialog.findViewById(R.id.warning_dialog_button_ok);
        button.setText(R.string.OK);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //add trail
                AnalyticsEvent.log(activity, AnalyticsEventNames.locationPermissionsDialogOK, null, true, true);

                //then request permissions from user after the OK
                requestLoactionPermission(activity, requestCode);

                //close dialog
                dialog.dismiss();
            }
        });

        //Set listener to run when cancel is clicked
        dialog.setOnCancelListener(new Dialog.OnCancelListener()
        {
            // Back key or an outside touch still requests the permission, so the user always
            // reaches the system dialog.
            @Override
            public void onCancel(DialogInterface dialog)
            {
                //add trail
                AnalyticsEvent.log(activity, AnalyticsEventNames.locationPermissionsDialogCancel, null, true, true);

                //then request permissions from user after the cancel
                requestLoactionPermission(activity, requestCode);
            }
        });

        //add trail
        AnalyticsEvent.log(activity, AnalyticsEventNames.locationPermissionsDialog, null, true, true);

        //Show dialog on screen for user
        dialog.show();
    }

    /**
     * Returns true for a null activity, so the caller treats the explanation as seen and skips the
     * dialog.
     */
    private boolean whyShown(Activity activity)
    {
        if (activity != null)
        {
            SharedPreferences sharedPref = activity.getSharedPreferences("LocationPermissions", Context.MODE_PRIVATE);
            return sharedPref.getBoolean("WhyShown", false);
        }
        else
        {
            return true;
        }
    }

    private void setWhyShown(Activity activity, boolean shown)
    {
        if (activity != null)
        {
            SharedPreferences sharedPref = activity.getSharedPreferences("LocationPermissions", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("WhyShown", shown);
            // apply() writes to disk in the background, but the new value is visible to whyShown
            // immediately.
            editor.apply();
        }
    }

    /**
     * Each call starts its own 10 s timer. Duration and interval are equal, so onFinish runs once.
     * The SDKs are initialized whatever the user answers.
     */
    private void requestLoactionPermission(final Activity activity, final int requestCode)
    {
        //ask user to grant the fine location permission
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);

        //Wait for 10 seconds, then initialize the external SDKs
        new CountDownTimer(10000, 10000)
        {
            public void onTick(long millisUntilFinished)
            {

            }

            public void onFinish()
            {
                new InitializeExternalSDKs().initializeAllSDKs(activity, true);
            }
        }.start();
    }


    /**
     * A bottom sheet used as a toast. A tap opens this app's settings page, and it closes itself
     * after 3 s.
     */
    private void noPermissionToast(final Activity activity)
    {
        //Then show something that has happened
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.permission_denied_toast);

        //set dialog settings
        dialog.setCancelable(true);
        // Touching outside closes the sheet without opening settings.
        dialog.setCanceledOnTouchOutside(true);

        //set text
        TextView text = dialog.findViewById(R.id.permission_denied_text);

        //set text related to the Android version (27 and newer)
        if (Build.VERSION.SDK_INT >= 27)
        {
            if (text != null) text.setText(activity.getResources().getString(R.string.NoLocationPermissionsNew));
        }
        //display text for older Androids
        else
        {
            if (text != null) text.setText(activity.getResources().getString(R.string.NoLocationPermissionsOld));
        }

        //set layout
        View layout = dialog.findViewById(R.id.permission_denied_layout);

        //Set listener to run when the toast is clicked
        layout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                //close dialog
                dialog.dismiss();

                //send user to settings page
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package" scheme with our package name points the details screen at this
                // app.
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);

            }
        });

        //display dialog on top of screne
        dialog.show();

        //add a count timer to make the toast sisapeer after 3 seconds
        new CountDownTimer(3000, 3000)
        {
            public void onTick(long millisUntilFinished)
            {

            }

            public void onFinish()
            {
                // Runs even after a tap has closed the sheet; dismissing twice has no further
                // effect.
                dialog.dismiss();
            }
        }.start();
    }

    /**
     * Explains why the SSID needs the location permission. Grant asks for it again (or opens the
     * app settings), Deny and cancel only close the dialog.
     */
    public void whyLocationSSID(final Activity activity)
    {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.warning_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title = (TextView) dialog.findViewById(R.id.warning_dialog_title);
        title.setText(activity.getResources().getString(R.string.WhySSIDTitle));

        TextView text = (TextView) dialog.findViewById(R.id.warning_dialog_text);
        text.setText(activity.getResources().getString(R.string.WhySSIDText));

        Button denyButton = (Button) dialog.findViewById(R.id.warning_dialog_button_no);
        denyButton.setText(R.string.NotNow);
        denyButton.setVisibility(View.VISIBLE);
        denyButton.setOnClickListener(new SsidDenyClickListener(this, activity, dialog));
        dialog.findViewById(R.id.warning_dialog_button_separator).setVisibility(View.VISIBLE);

        Button grantButton = (Button) dialog.findViewById(R.id.warning_dialog_button_yes);
        grantButton.setText(R.string.GrantPermission);
        grantButton.setVisibility(View.VISIBLE);
        grantButton.setOnClickListener(new SsidGrantClickListener(this, activity, dialog));

        dialog.setOnCancelListener(new SsidCancelListener(this, activity));

        //add trail
        AnalyticsEvent.log(activity, AnalyticsEventNames.locationPermissionsDialogSSID, null, true, true);

        dialog.show();
    }
}
