package com.pelsavio.directpass.mars;

import android.provider.BaseColumns;

/**
 * Names for the MARS cache table, shared by the helper that creates it and the code that queries
 * it.
 */
public class MarsCacheContract {

    private MarsCacheContract() {
    }

    // To prevent someone from accidentally instantiating the contract class,
    // make the constructor private.

    /* Inner class that defines the table contents */
    public static class CacheEntry implements BaseColumns {
        public static final String TABLE_NAME = "mars_cache";
        /**
         * Holds the app hash key from getAppHashKey, not the raw package name; the schema makes it
         * UNIQUE.
         */
        public static final String COLUMN_PACKAGE_NAME = "package_name";
        public static final String COLUMN_TYPE = "type";
        /**
         * Stored as TEXT holding epoch milliseconds, so comparisons against it depend on SQLite
         * type affinity.
         */
        public static final String COLUMN_LAST_MODIFIED = "last_modified";
    }

}
