/*
 * Sends a password search request built from a SearchPasswordPayload to the ID security service
 * and reports the outcome on the EventBus as a RetrofitHttpEvent. onExecute, an override of
 * IDSecurityBaseTask's hook, reads the stored JWT, formats it for the request, and enqueues the
 * call. The callback posts event 1590 with the whole response JSON when a body is present. It
 * posts event 1591 for a missing body, a read or parse error, or a transport failure, and a 401
 * also clears the stored JWT.
 */
package com.pelsavio.directpass.RetrofitTask.dwm;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.dwm.IDSecurityBaseApi;
import com.pelsavio.directpass.client.dwm.IDSecurityRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.dwm.SearchPasswordPayload;
import com.pelsavio.directpass.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class SearchPasswordTask extends IDSecurityBaseTask {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(SearchPasswordTask.class),
            "[DWM][Search][Password][Task] ");
    private Context mContext;
    private IDSecurityBaseApi mBaseAPI = null;
    private int mSUCCEvent;
    private int mFAILEvent;
    private Call call = null;

    private SearchPasswordPayload mPasswordPayload;

    public SearchPasswordTask(Context context, SearchPasswordPayload payload) {
        super(context);
        mContext = context;
        mBaseAPI = new IDSecurityRetrofit().getBaseAPI();
        mPasswordPayload = payload;

        mSUCCEvent = 1590;
        // The inherited mDatumFAILEvent gets the same failure code as this class's callback, so
        // both carry 1591.
        mFAILEvent = mDatumFAILEvent = 1591;
    }

    private void doFakeResponse(){
        String jsonString = "{\n";
        for(String hash: mPasswordPayload.getHashes()){
            //matched hashes
            if(hash.equals("ace0de914011aa28fcf4f9e834c8b3c361ebc770a5cfa77ed2499ec959849972") ||
                hash.equals("a667acc9affed0bfc77635365652ecc105220f975db482c86f6c66dfdc2e586c") ||
                hash.equals("97ed0e2e2864ede8f09e6d75bb219f69a7a9b49d96d4aeff751ce01ef16d2016")){
                jsonString += String.format("\"%s\": { is_found: true},\n", hash);
            }
        }
        jsonString = CommonUtils.replaceLast(jsonString, ",", "");
        jsonString += "}";
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            RetrofitHttpEvent httpEvent = new RetrofitHttpEvent(mSUCCEvent, jsonObject, "0", "success");
            EventBus.getDefault().post(httpEvent);
        } catch (JSONException e) {
            Log.error(e.getLocalizedMessage());
        }
    }

    @Override
    protected void onExecute() {
        super.onExecute();
        Log.error("onExecute -> searches passwords");

        DWMHelper dwmHelper = DWMHelper.getInstance();
        // The JWT comes from DWMHelper's store and is passed through transferToJWTFormat before it
        // is sent; CONTENT_TYPE is inherited from the parent.
        String jwtToken = dwmHelper.getJWTToken(mContext);

        call = mBaseAPI.searchesPassword(dwmHelper.transferToJWTFormat(jwtToken), "T0E9QT", CONTENT_TYPE,
                mPasswordPayload);
        call.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                Log.debug("onFailure: " + t.getLocalizedMessage());
                // Transport failures, where no HTTP reply arrived, are turned into the failure
                // event by BestOnFailureRetrofitEvent.
                RetrofitHttpEvent httpEvent = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mFAILEvent, false);
                EventBus.getDefault().post(httpEvent);
            }

            @Override
            public void onResponse(Response<ResponseBody> response) {
                super.onResponse(response);
                try {
                    // Retrofit leaves body() null for non-2xx codes, so this branch is the success
                    // path; the JSON is forwarded untouched with code "0", and the subscriber
                    // interprets it.
                    if (response.body() != null) {
                        String responseBody = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseBody);
                        RetrofitHttpEvent httpEvent = new RetrofitHttpEvent(mSUCCEvent, jsonObject, "0", "success");
                        EventBus.getDefault().post(httpEvent);
                    } else {
                        // On 401 the stored JWT is cleared so a later run obtains a new one; this
                        // request is not retried and still reports failure with an empty code and
                        // message.
                        if(response.code() == 401){
                            DWMHelper.getInstance().resetJWTToken(mContext);
                            Log.info("Search encounters 401, reset JWT. Retry by unlocking/relaunching app.");
                        }
                        RetrofitHttpEvent httpEvent = new RetrofitHttpEvent(mFAILEvent, null, "", "");
                        EventBus.getDefault().post(httpEvent);
                    }
                } catch (Exception e) {
                    // Reading the body or parsing it as JSON can throw; such errors post the
                    // failure event with result code 49010001 and the exception message.
                    Log.error(e.getMessage());
                    RetrofitHttpEvent httpEvent = new RetrofitHttpEvent(mFAILEvent, null,
                            String.valueOf(49010001), e.getLocalizedMessage());
                    EventBus.getDefault().post(httpEvent);
                }
            }
        });
    }
}
