package org.torvodor.customlogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.torvodor.speedspotlibrary.R;

/**
 * A small log of app events for support. Each entry is stored with its local time in front, e.g.
 * "2024-05-01 14:03:12 ActivateJobScheduler", oldest first, as a JSON array under "Entries" in the
 * "CustomLogs" preferences.
 */
public class CustomLogs {

    /**
     * Locked on the class, because receivers and background tests may write at the same time and
     * each write replaces the whole array.
     */
    public void addLogEntry(Context context, String entry) {
        if (context == null) {
            return;
        }
        synchronized (CustomLogs.class) {
            JSONArray entries = readEntries(context);
            entries.put(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + entry);
            context.getSharedPreferences("CustomLogs", Context.MODE_PRIVATE).edit().putString("Entries", entries.toString()).apply();
        }
    }

    public List<String> getLogEntries(Context context) {
        List<String> logEntries = new ArrayList<>();
        JSONArray entries = readEntries(context);
        for (int i = 0; i < entries.length(); i++) {
            logEntries.add(entries.optString(i));
        }
        return logEntries;
    }

    /**
     * Opens a mail chooser with every entry, one a line, addressed like the feedback mail: a
     * recipient saved under "emailAndroid" wins over the built-in support address.
     */
    public void sendLogEmail(Activity activity) {
        String email = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("emailAndroid",
                activity.getResources().getString(R.string.settingsSupportEmail));
        StringBuilder text = new StringBuilder();
        for (String entry : getLogEntries(activity)) {
            text.append(entry).append("\n");
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.CustomLogsEmailSubject));
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // If no app can take the send intent, the exception is swallowed and nothing is sent.
        try {
            activity.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception ex) {
        }
    }

    private JSONArray readEntries(Context context) {
        try {
            return new JSONArray(context.getSharedPreferences("CustomLogs", Context.MODE_PRIVATE).getString("Entries", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
