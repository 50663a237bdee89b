package dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.lantavia.security.reports.scanned.urls.data.ScannedUrls;

import java.util.List;

/**
 * The scanned-URL counts of ScannedUrlsDatabase (table scanned_urls).
 */
@Dao
public interface ScannedUrlDao {
    @Query("SELECT * FROM scanned_urls")
    List<ScannedUrls> getAll();

    @Query("DELETE FROM scanned_urls")
    void deleteAll();

    /** Removes the days before the given one ("yyyy-MM-dd"). */
    @Query("DELETE FROM scanned_urls WHERE date < :date")
    void deleteEntriesOlderThan(String date);
}
