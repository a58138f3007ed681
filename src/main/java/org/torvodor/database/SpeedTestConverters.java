/*
 * Room type converters for SpeedTest's columns, each a pair that turns a field into a storable
 * value and back. Null maps to null in both directions. Text that fails to parse as JSON reads
 * back as null instead of throwing, so a damaged cell loses its value but the row still loads.
 */
package org.torvodor.database;

import android.arch.persistence.room.TypeConverter;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.torvodor.speedtest.SCNetworkStats;

/**
 * Column conversions: dates as epoch milliseconds, sample lists and network stats as JSON text.
 */
public class SpeedTestConverters {

    @TypeConverter
    public Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public Date toDate(Long millis) {
        return millis == null ? null : new Date(millis);
    }

    @TypeConverter
    public String fromFloatList(ArrayList<Float> values) {
        if (values == null) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (Float value : values) {
            // Floats are written as doubles. For example, 0.1f becomes 0.10000000149011612, which
            // the cast in toFloatList turns back into 0.1f. Null entries stay JSON null, so
            // positions keep their order.
            jsonArray.put(value == null ? JSONObject.NULL : (Object) value.doubleValue());
        }
        return jsonArray.toString();
    }

    @TypeConverter
    public ArrayList<Float> toFloatList(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(text);
            ArrayList<Float> values = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // A JSON null entry reads back as null, so the list keeps its length.
                values.add(jsonArray.isNull(i) ? null : (float) jsonArray.getDouble(i));
            }
            return values;
        } catch (JSONException e) {
            return null;
        }
    }

    @TypeConverter
    public String fromNetworkStats(SCNetworkStats networkStats) {
        if (networkStats == null) {
            return null;
        }
        try {
            // putOpt skips a key whose value is null, so a missing byte count is left out instead
            // of being written.
            return new JSONObject().putOpt("received", networkStats.receivedBytes).putOpt("sent", networkStats.sentBytes).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    @TypeConverter
    public SCNetworkStats toNetworkStats(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(text);
            SCNetworkStats networkStats = new SCNetworkStats();
            // A missing key reads back as null; an explicit JSON null makes getLong throw, and the
            // catch then returns null for the whole object.
            networkStats.receivedBytes = jsonObject.has("received") ? jsonObject.getLong("received") : null;
            networkStats.sentBytes = jsonObject.has("sent") ? jsonObject.getLong("sent") : null;
            return networkStats;
        } catch (JSONException e) {
            return null;
        }
    }
}
