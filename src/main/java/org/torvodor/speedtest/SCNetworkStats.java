package org.torvodor.speedtest;

/**
 * The device's own traffic counters over a test (TrafficStats), next to the bytes the test moved.
 * Stored as JSON in the scNetworkStats column.
 */
public class SCNetworkStats {
    public Long receivedBytes;
    public Long sentBytes;
}
