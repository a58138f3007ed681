package org.torvodor.speedtestfragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;

class SpeedtestResultViews$15 implements View.OnClickListener {
    final SpeedtestResultViews this$0;
    final Activity val$activity;
    final String val$encryption;
    final Location val$speedTestLocation;
    final Integer val$speedTestID;

    SpeedtestResultViews$15(SpeedtestResultViews this$0, Activity activity, Integer speedTestId, String encryption, Location location) {
        this.this$0 = this$0;
        this.val$activity = activity;
        this.val$speedTestID = speedTestId;
        this.val$encryption = encryption;
        this.val$speedTestLocation = location;
    }

    /**
     * Starts SpeedTestAddHotspotActivity with the extras "SpeedTestId", "Encryption" and
     * "Location". The receiving activity must read these exact keys. Location travels as a
     * Parcelable.
     */
    @Override
    public void onClick(View v) {
        Intent showMapIntent = new Intent(this.val$activity, SpeedTestAddHotspotActivity.class);
        showMapIntent.putExtra("SpeedTestId", this.val$speedTestID);
        showMapIntent.putExtra("Encryption", this.val$encryption);
        showMapIntent.putExtra("Location", this.val$speedTestLocation);
        this.val$activity.startActivity(showMapIntent);
    }
}
