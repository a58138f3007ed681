/*
 * Runs MainActivity under Robolectric with the manifest's application and checks its action bar
 * tabs. It checks the three tab names, and that selecting a tab shows its fragment, hides the
 * previous one and swaps that tab's selected and unselected icons. It also checks that the
 * selected tab comes back when the activity is recreated from saved state.
 */
package com.veltetia.internet.speedtestpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsFromTheManifestWithThreeTabs() {
        // The check fails unless Robolectric took the application class from the manifest.
        assertTrue(RuntimeEnvironment.getApplication() instanceof SpeedTestApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals(3, actionBar.getTabCount());
        // The names are read from each tab's custom view, so these English strings must match the
        // resources Robolectric loads.
        assertEquals("Speed test", ((TextView) actionBar.getTabAt(0).getCustomView().findViewById(R.id.tabbar_name)).getText().toString());
        assertEquals("History", ((TextView) actionBar.getTabAt(1).getCustomView().findViewById(R.id.tabbar_name)).getText().toString());
        assertEquals("Settings", ((TextView) actionBar.getTabAt(2).getCustomView().findViewById(R.id.tabbar_name)).getText().toString());
    }

    @Test
    public void tabsShowAndHideTheirFragmentsAndTheLastTabSurvivesRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View tab2 = activity.getSupportActionBar().getTabAt(1).getCustomView();
        assertEquals(View.GONE, tab2.findViewById(R.id.tabbar_icon_selected).getVisibility());

        activity.getSupportActionBar().setSelectedNavigationItem(1);
        // The tab change posts its fragment transaction to the main looper; idling the looper runs
        // it before the visibility checks, which would otherwise see the old state.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.fragmentTab1.isHidden());
        assertTrue(activity.fragmentTab2.isVisible());
        assertEquals(View.VISIBLE, tab2.findViewById(R.id.tabbar_icon_selected).getVisibility());
        assertEquals(View.GONE, tab2.findViewById(R.id.tabbar_icon_unselected).getVisibility());

        activity.getSupportActionBar().setSelectedNavigationItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.fragmentTab2.isHidden());
        assertTrue(activity.fragmentTab5.isVisible());

        Bundle saved = new Bundle();
        // The state saved from the first activity is handed to a fresh one, as after recreation;
        // tab index 2 must come back with its fragment shown and the first tab's fragment not
        // visible.
        controller.saveInstanceState(saved);
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, recreated.getSupportActionBar().getSelectedNavigationIndex());
        assertTrue(recreated.fragmentTab5.isVisible());
        assertFalse(recreated.fragmentTab1.isVisible());
    }
}
