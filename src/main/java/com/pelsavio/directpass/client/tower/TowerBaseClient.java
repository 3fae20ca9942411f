/*
 * Maps an API name and an HTTP method string to a call on the TowerBaseApi proxy. That proxy is
 * created from the inherited Retrofit instance and kept in a static field. The base-class hooks
 * supply the base URL, the thread name and the proxy. executeApi dereferences sTowerApi, so
 * setUpApi must run first. The returned Call is not started here; subclasses such as TowerClient
 * enqueue it.
 */
package com.pelsavio.directpass.client.tower;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.client.ResponseCallback;
import com.pelsavio.directpass.model.BaseCreator;
import com.pelsavio.directpass.model.Folder;
import com.pelsavio.directpass.model.FormFilling;
import com.pelsavio.directpass.model.MasterPinBean;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.properties.EnvProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TowerBaseClient extends BaseClient {

    static final Logger Log = LoggerFactory.getLogger(TowerBaseClient.class);
    /**
     * Static, so all instances share the proxy most recently created by setUpApi.
     */
    public static TowerBaseApi sTowerApi;

    @Override
    public void setUpApi() {
        sTowerApi = mRetrofit.create(TowerBaseApi.class);
    }

    @Override
    public String setUpBaseUrl() {
        // Drops the last character of the configured FQDN, so a value ending in '/' loses that
        // slash; an empty value makes substring throw.
        return EnvProperty.DP_TOWER_MAIN_FQDN.substring(0, EnvProperty.DP_TOWER_MAIN_FQDN.length() - 1);
    }

    @Override
    public String setUpThreadName() {
        // Names the thread after TowerClient rather than this class, so every subclass uses that
        // name.
        return TowerClient.class.getSimpleName();
    }

    @Override
    public Object executeApi(Context context, String sApiName, String sMethod, Object target, ResponseCallback callback) {

        Log.debug(sApiName + ", " + sMethod);

        // init runs for every API name, including names that end in return null.
        init(context, sApiName, callback);

        switch (sApiName) {
            case "/api/folder":
                if (TextUtils.equals(sMethod, METHOD.POST.name())) {
                    return sTowerApi.addFolder((Folder) target);
                }

                if (TextUtils.equals(sMethod, METHOD.PUT.name())) {
                    // PUT and DELETE take the folder id from BaseCreator, not from target, so that
                    // id must be set before these calls; for PUT, target is still the body.
                    return sTowerApi.updateFolder(BaseCreator.getPassCardFolderID(), (Folder) target);
                }

                if (TextUtils.equals(sMethod, METHOD.DELETE.name())) {
                    return sTowerApi.deleteFolder(BaseCreator.getPassCardFolderID());
                }

                // For any other method, a non-null target is unboxed as an Integer id for one
                // folder (any other type throws ClassCastException); a null target lists all
                // folders.
                if (target != null) {
                    return sTowerApi.getFolder((int) target);
                }

                return sTowerApi.getAllFolders();

            case "/api/extension_passcard":
                if (TextUtils.equals(sMethod, METHOD.POST.name())) {
                    return sTowerApi.addPassCard((UserDataResponse.DataBean.PasscardBean) target);
                }

                if (TextUtils.equals(sMethod, METHOD.PUT.name())) {
                    // PUT takes the pass card id from BaseCreator, while DELETE and single GET use
                    // target as the id String.
                    return sTowerApi.updatePassCard(BaseCreator.getPassCardID(), (UserDataResponse.DataBean.PasscardBean) target);
                }

                if (TextUtils.equals(sMethod, METHOD.DELETE.name())) {
                    return sTowerApi.deletePassCard((String) target);
                }

                if (target != null) {
                    return sTowerApi.getPassCard((String) target);
                }

                return sTowerApi.getPassCardList();

            case "/api/getTowerInfo":
                return sTowerApi.getTowerInfo();
            case "/api/logReport":
                return sTowerApi.sendLog((String) target);
            case "/api/extension_profile":

                if (TextUtils.equals(sMethod, METHOD.GET.name())) {
                    return sTowerApi.extensionProfile();
                }

                if (TextUtils.equals(sMethod, METHOD.POST.name())) {
                    return sTowerApi.extensionProfile((String) target);
                }
                // Any method other than GET or POST breaks out and returns null, as does an
                // unknown API name.
                break;
            case "/api/masterpassword/change":
                return sTowerApi.changeMasterPassword((MasterPinBean) target);
            case "/api/enableFormfilling":
                return sTowerApi.enableFormFilling((FormFilling) target);
        }
        return null;
    }

}
