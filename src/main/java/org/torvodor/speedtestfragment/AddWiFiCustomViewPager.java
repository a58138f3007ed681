/*
 * Blocks swipe paging when pagingEnabled is false: both touch hooks then return false without
 * calling ViewPager, so the pager neither intercepts nor handles drags.
 */
package org.torvodor.speedtestfragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swipes can be switched off; setCurrentItem still pages.
 */
public class AddWiFiCustomViewPager extends ViewPager {
    boolean pagingEnabled = true;

    public AddWiFiCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The short-circuit skips the superclass when paging is off, so ViewPager never sees a
        // drag start and the children get every touch.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
