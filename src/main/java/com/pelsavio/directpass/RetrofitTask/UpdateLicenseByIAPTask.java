/*
 * Sends a one-time purchase receipt as a plain-text body to the portal or the tower API, chosen by
 * bPortalCall, and reports the outcome as event 1180 or 1181. A reply counts as a success when
 * "returncode" is "0" and the nested UpdateLicenseByInAppPurchaseResponse ReturnCode is either "0"
 * or 91000042. On success the purchase is handed to IABHandler for consumption. Failures reading
 * or parsing the body become 1181 with code 49010001 and the exception message.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.utils.IABHandler;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class UpdateLicenseByIAPTask {
    static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(UpdateLicenseByIAPTask.class), "[IAB] ");

    private RetrofitBaseApi mBaseAPI;
    private Call<ResponseBody> call;
    private Boolean mPortalCall;
    private Context mContext;
    private int mDatumSUCCEvent;
    private int mDatumFAILEvent;

    private Purchase mItem;

    public UpdateLicenseByIAPTask(Context context, Boolean bPortalCall, String ci_session, String receipt, Purchase item) {

        Log.info("UpdateLicenseByIAPTask() constructor");

        mContext = null;
        mBaseAPI = null;
        call = null;
        mPortalCall = true;

        this.mContext = context;
        this.mPortalCall = bPortalCall;

        // The backend choice fixes which API object builds the call; the same choice is passed on
        // as the flag in failure events.
        if (bPortalCall) this.mBaseAPI = (new PortalRetrofit()).getBaseAPI();
        else this.mBaseAPI = (new TowerRetrofit()).getBaseAPI();

        // The receipt text is sent as-is with a text/plain media type, not wrapped in JSON.
        RequestBody receiptBody = RequestBody.create(MediaType.parse("text/plain"), receipt);
        this.call = this.mBaseAPI.updateLicenseByIAP("ci_session=" + ci_session, receiptBody);

        this.mItem = item;
    }

    /**
     * Blocking variant that returns the raw body with no parsing, no consumption and no event.
     */
    public ResponseBody execute() throws IOException {
        return (ResponseBody) this.call.execute().body();
    }

    public void executeAsync() {
        Log.debug("mBaseAPI.getClass():" + mBaseAPI.getClass());
        call.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                Log.error("Broascast PORTAL_UPDATELICENSEBYIAP_FAIL 5");
                // mPortalCall is passed along so the failure event records which backend failed.
                EventBus.getDefault().post(RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1181, mPortalCall));
            }

            public void onResponse(Response<ResponseBody> response) {
                super.onResponse(response);
                RetrofitHttpEvent result;

                try {
                    // The body can be read only once, so the whole reply is parsed here in a
                    // single pass.
                    JSONObject json = new JSONObject(response.body().string());
                    Log.info("onResponse: " + json.toString());
                    String portalReturnCode = json.getString("returncode");
                    String inAppPurchaseReturnCode;
                    if (portalReturnCode.equals("0")) {
                        JSONObject inAppPurchase = json.getJSONObject("UpdateLicenseByInAppPurchaseResponse");
                        inAppPurchaseReturnCode = inAppPurchase.getString("ReturnCode");
                        // Both codes are treated as success; for example a nested ReturnCode of
                        // "91000042" still yields 1180 and triggers consumption.
                        if (inAppPurchaseReturnCode.equals("0") || inAppPurchaseReturnCode.equals(String.valueOf(91000042))) {
                            Log.info("Broascast PORTAL_UPDATELICENSEBYIAP_SUCC.");
                            // The success event carries the nested JSONObject itself rather than a
                            // model object.
                            result = new RetrofitHttpEvent(1180, inAppPurchase);

                            Log.info("Call to IABHandler.getInstance().consumeAsync(): " + String.valueOf(mItem));
                            // Consumption is started before the result is posted; it takes the
                            // stored purchase and the context.
                            IABHandler.getInstance().consumeAsync(mContext, mItem);
                        } else {
                            Log.error("Broascast PORTAL_UPDATELICENSEBYIAP_FAIL 1");
                            // The service refused the receipt, so the nested code is reported with
                            // an empty message.
                            result = new RetrofitHttpEvent(1181, null, inAppPurchaseReturnCode, "");
                        }
                    } else {
                        Log.error("Broascast PORTAL_UPDATELICENSEBYIAP_FAIL 2");
                        // The portal refused before the nested object was read, so only the
                        // top-level code is reported.
                        result = new RetrofitHttpEvent(1181, null, portalReturnCode, "");
                    }

                    EventBus.getDefault().post(result);
                } catch (IOException e) {
                    Log.error("Broascast PORTAL_UPDATELICENSEBYIAP_FAIL 3");
                    // An I/O error while reading the body is reported under the fixed code
                    // 49010001 with its message.
                    result = new RetrofitHttpEvent(1181, null, String.valueOf(49010001), e.getLocalizedMessage());
                    EventBus.getDefault().post(result);
                } catch (JSONException e) {
                    Log.error("Broascast PORTAL_UPDATELICENSEBYIAP_FAIL 4");
                    // A malformed body or a missing key such as "returncode" lands here under the
                    // same fixed code.
                    result = new RetrofitHttpEvent(1181, null, String.valueOf(49010001), e.getLocalizedMessage());
                    EventBus.getDefault().post(result);
                }
            }
        });
    }

}
