/*
 * Turns a portal path string and an HTTP method name into a Call from the shared PortalBaseApi,
 * attaching "ci_session=" plus EnvProperty.CI_SESSION as the cookie. sPortalApi is assigned only
 * in setUpApi, so that hook must have run before executeApi is used.
 */
package com.pelsavio.directpass.client.portal;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.client.ResponseCallback;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.model.MasterPinBean;
import com.pelsavio.directpass.properties.EnvProperty;

import okhttp3.RequestBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortalBaseClient extends BaseClient {
    static final Logger Log = LoggerFactory.getLogger(PortalBaseClient.class);

    /**
     * Static, so every instance shares the API object from the most recent setUpApi.
     */
    public static PortalBaseApi sPortalApi;

    @Override
    public Object executeApi(Context context, String method, String httpMethod, Object object, ResponseCallback callback) {
        Log.debug(method + ", " + httpMethod);
        // init runs for every path, including ones that then fall through and return null.
        init(context, method, callback);
        // Returns null for an unknown path, or for "/api/extension_profile" with a method other
        // than GET or POST; "PUT", for example, breaks out of the switch and reaches the final
        // return null.
        switch (method) {
            case "/api/extension_profile":
                if (TextUtils.equals(httpMethod, METHOD.GET.name())) {
                    return sPortalApi.extensionProfile("ci_session=" + EnvProperty.CI_SESSION);
                } else if (TextUtils.equals(httpMethod, METHOD.POST.name())) {
                    return sPortalApi.extensionProfile("ci_session=" +EnvProperty.CI_SESSION, (String) object);
                }
                break;
            case "/api/logger/uploadLocalTowerLog":
                // httpMethod is ignored here, and object must be a RequestBody or the cast throws.
                return sPortalApi.sendLog("ci_session=" +EnvProperty.CI_SESSION, AppStatusHelper.getAndroidId(context), (RequestBody) object);
            case "/api/masterpassword/change":
                return sPortalApi.changeMasterPassword("ci_session=" +EnvProperty.CI_SESSION, (MasterPinBean) object);
        }
        return null;
    }

    @Override
    public String setUpBaseUrl() {
        return EnvProperty.url("https://portal.example");
    }

    @Override
    public String setUpThreadName() {
        // The thread name comes from PortalClient, not from this class.
        return PortalClient.class.getSimpleName();
    }

    @Override
    public void setUpApi() {
        sPortalApi = mRetrofit.create(PortalBaseApi.class);
    }
}
