/*
 * Keeps the in-memory list of passcards for the password screens, hands it to callers and saves
 * addPassword, editPassword and deletePassword changes through PasswordHelper.replaceAllPasswords.
 * Loading and decrypting run as tasks on one background HandlerThread, and their callbacks fire on
 * that thread. Detail, delete and folder requests go through TowerClient with this object as the
 * ResponseCallback, and onSuccessResponse sends each reply to the callback saved when the request
 * was made. Folder popup data takes a third path: a GetPassCardTask result arrives as an EventBus
 * event, and folder counts are then built in the background. updateCurrentPasswordItem must be
 * called before any method that reads the current item.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelsavio.directpass.RetrofitTask.GetPassCardTask;
import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.client.ResponseCallback;
import com.pelsavio.directpass.client.tower.TowerClient;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.PasswordHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.BaseCreator;
import com.pelsavio.directpass.model.FolderListResponseBean;
import com.pelsavio.directpass.model.PopupFolderItem;
import com.pelsavio.directpass.model.UserDataResponse.DataBean.PasscardBean;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.slf4j.LoggerFactory;

public class PasswordRemoteSource implements PasswordDataSource, ResponseCallback {

    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(PasswordRemoteSource.class), "[PasswordRemoteSource] ");

    private Context mContext;

    // new reference when encrypted items re-decryption
    private List<PasscardBean> mItems;
    /**
     * Single background thread: tasks posted here run one at a time in posting order, and the
     * callbacks they call run off the main thread.
     */
    private Handler mHandler;
    private HandlerThread mThread;

    /**
     * Static, so it outlives any one instance. It is set only after a background decrypt finishes,
     * and decryptPasswords reads it to skip repeated work.
     */
    private static boolean sPasswordBodyDecrypted = false;
    /**
     * The item the user is acting on, set by updateCurrentPasswordItem and matched by ID against
     * mItems in the copy, detail, single-delete and password lookups. It is null until set, and
     * those methods call getID() on it.
     */
    private PasscardBean mCurrentPasswordItem;
    /**
     * Index in mItems of the item a method last matched. Most operations and updateCurrentPassword
     * overwrite it, and it is passed back to delete callbacks.
     */
    private int mCurrentPasswordPosition;
    /**
     * Callbacks and the item being deleted are kept in fields because server replies arrive later
     * in onSuccessResponse, which reads them.
     */
    private GetDetailDataCallback mGetDetailDataCallback;
    private DeletePasswordCallback mDeletePasswordCallback;
    private PasscardBean mDeletingPasswordItem;
    private GetFolderDataCallback mGetFolderDataCallback;
    private GetPopupFolderDataCallback mGetPopupFolderDataCallback;
    /**
     * Folder list from getFolderPopupList, read when the passcard event arrives to build the popup
     * rows.
     */
    private FolderListResponseBean mFolderItems;

    /**
     * Registers with EventBus so onEvent receives GetPassCardTask results. It also starts the
     * background thread before asking for its looper, which backs mHandler.
     */
    private PasswordRemoteSource(Context context) {
        EventBus.getDefault().register(this);
        mContext = context;
        mItems = new ArrayList<>();
        mThread = new HandlerThread("Password-List-Thread");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    private static PasswordRemoteSource sInstance;

    /**
     * Returns the account as plain text without changing the stored item: it decrypts only when
     * the item's flag says the account is still encrypted.
     */
    private String getAccount(int position) {
        return !mItems.get(position).isAccountDecrypted() ? CommonUtils.decryptString(mContext, mItems.get(position).getAccount()) : mItems.get(position).getAccount();
    }

    /**
     * Decrypts the account in place on the passed bean and sets its flag, so a bean passed twice
     * is decrypted only once. The same bean object is returned and then stored in mItems.
     */
    private PasscardBean getEditedPasswordItem(PasscardBean bean) {
        if (!bean.isAccountDecrypted()) {
            bean.setAccount(CommonUtils.decryptString(mContext, bean.getAccount()));
            bean.setAccountDecrypted(true);
        }
        return bean;
    }

    /**
     * Creates the single instance on the first call. The context from that first call is kept for
     * the life of the instance, and contexts passed later are ignored.
     */
    public static PasswordRemoteSource getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PasswordRemoteSource.class) {
                sInstance = new PasswordRemoteSource(context);
            }
        }
        return sInstance;
    }

    /**
     * Finds the current item in mItems by ID, decrypts its fields into a JSON array and returns
     * the "value" string of the entry at position. It returns an empty string when no item
     * matches, the item has no fields, position is past the end or the text does not parse. For
     * example, with three fields, position 2 gives the third value and position 3 gives an empty
     * string.
     */
    private String getPassword(int position) {
        String password = "";
        for (int i = 0; i < mItems.size(); i++) {
            if (TextUtils.equals(mItems.get(i).getID(), mCurrentPasswordItem.getID())) {
                if (mItems.get(i).getFields() != null) {
                    String fieldDecrypted = CommonUtils.decryptString(mContext, mItems.get(i).getFields().getEncrypted());
                    try {
                        JSONArray jsonArray = new JSONArray(fieldDecrypted);
                        if (jsonArray.length() > position)
                            return jsonArray.getJSONObject(position).optString("value");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return password;
    }

    @Override
    public void addPassword(final PasscardBean bean, @NonNull AddPasswordCallback callback) {
        if (bean != null) {
            mItems.add(getEditedPasswordItem(bean));

            PasswordHelper.getInstance(mContext).replaceAllPasswords(mItems);
            callback.onPasswordLoaded(mItems);
            Log.debug("==> callback.onPasswordLoaded(mItems) on addPassword()");
        }
    }

    @Override
    public void decryptPasswords(final boolean forceLoad, @NonNull final DecryptPasswordDataCallback callback) {
        // Skips the work when the password state check fails, or when a decrypt has already run,
        // PasswordHelper does not report synced and the caller did not force it. In both cases
        // onPasswordAlreadyDecrypted is called synchronously on the caller's thread.
        if (!PasswordHelper.getInstance(mContext).checkCurrentPasswordState() ||
                (sPasswordBodyDecrypted && !PasswordHelper.getInstance(mContext).isSynced() && !forceLoad)) {
            Log.debug("already loaded...");
            callback.onPasswordAlreadyDecrypted();
            Log.debug("==> callback.onPasswordAlreadyDecrypted() on decryptPasswords()");
            return;
        }

        Log.debug("decrypting passwords...");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Replaces the list reference with the decrypted result. The flag is set only
                // after the callback returns.
                mItems = PasswordHelper.getInstance(mContext).decryptedPasswords();
                callback.onPasswordDecrypted(mItems);
                sPasswordBodyDecrypted = true;

                Log.debug("==> callback.onPasswordDecrypted(mItems) on decryptPasswords()");
            }
        });
    }

    @Override
    public void deletePassword(PasscardBean bean, @NonNull DeletePasswordCallback callback) {
        for (int i = 0; i < mItems.size(); i++) {
            if (TextUtils.equals(mItems.get(i).getID(), bean.getID())) {
                mCurrentPasswordPosition = i;
                mItems.remove(i);

                PasswordHelper.getInstance(mContext).replaceAllPasswords(mItems);
                callback.onPasswordLoaded(mCurrentPasswordPosition, mItems);

                Log.debug("==> callback.onPasswordLoaded(i, mItems) on deletePassword()");
            }
        }
    }

    @Override
    public void deleteSinglePassword(DeletePasswordCallback callback) {
        mDeletePasswordCallback = callback;
        for (int i = 0; i < mItems.size(); i++) {
            if (TextUtils.equals(mItems.get(i).getID(), mCurrentPasswordItem.getID())) {
                mCurrentPasswordPosition = i;
                mDeletingPasswordItem = mItems.get(i);
                TowerClient.getInstance().extensionPassCard(mContext, BaseClient.METHOD.DELETE.name(), mItems.get(mCurrentPasswordPosition).getID(), this);
            }
        }
        // The matching item is removed in onSuccessResponse once the server confirms the delete.
    }

    @Override
    public void editPassword(final PasscardBean bean, @NonNull EditPasswordCallback callback) {
        if (bean != null) {
            boolean passcardIdUpdated = false;
            for (int i = 0; i < mItems.size(); i++) {
                if (TextUtils.equals(mItems.get(i).getID(), bean.getID())) {
                    mCurrentPasswordPosition = i;
                    mItems.set(i, getEditedPasswordItem(bean));
                    PasswordHelper.getInstance(mContext).replaceAllPasswords(mItems);
                    callback.onPasswordLoaded(mItems);
                    passcardIdUpdated = true;

                    Log.debug("==> callback.onPasswordLoaded(mItems) on editPassword() 1");
                }
            }

            // Not found by its ID; look the item up by the old passcard ID instead.
            if (!passcardIdUpdated) {
                for (int i = 0; i < mItems.size(); i++) {
                    if (TextUtils.equals(mItems.get(i).getID(), BaseCreator.getOldPassCardID())) {
                        mCurrentPasswordPosition = i;
                        mItems.set(i, getEditedPasswordItem(bean));
                        PasswordHelper.getInstance(mContext).replaceAllPasswords(mItems);
                        callback.onPasswordLoaded(mItems);

                        Log.debug("==> callback.onPasswordLoaded(mItems) on editPassword() 2");
                    }
                }
            }
        }
    }

    @Override
    public void fetchNewPasswords(final boolean forceLoad, @NonNull GetPasswordDataCallback callback) {
        // Without forceLoad, the reload happens only when PasswordHelper reports synced. Otherwise
        // the method returns and the callback is never called.
        if (!forceLoad && !PasswordHelper.getInstance(mContext).isSynced()) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.debug("fetch new password...");
                mItems = PasswordHelper.getInstance(mContext).getCurrentPasswords();
                callback.onPasswordLoaded(mItems);

                Log.debug("==> callback.onPasswordLoaded(mItems) on fetchNewPasswords() 1");
            }
        });
    }

    @Override
    public void fetchNewPasswords(@NonNull GetPasswordDataCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.debug("force loading password...");
                mItems = PasswordHelper.getInstance(mContext).forceLoadCurrentPasswords();
                callback.onPasswordLoaded(mItems);

                Log.debug("==> callback.onPasswordLoaded(mItems) on fetchNewPasswords() 2");
            }
        });
    }

    @Override
    public void getCopyAccountData(@NonNull GetCopyDataCallback callback) {
        for (int i = 0; i < mItems.size(); i++) {
            if (TextUtils.equals(mItems.get(i).getID(), mCurrentPasswordItem.getID())) {
                mCurrentPasswordPosition = i;
                callback.onDataLoaded(mCurrentPasswordPosition, getAccount(i));
                Log.debug("==> callback.onDataLoaded() on getCopyAccountData()");
            }
        }
    }

    @Override
    public void getCopyAddressData(@NonNull GetCopyDataCallback callback) {
        for (int i = 0; i < mItems.size(); i++) {
            if (TextUtils.equals(mItems.get(i).getID(), mCurrentPasswordItem.getID())) {
                mCurrentPasswordPosition = i;
                callback.onDataLoaded(mCurrentPasswordPosition, mItems.get(i).getLocation());
                Log.debug("==> callback.onDataLoaded() on getCopyAddressData()");
            }
        }
    }

    @Override
    public void getCopyPasswordData(int position, @NonNull GetCopyDataCallback callback) {
        for (int i = 0; i < mItems.size(); i++) {
            if (TextUtils.equals(mItems.get(i).getID(), mCurrentPasswordItem.getID())) {
                mCurrentPasswordPosition = i;
                callback.onDataLoaded(mCurrentPasswordPosition, getPassword(position - 2));
                Log.debug("==> callback.onDataLoaded() on getCopyPasswordData()");
            }
        }
    }

    @Override
    public void getDetails(@NonNull GetDetailDataCallback callback) {
        mGetDetailDataCallback = callback;
        for (int i = 0; i < mItems.size(); i++) {
            if (TextUtils.equals(mItems.get(i).getID(), mCurrentPasswordItem.getID())) {
                mCurrentPasswordPosition = i;
                TowerClient.getInstance().extensionPassCard(mContext, BaseClient.METHOD.GET.name(), mItems.get(mCurrentPasswordPosition).getID(), this);
            }
        }
    }

    @Override
    public void getFolderPopupList(@NonNull FolderListResponseBean folderResponse, @NonNull GetPopupFolderDataCallback callback) {
        mGetPopupFolderDataCallback = callback;
        mFolderItems = folderResponse;
        new GetPassCardTask(mContext, false, EnvProperty.CI_SESSION).executeAsync();
    }

    @Override
    public void getFolders(@NonNull GetFolderDataCallback callback) {
        mGetFolderDataCallback = callback;
        TowerClient.getInstance().folderList(mContext, BaseClient.METHOD.GET.name(), null, this);
    }

    @Override
    public void getPasswords(@NonNull GetPasswordDataCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.debug("get current password...");
                mItems = PasswordHelper.getInstance(mContext).getCurrentPasswords();
                callback.onPasswordLoaded(mItems);

                Log.debug("==> callback.onPasswordLoaded(mItems) on getPasswords()");
            }
        });
    }

    /**
     * Runs on the main thread. Only one event code is handled: it replaces mItems with the event's
     * list through an unchecked cast, then builds the popup rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RetrofitHttpEvent event) {
        Log.debug(getClass().getSimpleName() + "/Http>> " + RetrofitHttpEvent.HandleMessages.name(event.what) + " desc: " + event.description);

        switch (event.what) {
            case 1290:  // password list loaded by GetPassCardTask
                mItems = (List<PasscardBean>) event.obj;
                setUpPopFolderItems();
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorResponse(String method, Object response, String message) {
        Log.debug("message: " + message);
    }

    @Override
    public void onFailResponse(String method, Object response, String message) {
        Log.debug("message: " + message);
    }

    @Override
    public void onSuccessResponse(String method, Object response, String message) {
        Log.debug("message: " + message + ", method: " + method);
        switch (message) {
            case "/api/extension_passcard":
                if (response instanceof PasscardBean) {
                    if (TextUtils.equals(method, BaseClient.METHOD.DELETE.name())) {
                        for (int i = 0; i < mItems.size(); i++) {
                            if (mDeletingPasswordItem != null && TextUtils.equals(mItems.get(i).getID(), mDeletingPasswordItem.getID())) {
                                mCurrentPasswordPosition = i;
                                mItems.remove(i);
                                break;
                            }
                        }
                        if (mDeletePasswordCallback != null) {
                            // The position is where the confirmed item sat before its removal
                            // above.
                            mDeletePasswordCallback.onPasswordLoaded(mCurrentPasswordPosition, mItems);
                            Log.debug("=> mDeletePasswordCallback.onPasswordLoaded() on onSuccessResponse()");
                        }
                    } else if (TextUtils.equals(method, BaseClient.METHOD.GET.name())) {
                        if (mGetDetailDataCallback != null) {
                            mGetDetailDataCallback.onDataLoaded(((PasscardBean) response).getEditable());
                            // Cleared so that only the first GET reply reaches this callback.
                            mGetDetailDataCallback = null;
                            Log.debug("=> mDeletePasswordCallback.onDataLoaded() on onSuccessResponse()");
                        }
                    }
                }
                break;
            case "/api/folder":
                if (response instanceof FolderListResponseBean) {
                    if (TextUtils.equals(method, BaseClient.METHOD.GET.name())) {
                        FolderListResponseBean folderList = (FolderListResponseBean) response;
                        if (mGetFolderDataCallback != null) {
                            mGetFolderDataCallback.onFolderLoaded(folderList);
                            Log.debug("=> mGetFolderDataCallback.onFolderLoaded(folderList) on onSuccessResponse()");
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void updateCurrentPassword(int position) {
        mCurrentPasswordPosition = position;
    }

    @Override
    public void updateCurrentPasswordItem(@NonNull PasscardBean item) {
        mCurrentPasswordItem = item;
    }

    private void setUpPopFolderItems() {
        // Copies the list before posting, so the count loop works on a fixed snapshot even if
        // another load reassigns mItems in the meantime.
        final List<PasscardBean> passcards = new ArrayList<>(mItems);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int count;

                List<PopupFolderItem> tmpList = new ArrayList<>();
                // Without a folder list, no rows are built and the popup callback is not called.
                if (mFolderItems == null)
                    return;

                List<FolderListResponseBean.DataBean> tmpFolderItems = mFolderItems.getData();

                // Row indexes start at 1. Example: folders "B" and "a", with two passcards in "a",
                // sort to "a" (index 1, count 2) and then "B" (index 2, count 0).
                int index = 1;
                tmpFolderItems = sort(tmpFolderItems);
                for (FolderListResponseBean.DataBean item : tmpFolderItems) {
                    count = 0;
                    for (PasscardBean innerItem : passcards) {
                        if (innerItem.getFolderID() == item.getFolderID()) {
                            count++;
                        }
                    }
                    tmpList.add(new PopupFolderItem(index++, item.getFolderID(), item.getFolderName(), count, false));
                }
                // Called on the background thread, not the main thread.
                mGetPopupFolderDataCallback.onPopupDataLoaded(tmpList);

                Log.debug("==> mGetPopupFolderDataCallback.onPopupDataLoaded(mItems) on setUpPopFolderItems()");
            }
        });
    }

    /**
     * Sorts the given list in place by lower-cased folder name and returns that same list.
     */
    private List<FolderListResponseBean.DataBean> sort(List<FolderListResponseBean.DataBean> items) {
        Collections.sort(items, new Comparator<FolderListResponseBean.DataBean>() {
            @Override
            public int compare(final FolderListResponseBean.DataBean object1, final FolderListResponseBean.DataBean object2) {
                return object1.getFolderName().toLowerCase().compareTo(object2.getFolderName().toLowerCase());
            }
        });
        return items;
    }
}
