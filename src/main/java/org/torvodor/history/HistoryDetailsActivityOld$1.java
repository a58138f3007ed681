/*
 * Bundles the outer history activity, an Activity and a speed-test Location into three final
 * fields, each assigned once by the constructor.
 */
package org.torvodor.history;

import android.app.Activity;
import android.location.Location;

class HistoryDetailsActivityOld$1 {
    final HistoryDetailsActivityOld outer;
    final Activity activity;
    final Location speedTestLocation;

    HistoryDetailsActivityOld$1(HistoryDetailsActivityOld outer, Activity activity, Location speedTestLocation) {
        this.outer = outer;
        this.activity = activity;
        this.speedTestLocation = speedTestLocation;
    }
}
