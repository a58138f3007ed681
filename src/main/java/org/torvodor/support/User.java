package org.torvodor.support;

import android.content.Context;

import java.util.UUID;

/**
 * The install's id: a random UUID made on first use and kept under "UUID" in the "Statistics"
 * preferences.
 */
public class User {

    public static String getUuid(Context context) {
        String uuid = context.getSharedPreferences("Statistics", Context.MODE_PRIVATE).getString("UUID", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            context.getSharedPreferences("Statistics", Context.MODE_PRIVATE).edit().putString("UUID", uuid).apply();
        }
        return uuid;
    }
}
