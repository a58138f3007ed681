/*
 * Pairs a GetLastKnownLocation with its OnLocation listener; both final references are fixed at
 * construction.
 */
package org.torvodor.locationservices;

class GetLastKnownLocationHolder
{
    final GetLastKnownLocation location;
    final GetLastKnownLocation.OnLocation listener;
    
    GetLastKnownLocationHolder(GetLastKnownLocation location, GetLastKnownLocation.OnLocation listener)
	{
        this.location = location;
        this.listener = listener;
    }
}
