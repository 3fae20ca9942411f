/*
 * Sends a JSON feedback string to the API instance the caller supplies and only logs the reply; it
 * posts no events and returns nothing. The constructor wraps json_data in an application/json
 * RequestBody and builds the Call, which executeAsync sends once.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class SendRealtimeFeedbackTask {
    static final Logger Log = LoggerFactory.getLogger(SendRealtimeFeedbackTask.class);

    private Context mContext;
    private RetrofitBaseApi mBaseAPI;
    private Call<ResponseBody> call = null;

	public SendRealtimeFeedbackTask(Context context, RetrofitBaseApi baseAPI, String acId, String json_data) {
		mContext = context;
		mBaseAPI = baseAPI;
        call = baseAPI.sendRealtimeFeedback(RequestBody.create(MediaType.parse("application/json"), json_data));
	}

    public void executeAsync() {
        Log.debug("mBaseAPI.getClass(): " + mBaseAPI.getClass());
        call.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onResponse(Response<ResponseBody> response) {
                super.onResponse(response);
                ResponseBody body = response.body();
                // Logs the ResponseBody object's toString, not the body text.
                Log.debug("SendRealtimeFeedbackTask: " + body);
            }

            @Override
            public void onFailure(Throwable t) {
                // Failures go only to the base callback handling; nothing else reports them.
                super.onFailure(t);
            }
        });
	}
}
