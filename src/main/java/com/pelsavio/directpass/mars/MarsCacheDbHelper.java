package com.pelsavio.directpass.mars;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelsavio.directpass.mars.MarsCacheContract.CacheEntry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQLite store for MARS scan results keyed by app hash. Each write method opens and closes its own
 * database handle.
 */
public class MarsCacheDbHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "MarsCache.db";

    /**
     * The UNIQUE constraint on package_name means a second insert for the same key fails, so
     * callers must update existing rows instead.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + MarsCacheContract.CacheEntry.TABLE_NAME + " (" +
                    MarsCacheContract.CacheEntry._ID + " INTEGER PRIMARY KEY," +
                    MarsCacheContract.CacheEntry.COLUMN_PACKAGE_NAME + " TEXT UNIQUE," +
                    MarsCacheContract.CacheEntry.COLUMN_TYPE + " INTEGER," +
                    MarsCacheContract.CacheEntry.COLUMN_LAST_MODIFIED + " TEXT)";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + MarsCacheContract.CacheEntry.TABLE_NAME;

    static final Logger Log = LoggerFactory.getLogger(MarsCacheDbHelper.class);

    public MarsCacheDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Formats epoch milliseconds as local time with the default locale, e.g. 0 gives "1970-01-01
     * 00:00:00" in UTC.
     */
    private String getDate(long milliseconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date d = new Date(milliseconds);
        return formatter.format(d);
    }

    /**
     * Deletes rows written before time and also rows stamped after the current clock, which clears
     * entries left by a clock that was set back.
     */
    public void deleteExpireData(long time) {
        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(CacheEntry.TABLE_NAME,
                CacheEntry.COLUMN_LAST_MODIFIED + " < ?" + " OR " +
                        CacheEntry.COLUMN_LAST_MODIFIED + " > ?",
                new String[] {String.valueOf(time), String.valueOf(System.currentTimeMillis())});
        // Closing here invalidates any cursor still open on the same handle from query().
        db.close();
    }

    /**
     * Callers check query() first, because a duplicate package_name violates UNIQUE and the insert
     * adds no row.
     */
    public void insert(String packageName, int type, long lastModified) {
        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(CacheEntry.COLUMN_PACKAGE_NAME, packageName);
        values.put(CacheEntry.COLUMN_TYPE, type);
        // Stored as text to match the TEXT column; deleteExpireData compares it with string
        // arguments.
        values.put(CacheEntry.COLUMN_LAST_MODIFIED, String.valueOf(lastModified));

        // Insert the new row, returning the primary key value of the new row
        db.insert(CacheEntry.TABLE_NAME, null, values);

        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * Any version change drops the table and recreates it empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This database is only a cache for online data, so its upgrade policy is
        // to simply to discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }
    /**
     * A downgrade reuses the drop-and-recreate path, so no version direction keeps old rows.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Looks up rows whose package_name equals the given hash key. The database stays open because
     * the caller reads and closes the returned cursor.
     */
    public Cursor query(String selection) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                CacheEntry._ID,
                CacheEntry.COLUMN_PACKAGE_NAME,
                CacheEntry.COLUMN_TYPE,
                CacheEntry.COLUMN_LAST_MODIFIED
        };
        String selectionClause = CacheEntry.COLUMN_PACKAGE_NAME + " = ?";

        String[] selectionArgs = { selection };

        Cursor c = db.query(
                MarsCacheContract.CacheEntry.TABLE_NAME,   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selectionClause,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        return c;
    }

    /**
     * Runs an unfiltered query over every row; the key argument is not used and the cursor is
     * discarded.
     */
    public void queryAllForQA(String key) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                MarsCacheContract.CacheEntry._ID,
                MarsCacheContract.CacheEntry.COLUMN_PACKAGE_NAME,
                MarsCacheContract.CacheEntry.COLUMN_TYPE,
                MarsCacheContract.CacheEntry.COLUMN_LAST_MODIFIED
        };

        db.query(
                MarsCacheContract.CacheEntry.TABLE_NAME,   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );
    }

    /**
     * Rewrites the type and timestamp of the row matching packageName; if no row matches, nothing
     * is written.
     */
    public void update(String packageName, int type, long lastModified) {
        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();

        // New value for one column
        ContentValues values = new ContentValues();
        values.put(CacheEntry.COLUMN_PACKAGE_NAME, packageName);
        values.put(CacheEntry.COLUMN_TYPE, type);
        values.put(CacheEntry.COLUMN_LAST_MODIFIED, String.valueOf(lastModified));

        // Which row to update, based on the package key
        String selection = CacheEntry.COLUMN_PACKAGE_NAME + " = ?";
        String[] selectionArgs = { packageName };

        db.update(
                CacheEntry.TABLE_NAME,
                values,
                selection,
                selectionArgs);

        db.close();
    }

}
