package org.torvodor.speedtest;

/**
 * Conversions of stored test values. HistoryDetailsActivityOld creates one; it converts its
 * histograms itself.
 */
public class Conversions {
}
