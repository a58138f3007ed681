/*
 * Declares polling intervals for a fused location source, but getLastLocation always returns null
 * and connect and disconnect do nothing, so callers get no fix from it.
 */
package org.torvodor.locationservices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

public class FusedLocationProvider
{
	public static final String TAG = "FusedLocationProvider";
	/**
	 * 1000 * 10 = 10000 ms, ten seconds; the fastest rate below is 2000 ms.
	 */
	private static final long POLLING_FREQ = 1000 * 10;
	private static final long FASTEST_UPDATE_FREQ = 1000 * 2;
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	private boolean playServicesIsAvailable(Context ctx)
	{
		return false;
	}

	/**
	 * @return location, always null
	 */
	@SuppressLint("MissingPermission")
    public Location getLastLocation()
	{
		Location location = null;

        return location;
	}

	public void connect()
	{

	}

	public void disconnect()
	{

	}
}
