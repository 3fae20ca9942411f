/*
 * Fetches the monitors list straight from the identity-security service and hands the raw JSON to
 * listeners. The inherited executeAsync ensures a JWT and then calls onExecute. onExecute sends
 * the request with the formatted token and posts 1640 with the parsed JSONObject, or 1641 on any
 * failure.
 */
package com.pelsavio.directpass.RetrofitTask.dwm;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.dwm.IDSecurityBaseApi;
import com.pelsavio.directpass.client.dwm.IDSecurityRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.misc.MyLogger;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class IDSGetMonitorsTask extends IDSecurityBaseTask {
    private static final MyLogger Log = new MyLogger( LoggerFactory.getLogger(IDSGetMonitorsTask.class) , "[DWM][Monitor] ");
    private IDSecurityBaseApi baseAPI = null;
    private Call call = null;
    private Context mContext;
    private int succEvent;
    private int failEvent;

    public IDSGetMonitorsTask(Context context) {
        super(context);
        mContext = context;
        baseAPI = new IDSecurityRetrofit().getBaseAPI();
        succEvent = 1640;
        // Setting mDatumFAILEvent as well routes token-refresh failures in the base class to the
        // same 1641.
        failEvent = mDatumFAILEvent = 1641;
    }

    @Override
    protected void onExecute() {
        super.onExecute();
        Log.error("onExecute -> get monitors from IDS directly");

        //get IDS JWT
        DWMHelper dwmHelper = DWMHelper.getInstance();
        String jwtToken = dwmHelper.getJWTToken(mContext);
        String formattedJWT = dwmHelper.transferToJWTFormat(jwtToken);
        call = baseAPI.monitors(formattedJWT, "T0E9QT", CONTENT_TYPE);
        call.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                Log.debug("onFailure: " + t.getLocalizedMessage());
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, failEvent, false);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<ResponseBody> response) {
                super.onResponse(response);
                try {
                    // Success is decided by a non-null body alone, not by the status code;
                    // Retrofit leaves body null on non-2xx replies, so those land in the else
                    // branch.
                    if (response.body() != null) {
                        String json = response.body().string();

                        // A body that is not valid JSON throws JSONException here, and the catch
                        // below reports it as 1641 with code 49010001.
                        JSONObject jsonObject = new JSONObject(json);
                        RetrofitHttpEvent event = new RetrofitHttpEvent(succEvent, jsonObject, "0", "success");
                        EventBus.getDefault().post(event);
                    } else {
                        // Only a 401 clears the stored JWT; every failure status, 401 included,
                        // posts 1641 with an empty code and message.
                        if (response.code() == 401) {
                            DWMHelper dwmHelper = DWMHelper.getInstance();
                            dwmHelper.resetJWTToken(mContext);//reset the IDS token
                            Log.info("Search encounters 401, reset JWT. Retry by unlocking/relaunching app.");
                        }
                        RetrofitHttpEvent event = new RetrofitHttpEvent(failEvent, null, "", "");
                        EventBus.getDefault().post(event);
                    }
                } catch (Exception e) {
                    Log.error(e.getMessage());
                    RetrofitHttpEvent event = new RetrofitHttpEvent(failEvent, null, String.valueOf(49010001), e.getLocalizedMessage());
                    EventBus.getDefault().post(event);
                }
            }
        });
    }
}
