/*
 * Runs IAPAdvertisementAsync with an injected billing service that reports "remove_ads" as owned.
 * It waits for the "AdsRemoved" local broadcast, expects exactly one, and checks the "Ads" flag in
 * the "IAP" preferences.
 */
package org.torvodor.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.torvodor.support.StubHooks.waitFor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPAdvertisementAsyncTest {

    /**
     * A billing answer that says "remove_ads" was bought: test code only.
     */
    static class BoughtBillingService implements IInAppBillingService {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle ownedItems = new Bundle();
            // 0 is the billing API's OK response code.
            ownedItems.putInt("RESPONSE_CODE", 0);
            // The item list and the purchase data list run in parallel: one SKU at index 0 with
            // its data, an empty JSON object, at the same index.
            ownedItems.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList("remove_ads")));
            ownedItems.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList("{}")));
            return ownedItems;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            // Product details are not used by this test, so an empty bundle is enough.
            return new Bundle();
        }
    }

    @Test
    public void aPurchaseIsStoredAndBroadcast() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicInteger adsRemoved = new AtomicInteger();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                adsRemoved.incrementAndGet();
            }
        }, new IntentFilter("AdsRemoved"));

        // The service is passed in, so no real billing connection is bound.
        new IAPAdvertisementAsync(activity, new BoughtBillingService()).execute();
        // The task runs in the background; the test polls until the receiver has fired.
        waitFor(() -> adsRemoved.get() > 0);
        // A second broadcast for the same purchase would fail here.
        assertEquals(1, adsRemoved.get());
        assertTrue(activity.getSharedPreferences("IAP", Context.MODE_PRIVATE).getBoolean("Ads", false));
    }
}
