/*
 * Supplies the add-WiFi wizard's pages, creating each fragment when the pager asks for it. It
 * keeps a reference to the last page.
 */
package org.torvodor.speedtestfragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The three pages of the add-WiFi wizard: venue, then security and cost, then AddWiFiFinal.
 */
public class AddWiFiCustomPagerAdapter extends FragmentPagerAdapter {
    final Activity activity;
    /**
     * Set only when the pager creates the last page, so it is null until then and is replaced each
     * time that page is created again.
     */
    AddWiFiFinal addWiFiFinal;

    public AddWiFiCustomPagerAdapter(FragmentManager fragmentManager, Activity activity) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new AddWiFiVenue();
        } else if (position == 1) {
            return new AddWiFiSecurity();
        }
        // Any position other than 0 or 1 reaches here; with a count of 3 that is position 2.
        addWiFiFinal = new AddWiFiFinal();
        return addWiFiFinal;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
