package org.torvodor.support;

/**
 * Tracks whether MainActivity is resumed, so dialogs are only shown over it.
 */
public class MainActivityForeground {
    private static boolean mainActivityForeground = false;

    public static void onMainActivityResume() {
        mainActivityForeground = true;
    }

    public static void onMainActivityPause() {
        mainActivityForeground = false;
    }

    public static boolean isMainActivityForeground() {
        return mainActivityForeground;
    }
}
