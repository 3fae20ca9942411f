/*
 * Sends the PIN check for a monitored e-mail address to the identity server, using the JWT that
 * DWMHelper holds. The base task calls onExecute, which reads the token at send time. A retry
 * after the token has been reset therefore picks up the new token. Replies go through
 * VerifyAccountPhoneTask.toEvent, so status codes map to the same result codes as the phone check.
 */
package com.pelsavio.directpass.RetrofitTask.dwm;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.dwm.IDSecurityBaseApi;
import com.pelsavio.directpass.client.dwm.IDSecurityRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.model.dwm.VerifyCommonEmailPayload;
import com.pelsavio.directpass.model.omega.AccessTokenResponse;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * Checks the PIN sent to a monitored e-mail address with the identity server (JWT from
 * IDSecurityBaseTask) and posts event 1550 on success or 1551 on failure, with the result codes
 * of VerifyAccountEmailTask.
 */
public class VerifyCommonEmailTask extends IDSecurityBaseTask {
    static final Logger Log = LoggerFactory.getLogger(VerifyCommonEmailTask.class);

    private final IDSecurityBaseApi baseAPI;
    private final VerifyCommonEmailPayload payload;

    public VerifyCommonEmailTask(Context context, VerifyCommonEmailPayload payload) {
        super(context);
        this.payload = payload;
        baseAPI = new IDSecurityRetrofit().getBaseAPI();
        // The base task reads these event ids and the API name; they are set here because the base
        // constructor has already run.
        mDatumSUCCEvent = 1550;
        mDatumFAILEvent = 1551;
        mAPI = "verifyCommonEmail";
    }

    @Override
    protected void onExecute() {
        super.onExecute();
        DWMHelper dwmHelper = DWMHelper.getInstance();
        // The token is read again on every execute, not kept in a field, so a retry started after
        // resetJWTToken sends the new token rather than the refused one.
        String formattedJWT = dwmHelper.transferToJWTFormat(dwmHelper.getJWTToken(mContext));
        baseAPI.verifyCommonEmail(formattedJWT, "T0E9QT", CONTENT_TYPE, payload).enqueue(new RetrofitCallback<AccessTokenResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                Log.error("VerifyCommonEmailTask(), onFailure: " + t.getLocalizedMessage());
                EventBus.getDefault().post(RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent, false));
            }

            @Override
            public void onResponse(Response<AccessTokenResponse> response) {
                super.onResponse(response);
                if (response.code() == 401) {
                    // The identity server refused the token: it is dropped and the check is sent
                    // again with a new one, up to MAX_RETRY_TIMES.
                    DWMHelper.getInstance().resetJWTToken(mContext);
                    // When retryGetToken declines another attempt, the 401 falls through to
                    // toEvent and is posted as the failure event with result 49030004.
                    if (retryGetToken()) {
                        return;
                    }
                }
                // A 401 reaches this line only after the retries are used up. Every other status
                // is mapped at once, for example 201 or 409 to event 1550.
                EventBus.getDefault().post(VerifyAccountPhoneTask.toEvent(response, mDatumSUCCEvent, mDatumFAILEvent));
            }
        });
    }
}
