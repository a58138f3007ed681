/*
 * Drives one action-bar tab; MainActivity creates one listener per tab, each holding that tab's
 * fragment. On selection, the fragment is added to fragment_container the first time and only
 * shown afterwards. On unselection it is hidden, so fragments keep their state between switches.
 * Both callbacks swap the tab's custom view between its selected and unselected looks. On
 * extra-large screens, the position-0 listener also adds a history fragment to fragment_container2
 * and toggles that container's visibility.
 */
package com.veltetia.internet.speedtestpro;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;
import org.torvodor.general.GetAttributes;
import org.torvodor.history.FragmentHistory;
import org.torvodor.history.HistorySingleton;

public class TabListener implements ActionBar.TabListener {
    Fragment fragment;
    Fragment fragmentHistory;
    Activity activity;
    /**
     * Each instance serves one tab, so only the flag for that tab's position is consulted.
     */
    boolean loadedTab1 = false;
    boolean loadedTab2 = false;
    boolean loadedTab3 = false;
    final HistorySingleton historySingleton = HistorySingleton.INSTANCE;

    GetAttributes ga = new GetAttributes();

    public TabListener(Fragment fragment, Activity activity) {
        this.fragment = fragment;
        // Each listener builds its own history fragment, but only the position-0 listener on an
        // extra-large screen adds it.
        fragmentHistory = (Fragment) new FragmentHistory();
        this.activity = activity;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        try {
            // MainActivity.onSaveInstanceState saves this as LastTab, and onCreate reselects it.
            historySingleton.lastSelectedTab = tab.getPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            if (tab.getPosition() == 0) {
                // The isAdded check covers a fragment restored from saved state: the manager
                // already holds it, so it is shown rather than added a second time, which would
                // throw.
                if (loadedTab1 == false && !fragment.isAdded()) {
                    ft.add(R.id.fragment_container, fragment);
                    loadedTab1 = true;
                    // The side history fragment is added only with the first add of the speed test
                    // fragment; later selections just make its container visible again.
                    ft.add(R.id.fragment_container2, fragmentHistory);
                } else {
                    ft.show(fragment);
                }
                AnalyticsEvent.log(activity, AnalyticsEventNames.tabSpeedTest, null);
                // This is needed because onTabUnselected sets the container to GONE whenever
                // position 0 loses selection.
                activity.findViewById(R.id.fragment_container2).setVisibility(View.VISIBLE);
            } else if (tab.getPosition() == 1) {
                if (loadedTab3 == false && !fragment.isAdded()) {
                    ft.add(R.id.fragment_container, fragment);
                    loadedTab3 = true;
                } else {
                    ft.show(fragment);
                }
                AnalyticsEvent.log(activity, AnalyticsEventNames.tabSettings, null);
            }
        } else {
            // On other screens, positions 0, 1 and 2 differ only in the flag checked and the
            // analytics event logged.
            if (tab.getPosition() == 0) {
                if (loadedTab1 == false && !fragment.isAdded()) {
                    ft.add(R.id.fragment_container, fragment);
                    loadedTab1 = true;
                } else {
                    ft.show(fragment);
                }
                AnalyticsEvent.log(activity, AnalyticsEventNames.tabSpeedTest, null);
            } else if (tab.getPosition() == 1) {
                if (loadedTab2 == false && !fragment.isAdded()) {
                    ft.add(R.id.fragment_container, fragment);
                    loadedTab2 = true;
                } else {
                    ft.show(fragment);
                }
                AnalyticsEvent.log(activity, AnalyticsEventNames.tabHistory, null);
            } else if (tab.getPosition() == 2) {
                if (loadedTab3 == false && !fragment.isAdded()) {
                    ft.add(R.id.fragment_container, fragment);
                    loadedTab3 = true;
                } else {
                    ft.show(fragment);
                }
                AnalyticsEvent.log(activity, AnalyticsEventNames.tabSettings, null);
            }
        }

        // The custom view is the tab_item built in MainActivity. The selected look is torvoDorMain
        // text at full alpha with the selected icon showing.
        ImageView tabbar_icon_selected = (ImageView) tab.getCustomView().findViewById(R.id.tabbar_icon_selected);
        final ImageView tabbar_icon_unselected = (ImageView) tab.getCustomView().findViewById(R.id.tabbar_icon_unselected);
        final TextView tabbar_name = (TextView) tab.getCustomView().findViewById(R.id.tabbar_name);

        tabbar_name.setTextColor(ga.getColorByAttributeId(activity, R.attr.torvoDorMain));
        tabbar_name.setAlpha(1f);
        tabbar_icon_selected.setVisibility(View.VISIBLE);
        tabbar_icon_unselected.setVisibility(View.GONE);

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            if (tab.getPosition() == 0) {
                // On xlarge position 0 the side history panel is hidden, and so is the speed test
                // fragment, which would otherwise show through the settings.
                activity.findViewById(R.id.fragment_container2).setVisibility(View.GONE);
                // Hiding instead of removing keeps the fragment in the manager, so the next
                // selection takes the show branch.
                ft.hide(fragment);

            } else {
                ft.hide(fragment);
            }
        } else {
            ft.hide(fragment);
        }


        ImageView tabbar_icon_selected = (ImageView) tab.getCustomView().findViewById(R.id.tabbar_icon_selected);
        final ImageView tabbar_icon_unselected = (ImageView) tab.getCustomView().findViewById(R.id.tabbar_icon_unselected);
        final TextView tabbar_name = (TextView) tab.getCustomView().findViewById(R.id.tabbar_name);

        // This restores the unselected look MainActivity gave each tab at creation: torvoDorText
        // text at half alpha with the unselected icon.
        tabbar_name.setTextColor(ga.getColorByAttributeId(activity, R.attr.torvoDorText));
        tabbar_name.setAlpha(0.5f);
        tabbar_icon_selected.setVisibility(View.GONE);
        tabbar_icon_unselected.setVisibility(View.VISIBLE);

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // User selected the already selected tab. Usually do nothing.
    }
}
