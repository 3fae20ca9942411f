/*
 * Handles the vault list logic between a VaultContract.View and a VaultRemoteSource, forwarding
 * view actions to the data source and passing the resulting lists back to the view. The
 * constructor hands itself to the view through setPresenter, so the view holds a presenter as soon
 * as one is built. Loads go through getVaultsByCategory or getAllVaults, and decryption through
 * decryptVaults, forced or not. Add, delete and edit update the view with the returned list and
 * then post the same boolean bus event. The current vault kept by the data source is set through
 * onVaultClick and is used by deleteVault and editVault.
 */
package com.pelsavio.directpass.fragment.vault;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;

import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.model.VaultResponse;
import com.pelsavio.directpass.model.VaultResponse.DataBean;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VaultPresenter implements VaultContract.Presenter {

    static final Logger Log = LoggerFactory.getLogger(VaultPresenter.class);

    private VaultContract.View mVaultView;

    private VaultRemoteSource mDataSource;

    public VaultPresenter(@NonNull VaultRemoteSource remoteSource, VaultContract.View view) {
        mDataSource = remoteSource;
        mVaultView = view;
        mVaultView.setPresenter(this);
    }

    /**
     * A negative type selects every category; for example start() passes -1 and reaches
     * getAllVaults, while start(3) reaches getVaultList(3).
     */
    private void openVault(int type) {
        if (type >= 0) {
            getVaultList(type);
        } else {
            getAllVaults();
        }
    }

    @Override
    public void start() {
        openVault(-1);
    }

    @Override
    public void forceLoadVaults() {
        // The first argument true forces decryption, unlike loadAllVaults, which passes false; the
        // results go to the view in the same way.
        mDataSource.decryptVaults(true, new VaultDataSource.GetAllVaultDataCallback() {
            @Override
            public void onVaultLoaded(@NonNull SparseArray<ArrayList<DataBean>> vaultBodies) {
                mVaultView.updateAllVaults(vaultBodies);
            }

            @Override
            public void onVaultAlreadyLoaded() {
                // null tells the view the vaults were already loaded, so there is no new data.
                mVaultView.updateAllVaults(null);
            }

            // When no data is available the view is not called, so its state stays as it was.
            @Override
            public void onDataNotAvailable() {

            }
        });
    }

    @Override
    public void start(int category) {
        openVault(category);
    }

    @Override
    public void forceLoadVaults(int category) {
        mDataSource.decryptVaults(true, category, new VaultDataSource.GetVaultBodyDataCallback() {
            @Override
            public void onVaultLoaded(@NonNull ArrayList<DataBean> vaultBodies) {
                mVaultView.updateVaults(vaultBodies);
            }

            @Override
            public void onVaultAlreadyLoaded() {
                mVaultView.updateVaults(null);
            }

            @Override
            public void onDataNotAvailable() {

            }
        });
    }

    @Override
    public void addVault(@NonNull DataBean vaultBody) {
        mDataSource.addVault(vaultBody, new VaultDataSource.AddVaultCallback() {
            @Override
            public void onVaultLoaded(@NonNull ArrayList<DataBean> vaultBody) {
                mVaultView.showAddedVault(vaultBody);
                // Posted only after the view holds the new list; a data source failure reaches
                // onDataNotAvailable and posts nothing.
                EventBus.getDefault().post(new BooleanEvent(5028, false));
            }

            @Override
            public void onDataNotAvailable() {
            }
        });
    }

    @Override
    public void addVaultAction() {
        mVaultView.showAddVault();
    }

    @Override
    public void closeSearchAction() {
        mVaultView.showOffSearch();
    }

    @Override
    public void deleteVault() {
        // No item is passed: the data source removes its current vault and reports the position
        // and the remaining list.
        mDataSource.deleteVault(new VaultDataSource.DeleteVaultCallback() {
            @Override
            public void onVaultLoaded(int position, @NonNull ArrayList<DataBean> vaultBody) {
                mVaultView.showDeletedVault(position, vaultBody);
                EventBus.getDefault().post(new BooleanEvent(5028, false));
            }

            @Override
            public void onDataNotAvailable() {
            }
        });
    }

    @Override
    public void editVault(@NonNull DataBean vaultBody) {
        // Edits the data source's current vault, which the fragment sets with onVaultClick just
        // before this call.
        mDataSource.editVault(vaultBody, new VaultDataSource.EditVaultCallback() {
            @Override
            public void onVaultLoaded(@NonNull ArrayList<DataBean> vaultBody) {
                mVaultView.showEditedVault(vaultBody);
                EventBus.getDefault().post(new BooleanEvent(5028, false));
            }

            @Override
            public void onDataNotAvailable() {

            }
        });
    }

    @Override
    public void getAllVaults() {
        mDataSource.getAllVaults(new VaultDataSource.GetAllVaultDataCallback() {
            @Override
            public void onVaultLoaded(SparseArray<ArrayList<DataBean>> bundle) {
                mVaultView.showAllVaults(bundle);
            }

            @Override
            public void onVaultAlreadyLoaded() {
                mVaultView.showAllVaults(null);
            }

            @Override
            public void onDataNotAvailable() {

            }
        });
    }

    @Override
    public void getVaultList(int type) {
        mDataSource.getVaultsByCategory(type, new VaultDataSource.GetVaultDataCallback() {
            @Override
            public void onVaultLoaded(ArrayList<VaultResponse.DataBean> vaultBody) {
                // The first, not yet decrypted list; the view then calls loadVaults for the
                // decrypt pass.
                mVaultView.showVaults(vaultBody);
            }

            @Override
            public void onDataNotAvailable() {
                Log.debug("null items!");
            }
        });
    }

    @Override
    public void loadAllVaults() {
        mDataSource.decryptVaults(false, new VaultDataSource.GetAllVaultDataCallback() {
            @Override
            public void onVaultLoaded(@NonNull SparseArray<ArrayList<DataBean>> vaultBodies) {
                mVaultView.updateAllVaults(vaultBodies);
            }

            @Override
            public void onVaultAlreadyLoaded() {
                mVaultView.updateAllVaults(null);
            }

            @Override
            public void onDataNotAvailable() {

            }
        });
    }

    @Override
    public void loadVaults(int category) {
        // Unforced decryption of one category; updateVaults gets the list, or null when it was
        // already loaded.
        mDataSource.decryptVaults(false, category, new VaultDataSource.GetVaultBodyDataCallback() {
            @Override
            public void onVaultLoaded(@NonNull ArrayList<DataBean> vaultBodies) {
                mVaultView.updateVaults(vaultBodies);
            }

            @Override
            public void onVaultAlreadyLoaded() {
                mVaultView.updateVaults(null);
            }

            @Override
            public void onDataNotAvailable() {

            }
        });
    }

    @Override
    public void onVaultClick(int position) {
        // Only records the position in the data source; the view is not called.
        mDataSource.updateCurrentVault(position);
    }

    @Override
    public void showSortAction(View v) {
        mVaultView.showPopupSort(v);
    }
}
