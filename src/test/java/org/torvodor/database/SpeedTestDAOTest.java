/*
 * Checks that a SpeedTest survives a round trip through the database with every column intact.
 * Reflection gives each public field a distinct value chosen by its type, and the object is
 * inserted next to an empty SpeedTest. Both rows are then read back by id. Every field is compared
 * against what was written, and every field of the empty row must read back as null.
 */
package org.torvodor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.torvodor.speedtest.SCNetworkStats;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestDAOTest {

    @Test
    public void everyColumnComesBackAsWrittenAndNullsStayNull() throws Exception {
        SpeedTest written = new SpeedTest();
        Field[] fields = SpeedTest.class.getFields();
        // Pins the public field count, so adding or removing a column fails here until the
        // per-type values below are checked again.
        assertEquals(43, fields.length);
        // A different value in every column, so a value read from the wrong column shows.
        int i = 1;
        for (Field field : fields) {
            Class<?> type = field.getType();
            Object value;
            if (type == String.class) {
                value = "text" + i;
            } else if (type == Float.class) {
                value = i + 0.5f;
            } else if (type == Double.class) {
                value = i + 0.25;
            } else if (type == Long.class) {
                // These values pass the int range: for i = 1 the value is 10,000,000,000, above
                // Integer.MAX_VALUE (2,147,483,647), so a Long column narrowed to int would show.
                value = i * 10000000000L;
            } else if (type == Integer.class) {
                value = i;
            } else if (type == Boolean.class) {
                value = Boolean.TRUE;
            } else if (type == Date.class) {
                value = new Date(i * 1000000L);
            } else if (type == ArrayList.class) {
                // The null element in the middle checks that the list's stored form keeps nulls
                // and element order.
                value = new ArrayList<>(Arrays.asList((float) i, null, i + 0.5f));
            } else if (type == SCNetworkStats.class) {
                SCNetworkStats networkStats = new SCNetworkStats();
                networkStats.receivedBytes = i * 3L;
                networkStats.sentBytes = i * 5L;
                value = networkStats;
            } else {
                // Fields of any other type, primitives included, keep their default value.
                continue;
            }
            field.set(written, value);
            i++;
        }

        SpeedTestDatabase database = SpeedTestDatabase.open(RuntimeEnvironment.getApplication());
        try {
            int id = (int) database.speedTestDAO().insert(written);
            int emptyId = (int) database.speedTestDAO().insert(new SpeedTest());
            SpeedTest read = database.speedTestDAO().getSpeedTestWithId(id);
            SpeedTest empty = database.speedTestDAO().getSpeedTestWithId(emptyId);
            for (Field field : fields) {
                // id is not compared, because its read value is the key the insert assigned.
                if (field.getName().equals("id")) {
                    continue;
                }
                // The stats object is compared by its two counters rather than by assertEquals on
                // the objects.
                if (field.getType() == SCNetworkStats.class) {
                    assertEquals(written.scNetworkStats.receivedBytes, read.scNetworkStats.receivedBytes);
                    assertEquals(written.scNetworkStats.sentBytes, read.scNetworkStats.sentBytes);
                } else {
                    assertEquals(field.getName(), field.get(written), field.get(read));
                }
                // No column may fill in a default: each field of the empty row except id must come
                // back null.
                assertNull(field.getName(), field.get(empty));
            }
        } finally {
            // The database is closed in finally, so a failed assertion still releases it.
            database.close();
        }
    }
}
