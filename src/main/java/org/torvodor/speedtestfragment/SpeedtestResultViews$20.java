/*
 * Plain holder of result views, an activity and a test location, with no methods.
 */
package org.torvodor.speedtestfragment;

import android.app.Activity;
import android.location.Location;

class SpeedtestResultViews$20 {
    SpeedtestResultViews resultViews;
    Activity activity;
    Location speedTestLocation;
}
