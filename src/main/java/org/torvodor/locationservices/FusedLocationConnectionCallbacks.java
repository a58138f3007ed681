/*
 * Checks on connection whether the app holds either fine or coarse location permission, using the
 * stored context; nothing is returned or passed on, and a suspension is ignored.
 */
package org.torvodor.locationservices;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

class FusedLocationConnectionCallbacks
{
    FusedLocationProvider provider;
    /**
     * Must be set before onConnected, which hands it to checkSelfPermission.
     */
    Context context;

    public void onConnected(@Nullable Bundle bundle)
    {
        //phone settings lets me connect to location
        if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
              ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
        }
    }

    public void onConnectionSuspended(int i)
    {


    }
}
