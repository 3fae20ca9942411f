/*
 * Keeps one static passcard list that every caller shares, loaded from the JSON that
 * PassCardHelper reads synchronously. The getters either return that list or reload it first,
 * decryptedPasswords decrypts accounts in place, and replaceAllPasswords swaps in a screen's list.
 * sForceRefresh decides whether getCurrentPasswords reloads: the three sync-request methods set
 * it, doNotSyncPasswords clears it, and until it is cleared every call reads the file again. The
 * autofill and assistant matchers never touch the cache; each call parses the file afresh and
 * decrypts each passcard's AttrEnc to test for an app. getProfileData is a separate asynchronous
 * tower call whose reply goes to AccountStatusHelper.
 */
package com.pelsavio.directpass.helper;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.client.ResponseCallback;
import com.pelsavio.directpass.client.tower.TowerClient;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.model.AttrBeanTypeAdapter;
import com.pelsavio.directpass.model.PasscardResponse;
import com.pelsavio.directpass.model.UserDataResponse.DataBean.PasscardBean;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The local copy of the passcards: loaded from the tower's data file ("Passcards"), accounts
 * decrypted in place, replaced by the screens after their edits, reloaded while a sync is pending;
 * and the passcards that match a site or an app for autofill and the App Assistant. Like
 * VaultHelper, the state is static and meant for one worker thread.
 */
public class PasswordHelper {

    static final Logger Log = LoggerFactory.getLogger(PasswordHelper.class);

    /** How an app is named in a passcard's ExtensionField (see BaseCreator.setExtensionField). */
    private static final String APP_SCHEME = "app://";

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile PasswordHelper sInstance = null;
    /**
     * Static and replaced rather than cleared, so a list handed out earlier keeps its old contents
     * after a swap.
     */
    private static List<PasscardBean> sPasswords = new ArrayList<>();
    /**
     * Set by doSyncPasswords, doSyncPasswordsWithFail and doForceSyncPasswordsOnNextReload;
     * cleared only by doNotSyncPasswords.
     */
    private static boolean sForceRefresh = false;

    private Context mContext;

