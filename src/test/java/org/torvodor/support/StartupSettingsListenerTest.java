/*
 * Tests the startup reactions to the server's general settings: a theme popup that lists three
 * themes and stores the chosen one, and a maintenance dialog that depends on the app id in the
 * manifest meta-data. Each test starts from a cleared stub configuration, a minimal saved general
 * settings object and no stored MaintenanceDialog. The After method clears the stub again and
 * stops any maintenance dialog.
 */
package org.torvodor.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.torvodor.support.StubHooks.call;
import static org.torvodor.support.StubHooks.putGeneral;
import static org.torvodor.support.StubHooks.waitFor;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;

import com.veltetia.internet.speedtestpro.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.torvodor.settings.GeneralSettings;
import org.torvodor.speedspotlibrary.R;

@RunWith(RobolectricTestRunner.class)
public class StartupSettingsListenerTest {

    @Before
    public void reset() throws Exception {
        call("DELETE", "/stub/configuration", null);
        GeneralSettings.saveGeneralSettings(RuntimeEnvironment.getApplication(), new JSONObject().put("h", "none"));
        // Clears the static dialog so one left from an earlier test cannot affect whether a new
        // one is shown.
        MaintenanceDialog.dialog = null;
    }

    @After
    public void resetStub() throws Exception {
        call("DELETE", "/stub/configuration", null);
        MaintenanceDialog.stopDialog();
    }

    /**
     * Scans all dialogs shown so far and returns the first that is still showing and contains the
     * view, or null. The latest dialog may be a different one, such as a rating or promotion
     * dialog.
     */
    private Dialog shownDialogWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void theServersThemePopupOffersTheThemes() throws Exception {
        putGeneral("theme_popup", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shownDialogWith(R.id.select_dialog_listview) != null);
        AlertDialog dialog = (AlertDialog) shownDialogWith(R.id.select_dialog_listview);
        // The popup lists three themes.
        assertEquals(3, dialog.getListView().getCount());

        // Picking position 1 stores "Dark" as the Theme setting once the main looper runs the
        // click.
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dark", activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("Theme", null));
    }

    /**
     * The maintenance dialog is only for the apps "a-sc-1" and "a-ssc-1" outside the US. This app
     * ("a-scp-1") never shows it.
     */
    @Test
    public void maintenanceShowsItsDialogForTheAppsItIsMeantFor() throws Exception {
        putGeneral("maintenance", true);
        Application application = RuntimeEnvironment.getApplication();
        // A SIM country of "de" places the device outside the US.
        shadowOf(application.getSystemService(TelephonyManager.class)).setSimCountryIso("de");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the maintenance flag is loaded and the billing check has finished, so the
        // null check below runs after startup work, not before it.
        waitFor(() -> Boolean.TRUE.equals(GeneralSettings.maintenance(activity)) && billingChecked(activity));
        assertNull(shownDialogWith(R.id.maintenance_button_mid));

        // Changes this package's "torvodor_id" meta-data to an id the maintenance dialog is meant
        // for. A second activity is then built and is expected to show the dialog.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .applicationInfo.metaData.putString("torvodor_id", "a-sc-1");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> shownDialogWith(R.id.maintenance_button_mid) != null);
    }

    private static boolean billingChecked(Context context) {
        // The billing check counts as done once it has written the IAP "Ads" key, whatever the
        // value.
        return context.getSharedPreferences("IAP", Context.MODE_PRIVATE).contains("Ads");
    }
}
