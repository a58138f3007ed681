/*
 * Room database over the SpeedTest entity at schema version 2, with field conversion done by
 * SpeedTestConverters. open builds the database file "speedtest" on the application context,
 * registers the upgrade from version 1 to 2, and lets queries run on the main thread. Each call
 * builds a new instance, which the caller owns.
 */
package org.torvodor.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;

@Database(entities = {SpeedTest.class}, version = 2, exportSchema = false)
@TypeConverters({SpeedTestConverters.class})
abstract public class SpeedTestDatabase extends RoomDatabase {
    abstract public SpeedTestDAO speedTestDAO();

    /**
     * Opens the app's database; the caller closes it when done.
     */
    public static SpeedTestDatabase open(Context context) {
        // The application context keeps the database from holding on to a short-lived caller
        // context.
        return Room.databaseBuilder(context.getApplicationContext(), SpeedTestDatabase.class, "speedtest")
                .addMigrations(MIGRATION_1_2)
                .allowMainThreadQueries()
                .build();
    }

    // Adds the four columns that version 2 has beyond version 1, all nullable, so existing rows
    // keep their data and read NULL in them. SQLite matches table names without regard to case, so
    // "speedtest" names the `SpeedTest` table.
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE speedtest ADD COLUMN downloadStability REAL");
            database.execSQL("ALTER TABLE speedtest ADD COLUMN uploadStability REAL");
            database.execSQL("ALTER TABLE speedtest ADD COLUMN scNetworkStats TEXT");
            database.execSQL("ALTER TABLE speedtest ADD COLUMN isp TEXT");
        }
    };
}
