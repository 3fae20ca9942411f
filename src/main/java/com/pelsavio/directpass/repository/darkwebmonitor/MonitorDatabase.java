/*
 * Stores dark-web-monitor data in two ways: monitor types live only in an in-memory list seeded at
 * startup, while monitor items are kept as one encrypted JSON string in a LocalPreference store.
 * getInstance is the entry point. On its first call it creates the shared object, records the
 * schema version in the store and seeds six built-in types through InitialData. The item DAO
 * rebuilds its whole list from storage on every call, edits it and writes it back encrypted, so
 * each item operation reads and rewrites the full table. The database object and both DAOs are
 * process-wide singletons held in static fields.
 */
package com.pelsavio.directpass.repository.darkwebmonitor;

import android.content.Context;

import com.google.gson.Gson;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.LocalPreference;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

public class MonitorDatabase {
    private static final String DATABASE_VER_NAME = "monitor_data_db_ver";
    private static final String DATABASE_NAME = "monitor_data_db";
    /**
     * Written into the store under DATABASE_VER_NAME. A fresh store reads as 0, which differs from
     * 1, so the first run writes 1.
     */
    private static final int DATABASE_VER_VALUE = 1; /*constant - must be used only in getInstance*/

    private Context context;
    private static MonitorDatabase instance;

    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(MonitorDatabase.class), "[DWM][MonitorDatabase] ");

    /*
     * @guide
     *  Do not use this method if possible. You can get this database object from getInstance
     */
    public MonitorDatabase(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two concurrent first calls cannot both build and seed the database.
     * Later calls return the cached instance and ignore the context passed in, so the first
     * caller's context is the one kept.
     */
    public static synchronized MonitorDatabase getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        instance = new MonitorDatabase(context);

        // self initialize
        LocalPreference pref = new LocalPreference(getDatabaseName(context));

        // check version
        int v = pref.read(DATABASE_VER_NAME, 0);
        // Only the stored number is brought in line here; no stored data is converted when the
        // version differs.
        if (v != DATABASE_VER_VALUE) {
            pref.write(DATABASE_VER_NAME, Integer.valueOf(DATABASE_VER_VALUE));
        }

        // prepare initial data
        InitialData init = new InitialData(instance);
        init.initTypeDatabase();

        return instance;
    }

    /**
     * The context is not used, so every caller gets the same store name. The item DAO opens that
     * same store, so the version key and the item table live together.
     */
    static String getDatabaseName(Context context) {
        return DATABASE_NAME;
    }

    /*@guide return DAO for item using preference solution
     * <br>Note that return the same foundation object (singleton)
     * */
    public MonitorItemDAO monitorItemDAO(Context context) {
        return MonitorItemDAOPrefImpl.getInstance(context);
    }

    /*@guide return DAO for type using base implementation
     * <br>Note that return the same foundation object (singleton)
     * */
    public MonitorTypeDAO monitorTypeDAO() {
        return MonitorTypeDAOBaseImpl.getInstance();
    }


    /**
     * Keeps types in memory only and never touches storage. In practice entries are keyed by
     * typeId, because MonitorType.equals compares ids.
     */
    static class MonitorTypeDAOBaseImpl implements MonitorTypeDAO {
        MonitorTypeList typeList;

        MonitorTypeDAOBaseImpl() {
            resetList();
        }

        // class we use singleton
        static MonitorTypeDAO instance;
        public static MonitorTypeDAO getInstance() {
            if (instance != null) {
                return instance;
            }

            instance = new MonitorTypeDAOBaseImpl();
            return instance;
        }




        @Override
        public MonitorType getMonitorTypeById(int typeId) {
            // Linear scan for the first type with a matching id. It logs an error and returns null
            // when nothing matches, for example id 6 after the default seed of ids 0 to 5.
            for (int i = 0; i < typeList.getData().size(); i++) {
                MonitorType item = typeList.getData().get(i);
                if (item.getTypeId() == typeId) {
                    return item;
                }
            }
            Log.error("getMonitorTypeById: Invalid MonitorType (null)");
            return null;
        }

        @Override
        public void insert(MonitorType type) {
            // Because equality is by typeId, an incoming type with an existing id overwrites every
            // field of the stored object in place instead of adding a second entry. Any references
            // already handed out see the new values.
            for (MonitorType item : typeList.getData()) {
                if (item.equals(type)) {
                    Log.debug("insert: do update because of the same type: " + type.getTypeId() + " (" + type.getName() + ")");
                    item.assign(type);
                    return;
                }
            }
            typeList.getData().add(type);
        }

        @Override
        public void delete(MonitorType type) {
            Log.error("delete: not impl");
        }

        @Override
        public void update(MonitorType type) {
            Log.error("update: not impl");
        }

        @Override
        public List<MonitorType> getAllMonitorTypes() {
            return typeList.getData();
        }

        /**
         * Replaces the list with an empty one. MonitorDatabase.getInstance seeds only once per
         * process, so the types stay empty until they are inserted again.
         */
        public void resetList() {
            typeList = new MonitorTypeList();
        }
    }


    static class MonitorTypeList {
        /*All our data*/
        List<MonitorType> data = new ArrayList<>();
        public MonitorTypeList() {}
        public List<MonitorType> getData() { return data; }
        public void setData(List<MonitorType> data) { this.data = data; }
    }


    /**
     * Persists items as a single encrypted JSON string under TABLE_NAME in the shared store, and
     * every method loads the whole list first.
     */
    static class MonitorItemDAOPrefImpl implements MonitorItemDAO {
        final String TABLE_NAME = "item_table";

        LocalPreference mPref;
        Context context;

        MonitorItemDAOPrefImpl(Context context) {
            this.context = context;
            mPref = new LocalPreference(getDatabaseName(context));
        }

        // class we use singleton
        static MonitorItemDAO instance;
        public static MonitorItemDAO getInstance(Context context) {
            if (instance != null) {
                return instance;
            }
            instance = new MonitorItemDAOPrefImpl(context);
            return instance;
        }


        /**
         * The field name data matches the key in the default JSON, so Gson maps that array onto
         * this list.
         */
        class MonitorItemList {
            /*All our data*/
            List<MonitorItem> data = new ArrayList<>();
            public MonitorItemList() {}
            public List<MonitorItem> getData() { return data; }
            public void setData(List<MonitorItem> list) { this.data = list; }
        }

        /**
         * Returns a freshly decoded list on each call, so changes to it are not saved unless it is
         * passed to putMonitorItemList.
         */
        private MonitorItemList getMonitorItemList() {
            // get json string and decrypt it
            String old = mPref.read(TABLE_NAME, getDefaultValueOfMonitorList());
            // The default is plain JSON rather than ciphertext, so it is parsed as it is. Any
            // other stored string is treated as encrypted and decrypted first.
            if (!old.equals(getDefaultValueOfMonitorList())) {
                old = CommonUtils.decryptString(context, old);
            }

            // transfer string to list
            MonitorItemList list;
            try {
                Gson gson = new Gson();
                list = gson.fromJson(old, MonitorItemList.class);
            } catch (Exception e) { // if the cache has invalid json string, remove
                Log.error("Cache has invalid value, clear cache.");
                list = new MonitorItemList();
                putMonitorItemList(list);
            }
            return list;
        }

        /**
         * Overwrites the entire table with the encrypted JSON of list. Even an empty list is
         * stored encrypted, so the plain default is only seen before the first write.
         */
        private void putMonitorItemList(MonitorItemList list) {
            // transfer list to string
            Gson gson = new Gson();
            String json = gson.toJson(list);
            // and encrypt json string
            String encrypted = CommonUtils.encryptString(context, json);
            // store encrypted
            mPref.write(TABLE_NAME, encrypted);
        }

        // empty list in plain json, stored unencrypted as the default value
        private String getDefaultValueOfMonitorList() {
            return "{\"data\":[]}";
        }

        @Override
        public void insert(MonitorItem item) {
            MonitorItemList list = getMonitorItemList();

            // Duplicates are decided by MonitorItem.equals, which compares typeId and value and
            // ignores attributes. Inserting (0, "a", "x") after (0, "a", "y") therefore changes
            // nothing and keeps "y".
            if (checkItemExistence(item, list)) {
                Log.debug("insert: ignored the insertion because found the same item");
                return;
            }

            list.getData().add(item);
            putMonitorItemList(list);
        }

        @Override
        public void update(MonitorItem item) {
            Log.error("update: not impl");
        }

        @Override
        public void delete(MonitorItem item) {
            MonitorItemList list = getMonitorItemList();

            if (checkItemExistence(item, list)) {
                // List.remove also uses equals, so it removes the first stored item with the same
                // typeId and value, whatever its attributes.
                list.getData().remove(item);
                putMonitorItemList(list);
                return;
            }

            Log.debug("delete: ignored because didn't find the same item for deletion");
        }

        @Override
        public List<MonitorItem> getAllItems() {
            return getMonitorItemList().getData();
        }

        @Override
        public List<MonitorItem> getItemsByTypeId(int typeId) {
            // Filters a fresh decode of the table and returns an empty list when nothing matches.
            List<MonitorItem> items = new ArrayList<>();

            for (MonitorItem item : getMonitorItemList().getData()) {
                if (item.getTypeId() == typeId) {
                    items.add(item);
                }
            }

            return items;
        }

        @Override
        public List<MonitorItem> getItemsByValueWithTypeId(String value, int typeId) {
            List<MonitorItem> items = new ArrayList<>();
            // A null value matches nothing and returns without reading storage. Otherwise matching
            // is exact and case-sensitive on the value.
            if (value == null) {
                return items;
            }

            for (MonitorItem item : getMonitorItemList().getData()) {
                if (item.getTypeId() != typeId) {
                    continue;
                }
                if (!value.equals(item.getValue())) {
                    continue;
                }
                items.add(item);
            }
            return items;
        }

        /**
         * Uses the same typeId-plus-value equality that insert and delete rely on.
         */
        private boolean checkItemExistence(MonitorItem item, MonitorItemList list) {
            for (MonitorItem exist : list.getData()) {
                if (exist.equals(item)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void purgeAll() {
            // Clears through the same LocalPreference store that also holds the database version
            // key.
            mPref.clear();
        }
    }



    /*
     * @guide
     * We can do checking version something here
     *
     * */
    private static class InitialData {

        private MonitorTypeDAO monitorTypeDAO;

        public InitialData(MonitorDatabase database) {
            monitorTypeDAO = database.monitorTypeDAO();
        }

        protected void validateDatabase() {
            Log.error("validateDatabase: not impl - to normalize type contents");
        }

        /**
         * Builds the six built-in types with ids 0 to 5 and inserts them. Because insert updates
         * by typeId, running this again restores the defaults without creating duplicates.
         */
        public void initTypeDatabase() {
            MonitorType email = new MonitorType();
            email.setTypeId(0);
            email.setName("Email");
            email.setQuotaForGlobal(5);
            email.setQuotaForJP(5);
            email.setRegex(DWMConstant.TYPE_REGEX_EMAIL);
            email.setNormalImageId(R.drawable.btn_dwm_email_normal);
            email.setSelectedImageId(R.drawable.btn_dwm_email_selected);

            MonitorType ssn = new MonitorType();
            ssn.setTypeId(1);
            ssn.setName("SSN");
            ssn.setQuotaForGlobal(1);
            ssn.setQuotaForJP(0);
            ssn.setRegex("^\\d{9}$");
            ssn.setNormalImageId(R.drawable.btn_dwm_ssn_normal);
            ssn.setSelectedImageId(R.drawable.btn_dwm_ssn_selected);
            // SSN is seeded hidden, with a JP quota of 0, and that JP quota is what getQuota
            // reports.
            ssn.setVisible(false);

            MonitorType creditcard = new MonitorType();
            creditcard.setTypeId(2);
            creditcard.setName("Credit Card");
            creditcard.setQuotaForGlobal(10);
            creditcard.setQuotaForJP(10);
            // The regex accepts 12 to 19 digits, so a 15-digit number passes and an 11-digit one
            // fails.
            creditcard.setRegex("^\\d{12,19}$"); /*some card uses less than 16 too (American Express (AMEX): 15 digits)*/
            creditcard.setNormalImageId(R.drawable.btn_dwm_credit_card_normal);
            creditcard.setSelectedImageId(R.drawable.btn_dwm_credit_card_selected);

            MonitorType bankac = new MonitorType();
            bankac.setTypeId(3);
            bankac.setName("Bank Account");
            bankac.setQuotaForGlobal(5);
            bankac.setQuotaForJP(5);
            bankac.setRegex("^\\d{6,23}$");
            bankac.setNormalImageId(R.drawable.btn_dwm_bank_ac_normal);
            bankac.setSelectedImageId(R.drawable.btn_dwm_bank_ac_selected);

            MonitorType driverlicense = new MonitorType();
            driverlicense.setTypeId(4);
            driverlicense.setName("Driver License");
            driverlicense.setQuotaForGlobal(1);
            driverlicense.setQuotaForJP(1);
            // Accepts 1 to 14 ASCII letters or digits with nothing else.
            driverlicense.setRegex("^[A-Za-z0-9]{1,14}$");
            driverlicense.setNormalImageId(R.drawable.btn_dwm_drivers_license_normal);
            driverlicense.setSelectedImageId(R.drawable.btn_dwm_drivers_license_selected);

            MonitorType passport = new MonitorType();
            passport.setTypeId(5);
            passport.setName("Passport");
            passport.setQuotaForGlobal(1);
            passport.setQuotaForJP(1);
            // \w matches letters, digits and underscore, so any 6 to 9 such characters pass.
            passport.setRegex("^\\w{6,9}$");
            passport.setNormalImageId(R.drawable.btn_dwm_passport_normal);
            passport.setSelectedImageId(R.drawable.btn_dwm_passport_selected);

            /*
             * Add into database
             * If the same type exists, it is updated instead
             * */
            monitorTypeDAO.insert(email);
            monitorTypeDAO.insert(ssn);
            monitorTypeDAO.insert(creditcard);
            monitorTypeDAO.insert(bankac);
            monitorTypeDAO.insert(driverlicense);
            monitorTypeDAO.insert(passport);

        }


    }


}
