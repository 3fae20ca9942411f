/*
 * Fetches settings from the portal or tower backend and posts the result on the default EventBus.
 * The constructor picks one of four success/fail id pairs by backend and by whether the call is
 * part of login. On success it first hands any OIDC token state in the settings to the
 * OIDAuthManager singleton. Because posting is last, subscribers to the success event find the
 * exchange token state already set.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.OpenID.OIDAuthManager;
import com.pelsavio.directpass.OpenID.OIDTokenState;
import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.SettingsResponse;
import com.pelsavio.directpass.model.UserDataResponse;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class SettingsTask {
    static final Logger Log = LoggerFactory.getLogger(SettingsTask.class);
    private Context mContext;
    private RetrofitBaseApi mBaseAPI = null;
    private Call<SettingsResponse> call = null;
    private Boolean mPortal = false;
    private int mDatumSUCCEvent, mDatumFAILEvent;

    /**
     * Id pairs: portal login 1212/1213, portal otherwise 1372/1373, tower login 1210/1211, tower
     * otherwise 1370/1371; portal is a primitive boolean here, so it cannot be null.
     */
    public SettingsTask(boolean isLogin, Context context, boolean portal, String acId) {
        mContext = context;
        
        mPortal = portal;
        if (portal) {
            mBaseAPI = new PortalRetrofit().getBaseAPI();
            
            if (isLogin) {
                mDatumSUCCEvent = 1212;
                mDatumFAILEvent = 1213;
            } else {
                mDatumSUCCEvent = 1372;
                mDatumFAILEvent = 1373;
            }
        } else {
            mBaseAPI = new TowerRetrofit().getBaseAPI();

            if (isLogin) {
                mDatumSUCCEvent = 1210;
                mDatumFAILEvent = 1211;
            } else {
                mDatumSUCCEvent = 1370;
                mDatumFAILEvent = 1371;
            }
        }

        // acId goes out with the "ci_session=" prefix; the call is only built here and sent once
        // by executeAsync.
        call = mBaseAPI.settings("ci_session=" + acId);
    }

    public void executeAsync() {
        Log.debug("mBaseAPI.getClass():" +  mBaseAPI.getClass());
        call.enqueue(new RetrofitCallback<SettingsResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                RetrofitHttpEvent eventOnFailure = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent, mPortal);
                EventBus.getDefault().post(eventOnFailure);
            }

            @Override
            public void onResponse(Response<SettingsResponse> response) {
                super.onResponse(response);
                SettingsResponse restResponse = response.body();

                if (restResponse == null) {
                    // A null body, as on an HTTP error, is reported with code "0" and a fixed
                    // message rather than the HTTP status, so only the event id marks it as a
                    // failure.
                    Log.error("Error response, " + mBaseAPI.getClass());
                    RetrofitHttpEvent event = new RetrofitHttpEvent(mDatumFAILEvent, null, "0",
                            "SettingsTask: Error response");
                    EventBus.getDefault().post(event);
                    return;
                }

                String returncode = restResponse.getReturncode();
                RetrofitHttpEvent event;
                if(returncode.equals("0")) {
                    // set the exchange token state from the API if any
                    UserDataResponse.DataBean.SettingsBean settings = restResponse.getData();
                    // Null settings skip the token update but still post success, with null data.
                    if (settings != null) {
                        OIDTokenState oidTokenState = settings.getOidc_tokenset();
                        // Whatever getOidc_tokenset returns, null included, goes straight to
                        // setExchangeTokenState.
                        OIDAuthManager.getInstance(mContext).setExchangeTokenState(oidTokenState);
                    }

                    event = new RetrofitHttpEvent(mDatumSUCCEvent,
                            restResponse.getData());
                } else {
                    // The description of the data becomes the event message, so error replies are
                    // expected to include data.
                    event = new RetrofitHttpEvent(mDatumFAILEvent, null, returncode, restResponse.getData().getDescription());
                }
                EventBus.getDefault().post(event);
            }
        });
    }
}
