/*
 * Builds a portal request for one subscription purchase at construction time and sends it later,
 * either blocking through execute or queued through executeAsync. The async path parses the JSON
 * reply and counts it as a success only when both the top-level "returncode" and the nested
 * ReturnCode are "0". Only then is the purchase acknowledged through IABHandler. Each reply that
 * parses without throwing also logs a "finish_subscription_flow" analytics event before the result
 * goes onto the bus. A Retrofit Call runs only once, so each instance serves a single request.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;
import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.UpdateLicenseByIAPSubFailResponse;
import com.pelsavio.directpass.model.UpdateLicenseByIAPSubPayload;
import com.pelsavio.directpass.model.UpdateLicenseByIAPSubResponse;
import com.pelsavio.directpass.utils.IABHandler;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Sends one in-app subscription purchase to the portal and posts the result as event 1440
 * (success) or 1441 (failure) on the event bus from EventBus.getDefault().
 */
public class UpdateLicenseByIAPSubsTask {
    /**
     * Every log line from this class carries the given prefix, so subscription update traces can
     * be filtered together.
     */
    static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(UpdateLicenseByIAPSubsTask.class), "[IAB][UpdateLicense] ");

    private RetrofitBaseApi mBaseAPI;
    private Call call;
    private Boolean mPortalCall;
    private Context mContext;

    private Purchase mPurchase;

    /**
     * Creates the call but does not send it; the session value reaches the API as the string
     * "ci_session=<value>", and the purchase is kept for acknowledgement after a successful reply.
     */
    public UpdateLicenseByIAPSubsTask(Context context, String ci_session, UpdateLicenseByIAPSubPayload payload, Purchase purchase) {
        Log.info("UpdateLicenseByIAPSubsTask() c'tor: payload: " + payload + ", purchase: " + purchase);

        mContext = null;
        mBaseAPI = null;
        call = null;
        mPortalCall = true;

        mContext = context;
        mBaseAPI = (new PortalRetrofit()).getBaseAPI();

        mPurchase = purchase;

        // The call is built exactly once here, so execute and executeAsync must not both be used
        // on the same instance.
        call = mBaseAPI.updateLicenseByIAPSubscription("ci_session=" + ci_session, payload);
    }

    /**
     * Blocks the calling thread and returns the raw body without acknowledging, logging analytics
     * or posting events; Retrofit gives a null body for a non-2xx status.
     */
    public ResponseBody execute() throws IOException {
        return (ResponseBody) this.call.execute().body();
    }

    /**
     * Must run after the constructor; the callback runs the reply handling below and posts exactly
     * one event per outcome.
     */
    public void executeAsync() {
        Log.info("UpdateLicenseByIAPSubsTask() executeAsync");

        call.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                Log.debug("onFailure");

                // Transport failures become a 1441 event through the shared failure factory, with
                // the flag argument set to false.
                EventBus.getDefault().post(RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1441, false));
            }

            public void onResponse(Response<ResponseBody> response) {
                super.onResponse(response);
                RetrofitHttpEvent result;

                String responseString = null;

                try {
                    // Reading the body as a string consumes it, which is why the text is kept and
                    // parsed again into the model objects below; a null body throws and ends in
                    // the catch.
                    responseString = response.body().string();
                    JSONObject json = new JSONObject(responseString);
                    Log.info("UpdateLicenseByIAPSubsTask() response: " + json.toString());

                    // getString throws if "returncode" is absent, so a reply without it goes to
                    // the generic failure in the catch.
                    String portalReturnCode = json.getString("returncode");
                    // Stays empty when the portal code is not "0", which makes WSEUpdateOK false
                    // in the analytics below.
                    String wseReturnCode = "";

                    if (portalReturnCode!=null && portalReturnCode.equals("0"))
                    {
                        JSONObject updateLicenseByInAppSubscriptionGoogleResponse = json.getJSONObject("UpdateLicenseByInAppSubscriptionGoogleResponse");
                        wseReturnCode = updateLicenseByInAppSubscriptionGoogleResponse.getString("ReturnCode");
                        if (wseReturnCode.equals("0"))
                        {
                            Log.debug("WSEReturnCode==0, 原來要這時候才能 acknowledgePurchase...");
                            // Acknowledgement happens only on this double success; any other reply
                            // leaves the purchase unacknowledged.
                            IABHandler.getInstance().acknowledgePurchase(mPurchase);

                            UpdateLicenseByIAPSubResponse subResponse = UpdateLicenseByIAPSubResponse.objectFromData(responseString);
                            result = new RetrofitHttpEvent(1440, subResponse);
                        }
                        else
                        {
                            Log.debug("WSEReturnCode!=0, Error response: " + responseString);
                            UpdateLicenseByIAPSubFailResponse failResponse = UpdateLicenseByIAPSubFailResponse.objectFromData(responseString);
                            // The failure event carries the nested ReturnCode and Response from
                            // the service reply instead of the top-level values.
                            result = new RetrofitHttpEvent(1441, null, failResponse.getUpdateLicenseByInAppSubscriptionGoogleResponse().getReturnCode(), failResponse.getUpdateLicenseByInAppSubscriptionGoogleResponse().getResponse());
                        }
                    }
                    else
                    {
                        Log.debug("WSEReturnCode!=0, Error response: " + responseString);
                        UpdateLicenseByIAPSubFailResponse failResponse = UpdateLicenseByIAPSubFailResponse.objectFromData(responseString);
                        // Here the portal itself refused, so the event carries the top-level
                        // returncode and the "data" value as text.
                        result = new RetrofitHttpEvent(1441, null, failResponse.getReturncode(), failResponse.getData().toString());
                    }

                    // For example, a portal code of "0" with a nested code of "5" gives
                    // portalUpdateOK true and WSEUpdateOK false, so "success" is logged as 0.
                    boolean portalUpdateOK = (portalReturnCode!=null && portalReturnCode.equals("0")) ? true : false;
                    boolean WSEUpdateOK = wseReturnCode.equals("0") ? true : false;

                    Bundle params = new Bundle();
                    // The origin is "Trial" when the account helper reports local mode and "Cloud"
                    // otherwise.
                    params.putString("origin", AccountStatusHelper.isLocalMode(mContext) ? "Trial" : "Cloud");
                    params.putInt("success", ((portalUpdateOK==false || WSEUpdateOK==false) ? 0 : 1));
                    FcmAnalytics.logEvent("finish_subscription_flow", params);
                    // The event is posted only after analytics are logged, so an exception while
                    // logging turns into the generic failure event instead.
                    EventBus.getDefault().post(result);
                } catch (Exception e) {
                    Log.error(e.getMessage());

                    // Any exception, including one from model parsing or acknowledgement, produces
                    // code "-1" with "Unknown error", and no analytics event is logged on this
                    // path.
                    result = new RetrofitHttpEvent(1441, null, "-1", "Unknown error");
                    EventBus.getDefault().post(result);
                }
            }
        });
    }
}
