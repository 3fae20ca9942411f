/*
 * Keeps the in-memory state of one pass card while it is created, viewed or edited, and turns that
 * state into create, edit, fetch and delete requests to the remote service, plus folder list,
 * create, rename and delete requests. Edits arrive key by key into a sparse map of strings (0
 * display name, 1 account, 2–5 password values, 6 website, 7 memo) and into a parallel array of
 * password fields, and save and edit build a request bean from these. Create, edit and detail-load
 * requests are posted to one background handler thread. Replies come back through this object's
 * own response methods, which route each one to the listener stored by the latest matching call. A
 * loaded card is decrypted into the fields and into an origin snapshot, and later edits are
 * compared against that snapshot to decide whether an update request is needed.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.internal.$Gson$Preconditions;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.client.ResponseCallback;
import com.pelsavio.directpass.client.tower.TowerClient;
import com.pelsavio.directpass.event.PassCardEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.helper.SearchPasswordHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.misc.ParamChecker;
import com.pelsavio.directpass.model.BaseCreator;
import com.pelsavio.directpass.model.Folder;
import com.pelsavio.directpass.model.FolderListResponseBean;
import com.pelsavio.directpass.model.FolderResponseBean;
import com.pelsavio.directpass.model.PassCardCreator;
import com.pelsavio.directpass.model.PassCardDetailCreator;
import com.pelsavio.directpass.model.PasswordField;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.UrlUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

public class PassCardRemoteSource implements PassCardDataSource, ResponseCallback {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(PassCardRemoteSource.class), "[PassCardRemoteSource] ");
    /**
     * Keys 10–14 hold the basic items in mOriginMap. Password fields in that map start at key 0,
     * so these keys sit above them.
     */
    private static final int DISPLAY_NAME_ITEM = 10;
    private static final int ACCOUNT_ITEM = 11;
    private static final int WEBSITE_ITEM = 12;
    private static final int MEMO_ITEM = 13;
    private static final int FOLDER_NAME_ITEM = 14;
    /**
     * The single shared instance. Whichever call first reaches getInstance decides the context
     * that all later users share.
     */
    private static PassCardRemoteSource sInstance;
    /**
     * Background thread and handler started in the constructor. Runnables posted to mHandler run
     * one at a time in posting order, off the caller's thread.
     */
    private HandlerThread mThread;
    private Handler mHandler;

    private Context mContext;
    private PasswordItem mItem;
    /**
     * Current edited values keyed 0–7, as listed for updatePassCard(int, ...). The map is created
     * in loadPassCard, so the save, edit and key-update methods need that call to have run first.
     */
    private SparseArray<String> mPassCardMap;
    /**
     * Per-key flags (updated, enabled, empty) handed back to the UI. Keys 0–2 always exist after
     * loadPassCard; keys 3–5 exist only when that slot had a value at load time.
     */
    private SparseArray<PasswordEnableItem> mUpdateItemMap;
    private List<FolderItem> mFolderList;
    private FolderItem mCurrentFolderItem;
    private SavePassCardCallback mSavePassCardCallback;
    private UpdatePassCardCallback mUpdatePassCardCallback;
    private DeletePassCardCallback mDeletePassCardCallback;
    private UpdateFolderCallback mUpdateFolderCallback;
    private GetFolderCallback mGetFolderCallback;
    /**
     * Index in mFolderList of the selected folder, or -1 when none is selected. deleteFolder
     * shifts it when an earlier folder is removed.
     */
    private int mFolderSelectPosition = -1;
    /**
     * Index of the folder last renamed or deleted. It is passed back to the folder listener when
     * the folder reply arrives, and it is also used for create replies, so after a create it still
     * holds whatever the last rename or delete set (-1 if neither has run).
     */
    private int mFolderActionPosition = -1;
    /**
     * Bean of the last card loaded through setUpData. getEditableState and the edited-bean builder
     * both read it.
     */
    private UserDataResponse.DataBean.PasscardBean passCardBean;
    /**
     * Decrypted password fields of the loaded card, kept as the JSON array text it was parsed
     * from. It is the baseline for change and leak checks when an edit is sent.
     */
    private String mCurrentPasswords;
    private String mCurrentAccountName;
    private String mCurrentDisplayName;
    private String mCurrentWebsite;

    // set original data when enter editing page or load passcard from remote
    private SparseArray<PasswordField> mPasswordArray;
    /**
     * Snapshot taken at load time: password fields at keys 0 and up, basic items at keys 10–14.
     * updatePassCard(String, ...) compares current values with it and refreshes it.
     */
    private SparseArray<PasswordField> mOriginMap;
    private boolean mIsNotDirty = true;
    private boolean mIsFromAppAssistant = false;
    /**
     * These three flags mark the source of a pending create. onSuccessResponse uses them to
     * suppress one of its events and then clears all three.
     */
    private boolean mIsFromDemoPasscard = false;
    private boolean mIsFromAutofill = false;
    private boolean mIsDomainEmailLeaked = false;

    /**
     * Lazily creates the instance under the class lock. The context given on later calls is
     * ignored once an instance exists.
     */
    public static PassCardRemoteSource getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PassCardRemoteSource.class) {
                sInstance = new PassCardRemoteSource(context);
            }
        }
        return sInstance;
    }

    /**
     * Starting the thread before building the Handler is required, because getLooper only returns
     * a looper for a running thread.
     */
    public PassCardRemoteSource(Context context) {
        mContext = context;
        mPasswordArray = new SparseArray<>();
        mThread = new HandlerThread("PassCard-Thread");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    /**
     * Does nothing until a card has been loaded through setUpData, so the callback may never fire.
     */
    @Override
    public void getEditableState(GetEditableCallback callback) {
        if (passCardBean != null)
            callback.onData(passCardBean.getEditable(), passCardBean);
    }

    /**
     * Resets the folder selection and rebuilds both maps from the item, then reports
     * synchronously. Example: an item with value and value3 set but value2 empty gets enable
     * entries for keys 0, 1, 2 and 4 only.
     */
    @Override
    public void loadPassCard(@NonNull PasswordItem item, @NonNull LoadPassCardCallback callback) {
        mCurrentFolderItem = new FolderItem();
        mItem = item;
        mPassCardMap = new SparseArray<>();
        mPassCardMap.put(0, item.displayName);
        mPassCardMap.put(1, item.account);
        mPassCardMap.put(2, item.value);
        mPassCardMap.put(3, item.value2);
        mPassCardMap.put(4, item.value3);
        mPassCardMap.put(5, item.value4);
        mPassCardMap.put(6, item.url);
        mPassCardMap.put(7, item.memo);

        mUpdateItemMap = new SparseArray<>();
        mUpdateItemMap.put(0, new PasswordEnableItem());
        mUpdateItemMap.put(1, new PasswordEnableItem());
        mUpdateItemMap.put(2, new PasswordEnableItem());
        if (mPassCardMap.indexOfKey(3) >= 0 && !TextUtils.isEmpty(mPassCardMap.get(3))) {
            mUpdateItemMap.put(3, new PasswordEnableItem());
        }
        if (mPassCardMap.indexOfKey(4) >= 0 && !TextUtils.isEmpty(mPassCardMap.get(4))) {
            mUpdateItemMap.put(4, new PasswordEnableItem());
        }
        if (mPassCardMap.indexOfKey(5) >= 0 && !TextUtils.isEmpty(mPassCardMap.get(5))) {
            mUpdateItemMap.put(5, new PasswordEnableItem());
        }

        callback.onPassCardLoaded(item);
    }

    /**
     * Rejects a website that is present but not a web URL with onDataError(6), where 6 is the
     * website key. Otherwise it builds the bean on the caller's thread and posts the POST request.
     * The outcome arrives later in onSuccessResponse, onErrorResponse or onFailResponse.
     */
    @Override
    public void savePassCard(@NonNull SavePassCardCallback callback) {
        mSavePassCardCallback = callback;
        if (!TextUtils.isEmpty(mPassCardMap.get(6)) && !UrlUtils.matchesWebUrl(mPassCardMap.get(6))) {
            mSavePassCardCallback.onDataError(6);
        } else {
            // The flag is cleared so that a successful reply to this save posts the regular add
            // event.
            mIsFromAppAssistant = false;
            final UserDataResponse.DataBean.PasscardBean passCard = createNewPassCard(mPassCardMap);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    final Object object = TowerClient.getInstance().extensionPassCard(mContext, BaseClient.METHOD.POST.name(),
                            passCard, PassCardRemoteSource.this);
                    // A null return from the client means the request was not sent, so the
                    // listener is told right away on the background thread. A non-null return only
                    // means the request is pending.
                    if (null == object) {
                        mSavePassCardCallback.onDataNotAvailable();
                    } else if (TextUtils.isEmpty(mPassCardMap.get(6))) {
                        GlobalTracker.getInstance(mContext).sendEvent("CAT_AddPasscardOptionalURL", "ACT_EmptyURL");
                    }
                }
            });
        }
    }

    /**
     * Builds the card from a separate map holding only the display name, account, first password
     * and URL, so mPassCardMap is left untouched. rp becomes the bean's extension field. Setting
     * the flag suppresses the regular add event when the POST succeeds.
     */
    public void createPasscardForAutofill(PasswordItem item, String rp, @NonNull SavePassCardCallback callback) {
        mIsFromAutofill = true;
        mSavePassCardCallback = callback;
        mItem = item;
        SparseArray<String> passCardMap = new SparseArray<>();
        passCardMap.put(0, mItem.displayName);
        passCardMap.put(1, mItem.account);
        passCardMap.put(2, mItem.value);
        passCardMap.put(6, mItem.url);
        final UserDataResponse.DataBean.PasscardBean passCard = createNewPassCard(rp, passCardMap);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final Object object = TowerClient.getInstance().extensionPassCard(mContext, BaseClient.METHOD.POST.name(),
                        passCard, PassCardRemoteSource.this);
                if (null == object) {
                    mSavePassCardCallback.onDataNotAvailable();
                }
            }
        });
    }

    /**
     * Creates a fixed sample card from string resources and a literal account and password, then
     * POSTs it like an autofill card, without an extension field.
     */
    public void createDemoPasscard(@NonNull SavePassCardCallback callback) {
        mIsFromDemoPasscard = true;
        mSavePassCardCallback = callback;
        mItem = new PasswordItem();
        mItem.displayName = mContext.getString(R.string.demo_passcard_title_jp);
        mItem.account = "test_user";
        mItem.value = "VdA*6zx#xWzjhmCK";
        mItem.url = mContext.getString(R.string.demo_passcard_url);

        // The domain is the URL's host. A malformed resource URL leaves the domain empty instead
        // of failing the demo creation.
        try {
            mItem.domain = new URL(mItem.url).getHost();
        } catch (MalformedURLException e) {
            mItem.domain = "";
        }

        SparseArray<String> passCardMap = new SparseArray<>();
        passCardMap.put(0, mItem.displayName);
        passCardMap.put(1, mItem.account);
        passCardMap.put(2, mItem.value);
        passCardMap.put(6, mItem.url);
        final UserDataResponse.DataBean.PasscardBean passCard = createNewPassCard(passCardMap);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final Object object = TowerClient.getInstance().extensionPassCard(mContext, BaseClient.METHOD.POST.name(),
                        passCard, PassCardRemoteSource.this);
                if (null == object) {
                    mSavePassCardCallback.onDataNotAvailable();
                }
            }
        });
    }

    /**
     * Same validation and request flow as savePassCard. A non-empty rp is attached as the
     * extension field, and the app-assistant flag suppresses the regular add event on success.
     */
    @Override
    public void saveAppAssistantPassCard(@Nullable String rp, final @NonNull SavePassCardCallback callback) {
        mSavePassCardCallback = callback;
        if (!TextUtils.isEmpty(mPassCardMap.get(6)) && !UrlUtils.matchesWebUrl(mPassCardMap.get(6))) {
            mSavePassCardCallback.onDataError(6);
        } else {
            mIsFromAppAssistant = true;
            final UserDataResponse.DataBean.PasscardBean passCard = !TextUtils.isEmpty(rp)?createNewPassCard(rp, mPassCardMap):createNewPassCard(mPassCardMap);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    final Object object = TowerClient.getInstance().extensionPassCard(mContext, BaseClient.METHOD.POST.name(),
                            passCard, PassCardRemoteSource.this);
                    if (null == object) {
                        mSavePassCardCallback.onDataNotAvailable();
                    } else if (TextUtils.isEmpty(mPassCardMap.get(6))) {
                        GlobalTracker.getInstance(mContext).sendEvent("CAT_AddPasscardOptionalURL", "ACT_EmptyURL");
                    }
                }
            });
        }
    }

    /**
     * Unlike the save path, the edited bean is built inside the posted runnable. The leak and
     * change analytics in createEditedPassCard therefore also run on the background thread. The
     * PUT reply reaches onSuccessResponse, which hands the returned bean to the update listener.
     */
    @Override
    public void editPassCard(@NonNull String passCardID, @NonNull UpdatePassCardCallback callback) {
        mUpdatePassCardCallback = callback;
        if (!TextUtils.isEmpty(mPassCardMap.get(6)) && !UrlUtils.matchesWebUrl(mPassCardMap.get(6))) {
            mUpdatePassCardCallback.onDataError(6);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    final UserDataResponse.DataBean.PasscardBean passCard = createEditedPassCard(mPassCardMap);
                    final Object object = TowerClient.getInstance().extensionPassCard(mContext, BaseClient.METHOD.PUT.name(),
                            passCard, PassCardRemoteSource.this);
                    if (null == object) {
                        mUpdatePassCardCallback.onDataNotAvailable();
                    }
                }
            });
        }
    }

    /**
     * Runs on the caller's thread rather than the handler. The listener may be null, in which case
     * a request that could not be sent is reported to no one.
     */
    @Override
    public void getPassCard(@NonNull String passCardID, @Nullable UpdatePassCardCallback callback) {
        mUpdatePassCardCallback = callback;
        Object object = TowerClient.getInstance().extensionPassCard(mContext, BaseClient.METHOD.GET.name(), passCardID, PassCardRemoteSource.this);
        if (null == object) {
            if (null != mUpdatePassCardCallback) {
                mUpdatePassCardCallback.onDataNotAvailable();
            }
        }
    }

    /**
     * Uses a fresh client with its own reply handler, so the response never goes through this
     * object's shared response methods or its stored listeners. The folder selection is reset
     * before the fetch starts.
     */
    @Override
    public void loadDetails(@NonNull String passCardID, final @NonNull LoadPassCardCallback callback) {
        mCurrentFolderItem = new FolderItem();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TowerClient client = new TowerClient();
                client.extensionPassCard(mContext, BaseClient.METHOD.GET.name(), passCardID, new ResponseCallback() {
                    @Override
                    public void onSuccessResponse(String method, Object response, String message) {
                        if (response instanceof UserDataResponse.DataBean.PasscardBean) {
                            Log.debug("loadDetails");
                            // setUpData may report back later, after a folder fetch, while
                            // setUpOriginData runs right away. The snapshot taken here therefore
                            // has no folder name yet; setUpData's folder reply takes the snapshot
                            // again once the name is known.
                            setUpData((UserDataResponse.DataBean.PasscardBean) response, callback);
                            setUpOriginData();
                        }
                    }

                    @Override
                    public void onErrorResponse(String method, Object response, String message) {
                        callback.onDataNotAvailable();
                    }

                    @Override
                    public void onFailResponse(String method, Object response, String message) {
                        callback.onDataNotAvailable();
                    }
                });
            }
        });
    }

    /**
     * Same as a successful loadDetails, but for a bean the caller already holds, so nothing is
     * fetched for the card itself.
     */
    @Override
    public void updateDetails(@NonNull UserDataResponse.DataBean.PasscardBean bean, @NonNull LoadPassCardCallback callback) {
        Log.debug("updateDetails");
        setUpData(bean, callback);
        setUpOriginData();
    }

    /**
     * An empty id is reported as no data. A clean card (isDirty false) sends nothing and never
     * calls the listener.
     */
    @Override
    public void updatePassCard(boolean isDirty, @NonNull String passCardID, @NonNull UpdatePassCardCallback callback) {
        if (TextUtils.isEmpty(passCardID)) {
            callback.onDataNotAvailable();
        } else {
            mUpdatePassCardCallback = callback;
            if (isDirty) {
                getPassCard(passCardID, callback);
            }
        }
    }

    @Override
    public void updateDisplayName(@NonNull String text) {
        mCurrentDisplayName = text;
    }

    /**
     * Only mItem.memo changes here. savePassCard and editPassCard read the memo from key 7 of
     * mPassCardMap, while the dirty check reads this field.
     */
    @Override
    public void updateMemo(@Nullable String text) {
        mItem.memo = text;
    }

    /**
     * Keys above 7 are ignored without calling back. The stored value is reworked per key, then
     * every enable item is refreshed and the whole enable map is returned synchronously.
     */
    @Override
    public void updatePassCard(final int key, final boolean enabled, final @NonNull String value, final @NonNull UpdatePassCardDataCallback callback) {
        if (key > 7)
            return;

        // put values into SparseArray
        mPassCardMap.put(key, value);
        if (null != mUpdateItemMap.get(key)) {
            mUpdateItemMap.get(key).updated = true;
        }
        switch (key) {
            // A display name with <, > or & is stored as an empty string instead of the typed
            // text. Example: "Tom & Co" is stored as "".
            case 0://display name
                if (!TextUtils.isEmpty(value)) {
                    if (!matchesTitleFormat(value)) {
                        mPassCardMap.put(key, ""); // not allowed <>&, clear
                    }
                }
                break;
            case 1://account
                break;
            case 2://value1
            case 3://value2
            case 4://value3
            case 5://value4
                // update passwordArray
                updatePasswords(key, value);
                break;
            case 6://website
                // The website is stored in its normalised form, so later URL checks and requests
                // see the normalised value, not the raw input.
                String website = UrlUtils.getNormalUrl(value);
                mPassCardMap.put(key, website);
                break;
            default:
                break;
        }

        Log.debug("mUpdateItemMap size: " + mUpdateItemMap.size() + ", position: " + key
                + ", enabled: " + enabled);
        // Entries are fetched by key 0 to size-1. Example: enable items at keys 0, 1, 2 and 3 give
        // size 4, so keys 0–3 are refreshed; each item's empty flag follows the current map value,
        // and only the item for the given key takes the new enabled state.
        for (int i = 0; i < mUpdateItemMap.size(); i++) {
            PasswordEnableItem item = mUpdateItemMap.get(i);
            if (item != null) {
                item.empty = TextUtils.isEmpty(mPassCardMap.get(i));
                if (i == key) {
                    item.enabled = enabled;
                }
                mUpdateItemMap.put(i, item);
            }
        }
        callback.onPassCardUpdated(mUpdateItemMap);
    }

    /**
     * Map keys 2–5 become array indexes 0–3. An existing field keeps its name and only gets the
     * new value. A missing field is created: key 2 becomes "PASSWORD" and key 4 becomes
     * "PASSWORD3", because this naming follows the index and keeps gaps.
     */
    @Override
    public void updatePasswords(int key, @Nullable String value) {
        if (null == mPasswordArray) {
            return;
        }
        int index = key - 2;
        PasswordField field = mPasswordArray.get(index);
        if (null != field) {
            field.setValue(value);
            if (!TextUtils.isEmpty(field.getValue())) {
                // A field marked deleted is revived as a password once it gets a non-empty value.
                // Clearing a field never marks it deleted here.
                if (field.getType().equals("deleted")) { //set non-delete
                    field.setType("password");
                }
            }
            mPasswordArray.put(index, field);
        } else {
            String fieldName = String.format("PASSWORD%s", index + 1);
            if (index == 0) {
                fieldName = "PASSWORD";
            }
            mPasswordArray.put(index, new PasswordField(fieldName, "password", value));
        }
    }

    /**
     * Sent on the caller's thread. The DELETE reply reaches onSuccessResponse, which calls
     * onPassCardDeleted and then posts an event carrying the response.
     */
    @Override
    public void deletePassCard(@NonNull String passCardID, @NonNull DeletePassCardCallback callback) {
        mDeletePassCardCallback = callback;
        Object object = TowerClient.getInstance().extensionPassCard(mContext, BaseClient.METHOD.DELETE.name(), passCardID, PassCardRemoteSource.this);
        if (null == object) {
            mDeletePassCardCallback.onDataNotAvailable();
        }
    }

    @Override
    public void loadFolders(@NonNull List<FolderItem> folderList, @NonNull LoadFolderCallback callback) {
        mFolderList = folderList;
        callback.onFolderLoaded();
    }

    /**
     * The reply is a folder list; onSuccessResponse passes it with the card's current folder id to
     * this listener.
     */
    @Override
    public void getFolders(@NonNull GetFolderCallback callback) {
        mGetFolderCallback = callback;
        TowerClient.getInstance().folderList(mContext, BaseClient.METHOD.GET.name(), null, PassCardRemoteSource.this);
    }

    /**
     * On success the reply is a single folder. It replaces mCurrentFolderItem as an unselected
     * item and goes to this listener together with mFolderActionPosition.
     */
    @Override
    public void createFolder(@NonNull String folderName, @NonNull UpdateFolderCallback callback) {
        mUpdateFolderCallback = callback;
        TowerClient.getInstance().folder(mContext, BaseClient.METHOD.POST.name(),
                new Folder(folderName), PassCardRemoteSource.this);
    }

    /**
     * Like the loop in updatePassCard(int, ...), this one skips keys that have no enable item.
     * The listener is called before mItem gets the new folder.
     */
    @Override
    public void updateFolder(@NonNull FolderItem item, @NonNull UpdateFolderStateCallback callback) {
        $Gson$Preconditions.checkNotNull(item);
        for (int i = 0; i < mUpdateItemMap.size(); i++) {
            PasswordEnableItem enableItem = mUpdateItemMap.get(i);
            if (enableItem != null) {
                enableItem.empty = TextUtils.isEmpty(mPassCardMap.get(i));
                mUpdateItemMap.put(i, enableItem);
            }
        }
        callback.onFolderUpdated(mUpdateItemMap);
        mItem.folderName = item.folderName;
        mItem.folderId = item.folderId;
    }

    /**
     * The selected folder's name changes locally before the server confirms. The folder id is
     * handed to BaseCreator rather than to the request, so it must be set before the PUT is
     * issued.
     */
    @Override
    public void updateFolderName(int index, @NonNull String newFolderName, @NonNull UpdateFolderCallback callback) {
        if (mFolderSelectPosition == index) {
            mCurrentFolderItem.folderName = newFolderName;
        }
        mFolderActionPosition = index; //set edited folder position
        mUpdateFolderCallback = callback;
        BaseCreator.setPassCardFolderID(mFolderList.get(index).folderId);
        TowerClient.getInstance().folder(mContext, BaseClient.METHOD.PUT.name(),
                new Folder(newFolderName), PassCardRemoteSource.this);
    }

    @Override
    public void deleteFolder(int index, @NonNull UpdateFolderCallback callback) {
        // Keeps the selection on the same folder after removal. Example: selected 3 and deleting 1
        // leaves the selection at 2; deleting the selected folder itself clears the selection.
        if (mFolderSelectPosition > index) {
            mFolderSelectPosition--;
        } else if (mFolderSelectPosition == index) {
            mFolderSelectPosition = -1; //reset position
            mCurrentFolderItem = new FolderItem(); //reset current folder
        }

        mFolderActionPosition = index;

        mUpdateFolderCallback = callback;
        // As with rename, the target id goes through BaseCreator before the request. The DELETE
        // reply is a folder list, and the listener gets the deleted index with the current folder.
        BaseCreator.setPassCardFolderID(mFolderList.get(index).folderId);
        TowerClient.getInstance().folderList(mContext, BaseClient.METHOD.DELETE.name(), null, PassCardRemoteSource.this);
    }

    /**
     * Picking the already selected index toggles the selection off. A new pick makes
     * mCurrentFolderItem the list entry itself, so setting selected also marks that entry in
     * mFolderList. oldIndex is not read.
     */
    @Override
    public void updateSelectedFolder(int oldIndex, int newIndex, @NonNull UpdateFolderCallback callback) {
        if (mFolderSelectPosition != newIndex) { // do not assign if selected == index
            mFolderSelectPosition = newIndex;
            mCurrentFolderItem = mFolderList.get(newIndex);
            mCurrentFolderItem.selected = true;
        } else {
            mFolderSelectPosition = -1;
            mCurrentFolderItem = new FolderItem();
        }
        callback.onFolderUpdated(mFolderSelectPosition, mCurrentFolderItem);
    }

    @Override
    public void getEditState(boolean isEdit, GetDataCallback callback) {
        // do nothing
    }

    public boolean isNotDirty() {
        return mIsNotDirty;
    }

    /**
     * Chooses which analytics check createEditedPassCard runs. When true, the change check also
     * decides the changed-password flag passed to the bean builder.
     */
    public void tellDomainEmailLeaked(boolean domainEmailLeaked) {
        mIsDomainEmailLeaked = domainEmailLeaked;
    }

    /**
     * Compares the current display name, memo, folder name and password values with the origin
     * snapshot. Only a difference sends the GET for the card. A missing id, or no snapshot because
     * nothing has been loaded, is reported as no data.
     */
    @Override
    public void updatePassCard(@NonNull String passCardID, @NonNull UpdatePassCardCallback callback) {
        if (!TextUtils.isEmpty(passCardID) && null != mOriginMap) {
            mUpdatePassCardCallback = callback;

            // check if basic items not changed
            boolean isBasicItemNotChanged = TextUtils.equals(mOriginMap.get(DISPLAY_NAME_ITEM).getValue(), mCurrentDisplayName)
                    && TextUtils.equals(mOriginMap.get(MEMO_ITEM).getValue(), mItem.memo)
                    && TextUtils.equals(mOriginMap.get(FOLDER_NAME_ITEM).getValue(), mItem.folderName);
            // check if password items not changed
            boolean isPasswordItemNotChanged = isBasicItemNotChanged;
            // The loop keeps going after the first mismatch. Each pass also overwrites the
            // snapshot's password entry with the current value, so the next call compares against
            // this call's passwords.
            for (int i = 0; i < mPasswordArray.size(); i++) {
                if (isPasswordItemNotChanged) {
                    // The basic-item result seeds this chain, so one changed basic item already
                    // marks the card dirty before any password is compared.
                    isPasswordItemNotChanged = TextUtils.equals(mOriginMap.get(i).getValue(), getPasswordFieldValue(mPasswordArray, i));
                } else {
                    isPasswordItemNotChanged = false;
                }
                mOriginMap.put(i, new PasswordField(getPasswordFieldValue(mPasswordArray, i)));
            }
            boolean isNotDirty = isPasswordItemNotChanged;

            if (!isNotDirty) {
                getPassCard(passCardID, mUpdatePassCardCallback);

                // copy back new values
                mOriginMap.put(DISPLAY_NAME_ITEM, new PasswordField(mItem.displayName));
                mOriginMap.put(MEMO_ITEM, new PasswordField(mItem.memo));
                mOriginMap.put(FOLDER_NAME_ITEM, new PasswordField(mItem.folderName));

            } else {
                // A null bean tells the listener that nothing had to be sent.
                mUpdatePassCardCallback.onPassCardUpdated(null);
            }
        } else {
            callback.onDataNotAvailable();
        }
    }

    /**
     * Only these three characters are checked. Example: "Mail <work>" fails and "Mail work"
     * passes.
     */
    private boolean matchesTitleFormat(String title) {
        return !(title.contains("<") || title.contains(">") || title.contains("&"));
    }

    /**
     * Collects the non-empty "value" strings from a JSON array of objects, in order. The result is
     * null when the text does not parse, when any element is not an object, or when the first
     * element is missing or null, so an empty array yields null.
     */
    private List<String> convertJsonString2Passwords(String jsonData) {
        List<String> pwdArray = new ArrayList<>();
        try {
            JSONArray arrayItems = new JSONArray(jsonData);
            if (arrayItems.isNull(0)) return null;
            for(int i = 0; i < arrayItems.length(); i++) {
                JSONObject object = arrayItems.getJSONObject(i);
                String val = object.optString("value");
                if(!TextUtils.isEmpty(val)) pwdArray.add(val);
            }
        } catch (JSONException e) {
            Log.error(e.getLocalizedMessage());
            return null;
        }
        return pwdArray;
    }

    /**
     * Reports whether the set of non-empty passwords differs from the old one, by count first and
     * then position by position. Example: old ["a","b"] and edited ["a","c"] differ at position 1.
     * Old ["a"] and edited ["a","b"] count as added.
     */
    private boolean testIfPasswordChangedWithDomain(@Nullable String oldPasswords, @NonNull SparseArray<PasswordField> susesPWDs, String domain) {
        if (TextUtils.isEmpty(oldPasswords) || susesPWDs.size() == 0) {
            return false;
        }

        boolean isPwdChanged = false;
        boolean isPwdAdded = false;
        boolean isPwdRemoved = false;
        List<String> pwdArray = convertJsonString2Passwords(oldPasswords);
        if (pwdArray == null) return false;
        // retrive edited password values
        List<String> editedPasswordArray = new ArrayList<>();
        // Empty values are skipped, so both lists are compact and the position-by-position
        // comparison lines up non-empty values, not field slots.
        for (int i = 0; i < susesPWDs.size(); i++) {
            String pwd = getPasswordFieldValue(susesPWDs, i);
            if (!TextUtils.isEmpty(pwd)) {
                editedPasswordArray.add(pwd);
            }
        }
        for (String original : pwdArray) {
            Log.print_sensitive_data("[v] old Password=> " + original);
        }
        for (String pwd : editedPasswordArray) {
            Log.print_sensitive_data("[v] edited Password=> " + pwd);
        }

        if (pwdArray.size() < editedPasswordArray.size()) {
            isPwdAdded = true;
            Log.debug("Added password(s).");
        }

        if (pwdArray.size() > editedPasswordArray.size()) {
            isPwdRemoved = true;
            Log.debug("Delete password(s).");
        }

        if (isPwdAdded || isPwdRemoved) {
            isPwdChanged = true;
        } else {
            for (int i = 0; i < pwdArray.size(); i++) {
                String original = pwdArray.get(i);
                // Both lists have the same size on this branch, so the index is always in range
                // for the edited list.
                String edited = editedPasswordArray.get(i);
                if (!TextUtils.equals(original, edited)) {
                    Log.debug("Modified the password: " + i);
                    Log.print_sensitive_data("Old password: " + original + ", New passowrd: " + edited);
                    isPwdChanged = true;
                    break;
                }
            }
        }

        // the leakage can be cleared if domain email leaked and pwd is changed
        if (isPwdChanged && !pwdArray.isEmpty() && !editedPasswordArray.isEmpty()) { //track leakage clear && pwd is changed
            String leakedPwd = pwdArray.get(pwdArray.size() - 1);
            String nowPwd = editedPasswordArray.get(editedPasswordArray.size() - 1);
            int strength_old = ParamChecker.getPinStrength(leakedPwd);
            int strength_new = ParamChecker.getPinStrength(nowPwd);
            Bundle bundle = new Bundle();
            bundle.putString("domain", domain);
            bundle.putString("strength_old", String.valueOf(strength_old));
            bundle.putString("strength_new", String.valueOf(strength_new));
            FcmAnalytics.logEvent("email_leakage_clear", bundle);
        }

        return isPwdChanged;
    }

    /**
     * Logs a leak-cleared event only when the last old password is in the compromised list and the
     * last non-empty edited password differs from it. The outcome has no effect on the request
     * bean.
     */
    private void testIfPasswordLeaked(@Nullable String oldPasswords, @NonNull SparseArray<PasswordField> susesPWDs, String domain) {
        if (TextUtils.isEmpty(oldPasswords) || susesPWDs.size() == 0) {
            return;
        }

        List<String> pwdArray = convertJsonString2Passwords(oldPasswords);
        if (pwdArray == null || pwdArray.isEmpty()) return;

        String leakedPwd = pwdArray.get(pwdArray.size() - 1);
        if (SearchPasswordHelper.getInstance(mContext).isPasswordInCompromizedList(leakedPwd)) {
            ArrayList<String> editedPasswordArray = new ArrayList<>();
            for (int i = 0; i < susesPWDs.size(); i++) {
                String pwd = getPasswordFieldValue(susesPWDs, i);
                if (!TextUtils.isEmpty(pwd)) {
                    editedPasswordArray.add(pwd);
                }
            }
            if (editedPasswordArray.isEmpty()) return;

            String nowPwd = editedPasswordArray.get(editedPasswordArray.size() - 1);
            if (!TextUtils.equals(leakedPwd, nowPwd)) { //track leakage clear
                int strength_old = ParamChecker.getPinStrength(leakedPwd);
                int strength_new = ParamChecker.getPinStrength(nowPwd);
                Bundle bundle = new Bundle();
                bundle.putString("domain", domain);
                bundle.putString("strength_old", String.valueOf(strength_old));
                bundle.putString("strength_new", String.valueOf(strength_new));
                FcmAnalytics.logEvent("passcard_leakage_clear", bundle);
            }
        }
    }

    private UserDataResponse.DataBean.PasscardBean createEditedPassCard(SparseArray<String> passCardMap) {
        String location = mPassCardMap.get(6);
        if (TextUtils.isEmpty(location) || location.equalsIgnoreCase("https://")) {
            location = "";
        }

        String domain = UrlUtils.getTopPrivateDomain(location);

        boolean isPwdChanged = false;
        // Only one of the two analytics checks runs. The changed flag stays false unless the
        // domain-email-leak path ran and found a change.
        if (mIsDomainEmailLeaked) {
            isPwdChanged = testIfPasswordChangedWithDomain(mCurrentPasswords, mPasswordArray, domain);
        } else {
            testIfPasswordLeaked(mCurrentPasswords, mPasswordArray, domain);
        }

        PassCardDetailCreator creator = new PassCardDetailCreator.Builder(mContext, mItem)
                .setPassCardBean(passCardBean)
                .setDisplayName(passCardMap.get(0))
                .setAccount(passCardMap.get(1))
                .setPassword(mCurrentPasswords, mPasswordArray, isPwdChanged)
                .setWebsite(location)
                .setMemo(passCardMap.get(7))
                .setFolder(mItem.folderId, mItem.folderName)
                .build();
        try {
            return creator.createEditedPassCard();
        } catch (CloneNotSupportedException e){
            e.printStackTrace();
            return new UserDataResponse.DataBean.PasscardBean();
        }
    }

    private UserDataResponse.DataBean.PasscardBean createNewPassCard(SparseArray<String> passCardMap) {
        return createNewPassCard("", passCardMap);
    }

    /**
     * Always produces four password slots, indexes 0–3, from keys 2–5. Example: values at keys 2
     * and 4 with key 3 empty give "PASSWORD", an "empty" slot with no value, and "PASSWORD2".
     */
    private UserDataResponse.DataBean.PasscardBean createNewPassCard(String extensionField, SparseArray<String> passCardMap) {
        SparseArray<PasswordField> passwordFieldSparseArray = new SparseArray<>();
        // additional passwords are numbered from PASSWORD2
        for (int i = 2, count = 2; i < 6; i++) {
            if (!TextUtils.isEmpty(passCardMap.get(i))) {
                String title = (i > 2) ? String.format(Locale.US, "PASSWORD%d", count++) : "PASSWORD";
                passwordFieldSparseArray.append(i-2, new PasswordField(title, "password", passCardMap.get(i)));
            } else {
                passwordFieldSparseArray.append(i-2, new PasswordField("empty", "password", ""));
            }
        }
        String url = passCardMap.get(6);
        String location = TextUtils.equals(url, "https://") ? "" : url;

        PassCardCreator.Builder builder = new PassCardCreator.Builder(mContext)
                .setDisplayName(passCardMap.get(0))
                .setAccount(passCardMap.get(1))
                .setFields(passwordFieldSparseArray)
                .setLocation(location)
                .setMemo(passCardMap.get(7))
                .setFolder(mItem.folderId, mItem.folderName);
        // Without an extension field the builder is left at its own default for that field.
        if(!TextUtils.isEmpty(extensionField)){
            builder.setExtensionField(extensionField);
        }
        return builder.build().createNewPassCard();

    }

    /**
     * Only replies for the pass-card path are handled, and the error content is read as a String
     * code. An "IOException" code calls no listener. One specific code posts an event instead. Any
     * other code reaches the listener that matches the HTTP method; GET replies reach none.
     */
    @Override
    public void onErrorResponse(String method, Object errorContent, String message) {
        Log.debug("message: " + message);
        if (TextUtils.equals(message, "/api/extension_passcard")) {
            switch ((String)errorContent) {
                case "IOException":
                    break;
                case "93040002":
                    if (TextUtils.equals(message, "/api/extension_passcard")) {
                        EventBus.getDefault().post(new PassCardEvent(3012, null));
                    }
                    break;
                default:
                    if (TextUtils.equals(method, BaseClient.METHOD.POST.name()) && mSavePassCardCallback != null) {
                        mSavePassCardCallback.onDataNotAvailable();
                    } else if (TextUtils.equals(method, BaseClient.METHOD.PUT.name()) && mUpdatePassCardCallback != null) {
                        mUpdatePassCardCallback.onDataNotAvailable();
                    } else if (TextUtils.equals(method, BaseClient.METHOD.DELETE.name()) && mDeletePassCardCallback != null) {
                        mDeletePassCardCallback.onDataNotAvailable();
                    }
                    break;
            }
        }

    }

    /**
     * Same method-based routing as the default error branch, but with no code check. Each listener
     * is null-checked, so a failure that arrives before that kind of call was made is only logged.
     */
    @Override
    public void onFailResponse(String method, Object errorContent, String message) {
        Log.debug("responseContent: " + errorContent + ", message: " + message);
        if (TextUtils.equals(message, "/api/extension_passcard")) {
            if (TextUtils.equals(method, BaseClient.METHOD.POST.name())) {
                if (null != mSavePassCardCallback) {
                    mSavePassCardCallback.onDataNotAvailable();
                }
            } else if (TextUtils.equals(method, BaseClient.METHOD.PUT.name())) {
                if (null != mUpdatePassCardCallback) {
                    mUpdatePassCardCallback.onDataNotAvailable();
                }
            } else if (TextUtils.equals(method, BaseClient.METHOD.DELETE.name())) {
                if (null != mDeletePassCardCallback) {
                    mDeletePassCardCallback.onDataNotAvailable();
                }
            }
        }

    }

    /**
     * Pass-card replies are routed by HTTP method, and folder replies by the type of the response
     * object.
     */
    @Override
    public void onSuccessResponse(String method, Object response, String message) {
        Log.debug("message: " + message + ", method: " + method);
        if (TextUtils.equals(message, "/api/extension_passcard")) {
            if (TextUtils.equals(method, BaseClient.METHOD.POST.name())) {
                if (response instanceof UserDataResponse.DataBean.PasscardBean) {
                    UserDataResponse.DataBean.PasscardBean bean = (UserDataResponse.DataBean.PasscardBean) response;
                    // The returned editable flag and id are stored in BaseCreator, where later
                    // card and folder builders can read them.
                    BaseCreator.setPassCardEditable(String.valueOf(bean.getEditable()));
                    BaseCreator.setPassCardID(bean.getID());
                    if (!mIsFromAppAssistant && !mIsFromDemoPasscard && !mIsFromAutofill) {
                        EventBus.getDefault().post(new PassCardEvent(3004, null));
                    }
                    // The flags are cleared before the listener runs, so a save the listener
                    // starts from inside its callback begins with all three cleared.
                    mIsFromAppAssistant = false;
                    mIsFromDemoPasscard = false;
                    mIsFromAutofill = false;
                    mSavePassCardCallback.onPassCardSaved(bean);
                    EventBus.getDefault().post(new PassCardEvent(3021, bean));
                }
            } else if (TextUtils.equals(method, BaseClient.METHOD.DELETE.name())) {
                mDeletePassCardCallback.onPassCardDeleted();
                EventBus.getDefault().post(new PassCardEvent(3022, response));
            } else if (TextUtils.equals(method, BaseClient.METHOD.PUT.name())) {
                // The PUT reply is cast without a type check, unlike the POST branch.
                UserDataResponse.DataBean.PasscardBean bean = (UserDataResponse.DataBean.PasscardBean) response;
                BaseCreator.setPassCardID(bean.getID());
                mUpdatePassCardCallback.onPassCardUpdated(bean);
                EventBus.getDefault().post(new PassCardEvent(3023, bean));
            }
        } else if (message.equals("/api/folder")) {
            if (response instanceof FolderListResponseBean) {
                if (TextUtils.equals(method, BaseClient.METHOD.GET.name())) {
                    FolderListResponseBean bean = (FolderListResponseBean) response;
                    // The card's own folder id is passed along with the list. It comes from mItem,
                    // so it reflects the last load or updateFolder call.
                    mGetFolderCallback.onFolderLoaded(bean, mItem.folderId);
                } else if (TextUtils.equals(method, BaseClient.METHOD.DELETE.name())) {
                    // remove deleted folder from reference list
                    mUpdateFolderCallback.onFolderUpdated(mFolderActionPosition, mCurrentFolderItem);
                }
            } else if (response instanceof FolderResponseBean) {
                // Add and rename replies are single folders and land here. The listener gets
                // mFolderActionPosition together with an unselected item for the returned folder.
                FolderResponseBean bean = (FolderResponseBean) response;
                mCurrentFolderItem = new FolderItem(bean.getData().getFolderID(), bean.getData().getFolderName(), false);
                // handle return values for Add or Edit to support new or edited adapter
                mUpdateFolderCallback.onFolderUpdated(mFolderActionPosition, mCurrentFolderItem);
            }
        }
    }

    /**
     * Decrypts the bean into the current fields and rebuilds mItem. When the card has a folder,
     * the listener is called only after the folder GET succeeds. An error or failure reply on
     * that GET reports no data.
     */
    private void setUpData(@NonNull UserDataResponse.DataBean.PasscardBean bean, LoadPassCardCallback callback) {
        Log.debug("setUpData");
        passCardBean = bean;
        mCurrentDisplayName = bean.getDisplayName();
        // The account and the password fields are stored encrypted in the bean and are decrypted
        // with the app context.
        mCurrentAccountName = CommonUtils.decryptString(mContext, passCardBean.getAccount());

        if (passCardBean.getFields() != null) {
            mCurrentPasswords = CommonUtils.decryptString(mContext, passCardBean.getFields().getEncrypted());
        } else {
            mCurrentPasswords = BaseCreator.getEmptyFieldsArray();
        }
        mPasswordArray = PassCardUtils.getPasswordArray(mCurrentPasswords);
        // If the parsed fields are empty, the empty-fields template is used instead, so the
        // password array and the snapshot never start with zero slots.
        if (mPasswordArray.size() == 0) {
            Log.debug("size == 0");
            mCurrentPasswords = BaseCreator.getEmptyFieldsArray();
            mPasswordArray = PassCardUtils.getPasswordArray(mCurrentPasswords);
        }

        mCurrentWebsite = BaseCreator.getUrlFromLocation(mContext, passCardBean.getLocation(), passCardBean.getAttrEnc());
        String modifiedPwdTime = BaseCreator.getLastChangingPwdTimeFromAttrEnc(mContext, passCardBean.getAttrEnc());
        // A missing time string counts as 0, and 0 picks the constructor without a modified time.
        long pwdModifiedTimeInMills = !TextUtils.isEmpty(modifiedPwdTime) ? new Long(modifiedPwdTime) : 0;
        if (pwdModifiedTimeInMills == 0) {
            mItem = new PasswordItem(mCurrentDisplayName,
                    passCardBean.getLocation(),
                    mCurrentWebsite,
                    passCardBean.getDomain(),
                    mCurrentAccountName,
                    getPasswordFieldValue(mPasswordArray, 0),
                    passCardBean.getStyle(),
                    passCardBean.getEditable()
            );
        } else {
            mItem = new PasswordItem(mCurrentDisplayName,
                    passCardBean.getLocation(),
                    mCurrentWebsite,
                    passCardBean.getDomain(),
                    mCurrentAccountName,
                    getPasswordFieldValue(mPasswordArray, 0),
                    passCardBean.getStyle(),
                    passCardBean.getEditable(),
                    pwdModifiedTimeInMills
            );
        }
        // copy the non-deleted passwords into mItem in order
        for (int i = 0, count = 0; i < mPasswordArray.size(); i++) {
            // Fields typed "deleted" (in any case) are skipped, so the remaining values are packed
            // into value through value4. Example: types password, deleted, password fill value
            // from field 0 and value2 from field 2. A fifth live field is logged and dropped.
            if (!TextUtils.equals(getPasswordFieldType(mPasswordArray, i).toLowerCase(), "deleted")) {
                switch (count) {
                    case 0:// set value in mItem
                        mItem.value = getPasswordFieldValue(mPasswordArray, i);
                        mItem.type = getPasswordFieldType(mPasswordArray, i);
                        break;
                    case 1:// set value2 in mItem
                        mItem.value2 = getPasswordFieldValue(mPasswordArray, i);
                        mItem.type2 = getPasswordFieldType(mPasswordArray, i);
                        break;
                    case 2:// set value3 in mItem
                        mItem.value3 = getPasswordFieldValue(mPasswordArray, i);
                        mItem.type3 = getPasswordFieldType(mPasswordArray, i);
                        break;
                    case 3:// set value4 in mItem
                        mItem.value4 = getPasswordFieldValue(mPasswordArray, i);
                        mItem.type4 = getPasswordFieldType(mPasswordArray, i);
                        break;
                    default:
                        Log.error("Password array is too large, index = " + i);
                        break;
                }
                count++;
            }
        }

        mItem.memo = setUpMemo(passCardBean);

        // Folder ids above 0 are looked up before reporting. On success the folder is copied into
        // mItem and the snapshot is taken again so that it includes the folder name.
        if (passCardBean.getFolderID() > 0) {
            TowerClient.getInstance().folder(mContext, BaseClient.METHOD.GET.name(), passCardBean.getFolderID(), new ResponseCallback() {
                @Override
                public void onSuccessResponse(String method, Object response, String message) {
                    if (response instanceof FolderResponseBean) {
                        FolderResponseBean bean = (FolderResponseBean) response;
                        mItem.folderId = bean.getData().getFolderID();
                        mItem.folderName = bean.getData().getFolderName();
                        setUpOriginData();
                        callback.onPassCardLoaded(mItem);
                    }
                }

                @Override
                public void onErrorResponse(String method, Object errorContent, String message) {
                    callback.onDataNotAvailable();
                }

                @Override
                public void onFailResponse(String method, Object errorContent, String message) {
                    callback.onDataNotAvailable();
                }
            });
        } else {
            callback.onPassCardLoaded(mItem);
        }
    }

    /**
     * Returns the decrypted "Memo" entry when the card's attributes say it has one. A missing
     * attribute object, bad JSON or a null memo all give "".
     */
    private String setUpMemo(UserDataResponse.DataBean.PasscardBean passCardBean) {
        try {
            if (passCardBean.getAttr().isHasMemo()) {
                String plainText = CommonUtils.decryptString(mContext, passCardBean.getAttrEnc().getEncrypted());
                JSONObject jsonObject = new JSONObject(plainText);
                if (!jsonObject.isNull("Memo")) {
                    return jsonObject.optString("Memo");
                }
            }
        } catch (NullPointerException | JSONException ne) {
            ne.printStackTrace();
        }
        return "";
    }

    /**
     * Returns "" for a null array or an absent position, so callers can compare and test values
     * without null checks. getPasswordFieldType below does the same for the type.
     */
    private String getPasswordFieldValue(SparseArray<PasswordField> array, int position) {
        if (array == null || array.get(position) == null) {
            return "";
        }
        return array.get(position).getValue();
    }

    private String getPasswordFieldType(SparseArray<PasswordField> array, int position) {
        if (array == null || array.get(position) == null) {
            return "";
        }
        return array.get(position).getType();
    }

    /**
     * Rebuilds the snapshot from mCurrentPasswords and mItem, so it must run after setUpData has
     * filled both. The website entry comes from mCurrentWebsite, not from mItem.
     */
    private void setUpOriginData() {
        Log.debug("setUpOriginData");
        mOriginMap = PassCardUtils.getPasswordArray(mCurrentPasswords);
        mOriginMap.put(DISPLAY_NAME_ITEM, new PasswordField(mItem.displayName));
        mOriginMap.put(ACCOUNT_ITEM, new PasswordField(mItem.account));
        mOriginMap.put(WEBSITE_ITEM, new PasswordField(mCurrentWebsite));
        mOriginMap.put(MEMO_ITEM, new PasswordField(mItem.memo));
        mOriginMap.put(FOLDER_NAME_ITEM, new PasswordField(mItem.folderName));
    }

}
