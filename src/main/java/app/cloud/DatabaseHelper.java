package app.cloud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import com.bd.android.shared.BDUtils;

/**
 * Database initialisation and update is achieved by an outside class, passed in the constructor.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private Listener listener;
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * Constructor
     * @param context the context
     * @param dbName the database name
     * @param version the database version
     */
    public DatabaseHelper(Context context, String dbName, int version, Listener listener){
        // No cursor factory is passed. The version decides whether onCreate or onUpgrade runs.
        super(context, dbName, null, version);
        this.listener = listener;
    }

    /**
     * Delete some rows in a table
     * @param table the name of the table to delete the rows
     * @param where a SQL select WHERE clause or null
     */
    public void deleteRows(String table, String where){
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            // If endTransaction runs without setTransactionSuccessful, the delete rolls back. The
            // database is null when getWritableDatabase throws, hence the check in finally. Errors
            // are only logged, so callers cannot detect failure.
            database.beginTransaction();
            // A null where clause deletes every row.
            database.delete(table, where, null);
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            BDUtils.logError(TAG, "BDAndroidShared - DBGenericAdapter " + Log.getStackTraceString(e));
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }
    }

    /**
     * Delete all the rows of a table
     * @param table the name of the table
     */
    public void clearTable(String table){
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            database.beginTransaction();
            database.delete(table, null, null);
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            BDUtils.logError(TAG, "BDAndroidShared - DBGenericAdapter " + Log.getStackTraceString(e));
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }

    }

    /**
     * Query a table and return a cursor.
     * @param table the table name
     * @param columns The columns to query
     * @param where the select WHERE clause or null
     * @param whereArgs the arguments for the WHERE clause or null
     * @param groupBy the group by clause or null
     * @param having the having clause or null
     * @param orderBy the order by clause or null
     * @return a cursor
     */
    public Cursor queryTable(String table, String columns[], String where, String whereArgs[],
                             String groupBy, String having, String orderBy){
        try {
            SQLiteDatabase db = getReadableDatabase();
            // The caller owns the cursor and must close it. Returns null after an SQLiteException.
            return db.query(table, columns, where, whereArgs, groupBy, having, orderBy);
        } catch (SQLiteException e) {
            BDUtils.logError(TAG, "BDAndroidShared - DBGenericAdapter " + Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Run a raw query
     * @param sql the SQL statement
     * @param selectionArgs list of arguments or null
     * @return cursor or null
     */
    public Cursor rawQuery(String sql, String selectionArgs[]){
        try {
            SQLiteDatabase db = getReadableDatabase();
            return db.rawQuery(sql, selectionArgs);
        } catch (SQLiteException e) {
            BDUtils.logError(TAG, "BDAndroidShared - DBGenericAdapter " + Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Creates a SQL create table statement.
     * @param list list of strings of which the first one is tablename and the rest are columns
     * @return the create table sql string
     */
    public String createTableSql(ArrayList<String> list){
        // Entries after the table name are read as name/type pairs. Example: [t, id, INTEGER,
        // name, TEXT] gives "CREATE TABLE IF NOT EXISTS t ( id INTEGER , name TEXT);".
        if(list == null || list.size()<=1){
            return null;
        }
        String ret = ("CREATE TABLE IF NOT EXISTS "+list.get(0)+" ( ");
        // Stopping at size-1 means a trailing name with no type is ignored.
        for(int i=1;i<list.size()-1; i=i+2){
            if(i!=1){
                ret+=" , ";
            }
            ret+=list.get(i)+" "+list.get(i+1);
        }
        ret+=");";
        return ret;
    }

    /**
     * Insert a row into a table
     * @param newTableInDb the table name
     * @param data the list of column-value pairs
     */
    public void insertRow(String newTableInDb, ContentValues data){
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            database.beginTransaction();
            // insertOrThrow throws SQLException, for example on a constraint violation. It is
            // logged at debug level only, and the transaction rolls back, so the row is not
            // inserted.
            database.insertOrThrow(newTableInDb, null, data);
            database.setTransactionSuccessful();
        } catch (SQLException e1) {
            BDUtils.logDebug(TAG, "BDAndroidShared - DBGenericAdapter " + Log.getStackTraceString(e1));
        } catch (IllegalStateException e) {
            BDUtils.logDebug(TAG, "BDAndroidShared - DBGenericAdapter " + Log.getStackTraceString(e));
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // With a null listener nothing is created here, and the tables must be made some other
        // way.
        if (listener != null) {
            listener.onCreate(sqLiteDatabase);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // With a null listener an upgrade changes no schema.
        if (listener != null) {
            listener.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        }
    }


    /**
     * A listener for the database creation and upgrade
     */
    public interface Listener {
        void onCreate(SQLiteDatabase sqLiteDatabase);
        void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion);
    }
}
