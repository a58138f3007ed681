/*
 * Checks on a background thread, through the Play in-app billing service (API version 3), whether
 * the remove-ads item is owned, and records the answer. doInBackground asks boughtRemoveAds, which
 * reads the owned "inapp" purchases and looks for the "remove_ads" SKU. It also marks the PlayPass
 * check as done whenever the service and the activity are present. On the main thread,
 * onPostExecute stores the flag under "Ads" in the "IAP" preferences, broadcasts "AdsRemoved" for
 * a purchase and calls MaintenanceDialog.checkAndStartDialog. A null result means the answer is
 * unknown and skips the whole post step.
 */
package org.torvodor.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.android.vending.billing.IInAppBillingService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.torvodor.support.MaintenanceDialog;

public class IAPAdvertisementAsync extends AsyncTask<String, String, Boolean> {
    /**
     * Static, so once a price has been stored, later instances in the same process skip the SKU
     * details query.
     */
    static boolean checkedRemoveAdsPrice = false;
    /**
     * Held weakly so a pending task does not keep a finished activity alive. get() may return null
     * once the activity is collected, and the helpers it is passed to check for that.
     */
    private WeakReference<Activity> contextReference;
    private IInAppBillingService mService;

    private static String KEY_ADVERTISEMENT = "remove_ads";

    public IAPAdvertisementAsync(Activity context, IInAppBillingService mService) {
        this.contextReference = new WeakReference<>(context);
        this.mService = mService;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        // With no service the task returns null, so onPostExecute stores nothing and shows no
        // dialog.
        if (mService != null) {
            Activity context = contextReference.get();
            Boolean purchased = boughtRemoveAds(context);
            // Runs even when the purchase query returned null, so isPlayPassCheck reports true
            // after any run that had both a service and a live activity.
            setPlayPassChecked(context);
            return purchased;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean purchased) {
        // Null means the activity was gone or the query failed. A false answer is stored just like
        // true, so it overwrites an earlier purchase flag.
        if (purchased != null) {
            Activity context = contextReference.get();
            setAds(context, purchased);

            MaintenanceDialog.checkAndStartDialog(context);
        }
    }


    private Boolean boughtRemoveAds(Activity context) {
        try {
            if (context != null) {
                Bundle ownedItems = mService.getPurchases(3, context.getPackageName(), "inapp", null);
                // The response code must be an Integer equal to 0 before the lists are read. Any
                // other code, a missing activity or a thrown exception returns null rather than
                // false.
                if (ownedItems.get("RESPONSE_CODE") instanceof Integer && ownedItems.getInt("RESPONSE_CODE") == 0) {
                    ArrayList<String> ownedSkus =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    // The two lists are read as parallel lists: index i of the data list picks the
                    // SKU at the same index. The first "remove_ads" match stores true at once and
                    // returns.
                    if (purchaseDataList.size() > 0) {
                        for (int i = 0; i < purchaseDataList.size(); i++) {
                            if (ownedSkus.get(i).equals(KEY_ADVERTISEMENT)) {
                                setPurchased(context, true);
                                return true;
                            }
                        }
                    }
                    // Reached only after a successful response with no "remove_ads" entry,
                    // including an empty purchase list.
                    return false;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requests details for the single "remove_ads" SKU and saves its "price" string in the IAP
     * preferences. The static flag is set only when a matching entry is found, so a failed or
     * empty answer lets the next call try again.
     */
    private void getRemoveAdsPrice(Activity context) {
        try {
            if (!checkedRemoveAdsPrice && context != null) {
                ArrayList<String> skuList = new ArrayList<>();
                skuList.add("remove_ads");
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                Bundle skuDetails = mService.getSkuDetails(3, context.getPackageName(), "inapp", querySkus);

                if (skuDetails != null) {
                    ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                    if (responseList != null) {
                        for (String thisResponse : responseList) {
                            JSONObject object = new JSONObject(thisResponse);
                            String sku = object.getString("productId");
                            if (sku.equals("remove_ads")) {
                                setRemoveAdsPrice(context, object.getString("price"));
                                checkedRemoveAdsPrice = true;
                            }
                        }
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPurchased(Context context, boolean state) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("IAP", Context.MODE_PRIVATE).edit();
            editor.putBoolean("Ads", state);
            editor.apply();
        }
    }

    /**
     * Reads the same "Ads" key that setPurchased writes, defaulting to false.
     */
    private boolean isPurchased(Context context) {
        if (context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences("IAP", Context.MODE_PRIVATE);
            return sharedPref.getBoolean("Ads", false);
        }
        return false;
    }

    private void setRemoveAdsPrice(Context context, String price) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("IAP", Context.MODE_PRIVATE).edit();
            editor.putString("RemoveAdsPrice", price);
            editor.apply();
        }
    }

    /**
     * Stores the answer; a purchase also sends the "AdsRemoved" local broadcast, so the settings
     * screen and the result card hide their remove-ads buttons.
     */
    private void setAds(Activity context, boolean purchased) {
        setPurchased(context, purchased);
        // A false answer is stored but sends no broadcast. The Intent goes through
        // LocalBroadcastManager, so only receivers registered with it in this process get it.
        if (purchased && context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("AdsRemoved"));
        }
    }

    /**
     * Writes "checked" = true to the separate "PlayPass" preferences file, which isPlayPassCheck
     * reads back.
     */
    private void setPlayPassChecked(Context context) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("PlayPass", Context.MODE_PRIVATE).edit();
            editor.putBoolean("checked", true);
            editor.apply();
        }
    }

    /**
     * Returns false when the context is null or when no run has stored the flag yet.
     */
    public static boolean isPlayPassCheck(Context context) {
        if (context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences("PlayPass", Context.MODE_PRIVATE);
            return sharedPref.getBoolean("checked", false);
        }
        return false;
    }
}
