/*
 * Wraps one readDeviceStatus request: the constructor builds the Call from the supplied session
 * string, and executeAsync sends it. The result comes back only as a RetrofitHttpEvent on the
 * default EventBus, either 1170 carrying the body text or 1171 built by BestOnFailureRetrofitEvent
 * on failure.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.event.RetrofitHttpEvent;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class ReadDeviceStatusTask {

    static final Logger Log = LoggerFactory.getLogger(ReadDeviceStatusTask.class);
    private Context mContext;
    private Call<ResponseBody> call = null;
    private RetrofitBaseApi mBaseAPI;

    public ReadDeviceStatusTask(Context context, RetrofitBaseApi baseAPI, String sessionData) {
        mContext = context;
        mBaseAPI = baseAPI;
        call = mBaseAPI.readDeviceStatus(sessionData);
    }

    /**
     * A Retrofit Call can be executed only once, so each instance supports a single executeAsync
     * call.
     */
    public void executeAsync() {
        Log.debug("mBaseAPI.getClass():" + mBaseAPI.getClass());
        call.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                RetrofitHttpEvent httpevent = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1171, Boolean.FALSE);
                EventBus.getDefault().post(httpevent);
            }

            @Override
            public void onResponse(Response<ResponseBody> response) {
                super.onResponse(response);
                // Stays empty when the body is null or reading it throws; the 1170 event is posted
                // in both cases with that empty string.
                String str = "";
                try {
                    if (null != response.body()) {
                        str = response.body().string();
                    }
                    ReadDeviceStatusTask.Log.debug("get CI_SESSION str:" + str);
                } catch (IOException e) {
                    e.printStackTrace();
                    ReadDeviceStatusTask.Log.error(e.toString());
                }
                RetrofitHttpEvent httpevent = new RetrofitHttpEvent(1170, str);
                EventBus.getDefault().post(httpevent);
            }
        });
    }
}
