/*
 * Hosts the add-hotspot wizard as a ViewPager whose swiping is turned off, so its fragments move
 * between pages only through next and back. On creation it clears the singleton's earlier answers.
 * Before moving to index 2, the final page, next refreshes that page's summary.
 */
package org.torvodor.speedtestfragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.torvodor.general.GetAttributes;
import org.torvodor.speedspotlibrary.R;

public class SpeedTestAddHotspotActivity extends AppCompatActivity implements AddWiFiInterface {
    GetAttributes getAttributes = new GetAttributes();
    AddWiFiCustomViewPager viewPager;
    AddWiFiCustomPagerAdapter addWiFiCustomPagerAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAttributes.setTheme(this, "Light");
        try {
            getSupportActionBar().hide();
        } catch (NullPointerException ignore) {

        }

        setContentView(R.layout.speedtest_add_hotspot_activity);

        // Clears answers from an earlier run so stale values are neither shown nor submitted.
        SpeedTestAPISingleton.getInstance().resetAddWiFi();

        viewPager = (AddWiFiCustomViewPager) findViewById(R.id.add_wifi_pager);
        // Keeps all pages alive, so the final page's views already exist when next calls
        // updateFinalValues.
        viewPager.setOffscreenPageLimit(3);
        addWiFiCustomPagerAdapter =
                new AddWiFiCustomPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(addWiFiCustomPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setPagingEnabled(false);
    }

    @Override
    public void next() {
        // Example: from index 1, 1+1 equals 2, so the summary is filled before it becomes visible.
        if (viewPager.getCurrentItem()+1 == 2) {
            if (addWiFiCustomPagerAdapter.addWiFiFinal != null) {
                addWiFiCustomPagerAdapter.addWiFiFinal.updateFinalValues();
            }
        }
        viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
    }

    @Override
    public void back() {
        viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
    }
}
