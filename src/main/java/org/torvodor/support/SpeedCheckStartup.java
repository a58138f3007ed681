/*
 * Runs the startup steps of the app and of its main activity. generalApplicationStartupItems sets
 * up analytics and SDKs and, in the main process, the speed test API connection chosen by the app
 * identifier. generalMainActivityStartupItems keeps the given action bar in a static field read by
 * the tab-change receiver, records version and install data in the "Statistics" preferences, and
 * on a fresh start launches the settings, GDPR, preload and billing work. The "NewInstall" flag
 * written here is what PromotionTest reads to limit a promotion to new installs.
 */
package org.torvodor.support;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;

import com.android.vending.billing.UnpaidBillingService;

import org.torvodor.backgroundSpeedTest.GetBackgroundTestServerSettings;
import org.torvodor.firebaseanalytics.UserProperty;
import org.torvodor.gdpr.GDPRSettings;
import org.torvodor.iap.IAPAdvertisementAsync;
import org.torvodor.notifications.CreateAnalyticsEvent;
import org.torvodor.settings.GetGeneralSettings;
import org.torvodor.speedtest.Identifier;

public class SpeedCheckStartup {
    /**
     * Static, so the receiver sees the bar from the latest call; each main activity start replaces
     * it.
     */
    private static ActionBar actionBar;

    public void generalApplicationStartupItems(Application application) {
        // Analytics start only in the main process, while the SDK setup after it runs in every
        // process.
        if (new CheckProcess().isMainProcess(application)) {
            CreateAnalyticsEvent.INSTANCE.initialize(application);
        }

        new InitializeExternalSDKs().initializeAllSDKs(application, false);

        if (new CheckProcess().isMainProcess(application)) {
            String part = new Identifier().appIdentifier(application);

            // Identifiers are matched ignoring case; the first two connect with false, a-scp-1
            // with true, and a null or any other identifier connects nothing.
            if ( part != null ) {
                if ( part.equalsIgnoreCase("a-sc-1") ) {
                    new ConnectToSpeedTestApi().connectToSpeedTestAPI(application, false);
                } else if ( part.equalsIgnoreCase("a-ssc-1") ) {
                    new ConnectToSpeedTestApi().connectToSpeedTestAPI(application, false);
                } else if ( part.equalsIgnoreCase("a-scp-1") ) {
                    new ConnectToSpeedTestApi().connectToSpeedTestAPI(application, true);
                }
            }
        }

        // Runs in every process, outside the main-process check.
        UserProperty.setTests(application, null);

        CrashlyticsHelper.CrashlyticsLog("startup - done");
    }

