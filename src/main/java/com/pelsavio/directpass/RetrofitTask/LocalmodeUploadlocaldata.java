/*
 * Asks the server to upload local data for a session and reports its verdict on the default
 * EventBus. The raw body is read as text, logged, and parsed with org.json to get the top-level
 * returncode. A "0" posts 1120 with no payload, and any other code posts 1121. A read or parse
 * error is turned into a 1121 event through the same helper used for transport failures, so those
 * paths still post an event.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.event.RetrofitHttpEvent;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class LocalmodeUploadlocaldata {
    static final Logger Log = LoggerFactory.getLogger(LocalmodeUploadlocaldata.class);

    private Context     mContext;
    private RetrofitBaseApi mBaseAPI;

    private Call<ResponseBody> call = null;

    public LocalmodeUploadlocaldata(Context context, RetrofitBaseApi baseApi, String ciSession) {
        mContext = context;
        mBaseAPI = baseApi;

        // The session is prefixed with "ci_session=" before the request is built.
        call = mBaseAPI.uploadLocalData("ci_session="+ciSession);
    }


    public void executeAsync() {
        Log.debug("mBaseAPI.getClass():" + mBaseAPI.getClass());

        call.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);

                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1121, false);
                EventBus.getDefault().post(event);
            }


            @Override
            public void onResponse(Response<ResponseBody> response) {
                super.onResponse(response);

                RetrofitHttpEvent event = null;
                try {
                    // The body stream is read here and logged on the next line.
                    String jsonStr = response.body().string();
                    Log.info("uploadLocalData:"+jsonStr);
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // getString throws JSONException when the key is absent, so a body of "{}"
                    // goes to the JSON catch below.
                    String returncode = jsonObject.getString("returncode");

                    if (returncode.equals("0")) {
                        // Success carries no payload; listeners only learn that the upload was
                        // accepted.
                        event = new RetrofitHttpEvent(1120, null);
                    }
                    else {
                        event = new RetrofitHttpEvent(1121, null, returncode, "");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.error(e.toString());
                    // An I/O error while reading the body becomes a 1121 event, the same code as a
                    // transport failure.
                    event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(e, 1121, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.error(e.toString());
                    // Malformed JSON or a missing returncode is reported the same way, as 1121
                    // built from the exception.
                    event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(e, 1121, false);
                }

                EventBus.getDefault().post(event);
            }

        });

    }

}
