package app.valdenor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's calendar provider for the tests: calendars and events kept in memory, queried by
 * projection (and "_id = ?"), deleted by id.
 */
public class CalendarProviderStandIn extends ContentProvider {
    static final List<Map<String, Object>> calendars = new ArrayList<>();
    static final List<Map<String, Object>> events = new ArrayList<>();

    static void reset() {
        calendars.clear();
        events.clear();
    }

    static void addCalendar(long id, String name, String account, String accountType) {
        Map<String, Object> row = new HashMap<>();
        row.put(CalendarContract.Calendars._ID, id);
        row.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        row.put(CalendarContract.Calendars.NAME, name);
        row.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xff3366cc);
        row.put(CalendarContract.Calendars.VISIBLE, 1);
        row.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        row.put(CalendarContract.Calendars.ACCOUNT_NAME, account);
        row.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
        calendars.add(row);
    }

    static void addEvent(long id, long calendarId, String title, String description, String location) {
        Map<String, Object> row = new HashMap<>();
        row.put(CalendarContract.Events._ID, id);
        row.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        row.put(CalendarContract.Events.TITLE, title);
        row.put(CalendarContract.Events.DESCRIPTION, description);
        row.put(CalendarContract.Events.EVENT_LOCATION, location);
        events.add(row);
    }

    private static List<Map<String, Object>> table(Uri uri) {
        return uri.getPath().startsWith("/calendars") ? calendars : events;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : table(uri)) {
            if ("_id = ?".equals(selection) && !String.valueOf(row.get("_id")).equals(args[0])) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String id = uri.getLastPathSegment();
        return table(uri).removeIf(row -> String.valueOf(row.get("_id")).equals(id)) ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