    /**
     * The tab receiver and the version bookkeeping run on every creation; the GDPR ask, the server
     * settings (general and background tests), the preload and the billing check only on a fresh
     * start (newIntent).
     */
    public void generalMainActivityStartupItems(final FragmentActivity activity, boolean newIntent, ActionBar actionBar) {
        SpeedCheckStartup.actionBar = actionBar;
        // The local broadcast "ChangeTab" selects the tab given in its "tab" extra.
        LocalBroadcastManager.getInstance(activity).registerReceiver(changeTabsReceiver, new IntentFilter("ChangeTab"));

        checkNewVersionAndSetSettings(activity);

        if (newIntent) {
            // Posted, so it runs after onResume: the GDPR dialog shows only while MainActivity is
            // in the foreground.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    new GDPRSettings().askForGDPR(activity, null);
                }
            });

            // The listener gets this activity and, when the settings are done, shows the theme or
            // maintenance dialog.
            new GetGeneralSettings().checkIfUpdateNecessaryAndDo(activity, new StartupSettingsListener(activity, this));
            new GetBackgroundTestServerSettings().checkIfUpdateNecessaryAndDo(activity);

            new PreloadServerAndIP(activity).execute("");

            new IAPAdvertisementAsync(activity, new UnpaidBillingService()).execute();
        }
    }

    public static void onMainActivityPause() {
        CrashlyticsHelper.CrashlyticsLog("MainActivity - pause");

        MainActivityForeground.onMainActivityPause();
    }

    public static void onMainActivityResume(Activity activity) {
        CrashlyticsHelper.CrashlyticsLog("MainActivity - resumeActivity");

        MainActivityForeground.onMainActivityResume();
    }

    private void checkNewVersionAndSetSettings(Activity activity) {
        // -1 and null remain if the package lookup throws; with nothing stored the stored code
        // also reads -1, so in that case no bookkeeping happens.
        int versionCode = -1;
        String versionName = null;

        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionCode = pInfo.versionCode;
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs only on a version change: the first start ever (nothing stored reads -1) or the
        // first start after an update.
        if (activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).getInt("VersionCode", -1) != versionCode) {
            Long timeCurrent = System.currentTimeMillis();

            // No code stored yet: the float check tells a fresh install from an update of a
            // version that stored only VersionNumber.
            if (activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).getInt("VersionCode", -1) == -1) {
                if (checkNewVersionAndSetSettingsOldNewOrUpdate(activity)) {
                    // Fresh install: the first-open times, the first version and NewInstall true
                    // are recorded here and nowhere else.
                    activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).edit().putLong("firstOpenedAllVersionsInMills", timeCurrent).apply();
                    activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).edit().putLong("lastAskedInMills", timeCurrent).apply();
                    activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).edit().putInt("FirstVersionCode", versionCode).apply();

                    if (versionName != null) {
                        activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).edit().putString("FirstVersionName", versionName).apply();
                    } else {
                        activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).edit().putString("FirstVersionName", "0.0.0").apply();
                    }

                    activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).edit().putBoolean("NewInstall", true).apply();
                } else {
                    // A float VersionNumber was already stored, so this counts as an update whose
                    // first version is unknown and is recorded as 0 and "0.0.0".
                    activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).edit().putInt("FirstVersionCode", 0).apply();
                    activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).edit().putString("FirstVersionName", "0.0.0").apply();

                    activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).edit().putBoolean("NewInstall", false).apply();
                }
            } else {
                // Any later version change clears NewInstall, so it holds only until the first
                // update.
                activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).edit().putBoolean("NewInstall", false).apply();
            }

            // firstOpenedInMills restarts with each version, unlike firstOpenedAllVersionsInMills,
            // which is set only on a fresh install.
            activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).edit().putLong("firstOpenedInMills", timeCurrent).apply();
            activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).edit().putInt("VersionCode", versionCode).apply();
            activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).edit().putString("VersionName", versionName).apply();

            // store the UUID if none is saved yet
            if (activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).getString("UUID", null) == null) {
                activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).edit().putString("UUID", User.getUuid(activity)).apply();
            }
        }
    }

    /**
     * Turns versionName into a float: "3.2.1" becomes parts 3, 2, 1 and then "3.21", parsed as
     * 3.21; a name with two parts like "3.2" or one like "5" is parsed as it stands. On the true
     * result FirstVersion is also stored.
     */
    private boolean checkNewVersionAndSetSettingsOldNewOrUpdate(Activity activity) { // returns true if no version number was stored before
        boolean returnValue = false;
        // Stays 0 if the package lookup throws.
        float versionNumber = 0;

        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String versionName = pInfo.versionName;
            String versionNameCleaned = versionName.replace(".", "-");
            String[] parts = versionNameCleaned.split("-");

            if ( !(versionName.equalsIgnoreCase(versionNameCleaned)) ) {
                if ( parts.length > 2 ) {
                    versionName = parts[0] + ".";

                    for ( int i = 1; i < parts.length; i++ ) { // append all remaining parts after the decimal point
                        versionName = versionName + parts[i];
                    }
                }
            }

            versionNumber = Float.parseFloat(versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A missing VersionNumber reads -1, so the first-time branch below is taken only when
        // nothing is stored.
        if (activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).getFloat("VersionNumber", -1) != versionNumber) {
            Long timeCurrent = System.currentTimeMillis();

            if (activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).getFloat("VersionNumber", -1) == -1) {
                activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).edit().putFloat("FirstVersion", versionNumber).apply();
                activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).edit().putFloat("VersionNumber", versionNumber).apply();

                returnValue = true;
            } else { // update
                activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).edit().putFloat("VersionNumber", versionNumber).apply();
                returnValue = false;
            }
        } else {
            if (versionNumber != -1) {
                activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).edit().putFloat("VersionNumber", versionNumber).apply();
            }
        }

        return returnValue;
    }

    private BroadcastReceiver changeTabsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (actionBar != null) {
                try {
                    // A missing extra selects tab 0; any exception from the selection is printed
                    // and ignored.
                    int tab = intent.getIntExtra("tab", 0);
                    actionBar.setSelectedNavigationItem(tab);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
