package org.torvodor.locationservices;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;

/**
 * Connection handler: delivers the last location at once, or waits up to timeoutMs for a better
 * one.
 */
class LocationConnectionCallbacks
{
    final GetLastKnownLocation location;
    final GetLastKnownLocation.OnLocation listener;
    final boolean waitForLocation;
    final Context context;

	LocationConnectionCallbacks(GetLastKnownLocation location, boolean wait, GetLastKnownLocation.OnLocation listener, Context context)
	{
        this.location = location;
        this.waitForLocation = wait;
        this.listener = listener;
        this.context = context;
    }

    /**
     * connected is set first because the timer below checks it. With waitForLocation set and no
     * usable last fix, it waits for updates and the timer path is taken.
     */
    public void onConnected(@Nullable Bundle data)
    {
    	this.location.connected = true;
    	
    	// Get the last know location
    	this.location.lastLocation = this.location.getLastLocation();

    	// If last location is not so large that we need to wait for a new one
    	if(!this.waitForLocation || this.location.isUsableStale(this.location.lastLocation))
    	{
            // Return last location now
            this.listener.onLocation(this.location.lastLocation);
            // Delivers even a null location when waiting is not wanted.
            this.location.disconnect();
        }
    	// If last location is old wait for new location update
    	else
    	{
    		// Updates may bring a better fix before the timer ends
    		if (new LocationPermissions().permissionsGranted(this.context))
    		{
    			this.location.connect();
    		}
            //if after timeoutMs milliseconds we dont get a new location then just use the last
            new CountDownTimer(this.location.timeoutMs, this.location.timeoutMs)
            {
    			public void onTick(long millisUntilFinished)
    			{
    				
    			}
    
    			// Fires once after timeoutMs (5000 ms) and delivers whatever lastLocation holds
    			// then, possibly null, only if connected is still true.
    			public void onFinish()
    			{
    				//If no location was returned after 5 seconds then just return the old location
    				if(LocationConnectionCallbacks.this.location.connected)
    				{
    					//Just return last saved location
     					LocationConnectionCallbacks.this.listener.onLocation(LocationConnectionCallbacks.this.location.lastLocation);
     					LocationConnectionCallbacks.this.location.disconnect();
    				}
    			}
    		}.start();
    	}
    }

    public void onConnectionSuspended(int i)
    {


    }
}
