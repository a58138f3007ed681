/*
 * Checks what a fresh start of MainActivity stores: the version and first-version values, the new
 * install flag and the result of the billing check. It also checks that a ChangeTab local
 * broadcast selects the action bar tab given in its "tab" extra, or the first tab when the extra
 * is missing.
 */
package org.torvodor.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.torvodor.support.StubHooks.waitFor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;

import com.veltetia.internet.speedtestpro.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedCheckStartupTest {

    @Test
    public void aFreshStartKeepsTheVersionAndRunsTheBillingCheck() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences statistics = activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE);
        // The current and first versions both read 1; the first version is also kept as the float
        // 1.0.
        assertEquals(1, statistics.getInt("VersionCode", -1));
        assertEquals("1.0.0", statistics.getString("VersionName", null));
        assertEquals(1, statistics.getInt("FirstVersionCode", -1));
        assertEquals(1.0f, statistics.getFloat("FirstVersion", -1), 0);
        assertTrue(statistics.getBoolean("NewInstall", false));
        // isNewInstall agrees with the stored NewInstall flag on a first start.
        assertTrue(new PromotionTest().isNewInstall(activity));

        // The billing stand-in answers unpaid: the answer is stored and the check marked done.
        SharedPreferences iap = activity.getSharedPreferences("IAP", Context.MODE_PRIVATE);
        // The billing check finishes asynchronously, so the test polls until the IAP "Ads" key is
        // written.
        waitFor(() -> iap.contains("Ads"));
        assertFalse(iap.getBoolean("Ads", true));
        assertTrue(activity.getSharedPreferences("PlayPass", Context.MODE_PRIVATE).getBoolean("checked", false));
    }

    @Test
    public void theChangeTabBroadcastSelectsItsTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActionBar actionBar = activity.getSupportActionBar();

        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ChangeTab").putExtra("tab", 2));
        // The broadcast is delivered on the main looper, so idling is needed before the tab index
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, actionBar.getSelectedNavigationIndex());

        // Without the extra the first tab is selected.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ChangeTab"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, actionBar.getSelectedNavigationIndex());
    }
}
