// Stand-in for the ads SDK (com.khan.lise), which is not rebuilt here. It shows no ad: it only
// logs each ad slot the app asks for, so the app's calls run.
package com.khan.lise;

import android.app.Activity;
import android.util.Log;

public class SetAds {

    public static void showFullAdsGG(Activity activity) {
        if (activity != null) {
            Log.i("SetAds", "full screen ad slot: " + activity.getClass().getSimpleName());
        }
    }
}
