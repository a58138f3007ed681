package org.torvodor.speedtestfragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AddWiFiCustomViewPager extends ViewPager {

    public AddWiFiCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
    }
}
