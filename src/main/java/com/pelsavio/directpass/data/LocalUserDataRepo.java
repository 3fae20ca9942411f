/*
 * Keeps an in-memory, deduplicated view of the user's passcards and vault items, read from a local
 * cache file. reloadData or reloadDataSync runs processUserData, which first replaces the derived
 * lists with empty ones and then parses the cache JSON into the raw lists. It then passes each raw
 * list through filter, decrypt and extract stages built from small DataFilterClass and
 * DataTransformClass implementations. Passcards yield domain/account/password wrappers plus
 * password and email lists; vault entries are split by category into bank account, credit card and
 * passport number lists. A static flag lets only one processing run proceed at a time, and a
 * BooleanEvent of type 5028 on the EventBus starts a background reload.
 */
package com.pelsavio.directpass.data;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.helper.PassCardHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.AttrBeanTypeAdapter;
import com.pelsavio.directpass.model.PasscardResponse;
import com.pelsavio.directpass.model.SecureNoteListResponse;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.model.VaultListResponse;
import com.pelsavio.directpass.model.VaultListResponseTypeAdapter;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DWMUtils;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/**
 * Singleton Design Pattern
 */
public class LocalUserDataRepo {

    /**
     * A flag, check if processing user data (only allow one run at the same time)
     */
    private static boolean isProcessingData = false;

