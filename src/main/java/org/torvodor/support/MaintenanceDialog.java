/*
 * Decides whether to show a full-screen, non-cancelable maintenance dialog, and shows or dismisses
 * it. Showing requires a matching app identifier, the maintenance setting being on, a time window
 * counted from first app open, a country other than the US, a passing Play Pass check and no
 * successful tests. A single static Dialog is shared by every call. Tapping its button or its
 * layout logs an analytics event and opens the URL held in the MaintenanceUrl string resource.
 */
package org.torvodor.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;
import org.torvodor.iap.IAPAdvertisementAsync;
import org.torvodor.settings.GeneralSettings;
import org.torvodor.speedspotlibrary.R;
import org.torvodor.speedtest.Identifier;

public class MaintenanceDialog {

    public MaintenanceDialog() {
    }

    /**
     * Only the "a-sc-1" and "a-ssc-1" identifiers are checked. Every path but the one that shows
     * the dialog ends by dismissing any open dialog.
     */
    public static void checkAndStartDialog(final Activity activity) {
        String appIdentifier = new Identifier().appIdentifier(activity);
        if (appIdentifier.equalsIgnoreCase("a-sc-1") || appIdentifier.equalsIgnoreCase("a-ssc-1")) {
            // A null setting counts as off.
            Boolean settingsMain = GeneralSettings.maintenance(activity);
            if (settingsMain != null && settingsMain && inMaintenanceWindow(activity)) {
                String countryCode = UserCountry.getCountryCode(activity);
                // An empty country code is handled the same as "US". Any other country gets the
                // dialog once the billing check has run (IAPAdvertisementAsync calls this again
                // when it is done).
                if (countryCode.equalsIgnoreCase("") || countryCode.equalsIgnoreCase("US")) {
                    stopDialog();

                } else if (IAPAdvertisementAsync.isPlayPassCheck(activity)) {
                    startDialog(activity);
                } else {
                    stopDialog();
                }
            } else {
                stopDialog();
            }
        } else {
            stopDialog();
        }
    }

    /**
     * Static, so it outlives the activity that created it and keeps a reference to it until
     * stopDialog clears the field.
     */
    static Dialog dialog;
    private static void startDialog(final Activity activity) {
        if (activity != null) {
            // Users who have already completed a successful test never see the dialog.
            if (AnalyticsEvent.numberOfSuccessfulTests(activity) < 1) {
                // Stops repeated calls from stacking several dialogs.
                if (dialog == null) {
                    dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.maintenance);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    // The back button cannot close it; only stopDialog dismisses it.
                    dialog.setCancelable(false);

                    Button done = (Button) dialog.findViewById(R.id.maintenance_button_mid);
                    done.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsEvent.log(activity, AnalyticsEventNames.maintenanceDialogDownload, null, true, true);
                            goToStore(activity);
                        }
                    });

                    View layout = dialog.findViewById(R.id.maintenance_layout);
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsEvent.log(activity, AnalyticsEventNames.maintenanceDialogLayout, null, true, true);
                            goToStore(activity);


                        }
                    });

                    AnalyticsEvent.log(activity, AnalyticsEventNames.maintenanceDialog, null, true, true);
                    dialog.show();
                }
            }
        }
    }

    /**
     * The field is cleared only when the dialog was showing; a dialog that exists but is not
     * showing stays in the field, and startDialog will then not build a new one.
     */
    static void stopDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    private static void goToStore(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(activity.getResources().getString(R.string.MaintenanceUrl)));
        // Starting the intent only when some app can handle it avoids an
        // ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * True while the first-open time plus maintenanceTime is still in the future. Example: first
     * opened at 1,000,000 ms with a maintenanceTime of 500,000 gives true until 1,500,000. With no
     * stored time, now is used, so the result is true exactly when maintenanceTime is positive.
     */
    private static boolean inMaintenanceWindow(Context context) {
        if (context != null) {
            SharedPreferences statistics = context.getSharedPreferences("Statistics", Context.MODE_PRIVATE);
            long randomTimeAgain = statistics.getLong("firstOpenedAllVersionsInMills", System.currentTimeMillis());
            randomTimeAgain = randomTimeAgain + GeneralSettings.maintenanceTime(context);
            if (randomTimeAgain > System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }


}
