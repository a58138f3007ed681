package org.torvodor.speedtestfragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class AddWiFiCustomPagerAdapter extends FragmentPagerAdapter {
    final Activity activity;
    AddWiFiFinal addWiFiFinal;

    public AddWiFiCustomPagerAdapter(FragmentManager fragmentManager, Activity activity) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        addWiFiFinal = new AddWiFiFinal();
        return addWiFiFinal;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
