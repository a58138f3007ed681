/*
 * Broadcast receiver that, for each accepted broadcast, creates a new
 * ConnectionChangeHandlerBSTOnly and hands it the context with the refresh and custom-config
 * flags. Only the two-argument constructor sets customConfig, so the handler learns whether the
 * flags were chosen explicitly.
 */
package org.torvodor.speedspotapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.torvodor.speedtest.ConnectionChangeHandlerBSTOnly;

public class BSTReceiver extends BroadcastReceiver {

    private boolean acceptInitialSticky = true;
    private boolean forceRefresh = true;
    private boolean customConfig = false;

    public BSTReceiver() {}

    public BSTReceiver(boolean acceptInitialSticky, boolean forceRefresh){
        this.acceptInitialSticky = acceptInitialSticky;
        this.forceRefresh = forceRefresh;
        this.customConfig = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With acceptInitialSticky false, the sticky intent replayed on registration is skipped;
        // later broadcasts still run.
        if(acceptInitialSticky || !isInitialStickyBroadcast()) {
            ConnectionChangeHandlerBSTOnly cch = new ConnectionChangeHandlerBSTOnly();
            cch.handleBroadcast(context, forceRefresh, customConfig);
        }
    }
}
