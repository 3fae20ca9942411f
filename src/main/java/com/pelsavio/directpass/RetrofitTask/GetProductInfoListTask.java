/*
 * Loads the Google product list from the portal and posts a RetrofitHttpEvent on the default
 * EventBus: 1450 on success or 1451 on failure. The constructor chooses "Local" or "Cloud" mode
 * from the account state or a force flag, and builds one raw-body Call. executeAsync checks the
 * JSON body in two stages, first the outer returncode and then the inner
 * GetProductInfoListResponse.ReturnCode, before deserializing the full response. The inner code
 * 91000026 is reported as success with the empty list from makeEmptyResponse. Any read or parse
 * error becomes a fail event with no code.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.GetProductInfoListPayload;
import com.pelsavio.directpass.model.GetProductInfoListResponse;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class GetProductInfoListTask {
    final static MyLogger Log = new MyLogger(LoggerFactory.getLogger(GetProductInfoListTask.class), "[IAB] ");
    private Context mContext = null;
    private RetrofitBaseApi mBaseAPI = null;
    /**
     * Kept as a raw type; the callback in executeAsync reads its body as an okhttp ResponseBody
     * string.
     */
    private Call call = null;
    private Boolean mPortalCall = true;

    private int mDatumSUCCEvent;
    private int mDatumFAILEvent;

    /**
     * Delegates with forceLocal false, so the mode follows AccountStatusHelper.isLocalMode alone.
     */
    public GetProductInfoListTask(Context context, String session, GetProductInfoListPayload payload)
    {
        this(context, session, payload, false);
    }

    /**
     * Builds a reply shaped like a successful one with no products: outer return code "0", an
     * inner bean, and a response holding an empty list. Subscribers of the success event can
     * therefore walk the list without null checks.
     */
    private GetProductInfoListResponse makeEmptyResponse() {
        GetProductInfoListResponse response = new GetProductInfoListResponse();
        response.setGetProductInfoListResponse(new GetProductInfoListResponse.GetProductInfoListResponseBean());
        response.setReturncode("0");
        GetProductInfoListResponse.GetProductInfoListResponseBean.ResponseBean responseBean = new GetProductInfoListResponse.GetProductInfoListResponseBean.ResponseBean();
        responseBean.setProductInfoList(new ArrayList<>());
        response.getGetProductInfoListResponse().setResponse(responseBean);
        return response;
    }

    public GetProductInfoListTask(Context context, String session, GetProductInfoListPayload payload, boolean forceLocal)
    {
        Log.debug("GetProductInfoListTask() constructor");
        mContext = context;
        mBaseAPI = new PortalRetrofit().getBaseAPI();

        String mode;
        // Local mode is used if either the account state or forceLocal asks for it. "Google" and
        // "JPMerchant" are always sent as fixed arguments.
        if(AccountStatusHelper.isLocalMode(context) || forceLocal)
            mode = "Local";
        else
            mode = "Cloud";
        call = mBaseAPI.getProductInfoList("ci_session=" + session, "Google", mode, "JPMerchant");

        mDatumSUCCEvent = 1450;
        mDatumFAILEvent = 1451;
    }

    public void executeAsync()
    {
        Log.debug("mBaseAPI.getClass():" + mBaseAPI.getClass());
        call.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                Log.debug("onFailure");
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent, false);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<ResponseBody> response) {
                super.onResponse(response);
                try{
                    // body() is null for a non-2xx reply, so string() throws and control goes to
                    // the catch block. string() also consumes the stream, which can be read only
                    // once, so the same text str is reused for deserializing below.
                    String str = response.body().string();
                    Log.debug("Response body: " + str);
                    JSONObject obj = new JSONObject(str);
                    // getString throws JSONException when "returncode" is missing, and that also
                    // ends in the catch block.
                    String returnCode = obj.getString("returncode");

                    RetrofitHttpEvent event;

                    // Only an outer "0" reply has its inner object and that object's ReturnCode
                    // examined. Example: outer "0" with inner "0" posts 1450 with the fully parsed
                    // response; outer "3" posts 1451 with code "3" and an empty message.
                    if(returnCode != null && returnCode.equals("0")){
                        JSONObject interiorObj = obj.getJSONObject("GetProductInfoListResponse");
                        String wseReturnCode = interiorObj.getString("ReturnCode");

                        if(wseReturnCode.equals("0")) {
                            Log.debug("Broadcast RetrofitHttpEvent.HandleMessages.PORTAL_GET_PRODUCT_INFO_LIST_SUCC");
                            // Deserializes from str because the body stream has already been
                            // consumed.
                            GetProductInfoListResponse productInfoListResponse = GetProductInfoListResponse.objectFromData(str);
                            event = new RetrofitHttpEvent(mDatumSUCCEvent, productInfoListResponse);
                        }
                        else if(wseReturnCode.equals(String.valueOf(91000026))){
                            Log.debug("Got CODE_CAN_NOT_PURCHASE_ANY_LICENSE, broadcast RetrofitHttpEvent.HandleMessages.PORTAL_GET_PRODUCT_INFO_LIST_SUCC with empty response");
                            event = new RetrofitHttpEvent(mDatumSUCCEvent, makeEmptyResponse());
                        }
                        else {
                            // Every other inner code posts 1451 with that inner code, and the
                            // inner "Response" field, read as a string, becomes the message.
                            Log.error("Broadcast RetrofitHttpEvent.HandleMessages.PORTAL_GET_PRODUCT_INFO_LIST_FAIL with WSEReturnCode: " + wseReturnCode);
                            event = new RetrofitHttpEvent(mDatumFAILEvent, null, wseReturnCode, interiorObj.getString("Response"));
                        }

                    }
                    else{
                        Log.error("Broadcast RetrofitHttpEvent.HandleMessages.PORTAL_GET_PRODUCT_INFO_LIST_FAIL with PwMReturnCode: " + returnCode);
                        event = new RetrofitHttpEvent(mDatumFAILEvent, null, returnCode, "");
                    }

                    EventBus.getDefault().post(event);
                } catch(Exception e) {
                    // Any exception from reading, JSON parsing or deserializing lands here, and
                    // the fail event is posted with neither a code nor a message.
                    Log.error(e.getMessage());
                    Log.error("Broadcast RetrofitHttpEvent.HandleMessages.PORTAL_GET_PRODUCT_INFO_LIST_FAIL with null obj");
                    RetrofitHttpEvent event = new RetrofitHttpEvent(mDatumFAILEvent, null);
                    EventBus.getDefault().post(event);
                }
            }

        });
    }
}
