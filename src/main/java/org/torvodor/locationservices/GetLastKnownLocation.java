package org.torvodor.locationservices;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Thresholds for a fix: accuracy at most 100 m. Fresh means under 60 s old; usable stale means
 * under 5 min (300000 ms).
 */
public class GetLastKnownLocation
{
	//timeout in 5 seconds
	long timeoutMs = 5000;
	
	//Maximum accepted accuracy in meters
	float maxAccuracy = 100;
	/**
	 * Set true by LocationConnectionCallbacks.onConnected; the fallback timer delivers only while
	 * this is true.
	 */
	boolean connected = false;
	
	//This is the last saves location
	Location lastLocation = null;
	
	//Max age of a location that is still usable without waiting for a new one
	long maxStaleAgeMs = 5 * 1000 * 60;
	
	//Max age of a fresh location
	long maxRecentAgeMs = 60 * 1000;
	
	//The context used in this location
	Context context;

	//The handler of this request and the updates it waits for, set while connected
	LocationConnectionCallbacks connection;
	LocationListener updates = null;

	/**
	 * With the location permission LocationConnectionCallbacks delivers a fix (without wait at
	 * once, in this call); without it the listener gets connectionFailed at once. listener must be
	 * non-null.
	 */
	public GetLastKnownLocation(Context context, boolean wait, OnLocation listerner)
	{
		this.context = context;
		
		if (new LocationPermissions().permissionsGranted(context))
		{
			connection = new LocationConnectionCallbacks(this, wait, listerner, context);
			connection.onConnected(null);
		}
		else
		{
			listerner.connectionFailed();
		}
	}

	private boolean isPlayServicesAvailable(Context ctx)
	{
		return false;
	}

	/**
	 * @param location location
	 * @return if location is new
	 */
	boolean isFresh(Location location)
	{
		// Age check is strict. With 50 m accuracy, a fix 59 s old is fresh, 60 s or older is not.
		// A null location is never fresh.
		boolean isFresh = false;
		
		//location is not null
		if(location != null)
		{
			//Check if location has good enough accuracy and is not too old
			if(location.getAccuracy() <= maxAccuracy && location.getTime() + maxRecentAgeMs > System.currentTimeMillis())
			{
				//Then it is fresh accuracy and not too old
				isFresh = true;
			}
		}
		
		//Return fresh location information true if location is good else false
		return isFresh;
	}

	/**
	 * @param location location information
	 * @return if age is sufficient to not refresh
	 */
	final boolean isUsableStale(Location location)
	{
		return location != null &&
			//The location is not older than 5min
			location.getTime() + maxStaleAgeMs > System.currentTimeMillis() &&
			location.getAccuracy() <= maxAccuracy;
	}

	/**
	 * location must be non-null whenever currentBestLocation is non-null. A fix exactly 60000 ms
	 * newer or older is neither significantly newer nor older.
	 */
	final Boolean isBetterLocation(Location location, Location currentBestLocation)
	{
		if (currentBestLocation == null)
		{
			// A new location is always better than no location
			return true;
		}
		
	    // Check whether the new location fix is newer or older
		final long timeDelta = location.getTime() - currentBestLocation.getTime();
		
	    // If it's been more than one minute since the current location, use the new location
	    final boolean isSignificantlyNewer = timeDelta > 60000;
		final boolean isSignificantlyOlder = timeDelta < -60000;
		final boolean isNewer = timeDelta > 0;
		
	    // If it is significantly newer than the current, use it
	    if (isSignificantlyNewer)
	    {
	        return true;
	    } 
	    else if (isSignificantlyOlder)
	    {
	        // If the new location is significantly less current than the current location, ignore it.
	        return false;
	    }

	    // The int cast truncates toward zero. 50.7 vs 50.0 m gives 0, and so does 49.5 vs 50.0, so
	    // neither counts as more accurate.
	    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		final boolean isMoreAccurate = accuracyDelta < 0;
		// More than 200 m worse, e.g. 320 vs 100 m gives 220.
		final boolean isSignificantlyLessAccurate = accuracyDelta > 200;
	    
	    // If more accurate, use this location
	    if (isMoreAccurate)
	    {
	        return true;
	    }
	    
	    // If it is newer and not significantly less accurate use this location
	    else if (isNewer && !isSignificantlyLessAccurate)
	    {
	        return true;
	    }

	    // Reached for an older fix within one minute that is not more accurate, or an equal
	    // timestamp that is not more accurate.
	    return false;
	}
	
	/**
	 * Interface that updates location when there is a new avaible
	 */
	public interface OnLocation
	{
		void onLocation(Location location);
		void connectionFailed();
	}

	/**
	 * Asks every enabled provider of the framework LocationManager for updates, which go to
	 * LocationUpdateListener on the main thread until disconnect.
	 */
	public void connect()
	{
		final LocationUpdateListener updateListener = new LocationUpdateListener(connection);
		updates = new LocationListener()
		{
			public void onLocationChanged(Location location)
			{
				updateListener.onLocationChanged(location);
			}

			public void onStatusChanged(String provider, int status, Bundle extras)
			{
			}

			public void onProviderEnabled(String provider)
			{
			}

			public void onProviderDisabled(String provider)
			{
			}
		};
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try
		{
			for (String provider : locationManager.getProviders(true))
			{
				locationManager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
			}
		}
		catch (SecurityException ignored)
		{
		}
	}
	
	/**
	 * The best (isBetterLocation) of the last known fixes of all providers, or null when there is
	 * none or the permission is missing.
	 */
	public Location getLastLocation()
	{
		Location best = null;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try
		{
			for (String provider : locationManager.getAllProviders())
			{
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && isBetterLocation(location, best))
				{
					best = location;
				}
			}
		}
		catch (SecurityException ignored)
		{
		}
		return best;
	}

	public void disconnect() 
	{
		connected = false;
		if (updates != null)
		{
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
			updates = null;
		}
	}
}
