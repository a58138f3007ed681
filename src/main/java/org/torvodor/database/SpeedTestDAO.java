package org.torvodor.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

/**
 * Access to the stored speed tests. SpeedTestDAO_Impl implements it.
 */
@Dao
public interface SpeedTestDAO {

    /**
     * Newest first.
     */
    @Query("SELECT * FROM SpeedTest ORDER BY testDate DESC, id DESC")
    List<SpeedTest> getAll();

    @Query("SELECT * FROM SpeedTest WHERE id = :id")
    SpeedTest getSpeedTestWithId(int id);

    /**
     * Returns the new row id.
     */
    @Insert
    long insert(SpeedTest speedTest);

    @Delete
    void delete(SpeedTest speedTest);

    @Query("DELETE FROM SpeedTest")
    void deleteAll();
}
