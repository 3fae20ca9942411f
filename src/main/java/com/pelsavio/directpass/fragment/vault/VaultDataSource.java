/*
 * Data-access contract for vaults. Each operation returns its result through a callback instead of
 * a return value: onDataNotAvailable when there is nothing to deliver, onVaultLoaded with the
 * resulting list. The get-all and body callbacks also have onVaultAlreadyLoaded, so a caller can
 * tell data that is already present from a fresh load.
 */
package com.pelsavio.directpass.fragment.vault;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.pelsavio.directpass.model.VaultResponse;

import java.util.ArrayList;

public interface VaultDataSource {

    /**
     * Its onVaultLoaded carries the deleted item's index as well as the remaining list.
     */
    interface DeleteVaultCallback {

        void onDataNotAvailable();

        void onVaultLoaded(int deletedPosition, @NonNull ArrayList<VaultResponse.DataBean> vaultList);
    }

    interface EditVaultCallback {

        void onDataNotAvailable();

        void onVaultLoaded(@NonNull ArrayList<VaultResponse.DataBean> vaultList);
    }

    interface AddVaultCallback {

        void onDataNotAvailable();

        void onVaultLoaded(@NonNull ArrayList<VaultResponse.DataBean> vaultList);
    }

    /**
     * Used by the single-category decryptVaults; onVaultAlreadyLoaded is a third outcome besides
     * failure and a fresh list.
     */
    interface GetVaultBodyDataCallback {

        void onDataNotAvailable();

        void onVaultAlreadyLoaded();

        void onVaultLoaded(@NonNull ArrayList<VaultResponse.DataBean> vaultList);
    }

    interface GetVaultDataCallback {

        void onDataNotAvailable();

        void onVaultLoaded(@NonNull ArrayList<VaultResponse.DataBean> vaultList);
    }

    interface GetAllVaultDataCallback {

        void onDataNotAvailable();

        void onVaultAlreadyLoaded();

        void onVaultLoaded(
            @NonNull SparseArray<ArrayList<VaultResponse.DataBean>> allVaultList);
    }

    void addVault(VaultResponse.DataBean data, @NonNull AddVaultCallback addVaultCallback);

    /**
     * Takes no vault or position; the deleted position comes back only through the callback.
     */
    void deleteVault(
        @NonNull DeleteVaultCallback deleteVaultCallback);

    void editVault(VaultResponse.DataBean data,
        @NonNull EditVaultCallback editVaultCallback);

    void getAllVaults(@NonNull GetAllVaultDataCallback getAllVaultCallback);

    void getVaultsByCategory(int category,
        @NonNull GetVaultDataCallback getVaultCallback);

    /**
     * The isNeedForceLoad flag comes first in both overloads. This one covers all categories and
     * reports through GetAllVaultDataCallback; the overload with a category number reports through
     * GetVaultBodyDataCallback.
     */
    void decryptVaults(boolean isNeedForceLoad,
            @NonNull GetAllVaultDataCallback getAllVaultCallback);

    void decryptVaults(boolean isNeedForceLoad, int category,
        @NonNull GetVaultBodyDataCallback getVaultBodyCallback);

    /**
     * The only method here that takes a plain list position and has no callback.
     */
    void updateCurrentVault(int position);

}
