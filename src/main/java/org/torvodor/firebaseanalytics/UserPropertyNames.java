package org.torvodor.firebaseanalytics;

/**
 * User property name strings, in the same lowercase and underscore form as AnalyticsEventNames.
 */
public class UserPropertyNames {

    public static String tests = "tests";
    public static String testsRange = "tests_range";
    public static String minDownloadSpeed = "min_download_speed";
    public static String maxDownloadSpeed = "max_download_speed";
    public static String rated = "rated";
    public static String ratedStars = "rated_stars";
    public static String advertisement = "advertisement";
    public static String gdpr = "gdpr";
    public static String locationPermissions = "location_permissions";
}
