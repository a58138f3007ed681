package org.torvodor.history;

/**
 * State shared by MainActivity and its tabs for the life of the process.
 */
public enum HistorySingleton {
    INSTANCE;

    /**
     * Position of the selected action bar tab, saved as "LastTab" on recreation.
     */
    public int lastSelectedTab = 0;
}
