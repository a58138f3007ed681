package org.torvodor.speedtest;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.torvodor.database.SpeedTest;
import org.torvodor.database.SpeedTestDatabase;

/**
 * The stored speed tests, newest first, as the history screens and the engine use them.
 */
public class SpeedTestHistory {

    /**
     * Each filter that is not null must match: the network (SSID), the connection type, the test
     * date from and to (inclusive), and the test type. maxResults limits the list to the newest.
     */
    public List<SpeedTest> getSpeedTestHistory(Context context, String ssid, String connectionType, Date from, Date to, String testType, Integer maxResults) {
        List<SpeedTest> speedTests = new ArrayList<>();
        SpeedTestDatabase database = SpeedTestDatabase.open(context);
        try {
            for (SpeedTest speedTest : database.speedTestDAO().getAll()) {
                if ((ssid == null || ssid.equals(speedTest.ssid))
                        && (connectionType == null || connectionType.equalsIgnoreCase(speedTest.connectionType))
                        && (from == null || (speedTest.testDate != null && !speedTest.testDate.before(from)))
                        && (to == null || (speedTest.testDate != null && !speedTest.testDate.after(to)))
                        && (testType == null || testType.equalsIgnoreCase(speedTest.testType))
                        && (maxResults == null || speedTests.size() < maxResults)) {
                    speedTests.add(speedTest);
                }
            }
        } finally {
            database.close();
        }
        return speedTests;
    }

    /**
     * Sorts in place by "Connection", "Date", "Ping", "Download" or "Upload". true puts the largest
     * (newest) first, the order the history starts in; missing values go last either way.
     */
    @SuppressWarnings("unchecked")
    public void sortHistoryList(List<SpeedTest> speedTests, final Boolean descending, final String sortKey) {
        Collections.sort(speedTests, new Comparator<SpeedTest>() {
            @Override
            public int compare(SpeedTest first, SpeedTest second) {
                Comparable firstValue = sortValue(first, sortKey);
                Comparable secondValue = sortValue(second, sortKey);
                if (firstValue == null || secondValue == null) {
                    return firstValue == secondValue ? 0 : (firstValue == null ? 1 : -1);
                }
                return descending ? secondValue.compareTo(firstValue) : firstValue.compareTo(secondValue);
            }
        });
    }

    private Comparable sortValue(SpeedTest speedTest, String sortKey) {
        switch (sortKey) {
            case "Connection":
                return speedTest.connectionType;
            case "Ping":
                return speedTest.ping;
            case "Download":
                return speedTest.download;
            case "Upload":
                return speedTest.upload;
            default:
                return speedTest.testDate;
        }
    }

    public SpeedTest getSpeedTestWithId(Context context, int id) {
        SpeedTestDatabase database = SpeedTestDatabase.open(context);
        try {
            return database.speedTestDAO().getSpeedTestWithId(id);
        } finally {
            database.close();
        }
    }

    /**
     * Stores the test and gives it its new id.
     */
    public int saveSpeedTest(Context context, SpeedTest speedTest) {
        SpeedTestDatabase database = SpeedTestDatabase.open(context);
        try {
            speedTest.id = (int) database.speedTestDAO().insert(speedTest);
            return speedTest.id;
        } finally {
            database.close();
        }
    }

    public void deleteSpeedTest(Context context, SpeedTest speedTest) {
        SpeedTestDatabase database = SpeedTestDatabase.open(context);
        try {
            database.speedTestDAO().delete(speedTest);
        } finally {
            database.close();
        }
    }

    public void clearHistory(Context context) {
        if (context == null) {
            return;
        }
        SpeedTestDatabase database = SpeedTestDatabase.open(context);
        try {
            database.speedTestDAO().deleteAll();
        } finally {
            database.close();
        }
    }
}