    /**
     * Only the first call's context is kept; it is also the one used for decryption.
     */
    public static PasswordHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PasswordHelper.class) {
                if (sInstance == null) {
                    sInstance = new PasswordHelper(context);
                }
            }
        }
        return sInstance;
    }

    private PasswordHelper(Context context) {
        mContext = context;
    }

    /** True when a cached passcard still holds an encrypted account, unless a reload is pending. */
    public boolean checkCurrentPasswordState() {
        // A pending reload brings in fresh beans anyway, so the beans cached now are not checked.
        if (!sForceRefresh) {
            for (PasscardBean passcard : sPasswords) {
                if (!passcard.isAccountDecrypted()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void clearAllPasswords() {
        sPasswords = new ArrayList<>();
    }

    /** The current passcards with their accounts decrypted in place, each at most once. */
    @WorkerThread
    public List<PasscardBean> decryptedPasswords() {
        // getCurrentPasswords may reload and replace sPasswords first, so the loop runs over the
        // list that is returned below.
        for (PasscardBean passcard : getCurrentPasswords()) {
            if (!passcard.isAccountDecrypted()) {
                // The flag is set right after decryption, so a second call leaves accounts that
                // are already plain text alone.
                passcard.setAccount(CommonUtils.decryptString(mContext, passcard.getAccount()));
                passcard.setAccountDecrypted(true);
            }
        }
        // Callers get the live cache itself, not a copy.
        return sPasswords;
    }

    /** True while a sync is pending, i.e. the next read reloads the file. */
    public boolean isSynced() {
        return sForceRefresh;
    }

    /** The tower has new data: reload on the next read and tell a shown list to reload. */
    public void doSyncPasswords() {
        Log.debug("sync passwords...O");
        sForceRefresh = true;
        // The event goes to the default EventBus, and only subscribers for
        // TYPE_RELOAD_PASSWORD_LIST react to it.
        EventBus.getDefault().post(new BooleanEvent(BooleanEvent.TYPE_RELOAD_PASSWORD_LIST, true));
    }

    /** A background sync failed: the next read still reloads what the tower holds. */
    public void doSyncPasswordsWithFail() {
        Log.debug("sync passwords failed, reload the local data");
        // Unlike doSyncPasswords, no event is posted, so a list on screen is not told to reload.
        sForceRefresh = true;
    }

    public void doNotSyncPasswords() {
        Log.debug("sync passwords...X");
        // After this, reads use the cache and reload only when it is empty.
        sForceRefresh = false;
    }

    public void doForceSyncPasswordsOnNextReload() {
        // Same flag change as the failure path, with no log line and no event.
        sForceRefresh = true;
    }

    /** The cached passcards, reloaded from the tower's file when empty or while a sync is pending. */
    @WorkerThread
    public List<PasscardBean> getCurrentPasswords() {
        if (sPasswords.isEmpty() || sForceRefresh) {
            // The flag is not cleared here, so each call reloads until doNotSyncPasswords runs; an
            // empty result also triggers a reload on the next call.
            sPasswords = loadTowerPasswords();
        }
        return sPasswords;
    }

    @WorkerThread
    public List<PasscardBean> forceLoadCurrentPasswords() {
        // Reloads whatever the flag and the cache hold, and leaves the flag unchanged.
        sPasswords = loadTowerPasswords();
        return sPasswords;
    }

    /** The cached passcards, loaded from the tower's file when there are none. */
    @WorkerThread
    public List<PasscardBean> getPasswords() {
        // Ignores sForceRefresh, so a pending sync does not make this reload.
        if (sPasswords.isEmpty()) {
            sPasswords = loadTowerPasswords();
        }
        return sPasswords;
    }

    /** The passcards as the tower's file holds them now, apart from the cache. */
    @WorkerThread
    public List<PasscardBean> getTowerPasswordsByExtension() {
        // The result is not stored, so the cache and its decrypted accounts stay as they are.
        return loadTowerPasswords();
    }

    /**
     * The passcards for an autofill request: for a browser, identity is the page's top private
     * domain and a passcard matches by its domain; for an app, identity is the package name and a
     * passcard matches by its ExtensionField.
     */
    @WorkerThread
    public List<PasscardBean> getMatchPasswordsByAutofill(boolean isBrowser, String identity) {
        List<PasscardBean> matches = new ArrayList<>();
        // A null or empty identity returns at once, without reading the file.
        if (TextUtils.isEmpty(identity)) {
            return matches;
        }
        for (PasscardBean passcard : loadTowerPasswords()) {
            // For a browser, the whole top private domain must match, ignoring case; for an app,
            // the package name is looked for in the ExtensionField.
            if (isBrowser ? identity.equalsIgnoreCase(getDomain(passcard)) : isForApp(passcard, identity)) {
                matches.add(passcard);
            }
        }
        return matches;
    }

    /**
     * The passcards for the App Assistant: in Chrome, key is the address bar's text and a passcard
     * matches when it contains the passcard's domain; in an app, key is the package name.
     */
    @WorkerThread
    public List<PasscardBean> getMatchPasswordsByExtension(boolean isChrome, String key) {
        List<PasscardBean> matches = new ArrayList<>();
        if (TextUtils.isEmpty(key)) {
            return matches;
        }
        // Lowercased once, so the substring test matches the lowercased domains without regard to
        // case.
        String text = key.toLowerCase(Locale.ROOT);
        for (PasscardBean passcard : loadTowerPasswords()) {
            String domain = getDomain(passcard);
            if (isChrome ? !TextUtils.isEmpty(domain) && text.contains(domain) : isForApp(passcard, key)) {
                matches.add(passcard);
            }
        }
        return matches;
    }

    /** The screens' list becomes the cache itself. */
    public void replaceAllPasswords(List<PasscardBean> passwords) {
        // The list is stored as given, not copied; null becomes a new empty list.
        sPasswords = passwords != null ? passwords : new ArrayList<PasscardBean>();
    }

    /** Fetches the form-filling profile from the tower and keeps it (still encrypted) for the forms. */
    public void getProfileData(final Context context) {
        // Returns before the reply arrives. The callbacks run later and change only the stored
        // profile.
        TowerClient.getInstance().extensionProfile(context, BaseClient.METHOD.GET.name(), null, new ResponseCallback() {
            @Override
            public void onSuccessResponse(String method, Object result, String message) {
                // Only a String result is stored; any other result type is dropped without a log
                // line.
                if (result instanceof String) {
                    AccountStatusHelper.setProfile(context, (String) result);
                }
            }

            @Override
            public void onErrorResponse(String method, Object result, String message) {
                // Errors and failures are only logged, so a previously stored profile stays in
                // place.
                Log.debug("profile: " + result);
            }

            @Override
            public void onFailResponse(String method, Object result, String message) {
                Log.debug("profile: " + message);
            }
        });
    }

    private static String getDomain(PasscardBean passcard) {
        // Lowercased, so both matchers compare domains without regard to case.
        return UrlUtils.getTopPrivateDomain(passcard.getDomain()).toLowerCase(Locale.ROOT);
    }

    private boolean isForApp(PasscardBean passcard, String packageName) {
        // A passcard without encrypted attributes is never counted as belonging to an app.
        if (passcard.getAttrEnc() == null || TextUtils.isEmpty(passcard.getAttrEnc().getEncrypted())) {
            return false;
        }
        try {
            // This decrypts and parses one passcard each time, so a match request costs one
            // decryption for every passcard that has attributes.
            PasscardBean.AttrEncModelBean attrEnc = new Gson().fromJson(
                    CommonUtils.decryptString(mContext, passcard.getAttrEnc().getEncrypted()), PasscardBean.AttrEncModelBean.class);
            // A containment test, so the app entry may sit anywhere in the ExtensionField text
            // among other entries.
            return attrEnc != null && attrEnc.getExtensionField() != null
                    && attrEnc.getExtensionField().contains(APP_SCHEME + packageName);
        } catch (RuntimeException e) {
            Log.debug("AttrEnc: " + e);
            return false;
        }
    }

    private List<PasscardBean> loadTowerPasswords() {
        List<PasscardBean> passwords = new ArrayList<>();
        String response = PassCardHelper.getInstance(mContext).readNativeFileSync();
        if (TextUtils.isEmpty(response)) {
            return passwords;
        }
        try {
            JSONObject object = new JSONObject(response);
            // isNull is true for a missing key or a JSON null, and either case gives an empty
            // list.
            if (!object.isNull("Passcards")) {
                // The adapter decides how AttrBean values in the passcard JSON are read; the Gson
                // instance is built again on each load.
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(PasscardBean.AttrBean.class, new AttrBeanTypeAdapter())
                        .create();
                // optString turns a nested object into its JSON text, so the value parses whether
                // it is stored as text or as an object.
                PasscardResponse list = gson.fromJson(object.optString("Passcards"), PasscardResponse.class);
                // Only return code "0" with non-null data adds passcards; any other code leaves
                // the list empty.
                if (list != null && TextUtils.equals(list.getReturncode(), "0") && list.getData() != null) {
                    passwords.addAll(list.getData());
                }
            }
        } catch (JSONException | RuntimeException e) {
            // Runtime parse errors are caught along with JSON errors, so a malformed file gives an
            // empty list here rather than an exception.
            Log.error("loadTowerPasswords: " + e);
        }
        return passwords;
    }
}
