/*
 * Keeps an in-memory map of vault items, one list per category index, and serves it through the
 * VaultDataSource callbacks. Loading and decrypting go through VaultHelper as tasks posted to one
 * background HandlerThread. Add, edit and delete run on the calling thread. They change the
 * current category's list and then write the whole map back with replaceVaults. The current
 * category, list and position are shared state. A category load or category decrypt sets the
 * category and list, updateCurrentVault sets the position, and edit and delete act on those
 * values. A static flag records whether every category was decrypted, so later decrypt calls can
 * answer "already loaded".
 */
package com.pelsavio.directpass.fragment.vault;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.pelsavio.directpass.helper.VaultHelper;
import com.pelsavio.directpass.model.VaultResponse;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VaultRemoteSource implements VaultDataSource {

    static final Logger Log = LoggerFactory.getLogger(VaultRemoteSource.class);

    // number of categories
    public static final int CATEGORY_SIZE = 8;

    /**
     * Set to true only after the all-category decrypt and set back to false by the single-category
     * decrypt. It is combined with VaultHelper's isSynced and forceRefresh to decide whether
     * decryption is skipped.
     */
    private static boolean sNoteBodyDecrypted = false;
    private static VaultRemoteSource sInstance = null;

    private Context mContext;
    /**
     * Maps category index to its item list. It starts with CATEGORY_SIZE empty lists and is later
     * replaced whole by the map VaultHelper returns.
     */
    private SparseArray<ArrayList<VaultResponse.DataBean>> mAllVaultsItems;
    /**
     * After a category load this is the same list object as the map's entry, so changes made
     * through it also show in the map.
     */
    private ArrayList<VaultResponse.DataBean> mCurrentVaultItems;       // reference to items
    /**
     * Index into mCurrentVaultItems, set by updateCurrentVault. editVault and deleteVault use it,
     * so it must be valid for the current list, or set/remove throws IndexOutOfBoundsException.
     */
    private int mCurrentVaultPosition;
    private int mCurrentCategoryType;

    private Handler mHandler;
    private HandlerThread mThread;

    private VaultRemoteSource(Context context) {
        mContext = context;
        mAllVaultsItems = new SparseArray<>();
        mCurrentVaultItems = new ArrayList<>();

        initVaultList();
        // Posted tasks run one at a time in posting order on this single looper, so loads and
        // decrypts never overlap each other.
        mThread = new HandlerThread("Vault-Thread");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    /**
     * Decrypts title and content in place, each only once as guarded by its decrypted flag, and
     * returns the same object it was given.
     */
    private VaultResponse.DataBean getEditedVaultItem(VaultResponse.DataBean editFormData) {

        VaultResponse.DataBean newVaultItem = editFormData;

        if (!newVaultItem.isNoteTitleDecrypted()) {
            newVaultItem.setTitle(CommonUtils.decryptString(mContext,newVaultItem.getTitle()));
            newVaultItem.setNoteTitleDecrypted(true);
        }

        if (!newVaultItem.isNoteContentDecrypted()) {
            newVaultItem.setContent(CommonUtils.decryptString(mContext,newVaultItem.getContent()));
            newVaultItem.setNoteContentDecrypted(true);
        }

        return newVaultItem;
    }

    /**
     * The first call creates the instance with its context; later calls return that instance and
     * ignore their argument.
     */
    public static VaultRemoteSource getInstance(Context context) {

        if (sInstance == null) {
            synchronized (VaultRemoteSource.class) {
                sInstance = new VaultRemoteSource(context);
            }
        }

        return sInstance;
    }

    /**
     * Seeds an empty list for each of categories 0 to 7, so lookups of a valid category return a
     * list before any load.
     */
    private void initVaultList() {
        mAllVaultsItems.clear();

        for (int i = 0; i < CATEGORY_SIZE; i++) {
            mAllVaultsItems.put(i, new ArrayList<VaultResponse.DataBean>());
        }
    }

    @Override
    public void addVault(final VaultResponse.DataBean vaultItem, @NonNull final AddVaultCallback callback) {

        if (vaultItem != null) {
            // add new vault to current list
            mCurrentVaultItems.add(getEditedVaultItem(vaultItem));
            // Stores the list again under the current category; this matters while
            // mCurrentVaultItems is still the constructor's separate list.
            mAllVaultsItems.put(mCurrentCategoryType, mCurrentVaultItems);

            // update Vaults by modified vaultItem
            VaultHelper.getInstance(mContext).replaceVaults(mAllVaultsItems);

            // update reference to new set
            callback.onVaultLoaded(mCurrentVaultItems);
        }
    }

    @Override
    public void decryptVaults(final boolean forceRefresh, @NonNull final GetAllVaultDataCallback callback) {

        // Work is skipped only when all categories are decrypted, the helper reports no sync
        // since, and no refresh is forced. Otherwise the whole map is decrypted on the worker
        // thread.
        if (sNoteBodyDecrypted && !VaultHelper.getInstance(mContext).isSynced() && !forceRefresh) {
            Log.debug("already loaded...");
            callback.onVaultAlreadyLoaded();
        } else {
            Log.debug("decrypting all vaults ...");
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    // decrypt the vault
                    mAllVaultsItems = VaultHelper.getInstance(mContext).decryptedVaults();
                    sNoteBodyDecrypted = true;
                    // Clears the helper's sync mark so the next call with forceRefresh false can
                    // take the already-loaded path.
                    VaultHelper.getInstance(mContext).doNotSyncVaults();
                    callback.onVaultLoaded(mAllVaultsItems);
                }
            });

        }
    }

    @Override
    public void deleteVault(@NonNull final DeleteVaultCallback callback) {

        // Removes by index: with position 2 in a list of five, the item at index 2 goes and the
        // later items shift down. The callback gets that position.
        mCurrentVaultItems.remove(mCurrentVaultPosition);
        mAllVaultsItems.put(mCurrentCategoryType, mCurrentVaultItems);
        VaultHelper.getInstance(mContext).replaceVaults(mAllVaultsItems);
        callback.onVaultLoaded(mCurrentVaultPosition, mCurrentVaultItems);
    }

    @Override
    public void editVault(final VaultResponse.DataBean vaultItem, @NonNull final EditVaultCallback callback) {

        if (vaultItem != null) {
            mCurrentVaultItems.set(mCurrentVaultPosition, getEditedVaultItem(vaultItem));
            mAllVaultsItems.put(mCurrentCategoryType, mCurrentVaultItems);
            VaultHelper.getInstance(mContext).replaceVaults(mAllVaultsItems);
            callback.onVaultLoaded(mCurrentVaultItems);
        }
    }

    @Override
    public void getVaultsByCategory(final int categoryType, @NonNull final GetVaultDataCallback callback) {

        // Recorded before posting; the posted task reads the category back through this field.
        mCurrentCategoryType = categoryType;
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                Log.debug("get vaults by category type... " + categoryType);
                mAllVaultsItems = VaultHelper.getInstance(mContext).getCurrentVaults();
                // May be null if the helper's map has no entry for this category; an empty list is
                // then stored for it, onDataNotAvailable is called and the empty list is delivered.
                mCurrentVaultItems = mAllVaultsItems.get(mCurrentCategoryType);

                if (mCurrentVaultItems == null) {
                    mCurrentVaultItems = new ArrayList<>();
                    mAllVaultsItems.put(mCurrentCategoryType, mCurrentVaultItems);
                    callback.onDataNotAvailable();
                }

                // update reference to target category
                callback.onVaultLoaded(mCurrentVaultItems);
            }
        });
    }

    @Override
    public void decryptVaults(final boolean forceRefresh, final int categoryType, @NonNull final GetVaultBodyDataCallback callback) {

        // When the all-category decrypt is still valid, the requested category's list is taken
        // from the cached map without posting any work.
        if (sNoteBodyDecrypted && !VaultHelper.getInstance(mContext).isSynced() && !forceRefresh) {
            Log.debug("already loaded...");
            mCurrentCategoryType = categoryType;
            mCurrentVaultItems = mAllVaultsItems.get(mCurrentCategoryType);
            callback.onVaultAlreadyLoaded();
        } else {
            Log.debug("decrypting partial vaults...");
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    // decrypt the vault
                    mAllVaultsItems = VaultHelper.getInstance(mContext).decryptedVaults(categoryType);
                    mCurrentCategoryType = categoryType;
                    mCurrentVaultItems = mAllVaultsItems.get(mCurrentCategoryType);

                    callback.onVaultLoaded(mCurrentVaultItems);
                    // Only one category is decrypted here, so the all-category flag is cleared.
                    sNoteBodyDecrypted = false;
                    VaultHelper.getInstance(mContext).doNotSyncVaults();
                }
            });
        }
    }

    @Override
    public void getAllVaults(@NonNull final GetAllVaultDataCallback callback) {
        // Replaces the cached map with the helper's current map on the worker thread, without
        // decrypting.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                Log.debug("get all vaults...");
                mAllVaultsItems = VaultHelper.getInstance(mContext).getCurrentVaults();
                callback.onVaultLoaded(mAllVaultsItems);
            }
        });
    }

    @Override
    public void updateCurrentVault(int position) {
        // Only stores the index; nothing checks it until editVault or deleteVault uses it.
        mCurrentVaultPosition = position;
    }
}
