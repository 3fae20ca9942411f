/*
 * Keeps an in-memory cache of vault items and secure notes, grouped into per-category lists keyed
 * 0 to 7 and built from the JSON text that PassCardHelper reads from a file. getCurrentVaults
 * chooses between a full reload (getVaults) and a single-category reload (getVaultsByType) using
 * three static flags set by doSyncVaults, doNotSyncVaults and postVaultState. Items enter the
 * cache encrypted, and decryptedVaults decrypts their title and content in place on the shared
 * map. Secure notes always go into category 0 and vault entries into their own category. A second
 * group of methods keeps rating-prompt and first-time-hint state in a private shared-preferences
 * file.
 */
package com.pelsavio.directpass.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.event.NoteEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.model.SecureNoteListResponse;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.model.VaultListResponse;
import com.pelsavio.directpass.model.VaultListResponseTypeAdapter;
import com.pelsavio.directpass.model.VaultResponse;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VaultHelper {

    /**
     * Name of the private preferences file that holds the rating counter, the last rated version,
     * the rated flag and the secure-note hint flag used below.
     */
    private static final String SHARED_PREFERENCE_VAULT = "shared_pref_vault";

    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile VaultHelper sInstance = null;
    /**
     * Static and shared by all callers, mapping a category number to its items. The constructor
     * replaces it, and getCurrentVaults and both decryptedVaults overloads return this same
     * object, so callers see later changes to it.
     */
    private static SparseArray<ArrayList<VaultResponse.DataBean>> sVaultList;

    static final Logger Log = LoggerFactory.getLogger(VaultHelper.class);
    private Context mContext;

    /**
     * Category to reload on the next refresh; -1 means all categories and forces a full load.
     */
    private static int sCategoryType = -1;
    /**
     * Set by both doSyncVaults overloads and cleared only by doNotSyncVaults. While it is true,
     * getCurrentVaults reloads on every call and checkCurrentVaultsState reports false.
     */
    private static boolean sForceRefresh = false;
    /**
     * True until the first full load and set again by doSyncVaults(). While it is true,
     * getCurrentVaults loads everything even when a category is set.
     */
    private static boolean sInitial = true;

    /**
     * The first context passed in is kept for the whole process; later calls ignore their
     * argument.
     */
    public static VaultHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VaultHelper.class) {
                if (sInstance == null) {
                    sInstance = new VaultHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Starts with an empty map, so the first getCurrentVaults call sees size 0 and loads.
     */
    private VaultHelper(Context context) {
        mContext = context;
        sVaultList = new SparseArray<>();
    }

    /**
     * Maps a note into the vault item shape with category 0 and an empty extra field. It carries
     * over the decryption flags so that already decrypted text isn't decrypted again.
     */
    public static VaultResponse.DataBean createDataBeanFromSecureNote(UserDataResponse.DataBean.SecurenoteBean notesBean) {
        VaultResponse.DataBean dataBean = new VaultResponse.DataBean(
                notesBean.getId(),
                notesBean.getNoteTitle(),
                notesBean.getNoteBody(),
                "",
                0,
                (int) NoteHelper.getTimeStamp(notesBean.getLastModified()),
                notesBean.isNoteTitleDecrypted(),
                notesBean.isNoteBodyDecrypted()
        );
        return dataBean;
    }

    /**
     * Reverse mapping: the last-modified int becomes a decimal string, so 1700 becomes "1700", and
     * the item's category is passed through.
     */
    public static UserDataResponse.DataBean.SecurenoteBean createSecureNoteFromDataBean(VaultResponse.DataBean dataBean) {
        UserDataResponse.DataBean.SecurenoteBean securenoteBean = new UserDataResponse.DataBean.SecurenoteBean(
                dataBean.getID(),
                dataBean.getTitle(),
                dataBean.getContent(),
                String.valueOf(dataBean.getLastModified()),
                dataBean.getCategory(),
                dataBean.isNoteTitleDecrypted(),
                dataBean.isNoteContentDecrypted()
        );
        return securenoteBean;
    }

    public static void postVaultState(Context context, int event, Object data) {
        postVaultState(context, event, 0, data);
    }

    /**
     * Only 7001, 7002 and 7003 post a NoteEvent. 7001 sends data and records an added note, 7002
     * sends null and records a deleted note, and 7003 sends data with no analytics call. Any other
     * code returns without posting or marking a refresh.
     */
    public static void postVaultState(Context context, int event, int noteId, Object data) {
        switch (event) {
            case 7001:
                EventBus.getDefault().post(new NoteEvent(7001, data));
                FcmAnalytics.addSecureNote(noteId);
                break;
            case 7002:
                EventBus.getDefault().post(new NoteEvent(7002, null));
                FcmAnalytics.deleteSecureNote(noteId);
                break;
            case 7003:
                EventBus.getDefault().post(new NoteEvent(7003, data));
                break;
            default:
                return;
        }
        // Runs only for 7001..7003; default returns earlier. The third argument is the item's
        // category (vault screens pass theirs, notes 0 through the overload), and it is reloaded.
        VaultHelper.getInstance(context).doSyncVaults(noteId);
    }

    /**
     * Clears one category's list without removing it, so getTowerVaults can still append to it; a
     * category with no list stays absent.
     */
    private void resetVault(int categoryType) {
        if (sVaultList.get(categoryType) != null) {
            sVaultList.get(categoryType).clear();
        }
    }

    /**
     * Replaces everything with eight empty lists for categories 0 to 7. getTowerVaults stores only
     * items whose category has a list, so any other category number is dropped.
     */
    private void resetVaultList() {
        sVaultList.clear();
        for (int i = 0; i <= 7; i++) {
            sVaultList.put(i, new ArrayList<>());
        }
    }

    /**
     * Returns true only when no refresh is pending and at least one cached item still has an
     * encrypted title or content, for example after a load that decryptedVaults has not yet
     * processed. An empty cache gives false.
     */
    public boolean checkCurrentVaultsState() {
        if (!sForceRefresh) {
            Log.debug("check vaults...");
            for (int i = 0; i <= 7; i++) {
                ArrayList<VaultResponse.DataBean> vaults = sVaultList.get(i);
                if (vaults != null) {
                    for (VaultResponse.DataBean dataBean : vaults) {
                        if (!(dataBean.isNoteTitleDecrypted() && dataBean.isNoteContentDecrypted())) {
                            // reload
                            Log.debug("reload vaults...");
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Leaves the map with no lists at all, so the next getCurrentVaults call sees size 0 and
     * reloads.
     */
    public void clearVaults() {
        if (sVaultList != null) {
            sVaultList.clear();
        }
    }

    /**
     * Decrypts every item in categories 0 to 7 in place and sets each item's flags, so a second
     * call does no decryption work; the same shared map is returned.
     */
    public SparseArray<ArrayList<VaultResponse.DataBean>> decryptedVaults() {
        Log.debug("");
        for (int i = 0; i <= 7; i++) {
            ArrayList<VaultResponse.DataBean> vaults = sVaultList.get(i);
            if (vaults != null) {
                for (int j = 0; j < vaults.size(); j++) {
                    VaultResponse.DataBean dataBean = vaults.get(j);
                    if (!dataBean.isNoteTitleDecrypted()) {
                        dataBean.setTitle(CommonUtils.decryptString(mContext, dataBean.getTitle()));
                        dataBean.setNoteTitleDecrypted(true);
                    }
                    if (!dataBean.isNoteContentDecrypted()) {
                        dataBean.setContent(CommonUtils.decryptString(mContext, dataBean.getContent()));
                        dataBean.setNoteContentDecrypted(true);
                    }
                    vaults.set(j, dataBean);
                }
                sVaultList.put(i, vaults);
            }
        }
        return sVaultList;
    }

    /**
     * Same in-place decryption for a single category; a category with no list leaves the map
     * unchanged.
     */
    public SparseArray<ArrayList<VaultResponse.DataBean>> decryptedVaults(int categoryType) {
        Log.debug("type: " + categoryType);
        ArrayList<VaultResponse.DataBean> vaults = sVaultList.get(categoryType);
        if (vaults != null) {
            for (int j = 0; j < vaults.size(); j++) {
                VaultResponse.DataBean dataBean = vaults.get(j);
                if (!dataBean.isNoteTitleDecrypted()) {
                    dataBean.setTitle(CommonUtils.decryptString(mContext, dataBean.getTitle()));
                    dataBean.setNoteTitleDecrypted(true);
                }
                if (!dataBean.isNoteContentDecrypted()) {
                    dataBean.setContent(CommonUtils.decryptString(mContext, dataBean.getContent()));
                    dataBean.setNoteContentDecrypted(true);
                }
                vaults.set(j, dataBean);
            }
            sVaultList.put(categoryType, vaults);
        }
        return sVaultList;
    }

    /**
     * Reports the pending-refresh flag, which is true from either doSyncVaults call until
     * doNotSyncVaults.
     */
    public boolean isSynced() {
        return sForceRefresh;
    }

    /**
     * Cancels a pending refresh, so getCurrentVaults serves the cache for as long as it is
     * non-empty.
     */
    public void doNotSyncVaults() {
        Log.debug("sync notes...X");
        sCategoryType = -1;
        sForceRefresh = false;
    }

    /**
     * Requests a reload of one category; this becomes a partial load only once sInitial is false.
     */
    public void doSyncVaults(int categoryType) {
        Log.debug("sync notes...O -> " + categoryType);
        sCategoryType = categoryType;
        sForceRefresh = true;
    }

    /**
     * Requests a full reload and posts BooleanEvent 5012 with true to subscribers.
     */
    public void doSyncVaults() {
        Log.debug("sync notes...O");
        sCategoryType = -1;
        sForceRefresh = true;
        sInitial = true;
        EventBus.getDefault().post(new BooleanEvent(5012, true));
    }

    /**
     * Reads a file synchronously, so the annotation requires a background thread.
     */
    @WorkerThread
    public SparseArray<ArrayList<VaultResponse.DataBean>> getCurrentVaults() {
        // && binds tighter than ||, so this loads when the map is empty or when a refresh is
        // pending. sForceRefresh is not cleared here, so repeated calls keep reloading until
        // doNotSyncVaults runs.
        if (sVaultList != null && sVaultList.size() == 0 || sForceRefresh) {
            // Example: after the first full load, doSyncVaults(3) sets category 3 and the next
            // call reloads only list 3; doSyncVaults() sets sInitial back to true and the next
            // call reloads everything.
            if (sInitial || sCategoryType == -1) {
                Log.debug("loading all vaults...");
                getVaults();
                sInitial = false;
            } else {
                Log.debug("loading partial vaults...");
                getVaultsByType(sCategoryType);
            }
        } else {
            Log.debug("cached notes...");
        }
        return sVaultList;
    }

    /**
     * Counts the entries in the file's Vault section across all categories and ignores secure
     * notes. An empty file, a return code other than "0", missing data or malformed JSON each give
     * 0.
     */
    public int getVaultAmount() {
        int vaultAmount = 0;
        PassCardHelper passCardHelper = PassCardHelper.getInstance(mContext);
        String response = passCardHelper.readNativeFileSync();
        if (TextUtils.isEmpty(response)) {
            return vaultAmount;
        }
        try {
            JSONObject object = new JSONObject(response);
            if (!object.isNull("Vault")) {
                GsonBuilder builder = new GsonBuilder();
                // The Vault text is parsed with the adapter registered for VaultListResponse, not
                // with Gson's default field mapping.
                builder.registerTypeAdapter(VaultListResponse.class, new VaultListResponseTypeAdapter());
                Gson gson = builder.setPrettyPrinting().create();
                VaultListResponse vaultResponse = gson.fromJson(object.optString("Vault"), VaultListResponse.class);
                if (!TextUtils.equals(vaultResponse.getReturncode(), "0")) {
                    return vaultAmount;
                }

                List<VaultListResponse.DataBean> dataBeans = vaultResponse.getData();
                if (dataBeans == null) {
                    return vaultAmount;
                }
                vaultAmount = dataBeans.size();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vaultAmount;
    }

    /**
     * Resets to eight empty lists before reading, so an empty file leaves every category empty
     * rather than keeping old items.
     */
    SparseArray<ArrayList<VaultResponse.DataBean>> getVaults() {
        Log.debug("");
        resetVaultList();
        PassCardHelper passCardHelper = PassCardHelper.getInstance(mContext);
        String response = passCardHelper.readNativeFileSync();
        if (TextUtils.isEmpty(response)) {
            return sVaultList;
        }
        try {
            JSONObject object = new JSONObject(response);
            // Notes go in first, then vault entries of every category (-1). A vault entry of
            // category 0 is therefore appended after the notes in list 0.
            getTowerSecureNotes(object);
            getTowerVaults(object, -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sVaultList;
    }

    /**
     * Reads before resetting, so an empty file leaves the cached category untouched. Otherwise
     * only that category's list is cleared and refilled.
     */
    SparseArray<ArrayList<VaultResponse.DataBean>> getVaultsByType(int categoryType) {
        Log.debug("");
        PassCardHelper passCardHelper = PassCardHelper.getInstance(mContext);
        String response = passCardHelper.readNativeFileSync();
        if (TextUtils.isEmpty(response)) {
            return sVaultList;
        }
        resetVault(categoryType);
        try {
            JSONObject object = new JSONObject(response);
            // category 0 holds the secure notes
            if (categoryType == 0) {
                getTowerSecureNotes(object);
            } else {
                getTowerVaults(object, categoryType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sVaultList;
    }

    /**
     * Adds notes to list 0 only when the section is present and its return code is "0". Each item
     * starts with both decryption flags false, so decryptedVaults will process it.
     */
    private void getTowerSecureNotes(JSONObject object) throws JSONException {
        if (!object.isNull("Securenote")) {
            Gson gson = new Gson();
            SecureNoteListResponse secureNoteListResponse = gson.fromJson(object.getString("Securenote"), SecureNoteListResponse.class);
            if (secureNoteListResponse != null && TextUtils.equals(secureNoteListResponse.getReturncode(), "0")) {
                List<UserDataResponse.DataBean.SecurenoteBean> notesBeans = secureNoteListResponse.getData();
                if (notesBeans == null) {
                    return;
                }
                for (UserDataResponse.DataBean.SecurenoteBean notesBean : notesBeans) {
                    VaultResponse.DataBean dataBean = new VaultResponse.DataBean(
                            notesBean.getId(),
                            notesBean.getNoteTitle(),
                            notesBean.getNoteBody(),
                            "",
                            0,
                            (int) NoteHelper.getTimeStamp(notesBean.getLastModified()),
                            false,
                            false
                    );
                    // List 0 is normally created by resetVaultList; after clearVaults it is
                    // missing and is created here.
                    if (sVaultList.get(0) == null) {
                        sVaultList.put(0, new ArrayList<>());
                    }
                    sVaultList.get(0).add(dataBean);
                }
            }
        }
    }

    /**
     * A categoryType of -1 keeps every entry; any other value skips entries from other categories,
     * so with 3 only category-3 items are appended.
     */
    private void getTowerVaults(JSONObject object, int categoryType) throws JSONException {
        if (!object.isNull("Vault")) {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(VaultListResponse.class, new VaultListResponseTypeAdapter());
            Gson gson = builder.setPrettyPrinting().create();
            VaultListResponse vaultResponse = gson.fromJson(object.optString("Vault"), VaultListResponse.class);
            if (vaultResponse == null) {
                Log.debug("[response] null");
                return;
            }
            if (!TextUtils.equals(vaultResponse.getReturncode(), "0")) {
                Log.debug("[returncode] " + vaultResponse.getReturncode());
                return;
            }
            List<VaultListResponse.DataBean> dataBeans = vaultResponse.getData();
            if (dataBeans == null) {
                return;
            }
            for (VaultListResponse.DataBean dataBean : dataBeans) {
                int type = dataBean.getCategory();
                if (categoryType != -1 && type != categoryType) {
                    continue;
                }
                String ID = dataBean.getID();
                String title = dataBean.getTitle();
                String content = dataBean.getContent();
                String extraNote = dataBean.getExtraNote();
                String attr = dataBean.getAttr();
                int version = dataBean.getVersion();
                int createdTime = dataBean.getCreatedAt();
                int lastModifyTime = dataBean.getLastModified();
                int lastUsedTime = dataBean.getLastUsed();
                // The stored version is 1 for every input: 1 stays 1, and any other value, such as
                // 3, becomes 1.
                VaultResponse.DataBean newBean = new VaultResponse.DataBean(ID, title, content, extraNote, type, attr, version != 1 ? 1 : version, createdTime, lastModifyTime, lastUsedTime, false, false);
                // An entry whose category has no list is dropped, for example category 9, or any
                // category when clearVaults ran before a partial load.
                if (sVaultList.get(type) != null) {
                    sVaultList.get(type).add(newBean);
                }
            }
        }
    }

    ///////////
    // rate //
    /////////

    public boolean isNeedIncreaseVaultTimes() {
        // True while no rating is recorded and the stored version differs from the running app's
        // version, meaning the add counter should keep counting.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCE_VAULT, Context.MODE_PRIVATE);
        return !sharedPreferences.getBoolean("has_vault_rating", false) && isRatingVersionUpdate();
    }

    /**
     * Reads, increments and writes back the stored counter, applying the write asynchronously; a
     * missing counter goes from 0 to 1.
     */
    public void increaseAddVaultTimes() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCE_VAULT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int vaultTimes = sharedPreferences.getInt("add_vault_times", 0);
        editor.putInt("add_vault_times", ++vaultTimes);
        editor.apply();
    }

    public boolean isRating() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCE_VAULT, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("has_vault_rating", false);
    }

    /**
     * Example: not rated, counter at 2 and a stored version older than the running one gives true.
     * The same counter with the running version stored gives false.
     */
    public boolean isRequestRating() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCE_VAULT, Context.MODE_PRIVATE);
        return !isRating() && sharedPreferences.getInt("add_vault_times", 0) >= 2 && isRatingVersionUpdate();
    }

    /**
     * Passing false resets all three rating values, so counting starts again from 0.
     */
    public void setRequestRating(boolean isRequested) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCE_VAULT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (isRequested) {
            // 已评分设置为true
            editor.putBoolean("has_vault_rating", true);
            editor.putString("add_vault_last_version", CommonUtils.getAppVersionName(mContext));
        } else {
            editor.putBoolean("has_vault_rating", false);
            editor.putInt("add_vault_times", 0);
            editor.putString("add_vault_last_version", "");
        }
        editor.apply();
    }

    /**
     * Sets the counter to 1, so a single increaseAddVaultTimes call reaches the threshold of 2.
     * When isRemindLater is true, storing the current version keeps isRequestRating false until
     * the app version changes.
     */
    public void setRatingRemindLater(boolean isRemindLater) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCE_VAULT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("add_vault_last_version", isRemindLater ? CommonUtils.getAppVersionName(mContext) : "");
        editor.putInt("add_vault_times", 1);
        editor.apply();
    }

    /**
     * Compares the stored version string with the running app's version name and returns true when
     * they differ.
     */
    public boolean isRatingVersionUpdate() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCE_VAULT, Context.MODE_PRIVATE);
        boolean isEqual = TextUtils.equals(sharedPreferences.getString("add_vault_last_version", ""), CommonUtils.getAppVersionName(mContext));
        return !isEqual;
    }

    public boolean shouldShowSecureNoteFTE() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCE_VAULT, Context.MODE_PRIVATE);
        // Returns true when the flag is not yet set.
        return !sharedPreferences.getBoolean("secure_note_fte", false);
    }

    /**
     * Storing false makes shouldShowSecureNoteFTE return true again.
     */
    public void setShownSecureNoteFTE(boolean isShown) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCE_VAULT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("secure_note_fte", isShown);
        editor.apply();
    }

    /**
     * Replaces the shared map with the caller's map, and later loads and decrypts work on it.
     * Categories missing from it receive no vault entries until getVaults rebuilds all eight
     * lists.
     */
    public SparseArray<ArrayList<VaultResponse.DataBean>> replaceVaults(SparseArray<ArrayList<VaultResponse.DataBean>> vaults) {
        sVaultList = vaults;
        return sVaultList;
    }

}
