/*
 * Detaches this device from push notifications. It deletes the Firebase installation, clears the
 * cached endpoint ARN, then asks the portal to unregister the device ID, sending the session
 * cookie. The local clearing happens before the server replies and whatever it replies, so the
 * reply is only logged; nothing is posted or retried.
 */
package com.pelsavio.directpass.RetrofitTask.dwm;

import android.content.Context;

import com.google.firebase.installations.FirebaseInstallations;
import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.dwm.UnRegisterEndpointArnPayload;
import com.pelsavio.directpass.utils.DWMUtils;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class UnRegisterEndpointArnTask {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(UnRegisterEndpointArnTask.class),
            "[DWM][UnRegisterEndpointArnTask] ");

    private Context mContext;
    private Call mCall;
    private int mEventSUCC;
    private int mEventFAIL;

    private RetrofitBaseApi mBaseAPI;
    private String mSession;

    public UnRegisterEndpointArnTask(Context context, String session) {
        this.mContext = context;
        mBaseAPI = new PortalRetrofit().getBaseAPI();
        // copyValueOf builds a new String from the session's characters; a null session throws
        // here in the constructor.
        mSession = String.copyValueOf(session.toCharArray());

        mEventSUCC = 1600;
        mEventFAIL = 1601;
    }

    /**
     * Each call repeats the local clean-up and creates and enqueues a fresh request.
     */
    public void executeAsync() {
        // delete() returns a Task that is not awaited, so the request below is sent without
        // waiting for the installation to be removed.
        FirebaseInstallations.getInstance().delete();
        // An empty cached ARN makes RegisterEndpointArnTask.isNeedRegisterArn return true next
        // time unless the app is in local mode, so a later start registers again.
        DWMUtils.getInstance(mContext).setCachedEndpointArn("");

        UnRegisterEndpointArnPayload payload = new UnRegisterEndpointArnPayload();
        payload.setDeviceID(AppStatusHelper.getDWMDeviceID(mContext));
        mCall = mBaseAPI.unregisterEndpointArn("ci_session=" + mSession, payload);
        mCall.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                Log.error("Unregister endpoint token fail, " + t.getMessage());
            }

            @Override
            public void onResponse(Response<ResponseBody> response) {
                super.onResponse(response);
                try {
                    // A missing body or returncode raises an exception here, and the catches below
                    // only log it.
                    String responseBody = response.body().string();
                    JSONObject json = new JSONObject(responseBody);
                    String returnCode = json.getString("returncode");
                    if (returnCode != null && returnCode.equals("0")) {
                        Log.error("Unregister endpoint token success.");
                    } else {
                        Log.error("Unregister endpoint token fail, API no response");
                    }
                } catch (JSONException e) {
                    Log.error("Unregister endpoint token fail, " + e.getMessage());
                } catch (Exception e) {
                    Log.error("Unregister endpoint token fail, " + e.getMessage());
                }
            }
        });
    }
}
