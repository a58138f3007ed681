/*
 * Holds one FusedLocationProvider in a final field set at construction.
 */
package org.torvodor.locationservices;

class FusedLocationProviderRef
{
    final FusedLocationProvider provider;
    FusedLocationProviderRef(FusedLocationProvider provider)
    {
        this.provider = provider;
    }
}
