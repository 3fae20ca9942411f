/*
 * Keeps a list of password hashes, each with a found flag and an attribute, as one encrypted JSON
 * string in its own LocalPreference store. getInstance creates the shared database object and
 * records the schema version. The DAO, reached through passwordHashDAO, is a separate static
 * singleton that loads the whole list, changes it and writes it back for each insert, update or
 * delete. Entries are matched by hash string alone.
 */
package com.pelsavio.directpass.repository.darkwebmonitor;

import android.content.Context;

import com.google.gson.Gson;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.LocalPreference;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

public class SearchPasswordDatabase {
    private static final String DATABASE_VER_NAME = "search_data_db_ver";
    private static final String DATABASE_NAME = "search_data_db";
    private static final int DATABASE_VER_VALUE = 1; /*constant - must be used only in getInstance*/

    private Context context;
    private static SearchPasswordDatabase instance;

    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(SearchPasswordDatabase.class), "[DWM][SearchPasswordDatabase] ");

    /*
     * @guide
     *  Do not use this method if possible. You can get this database object from getInstance
     */
    public SearchPasswordDatabase(Context context) {
        this.context = context;
    }

    private PasswordHashDAO passwordHashDAO;

    /**
     * Synchronized so that the first call initializes only once. Later calls return the cached
     * object and ignore the context, and unlike MonitorDatabase nothing is seeded here.
     */
    public static synchronized SearchPasswordDatabase getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        instance = new SearchPasswordDatabase(context);

        // self initialize
        LocalPreference pref = new LocalPreference(getDatabaseName(context));

        // check version
        int v = pref.read(DATABASE_VER_NAME, 0);
        // A fresh store reads 0, so the first run writes 1; no stored data is converted.
        if (v != DATABASE_VER_VALUE) {
            pref.write(DATABASE_VER_NAME, Integer.valueOf(DATABASE_VER_VALUE));
        }

        return instance;
    }

    static String getDatabaseName(Context context) {
        return DATABASE_NAME;
    }

    /*@guide return DAO for item using preference solution
     * <br>Note that return the same foundation object (singleton)
     * */
    public PasswordHashDAO passwordHashDAO(Context context) {
        // The context is used only when the DAO is first built; later calls return the cached one.
        return PasswordHashDAOPrefImpl.getInstance(context);
    }

    static class PasswordHashDAOPrefImpl implements PasswordHashDAO {
        final String TABLE_NAME = "hash_table";
        /**
         * Plain JSON for an empty list. read returns it when nothing is stored, and it is parsed
         * without decryption.
         */
        final String DEFAULT_SEARCH_LIST = "{\"data\":[]}";

        LocalPreference mPref;
        Context context;

        PasswordHashDAOPrefImpl(Context context) {
            this.context = context;
            mPref = new LocalPreference(getDatabaseName(context));
        }

        // class we use singleton
        static PasswordHashDAO instance;
        public static PasswordHashDAO getInstance(Context context) {
            if (instance != null) {
                return instance;
            }
            instance = new PasswordHashDAOPrefImpl(context);
            return instance;
        }

        static class PasswordHashList {
            /*All our data*/
            List<PasswordHash> data = new ArrayList<>();
            public PasswordHashList() {}
            public List<PasswordHash> getData() { return data; }
            public void setData(List<PasswordHash> list) { this.data = list; }
        }

        private PasswordHashList getPasswordHashList() {
            String old = mPref.read(TABLE_NAME, DEFAULT_SEARCH_LIST);
            // Any stored string other than the plain default is treated as ciphertext and
            // decrypted before parsing.
            if (!old.equals(DEFAULT_SEARCH_LIST)) {
                old = CommonUtils.decryptString(context, old);
            }

            PasswordHashList list = null;
            try {
                Gson gson = new Gson();
                list = gson.fromJson(old, PasswordHashList.class);
            } catch (Exception e) {
                Log.error("Cache has invalid value, clear cache.");
                list = new PasswordHashList();
                putPasswordHashList(list);
            }
            return list;
        }

        /**
         * Replaces the whole table with the encrypted JSON of list.
         */
        private void putPasswordHashList(PasswordHashList list) {
            Gson gson = new Gson();
            String json = gson.toJson(list);
            String encrypted = CommonUtils.encryptString(context, json);
            mPref.write(TABLE_NAME, encrypted);
        }

        /**
         * Matching uses PasswordHash.equals, so only the hash string counts.
         */
        private boolean checkHashExistence(PasswordHash item, PasswordHashList list) {
            for (PasswordHash exist : list.getData()) {
                if (exist.equals(item)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void insert(PasswordHash item) {
            PasswordHashList list = getPasswordHashList();

            // Inserting a hash that is already stored keeps the stored flag and attribute, even if
            // the new object differs; changing them goes through update.
            if (checkHashExistence(item, list)) {
                Log.debug("insert: ignored the insertion because found the same hash");
                return;
            }

            list.getData().add(item);
            putPasswordHashList(list);
        }

        @Override
        public void update(PasswordHash item) {
            if (item == null) {
                Log.error("update: invalid parameter null");
                return;
            }

            PasswordHashList list = getPasswordHashList();

            // Finds the stored entry with the same hash and copies only isFound and attr. Storage
            // is rewritten only when one of them differs. For example, a stored (h, false, "")
            // updated with (h, true, "") sets a to true, so the flag is copied and the list saved.
            // Updating with (h, false, "") again writes nothing.
            for (PasswordHash e : list.getData()) {
                if (e.equals(item)) { // if same hash
                    boolean a = e.isFound() != item.isFound();
                    boolean b = !e.getAttr().equals(item.getAttr());

                    if (a || b) {
                        e.setFound(item.isFound());
                        e.setAttr(item.getAttr());
                        putPasswordHashList(list);
                    }
                    return;
                }
            }
            Log.error("update: didn't find the hash");
        }

        @Override
        public void delete(PasswordHash item) {
            PasswordHashList list = getPasswordHashList();

            if (checkHashExistence(item, list)) {
                // remove also uses equals, so the stored entry with the same hash is removed
                // whatever its flag or attribute.
                list.getData().remove(item);
                putPasswordHashList(list);
                return;
            }

            Log.debug("delete: ignored because didn't find the same item for deletion");
        }

        @Override
        public void purgeAll() {
            // Clears through this database's own store, which also holds its version key.
            mPref.clear();
        }

        @Override
        public List<PasswordHash> getCompromisedHashes() {
            // Returns every stored entry as a fresh decode, whether or not isFound is set.
            return getPasswordHashList().getData();
        }
    }

}
