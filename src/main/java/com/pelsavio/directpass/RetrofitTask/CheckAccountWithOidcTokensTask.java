/*
 * Checks a portal account with OIDC tokens and reports the outcome in two ways: through an
 * optional OnAuthCallback and through RetrofitHttpEvent 1194 or 1195 on EventBus. On return code
 * "0", it saves the ci_session Set-Cookie header to EnvProperty.Set_Cookie_STR. It then hands the
 * response's token set to the OIDAuthManager singleton before signalling success. The callback is
 * always invoked before the event is posted. A null body reaches only the callback.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.OpenID.OIDAuthHelper;
import com.pelsavio.directpass.OpenID.OIDAuthManager;
import com.pelsavio.directpass.OpenID.OIDCheckAccountPayload;
import com.pelsavio.directpass.OpenID.OIDTokenState;
import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.CheckAccountResponse;
import com.pelsavio.directpass.properties.EnvProperty;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class CheckAccountWithOidcTokensTask {

    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(CheckAccountWithOidcTokensTask.class), "[IAB][Auth] ");

    private final int mApiOkEvent, mApiFailedEvent;
    private Context mContext;
    private RetrofitBaseApi mBaseAPI = null;
    private Call<CheckAccountResponse> call;
    /**
     * May be null; each use is guarded, so the task still works with EventBus alone.
     */
    private OIDAuthHelper.OnAuthCallback callback;

    public CheckAccountWithOidcTokensTask(Context context, OIDCheckAccountPayload payload,
                                          OIDAuthHelper.OnAuthCallback externalCallback) {
        mContext = context;
        mBaseAPI = new PortalRetrofit().getBaseAPI();

        mApiOkEvent = 1194;
        mApiFailedEvent = 1195;

        call = mBaseAPI.checkAccountWithOidcTokens(payload);

        callback = externalCallback;
    }

    public void executeAsync() {
        call.enqueue(new RetrofitCallback<CheckAccountResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                // Failure order is base handling, then callback.onFailure with a "Sign in failure:
                // " message, then the 1195 event.
                super.onFailure(t);
                Log.debug("Broadcast PORTAL_CHECKACCOUNTBYCREDENTIAL_WITH_OIDC_TOKENS_FAIL");
                RetrofitHttpEvent event =
                        RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mApiFailedEvent, true);

                if (callback != null) {
                    Log.debug("Call to callback handler: onFailure()");
                    callback.onFailure("Sign in failure: " + t.getLocalizedMessage());
                }

                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<CheckAccountResponse> response) {
                super.onResponse(response);

                CheckAccountResponse res = response.body();

                // On a null body no EventBus event is posted, so subscribers waiting for 1194/1195
                // get nothing. Only the callback, if set, hears of it.
                if (res == null) {
                    if (callback != null) {
                        Log.error("CheckAccountWithOidcTokensTask failed: Got a null CheckAccountResponse.");
                        callback.onFailure("CheckAccountWithOidcTokensTask: Got a null CheckAccountResponse.");
                    }
                    return;
                }

                RetrofitHttpEvent event;
                String Returncode = res.getReturncode();

                // If the account is checked successfully by portal,
                //  the session id will be returned via set-cookie
                if (Returncode.equals("0")) {

                    List<String> listOfSetCookie = response.headers().values("Set-Cookie");

                    // Save ci_session used by as Cookie header by subsequent Portal API invokes
                    for(String str : listOfSetCookie) {
                        if(str.contains("ci_session")) {
                            EnvProperty.Set_Cookie_STR = str;
                        }
                    }
                    Log.debug("Update token state on OIDAuthManager & SSO db if token_set is not null");
                    CheckAccountResponse.DataBean data = res.getData();
                    // Without a data object the token state in OIDAuthManager is left unchanged.
                    // When data exists, whatever getOidc_tokenset returns is passed on.
                    if (data != null) {
                        OIDTokenState stateTmp = data.getOidc_tokenset();
                        OIDAuthManager.getInstance(mContext).setExchangeTokenState(stateTmp);
                    }

                    // onSuccess runs after the cookie and token state are updated, so the callback
                    // already sees them.
                    if (callback != null) {
                        Log.debug("Call to callback handler: onSuccess()");
                        callback.onSuccess();
                    }

                    Log.debug("Broadcast PORTAL_CHECKACCOUNTBYCREDENTIAL_WITH_OIDC_TOKENS_SUCC");
                    event = new RetrofitHttpEvent(mApiOkEvent, res.getData());
                } else {

                    Log.error("CheckAccountWithOidcTokensTask: Return code " + Returncode );
                    if (callback != null) {
                        Log.debug("Call to callback handler: onFailure()");
                        // The callback gets the bare return code, for example "2", as its failure
                        // message.
                        callback.onFailure(Returncode);
                    }

                    Log.debug("Broadcast PORTAL_CHECKACCOUNTBYCREDENTIAL_WITH_OIDC_TOKENS_FAIL");
                    // The event carries the code and the description from the response data.
                    event = new RetrofitHttpEvent(mApiFailedEvent, null, Returncode,
                            res.getData().getDescription());
                }

                EventBus.getDefault().post(event);
            }
        });
    }
}
