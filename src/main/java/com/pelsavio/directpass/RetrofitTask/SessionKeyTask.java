/*
 * Fetches a session key for an account id from the tower backend and stores it both in the static
 * EnvProperty.SESSION_KEY and through AccountStatusHelper. execute runs this blocking and throws
 * IOException on failure. executeAsync posts 1160 with the key, or 1161 on failure, on the default
 * EventBus. Both paths share the one Call built in the constructor, so a task instance can use
 * only one of them, once.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.properties.EnvProperty;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class SessionKeyTask {
    static final Logger Log = LoggerFactory.getLogger(SessionKeyTask.class);

    private Context mContext;
    private RetrofitBaseApi mBaseAPI = null;
    private Call<ResponseBody> call = null;

    public SessionKeyTask(Context context, boolean isBackgroud, String acId) {
        mContext = context;
        mBaseAPI = new TowerRetrofit().getBaseAPI();

        // acId is passed unchanged, without the "ci_session=" prefix the other tasks add.
        call = mBaseAPI.sessionKey(acId);
    }

    /**
     * Blocks the calling thread, so it must not run on Android's main thread. A null body, as on
     * an HTTP error status, becomes an IOException such as "HTTP 500".
     */
    public ResponseBody execute() throws IOException {
        Response<ResponseBody> response = call.execute();
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("HTTP " + response.code());
        }

        // The whole body text is taken as the key and stored as read, with no trimming.
        String sessionKey = body.string();
        EnvProperty.SESSION_KEY = sessionKey;
        AccountStatusHelper.setSessionKey(mContext, sessionKey);
        Log.info("sessionKey received");

        return body;
    }

    public void executeAsync() {
        Log.debug("mBaseAPI.getClass():" +  mBaseAPI.getClass());
        call.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                // false is the portal flag since this task only calls the tower API.
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1161, false);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<ResponseBody> response) {
                super.onResponse(response);

                try {
                    ResponseBody body = response.body();
                    if (body == null) {
                        throw new IOException("HTTP " + response.code());
                    }

                    String sessionKey = body.string();
                    EnvProperty.SESSION_KEY = sessionKey;
                    AccountStatusHelper.setSessionKey(mContext, EnvProperty.SESSION_KEY);
                    Log.info("sessionKey received");

                    RetrofitHttpEvent event = new RetrofitHttpEvent(1160, sessionKey);
                    EventBus.getDefault().post(event);
                } catch (IOException e) {
                    e.printStackTrace();

                    Log.error(e.toString());
                    RetrofitHttpEvent event = new RetrofitHttpEvent(1161,
                                                                            null,
                                                                            String.valueOf(49010001),
                                                                            e.getLocalizedMessage()
                                                                    );
                    EventBus.getDefault().post(event);
                }
            }
        });
    }
}
