// Stand-in for the Play billing service: it always answers that nothing was bought and that no
// product is offered.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class UnpaidBillingService implements IInAppBillingService {

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle ownedItems = new Bundle();
        ownedItems.putInt("RESPONSE_CODE", 0);
        ownedItems.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        ownedItems.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        return ownedItems;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle skuDetails = new Bundle();
        skuDetails.putInt("RESPONSE_CODE", 0);
        skuDetails.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return skuDetails;
    }
}
