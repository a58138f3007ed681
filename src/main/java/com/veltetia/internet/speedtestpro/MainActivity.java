/*
 * Sets up the main screen as an action-bar tab host, where each tab's TabListener adds, shows and
 * hides one fragment in fragment_container. onCreate restores or creates the speed test, history
 * and settings fragments. It then builds two tabs on extra-large screens (speed test and settings,
 * with history in a side container) or three tabs elsewhere. The selected tab position travels
 * through HistorySingleton: TabListener writes it, onSaveInstanceState stores it as LastTab, and
 * onCreate reselects it. Permission results are logged to analytics, and request code 1 also
 * starts a speed test.
 */
package com.veltetia.internet.speedtestpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.khan.lise.SetAds;

import java.lang.reflect.Method;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;
import org.torvodor.firebaseanalytics.UserProperty;
import org.torvodor.firebaseanalytics.UserPropertyNames;
import org.torvodor.general.GetAttributes;
import org.torvodor.history.FragmentHistory;
import org.torvodor.history.HistorySingleton;
import org.torvodor.settings.FragmentSettings;
import org.torvodor.speedtestfragment.FragmentSpeedtest;
import org.torvodor.speedtestfragment.SpeedTestAPISingleton;
import org.torvodor.support.SpeedCheckStartup;

public class MainActivity extends AppCompatActivity {

