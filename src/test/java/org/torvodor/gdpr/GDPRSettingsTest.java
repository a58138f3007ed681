/*
 * Drives the consent flow against the stub server that StubHooks talks to. Before each test, the
 * stub configuration, the stored general settings, the static dialog flag and the foreground state
 * are all reset, because they outlive a single test. A test starts MainActivity, finds its consent
 * dialog and clicks a button. It then polls until the "ConsentSend" preference shows the decision
 * was delivered, and reads the last body the stub recorded. The last test points the API at a
 * closed port so the first send fails, then checks that the next askForGDPR sends the decision
 * again.
 */
package org.torvodor.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.torvodor.support.StubHooks.call;
import static org.torvodor.support.StubHooks.waitFor;
import static org.torvodor.support.StubHooks.withApiUrl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;

import com.veltetia.internet.speedtestpro.MainActivity;

import java.net.ServerSocket;

import org.json.JSONArray;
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
import org.torvodor.support.MainActivityForeground;
import org.torvodor.support.User;

@RunWith(RobolectricTestRunner.class)
public class GDPRSettingsTest {

    @Before
    public void reset() throws Exception {
        // Drops any configuration an earlier test put on the stub.
        call("DELETE", "/stub/configuration", null);
        GeneralSettings.saveGeneralSettings(RuntimeEnvironment.getApplication(), new JSONObject().put("h", "none"));
        // The flag is static, so a value left by an earlier test would carry into this one.
        GDPRDialog.dialogStarted = false;
        // As in a new process: MainActivity is not in the foreground before its first onResume.
        MainActivityForeground.onMainActivityPause();
    }

    @After
    public void resetStub() throws Exception {
        call("DELETE", "/stub/configuration", null);
    }

    private Dialog freshStartDialog() {
        // Idling the main looper runs the posted work that shows the dialog; the latest dialog
        // must then be on screen.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private JSONObject lastConsentSent() throws Exception {
        JSONArray requests = new JSONArray(call("GET", "/stub/requests", null));
        // Returns the body of the newest request the stub recorded, or null when there is none;
        // the unsent-decision test relies on that null.
        return requests.length() == 0 ? null : requests.getJSONObject(requests.length() - 1).getJSONObject("body");
    }

    private boolean consentSend(Context context) {
        // A missing entry reads as false, which means the decision has not been delivered.
        return context.getSharedPreferences("GDPR", Context.MODE_PRIVATE).getBoolean("ConsentSend", false);
    }

    @Test
    public void agreeOnAFreshStartIsStoredSentAndShownInSettings() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = freshStartDialog();

        dialog.findViewById(R.id.gdpr_privacy).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://app.example/privacy", privacy.getDataString());

        dialog.findViewById(R.id.gdpr_agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(GDPRSettings.hasGDPRConsent(activity));
        // Sending runs in the background, so the test polls rather than asserting at once.
        waitFor(() -> consentSend(activity));
        JSONObject sent = lastConsentSent();
        assertTrue(sent.getBoolean("consent"));
        assertEquals(User.getUuid(activity), sent.getString("uuid"));
        assertEquals("a-scp-1", sent.getString("p"));

        // The EU check reaches https://api.example/isp (the stub says gdpr: true).
        waitFor(() -> new GDPRSettings().isEUSet(activity));
        assertTrue(new GDPRSettings().isEU(activity));

        // Index 2 selects the settings tab; idling lets the tab build before the switch is read.
        activity.getSupportActionBar().setSelectedNavigationItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Switch) activity.findViewById(R.id.settings_gdpr_switch)).isChecked());
    }

    @Test
    public void denyOnAFreshStartStoresTheRefusal() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        freshStartDialog().findViewById(R.id.gdpr_deny).performClick();

        assertTrue(GDPRSettings.isConsentSet(activity));
        assertFalse(GDPRSettings.hasGDPRConsent(activity));
        waitFor(() -> consentSend(activity));
        assertFalse(lastConsentSent().getBoolean("consent"));
    }

    /**
     * A decision the server never got stays marked unsent, and the next ask sends it again.
     */
    @Test
    public void anUnsentDecisionIsSentAgainByTheNextAsk() throws Exception {
        // A plain Activity is used, so MainActivity's fresh-start dialog plays no part.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int closedPort;
        // Binding to port 0 takes a free port, and closing the socket leaves nothing listening
        // there, so a request to it fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Only noServer points at the closed port; activity keeps the stub address, and the resend
        // at the ask below uses it.
        Context noServer = withApiUrl(activity, "http://127.0.0.1:" + closedPort);

        // The finished request clears this flag.
        GDPRDialog.dialogStarted = true;
        new GDPRSettings().setGDPRConsentStatus(noServer, true);
        waitFor(() -> !GDPRDialog.dialogStarted);
        // The check reads activity's preferences, which hold the same app-wide "GDPR" file that
        // noServer wrote.
        assertFalse(consentSend(activity));
        assertNull(lastConsentSent());

        // Consent is already set but marked unsent, so this ask sends it instead of asking again.
        new GDPRSettings().askForGDPR(activity, null);
        waitFor(() -> consentSend(activity));
        assertTrue(lastConsentSent().getBoolean("consent"));
    }
}