    /**
     * Sensitive values (accounts, emails) are always sent to print_sensitive_data rather than to
     * debug or info, so the other log levels carry only counts and status text.
     */
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(LocalUserDataRepo.class),
                                            "[DWM][LocalUserData] ");

    /**
     * Created lazily by getInstance and set back to null by clearCache, after which the next
     * getInstance builds and reloads a new object.
     */
    private static LocalUserDataRepo instance;

    /**
     * The derived lists are replaced with new objects by every processUserData run, so a list a
     * caller fetched before a reload keeps the old contents and does not see the new data.
     */
    private List<PasscardDataWrapper> passcardDataWrappers;
    /**
     * Each decrypted password once, in first-seen order; e.g. passwords a, b, a give [a, b].
     */
    private List<String> passcardUniquePasswords;
    /**
     * One entry per distinct wrapper, repeats kept; for the same a, b, a this gives [a, b, a].
     */
    private List<String> passcardAllPasswords;
    /**
     * Lowercased accounts that pass isValidItemValue with code 0, with no duplicates.
     */
    private List<String> passcardEmails;
    /**
     * Numbers taken from vault category 1, 3 and 4 entries respectively, each list without
     * duplicates.
     */
    private List<String> vaultBankAccounts;
    private List<String> vaultCreditCards;
    private List<String> vaultPassports;

    // The raw passcard list, as loaded from the local cache
    private List<UserDataResponse.DataBean.PasscardBean> sRawPasscardList = new CopyOnWriteArrayList<>();

    // Vault raw list, stored in the same format as the response
    private List<VaultListResponse.DataBean> sRawVaultList = new CopyOnWriteArrayList<>();

    // Secure note raw list, stored in the same format as the response
    private List<UserDataResponse.DataBean.SecurenoteBean> sRawNoteList = new CopyOnWriteArrayList<>();

    /**
     * Kept for later reloads, which read the cache file and decrypt with it.
     */
    private Context context;
    private DWMUtils dwmUtils;

    private LocalUserDataRepo(Context context) {

        dwmUtils = DWMUtils.getInstance(context);

        this.context = context;
        // The guard keeps this object from being registered twice; registration is what lets
        // onEvent receive refresh events.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Initialize containers
        passcardDataWrappers = new CopyOnWriteArrayList<>();
        // Lists start empty so getters return empty lists, not null, until the first background
        // reload finishes.
        passcardUniquePasswords = new CopyOnWriteArrayList<>();
        passcardAllPasswords = new CopyOnWriteArrayList<>();
        passcardEmails = new CopyOnWriteArrayList<>();
        vaultBankAccounts = new CopyOnWriteArrayList<>();
        vaultCreditCards = new CopyOnWriteArrayList<>();
        vaultPassports = new CopyOnWriteArrayList<>();
    }

    /* Filter method */
    public static <T> List<T> filter(List<T> list, DataFilterClass<T> filter) {
        // A null filter returns the input list object itself, not a copy; a null list is not
        // accepted because size() is called on it.
        if (filter == null) return list;

        List<T> filterResult = new CopyOnWriteArrayList<>();
        try {
            // Keeps matching elements in their original order, e.g. [a, b, c] with the filter true
            // for a and c gives [a, c]; if the list shrinks during the loop, the caught
            // IndexOutOfBoundsException ends it and the partial result is returned.
            for (int i=0; i<list.size(); i++) {
                T element = list.get(i);
                if (filter.filter(element)) {
                    filterResult.add(element);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return filterResult;
    }

    /**
     * The first call also starts a background reload and returns before it ends, so the lists are
     * usually still empty right after the first call.
     */
    public static LocalUserDataRepo getInstance(Context context) {
        if(instance == null) {
            instance = new LocalUserDataRepo(context);
            instance.reloadData();
        }
        return instance;
    }

    /**
     * Load from local cache file
     */
    private void loadRawUserData(Context context) {
        // The whole cache is read on the calling thread; empty or null content returns early and
        // leaves all three raw lists with their previous contents.
        String json_buf = PassCardHelper.getInstance(context).readNativeFileSync();
        if(TextUtils.isEmpty(json_buf)) {
            return;
        }

        try {
            // The top-level object may hold the keys Passcards, Vault and Securenote; each value
            // is handed to Gson as text and parsed as a full response with its own return code.
            JSONObject jObject = new JSONObject(json_buf);

            // Passcard data
            if (!jObject.isNull("Passcards")) {
                GsonBuilder builder = new GsonBuilder();
                // Attribute beans inside each passcard need the custom adapter; the default Gson
                // mapping is used for the rest.
                builder.registerTypeAdapter(UserDataResponse.DataBean.PasscardBean.AttrBean.class, new AttrBeanTypeAdapter());
                builder.setPrettyPrinting();
                Gson gson = builder.create();

                PasscardResponse obj = gson.fromJson(jObject.optString("Passcards"), PasscardResponse.class);
                // Only return code "0" replaces the raw list; any other code, or a missing
                // response, keeps the list from the previous load.
                if (obj != null && TextUtils.equals(obj.getReturncode(), "0")) {
                    sRawPasscardList = obj.getData();
                }
            }

            // Vault data
            if (!jObject.isNull("Vault")) {
                GsonBuilder builder = new GsonBuilder();
                // The vault response as a whole is parsed by its own adapter rather than by field
                // mapping.
                builder.registerTypeAdapter(VaultListResponse.class, new VaultListResponseTypeAdapter());
                builder.setPrettyPrinting();
                Gson gson = builder.create();

                VaultListResponse obj = gson.fromJson(jObject.optString("Vault"), VaultListResponse.class);
                if (obj != null && TextUtils.equals(obj.getReturncode(), "0")) {
                    sRawVaultList = obj.getData();
                }
            }

            // Secure Note data
            if(!jObject.isNull("Securenote")) {
                Gson gson = new Gson();
                SecureNoteListResponse obj = gson.fromJson(jObject.getString("Securenote"), SecureNoteListResponse.class);
                // Same "0" rule as the other sections, applied to the secure note list.
                if(obj != null && obj.getReturncode().equals("0")) {
                    sRawNoteList = obj.getData();
                }
            }
        } catch (JSONException e) {
            // A JSONException stops parsing at that point: sections already handled keep the new
            // data and later sections keep the old.
            e.printStackTrace();
        }
    }

    /* Map method */
    public static <S, T> List<S> map(List<T> list, DataTransformClass<S, T> trans) {
        // Unlike filter, a null transformer gives null rather than the input list.
        if (trans == null) return null;

        List<S> mapResult = new CopyOnWriteArrayList<>();
        try {
            for (int i=0; i<list.size(); i++) {
                // A null from the transformer drops the element, so the result can be shorter;
                // e.g. three beans where one fails to decrypt give two.
                S s = trans.transform(list.get(i));
                if (s != null) {
                    mapResult.add(s);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return mapResult;
    }

    /**
     * @note: This is an internal method, please call reloadData() in your application layer.
     */
    private void processUserData() {
        // Clear lists for every processUserData()
        passcardDataWrappers = new CopyOnWriteArrayList<>();
        // New lists are assigned instead of clearing the old ones, so lists callers already hold
        // are not emptied during the rebuild.
        passcardUniquePasswords = new CopyOnWriteArrayList<>();
        passcardAllPasswords = new CopyOnWriteArrayList<>();
        passcardEmails = new CopyOnWriteArrayList<>();
        vaultBankAccounts = new CopyOnWriteArrayList<>();
        vaultCreditCards = new CopyOnWriteArrayList<>();
        vaultPassports = new CopyOnWriteArrayList<>();
        Log.debug("Reset email.etc lists");

        // Runs after the reset, so a cache read that returns early still leaves the derived lists
        // rebuilt from the raw lists of the previous load.
        loadRawUserData(context);

        // ------- Passcard data -------
        // - Decrypt data, Remove empty-value records
        // - Generate list of PasscardWrapper
        List<PasscardDataWrapper> listWrapper = transformPasscardDataWrappers(sRawPasscardList);
        if(listWrapper != null){
            for (PasscardDataWrapper wrapper : listWrapper) {
                // contains relies on PasscardDataWrapper.equals, so passcards with the same
                // domain, account and password count once and add nothing to the password or email
                // lists.
                boolean isDuplicateData = passcardDataWrappers.contains(wrapper);
                if(!isDuplicateData) {
                    Log.debug("processUserData: add dataWrapper");
                    passcardDataWrappers.add(wrapper);

                    // Passcard unique passwords, filter duplicated values
                    String passwordValue = wrapper.getPassword();
                    // The unique list skips a password already seen, while the all-passwords list
                    // below takes it again.
                    if(!passcardUniquePasswords.contains(passwordValue)){
                        passcardUniquePasswords.add(passwordValue);
                    }

                    // Passcard all passwords, contains duplicated values
                    passcardAllPasswords.add(passwordValue);

                    // Passcard emails
                    String account = wrapper.getAccount();
                    if(!TextUtils.isEmpty(account)) {
                        account = account.toLowerCase();    // Force to lowercase
                    }
                    Log.print_sensitive_data("check account: " + account);

                    // Code 0 is the same number getUserDataListByTypeId uses to return this email
                    // list.
                    if(dwmUtils.isValidItemValue(account, 0)) {
                        boolean isDuplicateEmail = passcardEmails.contains(account);
                        if(!isDuplicateEmail) {                                     // Remove duplicated email before put into pool
                            passcardEmails.add(account);
                            Log.info("add the valid email");
                            Log.print_sensitive_data("email: " + account);
                        } else {
                            Log.info("Pool already has this email");
                        }
                    } else {
                        Log.info("check account: not an valid email");
                        Log.print_sensitive_data("Invalid email: " + account);
                    }
                } else {
                    Log.debug("processUserData: duplicate data");
                }
            }
        }

        // ------- Vault data -------
        // - Decrypt data, Remove empty-value records
        // - Separate vault data by category id, generate 3 list: BankAccounts, CreditCards, Passports
        List<VaultListResponse.DataBean> dataBeanList = decryptVaultDataList(sRawVaultList);
        // Get vault data
        List<VaultDataWrapper> listVaultWrapper = getVaultData(dataBeanList);
        // Sort vault data to (BankAccounts, CreditCards, Passports)
        for (VaultDataWrapper wrapper : listVaultWrapper) {
            // An empty value means the number failed its check, and a null value means its content
            // JSON could not be read; neither is stored.
            String dataValue = wrapper.getDataValue();
            if(TextUtils.isEmpty(dataValue)) {
                continue;
            }
            // Only categories 1, 3 and 4 reach this loop, because the extractor returns null for
            // every other category and map drops it.
            int categoryId = wrapper.dataTypeId;
            if(categoryId == 1) {
                if(!vaultBankAccounts.contains(dataValue)) {
                    Log.debug("processUserData: add this bank account");
                    vaultBankAccounts.add(dataValue);
                } else {
                    Log.debug("processUserData: duplicate bank account");
                }
            } else if(categoryId == 3) {
                if(!vaultCreditCards.contains(dataValue)){
                    Log.debug("processUserData: add this credit card");
                    vaultCreditCards.add(dataValue);
                } else {
                    Log.debug("processUserData: duplicate credit card");
                }
            } else if(categoryId == 4){
                if(!vaultPassports.contains(dataValue)){
                    Log.debug("processUserData: add this passport");
                    vaultPassports.add(dataValue);
                } else {
                    Log.debug("processUserData: duplicate passport");
                }
            }
        }
    }

    /**
     * Filter -> Transform -> Transform
     */
    private <S, T> List<S> transformData(@NonNull List<T> dataList,
                                         DataFilterClass<T> filter,
                                         DataTransformClass<T, T> decrypt,
                                         DataTransformClass<S, T> extract) {
        // Filter runs first so that decryption only sees records that have all the fields it
        // needs; a null from either transform step drops that record.
        List<T> dataFiltered = filter(dataList, filter);
        List<T> dataDecrypted = map(dataFiltered, decrypt);

        return map(dataDecrypted, extract);
    }

    /**
     * Filter -> Transform (Decrypt)
     */
    private <T> List<T> transformDataToDecryptedList(@NonNull List<T> dataList,
                                         DataFilterClass<T> validCheck,
                                         DataTransformClass<T, T> decrypt) {
        // Used for vault data, which is decrypted here but split by category in a separate step.
        List<T> dataFiltered = filter(dataList, validCheck);
        return map(dataFiltered, decrypt);
    }

    /**
     * Clear cache data, like password lists, vault data
     */
    public void clearCache() {
        // Clearing in place empties the lists callers already hold; the raw lists are not cleared,
        // and the instance is unregistered so it no longer reloads on refresh events.
        instance = null;
        if(passcardDataWrappers != null) {
            passcardDataWrappers.clear();
        }
        if(passcardUniquePasswords != null) {
            passcardUniquePasswords.clear();
        }
        if(passcardAllPasswords != null) {
            passcardAllPasswords.clear();
        }
        if(passcardEmails != null) {
            passcardEmails.clear();
        }
        if(vaultBankAccounts != null) {
            vaultBankAccounts.clear();
        }
        if(vaultCreditCards != null) {
            vaultCreditCards.clear();
        }
        if(vaultPassports != null) {
            vaultPassports.clear();
        }
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Each getter returns the live field, not a copy, so its contents follow later clearCache
     * calls but not reloads, which swap in new lists.
     */
    public List<String> getPasscardAllPasswords() {
        return passcardAllPasswords;
    }

    public List<PasscardDataWrapper> getPasscardDataWrappers() {
        return passcardDataWrappers;
    }

    public List<String> getPasscardEmails() {
        // Only the count is logged, never the emails.
        Log.print_sensitive_data("getPasscardEmails(): " + passcardEmails.size());
        return passcardEmails;
    }

    public List<String> getPasscardUniquePasswords() {
        return passcardUniquePasswords;
    }

    public List<UserDataResponse.DataBean.SecurenoteBean> getRawNoteList() {
        return sRawNoteList;
    }

    public List<UserDataResponse.DataBean.PasscardBean> getRawPasscardList() {
        return sRawPasscardList;
    }

    public List<VaultListResponse.DataBean> getRawVaultList() {
        return sRawVaultList;
    }

    /**
     * typeId uses its own numbering, not vault categories: 3 gives bank accounts (category 1), 2
     * credit cards (category 3), 5 passports (category 4) and 0 emails, the same codes passed to
     * isValidItemValue for each kind; any other id gives a new empty list.
     */
    public List<String> getUserDataListByTypeId(int typeId) {
        Log.debug("getUserDataListByTypeId: typeId==" + typeId);
        switch (typeId) {
            case 3:
                Log.debug("getUserDataListByTypeId: return a BANKACCOUNT list");
                return getVaultBankAccounts();
            case 2:
                Log.debug("getUserDataListByTypeId: return a CREDITCARD list");
                return getVaultCreditCards();
            case 5:
                Log.debug("getUserDataListByTypeId: return a PASSPORT list");
                return getVaultPassports();
            case 0:
                Log.debug("getUserDataListByTypeId: return an EMAIL list");
                return getPasscardEmails();
            default:
                Log.debug("getUserDataListByTypeId: return an empty list");
                return new CopyOnWriteArrayList<>();
        }
    }

    public List<String> getVaultBankAccounts() {
        return vaultBankAccounts;
    }

    public List<String> getVaultCreditCards() {
        return vaultCreditCards;
    }

    public List<String> getVaultPassports() {
        return vaultPassports;
    }

    /**
     * Handle BooleanEvent.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(BooleanEvent event) {
        // Runs on an EventBus background thread; the boolean is only logged, and the reload
        // happens whether it is true or false.
        if (event.getType() == 5028) {
            boolean isConfirmed = event.getTypeValue(event.getType());
            Log.info("BooleanEvent.TYPE_ACTION_REFRESH_LOCAL_USERDATA_REPO: Triggered by PasscardOp (e.g. modify password) = " + isConfirmed);
            reloadData();
        }
    }

    /**
     * Returns at once and does the work on another thread; a call made while a run is in progress
     * is dropped, not queued, so changes made during that run wait for the next trigger.
     */
    public void reloadData() {
        if(isProcessingData) {
            Log.debug("reloadData() isProcessingData, skip");
            return;
        }

        isProcessingData = true;
        Log.debug("reloadData() isProcessingData==true");

        // Each reload gets its own single-thread executor for that one task.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Log.debug("reloadData() -> processUserData()");
                try {
                    processUserData();
                } finally {
                    // The flag is cleared only after processing ends, so overlapping triggers
                    // collapse into the running reload.
                    isProcessingData = false;
                    Log.debug("reloadData() isProcessingData==false");
                }
            }
        });
    }

    /**
     * Runs on the caller's thread and returns after processing, except when a run is already in
     * progress: it then returns at once without waiting, and the data may still be the old data.
     */
    public void reloadDataSync() {
        if(isProcessingData) {
            Log.debug("reloadDataSync() isProcessingData, skip");
            return;
        }

        isProcessingData = true;

        Log.debug("reloadDataSync() -> processUserData()");
        try {
            processUserData();
        } finally {
            isProcessingData = false;
            Log.debug("reloadDataSync() isProcessingData==false");
        }
    }

    /** ----------
     * Decrypt vault data
     * ----------- */
    private List<VaultListResponse.DataBean> decryptVaultDataList(List<VaultListResponse.DataBean> dataBeanList) {
        // Vault records are only filtered and decrypted here; they are split by category in
        // getVaultData.
        return transformDataToDecryptedList(dataBeanList, new VaultValidateClass(), new VaultDecryptClass(context));
    }

    /**
     * Separate vault list data by category type id
     */
    private <S, T> List<S> extractDataFromList(List<T> dataList, DataTransformClass<S, T> extract) {
        return map(dataList, extract);
    }

    /**
     * Get data list from Vault (data decrypted)
     */
    private List<VaultDataWrapper> getVaultData(List<VaultListResponse.DataBean> dataBeanList) {
        // Entries with unsupported categories become null and are dropped by map.
        return extractDataFromList(dataBeanList, new VaultExtractDataClass());
    }

    /**
     * Extract account emails from the passcard list.
     */
    private List<String> transformPasscardAccount(List<UserDataResponse.DataBean.PasscardBean> passcardBeanList) {
        // Invalid accounts come back as empty strings rather than being dropped, because map drops
        // only null results.
        return transformData(passcardBeanList, new PasscardValidateClass(), new PasscardDecryptClass(context), new PasscardExtractEmailClass());
    }

    /**
     * Decrypt raw passcard data and build the passcard data wrappers
     */
    private List<PasscardDataWrapper> transformPasscardDataWrappers(List<UserDataResponse.DataBean.PasscardBean> passcardBeanList) {
        // A passcard is dropped if it fails validation, if its account or fields decrypt to empty
        // text, or if its fields are not a JSON array.
        return transformData(passcardBeanList, new PasscardValidateClass(), new PasscardDecryptClass(context), new PasscardExtractPasscardDataClass());
    }

    /* Interface class start */

    public interface DataFilterClass<T> {
        /**
         * Return true to keep the element.
         */
        boolean filter(T t);
    }

    public interface DataTransformClass<S, T> {
        /**
         * Returning null drops the element from the result of map.
         */
        S transform(T t);
    }

    /* Interface class end */

    /* Wrapper */
    public static class PasscardDataWrapper {
        /**
         * Holds decrypted values; the account is not lowercased here, only when added to the email
         * pool.
         */
        String account;
        String domain;
        String password;

        /* Constructor method start */
        public PasscardDataWrapper() {
        }

        PasscardDataWrapper(String domain, String account, String password) {
            this.password = password;
            this.account = account;
            this.domain = domain;
        }
        /* Constructor method end */

        public String getAccount() {
            return account;
        }

        public String getDomain() {
            return domain;
        }

        public String getPassword() {
            return password;
        }

        /**
         * Override hashcode, because it is a custom object.
         */
        @Override
        public int hashCode() {
            // Uses the same three fields as equals, so equal wrappers hash alike.
            return Objects.hash(domain, account, password);
        }

        /**
         * Override equal, because it is a custom object.
         */
        @Override
        public boolean equals(Object o) {
            if(this == o) return true;
            if(o == null || getClass() != o.getClass()) return false;
            PasscardDataWrapper that = (PasscardDataWrapper) o;
            // TextUtils.equals treats two null values as equal, so wrappers with a null password
            // still compare by their other fields.
            return (TextUtils.equals(domain, that.domain) && TextUtils.equals(account, that.account) && TextUtils.equals(password, that.password));
        }

        /* Setter methods start */
        public void setAccount(String account) {
            this.account = account;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setPassword(String password) {
            this.password = password;
        }
        /* Setter methods end */
    }

    public static class VaultDataWrapper {
        /**
         * Holds the vault category: 1, 3 or 4.
         */
        int dataTypeId;
        /**
         * An empty string when the number failed validation, null when the content JSON could not
         * be read.
         */
        String dataValue;

        /* Constructor method start*/
        VaultDataWrapper() {
        }
        /* Constructor method end*/

        public int getDataTypeId() {
            return dataTypeId;
        }

        String getDataValue() {
            return dataValue;
        }

        /* Setter methods start*/
        void setDataTypeId(int dataTypeId) {
            this.dataTypeId = dataTypeId;
        }

        void setDataValue(String dataValue) {
            this.dataValue = dataValue;
        }
        /* Setter methods end*/
    }

    /* Filter and transform class (used as interface) */

    /* Common modules start */

    class PasscardValidateClass implements DataFilterClass<UserDataResponse.DataBean.PasscardBean> {
        /**
         * Records failing any check are dropped before decryption, so the decrypt step can read
         * getFields() without a null check.
         */
        @Override
        public boolean filter(UserDataResponse.DataBean.PasscardBean data) {
            // Meta and attribute objects may be absent; the fields object is required. When
            // present, their encrypted text must be non-empty.
            if(data == null) return false;
            if(TextUtils.isEmpty(data.getID())) return false;
            if(TextUtils.isEmpty(data.getAccount())) return false;
            if(data.getAccountMeta() != null && TextUtils.isEmpty(data.getAccountMeta().getEncrypted())) return false;
            if(data.getAttrEnc() != null && TextUtils.isEmpty(data.getAttrEnc().getEncrypted())) return false;
            if(TextUtils.isEmpty(data.getDisplayName())) return false;
            if(data.getFields() == null || TextUtils.isEmpty(data.getFields().getEncrypted())) return false;

            return true;
        }
    }

    /**
     * Filter valid fields
     */
    class VaultValidateClass implements DataFilterClass<VaultListResponse.DataBean> {
        @Override
        public boolean filter(VaultListResponse.DataBean data) {
            // ID, title and content must be non-empty; the extra note may be empty.
            if (data == null) return false;
            if(TextUtils.isEmpty(data.getID())) return false;
            if(TextUtils.isEmpty(data.getTitle())) return false;
            if(TextUtils.isEmpty(data.getContent())) return false;

            return true;
        }
    }

    // Modules - Decrypt

    class PasscardDecryptClass implements DataTransformClass<UserDataResponse.DataBean.PasscardBean, UserDataResponse.DataBean.PasscardBean> {
        Context mContext;

        PasscardDecryptClass(Context context){
            this.mContext = context;
        }

        @Override
        public UserDataResponse.DataBean.PasscardBean transform(UserDataResponse.DataBean.PasscardBean t) {
            UserDataResponse.DataBean.PasscardBean emptyPasscardBean = null;
            try {
                // clone object, so the data in the raw list (sRawPasscardList) is not changed
                emptyPasscardBean = (UserDataResponse.DataBean.PasscardBean) t.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                // Clone object failed, using constructor method
                emptyPasscardBean = new UserDataResponse.DataBean.PasscardBean(
                        t.getID(), t.getID2(), t.getID3(),
                        t.getFolderID(), t.getFolderName(),
                        t.getDomain(), t.getAccount(), t.getAccountMeta(), t.getFields(),
                        t.getLocation(), t.getFormAction(), t.getSiteID(),
                        t.getDisplayName(), t.getAttrEnc(), t.getAttr(),
                        t.getListOrder(), t.getEditable(), t.getLastUsed(), t.isAccountDecrypted()
                );
            }

            String decryptedAccount;
            String validate = emptyPasscardBean.getAccount();


            // Account decryption is skipped once the flag is set, so a bean whose account is
            // already plain is not decrypted twice; an empty result drops the whole record.
            if (!emptyPasscardBean.isAccountDecrypted()) {
                decryptedAccount = CommonUtils.decryptString(mContext, validate);
                if (TextUtils.isEmpty(decryptedAccount)) {
                    Log.debug("*** empty account ***");
                    return null;
                }
                emptyPasscardBean.setAccountDecrypted(true);
                emptyPasscardBean.setAccount(decryptedAccount);
            }
            // else emptyPasscardBean.account is already decrypted

            String decryptedPasscardItem = CommonUtils.decryptString(mContext, emptyPasscardBean.getFields().getEncrypted());
            // Empty decrypted fields drop the record, since no password could be taken from them.
            if(TextUtils.isEmpty(decryptedPasscardItem)) {
                Log.debug("*** empty field ***");
                return null;
            }

            // The plain text is stored back in the copy's encrypted field, and the extract step
            // reads it from there.
            emptyPasscardBean.getFields().setEncrypted(decryptedPasscardItem);
            return emptyPasscardBean;
        }
    }

    class VaultDecryptClass implements DataTransformClass<VaultListResponse.DataBean, VaultListResponse.DataBean> {
        Context mContext;

        VaultDecryptClass(Context context){
            this.mContext = context;
        }

        @Override
        public VaultListResponse.DataBean transform(VaultListResponse.DataBean dataBean) {
            // Values are copied into a new bean so the raw vault list keeps its encrypted title,
            // content and note.
            VaultListResponse.DataBean emptyDataBean = new VaultListResponse.DataBean();

            emptyDataBean.setID(dataBean.getID());
            emptyDataBean.setAttr(dataBean.getAttr());
            emptyDataBean.setCategory(dataBean.getCategory());
            emptyDataBean.setContent(dataBean.getContent());
            emptyDataBean.setExtraNote(dataBean.getExtraNote());
            emptyDataBean.setReportMeasure(dataBean.getReportMeasure());
            emptyDataBean.setTitle(dataBean.getTitle());
            emptyDataBean.setLastModified(dataBean.getLastModified());
            emptyDataBean.setCreatedAt(dataBean.getCreatedAt());
            emptyDataBean.setLastUsed(dataBean.getLastUsed());

            String vaultTitle = emptyDataBean.getTitle();
            // The decrypted results are not checked here; the category extractor deals with
            // content that is empty or not valid JSON.
            emptyDataBean.setTitle(CommonUtils.decryptString(mContext, vaultTitle));
            String vaultContent = emptyDataBean.getContent();
            emptyDataBean.setContent(CommonUtils.decryptString(mContext, vaultContent));
            String vaultExtraNote = emptyDataBean.getExtraNote();
            emptyDataBean.setExtraNote(CommonUtils.decryptString(mContext, vaultExtraNote));

            return emptyDataBean;
        }
    }

    // Modules - Extract data

    /**
     * Extract PasscardData
     */
    class PasscardExtractPasscardDataClass implements DataTransformClass<PasscardDataWrapper, UserDataResponse.DataBean.PasscardBean> {
        @Override
        public PasscardDataWrapper transform(@NonNull UserDataResponse.DataBean.PasscardBean passcardBean) {
            // Passcard Items
            UserDataResponse.DataBean.PasscardBean.FieldsBean fieldsBean = passcardBean.getFields();
            // After decryption this field holds plain JSON text, not encrypted text.
            String passcardItems = fieldsBean.getEncrypted();

            // Only text starting with "[{" passes, e.g. "[]" or a bare object "{...}" is rejected
            // and the record is dropped.
            if(TextUtils.isEmpty(passcardItems)
                || !passcardItems.startsWith("[{")) {
                // Expected a JSONArray json: [ {}, {}, {} ]
                Log.error("Invalid json data (fields): " + fieldsBean);
                return null;
            }

            String domain = passcardBean.getDomain();
            String account = passcardBean.getAccount();
            // Passcard Item
            String password;
            password = PassCardHelper.extractPasswordValueFromFields(passcardItems,true);

            return new PasscardDataWrapper(domain, account, password);
        }
    }

    /**
     * Extract only email from passcard list
     */
    class PasscardExtractEmailClass implements DataTransformClass<String, UserDataResponse.DataBean.PasscardBean> {
        @Override
        public String transform(UserDataResponse.DataBean.PasscardBean data) {
            String account = data.getAccount();

            if(dwmUtils.isValidItemValue(account, 0)) {
                return account;
            } else {
                return "";
            }
        }
    }

    class VaultExtractDataClass implements DataTransformClass<VaultDataWrapper, VaultListResponse.DataBean> {

        /**
         * Categories other than 1, 3 and 4 return null, which map drops.
         */
        private VaultDataWrapper extractDataByCategory(int category, String content) {
            // 1: bank account, 3: credit card, 4: passport
            if (category != 1 &&
                    category != 3 &&
                    category != 4) {
                return null;
            }

            VaultDataWrapper wrapper = new VaultDataWrapper();
            wrapper.setDataTypeId(category);

            try {
                // Content must be a JSON object holding the key for its category; a missing key or
                // bad JSON is caught below and leaves the value null, which processUserData skips
                // as empty.
                JSONObject jObject = new JSONObject(content);
                String key;
                String value;
                if (category == 1) {
                    key = "account_number";
                    value = jObject.getString(key);
                    // The check codes 3, 2 and 5 used for the three categories are the same ids
                    // getUserDataListByTypeId uses for these lists.
                    if(dwmUtils.isValidItemValue(value, 3)) {
                        wrapper.setDataValue(value);
                    } else {
                        wrapper.setDataValue("");
                    }
                } else if(category == 3) {
                    key = "card_number";
                    value = jObject.getString(key);
                    if(dwmUtils.isValidItemValue(value, 2)) {
                        wrapper.setDataValue(value);
                    } else {
                        wrapper.setDataValue("");
                    }
                } else {
                    key = "passport_number";
                    value = jObject.getString(key);
                    if(dwmUtils.isValidItemValue(value, 5)) {
                        wrapper.setDataValue(value);
                    } else {
                        wrapper.setDataValue("");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return wrapper;
        }

        @Override
        public VaultDataWrapper transform(VaultListResponse.DataBean data) {
            // The category decides both which JSON key is read and which list the value joins.
            int category = data.getCategory();
            String content = data.getContent();
            return extractDataByCategory(category, content);
        }
    }
}
