/*
 * Declares the model-view-presenter pair for a vault list screen. The presenter takes user actions
 * (add, edit, delete, search close, sort, item clicks) and loads vaults for one category or all
 * categories. The view renders the results, either as one list of VaultResponse.DataBean or as a
 * SparseArray of such lists for all vaults.
 */
package com.pelsavio.directpass.fragment.vault;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelsavio.directpass.fragment.passcard.BasePresenter;
import com.pelsavio.directpass.fragment.passcard.BaseView;
import com.pelsavio.directpass.model.VaultResponse;

import java.util.ArrayList;

public class VaultContract {

    /**
     * Package-private, so only classes in this package can implement or call it.
     */
    interface Presenter extends BasePresenter {

        void addVault(@NonNull VaultResponse.DataBean data);

        void addVaultAction();

        void closeSearchAction();

        void deleteVault();

        void editVault(@NonNull VaultResponse.DataBean data);

        void forceLoadVaults();

        /**
         * Overload of forceLoadVaults that limits the reload to one category number.
         */
        void forceLoadVaults(int category);

        void getAllVaults();

        void getVaultList(int category);

        void loadAllVaults();

        void loadVaults(int category);

        void onVaultClick(int position);

        void showSortAction(android.view.View view);

        void start(int category);
    }

    public interface View extends BaseView<Presenter> {

        void showAddVault();

        void showAddedVault(@NonNull ArrayList<VaultResponse.DataBean> vaultList);

        /**
         * Nullable, so implementations must handle a missing map as well as an empty one;
         * updateAllVaults has the same contract.
         */
        void showAllVaults(@Nullable SparseArray<ArrayList<VaultResponse.DataBean>> allVaultList);

        /**
         * Receives the index of the removed item together with the list that remains, so the view
         * can update that single position.
         */
        void showDeletedVault(int deletedVaultPosition,
            @NonNull ArrayList<VaultResponse.DataBean> vaultList);

        void showEditedVault(@NonNull ArrayList<VaultResponse.DataBean> vaultList);

        void showOffSearch();

        void showPopupSort(android.view.View view);

        /**
         * Takes one category's list and may receive null; updateVaults has the same nullable
         * parameter.
         */
        void showVaults(@Nullable ArrayList<VaultResponse.DataBean> vaultList);

        void updateAllVaults(@Nullable SparseArray<ArrayList<VaultResponse.DataBean>> allVaultList);

        void updateVaults(@Nullable ArrayList<VaultResponse.DataBean> vaultList);
    }
}
