package com.lantavia.security.reports.scanned.urls.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * How many URLs web protection scanned in one hour of one day (UTC): the "no. scanned urls" that
 * ScannedUrlsReceiver sends and CleanUpOldEntriesReceiver clears after seven days. The day is
 * written as ScannedUrlsScheduler.formatDate gives it ("yyyy-MM-dd"), so days compare as text.
 */
@Entity(tableName = "scanned_urls", primaryKeys = {"date", "hour"})
public final class ScannedUrls {
    @ColumnInfo(name = "date")
    public final String date;
    @ColumnInfo(name = "hour")
    public final int hour;
    @ColumnInfo(name = "count")
    public final int count;

    public ScannedUrls(String date, int hour, int count) {
        this.date = date;
        this.hour = hour;
        this.count = count;
    }
}
