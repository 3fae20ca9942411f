/*
 * Keeps one SQLiteOpenHelper for the scan database. Callers go through getInstance, and the empty
 * onCreate and onUpgrade leave the schema to the native engine.
 */
package com.pelsavio.mars.marssdk.scan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The scan engine's database, opened once per process. The native engine creates and keeps its
 * own tables in it; nothing in Java reads them.
 */
public class MxDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "mxsdk.db";
    private static final int DATABASE_VERSION = 1;

    private static MxDBHelper sInstance;

    private MxDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized MxDBHelper getInstance(Context context) {
        if (sInstance == null) {
            // The application context keeps the lifelong singleton from holding on to an activity.
            sInstance = new MxDBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Left empty, so a higher DATABASE_VERSION would only record the new version and keep the
     * existing tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
