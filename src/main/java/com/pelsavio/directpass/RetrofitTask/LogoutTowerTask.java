/*
 * Logs out of the tower backend. execute blocks and returns the raw body text. executeAsync
 * instead posts event 1310 on the default EventBus. Both methods use the one Call built in the
 * constructor, and a Retrofit Call can run only once, so an instance serves a single logout
 * through one of the two methods.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class LogoutTowerTask {
    static final Logger Log = LoggerFactory.getLogger(LogoutTowerTask.class);

    private Context mContext;
    private RetrofitBaseApi mBaseAPI = null;
    private Call<ResponseBody> call = null;

    public LogoutTowerTask(Context context) {
        mContext = context;
        mBaseAPI = new TowerRetrofit().getBaseAPI();
        call = mBaseAPI.logout();
    }

    /**
     * This is a blocking network call, so it cannot run on the Android main thread. Transport
     * errors are thrown as IOException, while an error reading the body is only logged and yields
     * "".
     */
    public String execute() throws IOException {
        Response<ResponseBody> response = call.execute();
        String jsonStr = "";
        try {
            // A null body gives an empty string rather than an exception.
            jsonStr = (response.body() != null ? response.body().string() : "");
            Log.debug("logout:" + jsonStr);
        } catch (IOException e) {
            e.printStackTrace();
            Log.error(e.toString());
        }

        return jsonStr;
    }

    public void executeAsync() {
        call.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);

                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1310, false);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<ResponseBody> response) {
                super.onResponse(response);
                String jsonStr = "";
                try {
                    jsonStr = (response.body() != null ? response.body().string() : "");
                    Log.debug("logout:" + jsonStr);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.error(e.toString());
                }
                // Event 1310 is posted whether or not the body could be read, with the text or ""
                // as payload. The failure path above uses the same code 1310.
                RetrofitHttpEvent event = new RetrofitHttpEvent(1310, jsonStr);
                EventBus.getDefault().post(event);
            }
        });
    }
}
