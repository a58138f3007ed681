/*
 * Receives each update forwarded by GetLastKnownLocation.connect and keeps it as lastLocation when
 * isBetterLocation prefers it.
 */
package org.torvodor.locationservices;

import android.location.Location;

class LocationUpdateListener
{
	final LocationConnectionCallbacks connection;

	LocationUpdateListener(LocationConnectionCallbacks connection)
	{
        this.connection = connection;
    }

    public void onLocationChanged(Location newLocation)
    {
    	// Worse fixes are dropped, so lastLocation only improves; if none turns fresh, the timer
    	// reports it.
    	if (connection.location.isBetterLocation(newLocation, connection.location.lastLocation))
    	{
            connection.location.lastLocation = newLocation;

            if (connection.location.isFresh(connection.location.lastLocation))
    		{
                // The disconnect after this clears connected, so the timer's onFinish skips a
                // second delivery.
                connection.listener.onLocation(connection.location.lastLocation);

                //Remove the listener so it does not use phones battery
                connection.location.disconnect();
            }
        }
    }
}
