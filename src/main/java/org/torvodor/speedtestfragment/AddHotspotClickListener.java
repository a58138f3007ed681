/*
 * Opens SpeedTestAddHotspotActivity for one speed test result when its view is clicked. It passes
 * along the test's id, the network's encryption and the location, all fixed when the listener is
 * built.
 */
package org.torvodor.speedtestfragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;

class AddHotspotClickListener implements View.OnClickListener {
    final SpeedtestResultViews resultViews;
    final Activity activity;
    final String encryption;
    final Location speedTestLocation;
    final Integer speedTestId;

    AddHotspotClickListener(SpeedtestResultViews resultViews, Activity activity, Integer speedTestId, String encryption, Location location) {
        this.resultViews = resultViews;
        this.activity = activity;
        this.speedTestId = speedTestId;
        this.encryption = encryption;
        this.speedTestLocation = location;
    }

    /**
     * Starts SpeedTestAddHotspotActivity with the extras "SpeedTestId", "Encryption" and
     * "Location". The receiving activity must read these exact keys. Location travels as a
     * Parcelable.
     */
    @Override
    public void onClick(View v) {
        Intent addHotspotIntent = new Intent(this.activity, SpeedTestAddHotspotActivity.class);
        // An Integer argument makes Java pick the Serializable overload of putExtra, so a null id
        // is passed on as a null extra.
        addHotspotIntent.putExtra("SpeedTestId", this.speedTestId);
        addHotspotIntent.putExtra("Encryption", this.encryption);
        addHotspotIntent.putExtra("Location", this.speedTestLocation);
        this.activity.startActivity(addHotspotIntent);
    }
}
