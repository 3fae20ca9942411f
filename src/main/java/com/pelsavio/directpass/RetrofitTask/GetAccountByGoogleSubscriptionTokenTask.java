/*
 * Asks the portal to find the account tied to a Google subscription token, and reports the outcome
 * on the default EventBus with 1460 on success or 1461 on failure. The response is read as raw
 * text and checked at two levels: the outer "returncode", then "ReturnCode" inside a nested
 * GetAccountByGoogleSubscriptionTokenResponse object. Only when both are "0" is the body parsed
 * into the success model. Other codes parse it into the fail model, and any exception while
 * reading or parsing posts a bare failure event. The constructor builds the call, and executeAsync
 * enqueues it.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.GetAccountByGoogleSubscriptionTokenFailResponse;
import com.pelsavio.directpass.model.GetAccountByGoogleSubscriptionTokenPayload;
import com.pelsavio.directpass.model.GetAccountByGoogleSubscriptionTokenResponse;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class GetAccountByGoogleSubscriptionTokenTask {


    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(GetAccountByGoogleSubscriptionTokenTask.class), "[IAB] ");

    private int mDatumSUCCEvent;

    private int mDatumFAILEvent;

    private Context mContext = null;

    private RetrofitBaseApi mBaseAPI = null;

    /**
     * Declared as a raw Call, so the compiler does not check the API method's body type against
     * the ResponseBody callback used in executeAsync.
     */
    private Call call = null;

    public GetAccountByGoogleSubscriptionTokenTask(Context context, String cookie, GetAccountByGoogleSubscriptionTokenPayload payload) {
        Log.info("GetAccountByGoogleSubscriptionTokenTask constructor");
        mContext = context;
        mBaseAPI = new PortalRetrofit().getBaseAPI();
        // The caller supplies only the session value, and the "ci_session=" prefix is added here.
        cookie = "ci_session=" + cookie;
        call = mBaseAPI.GetAccountByGoogleSubscriptionToken(cookie, payload);
        // The codes are fixed because this task only talks to the portal.
        mDatumSUCCEvent = 1460;
        mDatumFAILEvent = 1461;
    }


    public void executeAsync() {
        Log.debug("mBaseAPI.getClass():" + mBaseAPI.getClass());
        call.enqueue(
                new RetrofitCallback<ResponseBody>(
                        mContext
                ) {

                    @Override
                    public void onFailure(Throwable t) {
                        super.onFailure(t);
                        Log.error("onFailure");
                        Log.error("Broadcast PORTAL_GET_ACCOUNT_BY_GOOGLE_SUBSCRIPTION_TOKEN_FAIL");
                        RetrofitHttpEvent retrofitHttpEvent =
                                RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent, false);
                        EventBus.getDefault().post(retrofitHttpEvent);
                    }

                    @Override
                    public void onResponse(Response<ResponseBody> response) {
                        super.onResponse(response);
                        RetrofitHttpEvent retrofitHttpEvent;
                        try {
                            // body() is null on a non-2xx status, so the NullPointerException is
                            // caught below and posts the bare failure event. string() consumes the
                            // body, and the text is reused for every later parse.
                            String body_string = response.body().string();
                            Log.info("response body: " + body_string);

                            JSONObject json_object = new JSONObject(body_string);

                            // getString throws on a missing key rather than returning null, so a
                            // missing returncode ends in the catch, not the else branch.
                            String return_code = json_object.getString("returncode");
                            if ((return_code != null) && return_code.equals("0")) {
                                // getJSONObject throws if the nested object is missing, and that
                                // case also ends in the catch.
                                JSONObject json_object_pc = json_object.getJSONObject("GetAccountByGoogleSubscriptionTokenResponse");
                                String return_code_pc = json_object_pc.getString("ReturnCode");
                                // For example, an outer "0" with an inner "5" reaches this test,
                                // fails it, and posts 1461 carrying the fail model.
                                if (return_code_pc.equals("0")) {
                                    // The model is built from the whole body text, not from the
                                    // nested object alone.
                                    GetAccountByGoogleSubscriptionTokenResponse getAccountByGoogleSubscriptionTokenResponse = GetAccountByGoogleSubscriptionTokenResponse.objectFromData(body_string);
                                    Log.debug("Broadcast PORTAL_GET_ACCOUNT_BY_GOOGLE_SUBSCRIPTION_TOKEN_SUCC");
                                    retrofitHttpEvent = new RetrofitHttpEvent(mDatumSUCCEvent, getAccountByGoogleSubscriptionTokenResponse);
                                } else {
                                    GetAccountByGoogleSubscriptionTokenFailResponse getAccountByGoogleSubscriptionTokenFailResponse = GetAccountByGoogleSubscriptionTokenFailResponse.objectFromData(body_string);
                                    Log.error("Broadcast PORTAL_GET_ACCOUNT_BY_GOOGLE_SUBSCRIPTION_TOKEN_FAIL");
                                    // Unlike the outer failure below, this event carries the whole
                                    // fail model as its data.
                                    retrofitHttpEvent = new RetrofitHttpEvent(mDatumFAILEvent, getAccountByGoogleSubscriptionTokenFailResponse);
                                }
                            } else {
                                GetAccountByGoogleSubscriptionTokenFailResponse getAccountByGoogleSubscriptionTokenFailResponse = GetAccountByGoogleSubscriptionTokenFailResponse.objectFromData(body_string);
                                Log.error("Broadcast PORTAL_GET_ACCOUNT_BY_GOOGLE_SUBSCRIPTION_TOKEN_FAIL");
                                // The outer return code and the data's text form become the
                                // event's code and description. A null data field throws here and
                                // ends in the catch.
                                retrofitHttpEvent = new RetrofitHttpEvent(mDatumFAILEvent, null, getAccountByGoogleSubscriptionTokenFailResponse.getReturncode(), getAccountByGoogleSubscriptionTokenFailResponse.getData().toString());
                            }
                            EventBus.getDefault().post(retrofitHttpEvent);
                        } catch (Exception e) {
                            Log.error(e.getMessage());
                            Log.error("Broadcast PORTAL_GET_ACCOUNT_BY_GOOGLE_SUBSCRIPTION_TOKEN_FAIL");
                            // No code or description is attached, so listeners only learn that the
                            // request failed.
                            retrofitHttpEvent = new RetrofitHttpEvent(mDatumFAILEvent, null);
                            EventBus.getDefault().post(retrofitHttpEvent);
                        }
                    }
                }
        );
    }
}