    /**
     * Shared with every TabListener, whose onTabSelected writes lastSelectedTab; it is read back
     * here when state is saved.
     */
    final HistorySingleton historySingleton = HistorySingleton.INSTANCE;
    Activity activity = this;
    GetAttributes ga = new GetAttributes();
    /**
     * fragmentTab5 belongs to Tab5, the settings tab. All three are created on every path, even
     * where no tab uses fragmentTab2, because onSaveInstanceState calls isAdded on each one.
     */
    Fragment fragmentTab1, fragmentTab2, fragmentTab5;
    ActionBar.Tab Tab1, Tab2, Tab5;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by GetAttributes.setBaseContextLocale replaces newBase before the
        // activity is attached, so resources resolved by this activity go through it.
        super.attachBaseContext(new GetAttributes().setBaseContextLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so that theme attributes used by the layout and by the tab
        // views below resolve against this theme.
        ga.setTheme(this, "Light");
        setContentView(R.layout.activity_main);

        // A fragment that onSaveInstanceState stored under the same key is reused, so the fragment
        // manager never holds two copies. The key exists only if the fragment was added when state
        // was saved; otherwise a fresh instance is built.
        if (savedInstanceState != null && savedInstanceState.get("fragment1") != null) {
            fragmentTab1 = getSupportFragmentManager().getFragment(savedInstanceState, "fragment1");
        } else {
            fragmentTab1 = (Fragment) new FragmentSpeedtest();
            // These arguments are read by FragmentSpeedtest. They are attached only to a new
            // instance, before it is added; a restored fragment keeps the arguments it was saved
            // with.
            Bundle speedTestFragmentBundle = new Bundle();
            speedTestFragmentBundle.putBoolean("ShareLayout", false);
            speedTestFragmentBundle.putBoolean("ResultsLayout", true);
            speedTestFragmentBundle.putBoolean("HistogramColorSchemeActive", true);
            fragmentTab1.setArguments(speedTestFragmentBundle);
        }

        if (savedInstanceState != null && savedInstanceState.get("fragment2") != null) {
            fragmentTab2 = getSupportFragmentManager().getFragment(savedInstanceState, "fragment2");
        } else {
            fragmentTab2 = new FragmentHistory();
        }

        if (savedInstanceState != null && savedInstanceState.get("fragment5") != null) {
            fragmentTab5 = getSupportFragmentManager().getFragment(savedInstanceState, "fragment5");
        } else {
            fragmentTab5 = new FragmentSettings();
        }

        // An instance that is not its task's root but was started by a launcher MAIN intent
        // duplicates one already running. It finishes before any action bar or tab setup, and the
        // return skips the rest of onCreate.
        if (!isTaskRoot()
                && getIntent().hasCategory(android.content.Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(android.content.Intent.ACTION_MAIN)) {
            //mainpage was running twice open (because hasCategory(Intent.CATEGORY_LAUNCHER)
            finish();
            return;
        }

        // The action bar is used without a null check, so the applied theme must supply one.
        final ActionBar actionbar = getSupportActionBar();
        actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowHomeEnabled(false);

        // The last argument is true only when there is no saved state, which tells the startup
        // helper a fresh start from a recreation.
        new SpeedCheckStartup().generalMainActivityStartupItems(this, (savedInstanceState == null), actionbar);


        // The size class is the SCREENLAYOUT_SIZE_MASK bits of screenLayout. TabListener repeats
        // this exact test, so the two must agree on which screens get two tabs.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // forcing landscape orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            try {
                // setHasEmbeddedTabs is found by reflection on the action bar's runtime class.
                // getDeclaredMethod finds it only if that exact class declares it. Any failure is
                // printed and leaves the default tab placement.
                Method setHasEmbeddedTabsMethod = actionbar.getClass().getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
                setHasEmbeddedTabsMethod.setAccessible(true);
                setHasEmbeddedTabsMethod.invoke(actionbar, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // shows second fragment in fragment_container2 layout on extra large screens (else its hidden)
            findViewById(R.id.fragment_container2).setVisibility(View.VISIBLE);

            // Each tab gets its own tab_item view, inflated without a parent. Every name starts at
            // half alpha, and every tab but the first shows its unselected icon. TabListener gives
            // the first tab its selected look when addTab selects it.
            View tabView1 = getLayoutInflater().inflate(R.layout.tab_item, null);
            View tabView2 = getLayoutInflater().inflate(R.layout.tab_item, null);

            final ImageView tabbar_icon_selected1 = (ImageView) tabView1.findViewById(R.id.tabbar_icon_selected);
            final ImageView tabbar_icon_selected2 = (ImageView) tabView2.findViewById(R.id.tabbar_icon_selected);
            final ImageView tabbar_icon_unselected1 = (ImageView) tabView1.findViewById(R.id.tabbar_icon_unselected);
            final ImageView tabbar_icon_unselected2 = (ImageView) tabView2.findViewById(R.id.tabbar_icon_unselected);
            final TextView tabbar_name1 = (TextView) tabView1.findViewById(R.id.tabbar_name);
            final TextView tabbar_name2 = (TextView) tabView2.findViewById(R.id.tabbar_name);

            tabbar_icon_selected1.setImageResource(ga.getDrawableByAttributeId(this, R.attr.tabbarSpeedTestActive));
            tabbar_icon_selected2.setImageResource(ga.getDrawableByAttributeId(this, R.attr.tabbarSettingsActive));
            tabbar_icon_selected1.setVisibility(View.VISIBLE);
            tabbar_icon_selected2.setVisibility(View.GONE);
            tabbar_icon_unselected1.setImageResource(ga.getDrawableByAttributeId(this, R.attr.tabbarSpeedTestDisabled));
            tabbar_icon_unselected2.setImageResource(ga.getDrawableByAttributeId(this, R.attr.tabbarSettingsDisabled));
            tabbar_icon_unselected1.setAlpha(0.5f);
            tabbar_icon_unselected2.setAlpha(0.5f);
            tabbar_icon_unselected1.setVisibility(View.GONE);
            tabbar_icon_unselected2.setVisibility(View.VISIBLE);
            tabbar_name1.setText(getResources().getString(R.string.TabSpeedtest));
            tabbar_name2.setText(getResources().getString(R.string.TabSettings));
            tabbar_name1.setTextColor(ga.getColorByAttributeId(this, R.attr.torvoDorText));
            tabbar_name2.setTextColor(ga.getColorByAttributeId(this, R.attr.torvoDorText));
            tabbar_name1.setAlpha(0.5f);
            tabbar_name2.setAlpha(0.5f);

            // Positions 0 and 1 here map to speed test and settings in TabListener's extra-large
            // branch. History is not a tab on these screens.
            Tab1 = actionbar
                    .newTab()
                    .setCustomView(tabView1);
            Tab5 = actionbar
                    .newTab()
                    .setCustomView(tabView2);

            // A tab's position, fixed by the addTab order, decides which branch of TabListener
            // runs for the fragment it is given.
            Tab1.setTabListener(new TabListener(fragmentTab1, activity));
            Tab5.setTabListener(new TabListener(fragmentTab5, activity));

            // Add 2 tabs
            actionbar.addTab(Tab1);
            // Adding Tab1 to the empty bar selected it, so the speed test fragment is already
            // added. Tab5 loads its fragment only when it is chosen.
            actionbar.addTab(Tab5);

        } else {
            // The three tabs take positions 0, 1 and 2, matching TabListener's speed test, history
            // and settings branches.
            View tabView1 = getLayoutInflater().inflate(R.layout.tab_item, null);
            View tabView2 = getLayoutInflater().inflate(R.layout.tab_item, null);
            View tabView5 = getLayoutInflater().inflate(R.layout.tab_item, null);

            final ImageView tabbar_icon_selected1 = (ImageView) tabView1.findViewById(R.id.tabbar_icon_selected);
            final ImageView tabbar_icon_selected2 = (ImageView) tabView2.findViewById(R.id.tabbar_icon_selected);
            final ImageView tabbar_icon_selected5 = (ImageView) tabView5.findViewById(R.id.tabbar_icon_selected);
            final ImageView tabbar_icon_unselected1 = (ImageView) tabView1.findViewById(R.id.tabbar_icon_unselected);
            final ImageView tabbar_icon_unselected2 = (ImageView) tabView2.findViewById(R.id.tabbar_icon_unselected);
            final ImageView tabbar_icon_unselected5 = (ImageView) tabView5.findViewById(R.id.tabbar_icon_unselected);
            final TextView tabbar_name1 = (TextView) tabView1.findViewById(R.id.tabbar_name);
            final TextView tabbar_name2 = (TextView) tabView2.findViewById(R.id.tabbar_name);
            final TextView tabbar_name5 = (TextView) tabView5.findViewById(R.id.tabbar_name);

            tabbar_icon_selected1.setImageResource(ga.getDrawableByAttributeId(this, R.attr.tabbarSpeedTestActive));
            tabbar_icon_selected2.setImageResource(ga.getDrawableByAttributeId(this, R.attr.tabbarHistoryActive));
            tabbar_icon_selected5.setImageResource(ga.getDrawableByAttributeId(this, R.attr.tabbarSettingsActive));
            tabbar_icon_selected1.setVisibility(View.VISIBLE);
            tabbar_icon_selected2.setVisibility(View.GONE);
            tabbar_icon_selected5.setVisibility(View.GONE);
            tabbar_icon_unselected1.setImageResource(ga.getDrawableByAttributeId(this, R.attr.tabbarSpeedTestDisabled));
            tabbar_icon_unselected2.setImageResource(ga.getDrawableByAttributeId(this, R.attr.tabbarHistoryDisabled));
            tabbar_icon_unselected5.setImageResource(ga.getDrawableByAttributeId(this, R.attr.tabbarSettingsDisabled));
            tabbar_icon_unselected1.setAlpha(0.5f);
            tabbar_icon_unselected2.setAlpha(0.5f);
            tabbar_icon_unselected5.setAlpha(0.5f);
            tabbar_icon_unselected1.setVisibility(View.GONE);
            tabbar_icon_unselected2.setVisibility(View.VISIBLE);
            tabbar_icon_unselected5.setVisibility(View.VISIBLE);
            tabbar_name1.setText(getResources().getString(R.string.TabSpeedtest));
            tabbar_name2.setText(getResources().getString(R.string.TabHistory));
            tabbar_name5.setText(getResources().getString(R.string.TabSettings));
            tabbar_name1.setTextColor(ga.getColorByAttributeId(this, R.attr.torvoDorText));
            tabbar_name2.setTextColor(ga.getColorByAttributeId(this, R.attr.torvoDorText));
            tabbar_name5.setTextColor(ga.getColorByAttributeId(this, R.attr.torvoDorText));
            tabbar_name1.setAlpha(0.5f);
            tabbar_name2.setAlpha(0.5f);
            tabbar_name5.setAlpha(0.5f);

            Tab1 = actionbar
                    .newTab()
                    .setCustomView(tabView1);
            Tab2 = actionbar
                    .newTab()
                    .setCustomView(tabView2);
            Tab5 = actionbar
                    .newTab()
                    .setCustomView(tabView5);

            Tab1.setTabListener(new TabListener(fragmentTab1, activity));
            Tab2.setTabListener(new TabListener(fragmentTab2, activity));
            Tab5.setTabListener(new TabListener(fragmentTab5, activity));

            // Add 3 tabs
            actionbar.addTab(Tab1);
            actionbar.addTab(Tab2);
            actionbar.addTab(Tab5);
        }

        try {
            // restore the last selected tab
            if (savedInstanceState != null) {
                // LastTab 0 needs nothing, because addTab already selected the first tab. Any
                // other value, such as 2 when settings was open, reselects that tab and runs its
                // onTabSelected. An index beyond the tabs added on this screen throws, and the
                // catch leaves the first tab selected.
                if (savedInstanceState.getInt("LastTab", 0) != 0)
                    getSupportActionBar().setSelectedNavigationItem(savedInstanceState.getInt("LastTab", 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * putFragment accepts only fragments the manager holds, so a tab never opened is skipped and
     * rebuilt in onCreate. These keys must match the ones onCreate looks up.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // save added fragments and the last selected tab
        if (fragmentTab1.isAdded())
            getSupportFragmentManager().putFragment(savedInstanceState, "fragment1", fragmentTab1);
        if (fragmentTab2.isAdded())
            getSupportFragmentManager().putFragment(savedInstanceState, "fragment2", fragmentTab2);
        if (fragmentTab5.isAdded())
            getSupportFragmentManager().putFragment(savedInstanceState, "fragment5", fragmentTab5);

        try {
            // The position comes from HistorySingleton, where TabListener writes it on each
            // selection.
            savedInstanceState.putInt("LastTab", historySingleton.lastSelectedTab);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
        SpeedCheckStartup.onMainActivityResume(this);
    }

    public void onPause() {
        super.onPause();
        SpeedCheckStartup.onMainActivityPause();
    }

    public void onStart() {
        super.onStart();
        // onStart runs on every start, including returns from the background, so this ad call is
        // not limited to the first launch.
        SetAds.showFullAdsGG(this);
    }

    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Codes other than 1, 3 and 123 are ignored, and an empty grantResults array counts as a
        // refusal.
        switch (requestCode) {
            // Code 1 records the outcome as a user property and an analytics event, then starts
            // the speed test in both branches, so a refusal changes only what is logged.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UserProperty.set(activity, UserPropertyNames.locationPermissions, "granted");
                    AnalyticsEvent.log(activity, AnalyticsEventNames.locationPermissionsGranted, null, true, true);

                    // permission was granted
                    startSpeedTestService(this);
                } else {
                    UserProperty.set(activity, UserPropertyNames.locationPermissions, "denied");
                    AnalyticsEvent.log(activity, AnalyticsEventNames.locationPermissionsDenied, null, true, true);

                    // permission was denied
                    startSpeedTestService(this);
                }
                return;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted!
                    Intent startIntent2 = new Intent("WiFiFinderUpdate");
                    startIntent2.putExtra("ConnectToLocationServices", true);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(startIntent2);
                }
                return;
            }
            // Code 123 logs the same property and event as code 1 but starts no speed test.
            case 123: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UserProperty.set(activity, UserPropertyNames.locationPermissions, "granted");
                    AnalyticsEvent.log(activity, AnalyticsEventNames.locationPermissionsGranted, null, true, true);
                } else {
                    UserProperty.set(activity, UserPropertyNames.locationPermissions, "denied");
                    AnalyticsEvent.log(activity, AnalyticsEventNames.locationPermissionsDenied, null, true, true);
                }
            }
        }
    }


    private void startSpeedTestService(Context c) {
        // The test starts only if SpeedTestAPISingleton already holds an API instance; otherwise
        // nothing happens.
        if (SpeedTestAPISingleton.getInstance().speedTestAPI != null) {
            SpeedTestAPISingleton.getInstance().speedTestAPI.startSpeedTest();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request code 32 stop here. Every other result goes to the superclass, which
        // passes it on to the fragment that started the request.
        if (requestCode != 32) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
