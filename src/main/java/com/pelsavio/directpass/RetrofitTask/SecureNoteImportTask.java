/*
 * Uploads one batch of secure notes to the portal and posts the parsed reply as a
 * RetrofitHttpEvent on the default EventBus. The caller says whether this batch is the last one,
 * which picks the success id: 1512 for the last batch, 1511 otherwise. The reply is read by hand
 * with org.json. Any exception while reading or parsing it maps to the 1513 fail event, the same
 * id used for transport failures.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.UserDataResponse;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class SecureNoteImportTask {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(SecureNoteImportTask.class), "[SecureNoteImportTask] ");

    private Context mContext;
    /**
     * Set once per task and read only in onResponse to choose the success id.
     */
    private boolean mLastBatch = false;

    private RetrofitBaseApi mBaseAPI = null;
    Call<ResponseBody> mCall = null;

    public SecureNoteImportTask(Context context, String sessionKey, List<UserDataResponse.DataBean.SecurenoteBean> sharpMemoItemList, boolean lastBatch) {
        mContext = context;
        mBaseAPI = new PortalRetrofit().getBaseAPI();
        // The list goes to the API method as given; the call is created here and sent only by
        // executeAsync.
        mCall = mBaseAPI.secureNoteImport("ci_session=" + sessionKey, sharpMemoItemList);

        mLastBatch = lastBatch;
    }

    public void executeAsync() {
        mCall.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1513, true);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<ResponseBody> response) {
                super.onResponse(response);

                RetrofitHttpEvent event;
                try {
                    // string() reads the whole body once. A null body, as on an HTTP error status,
                    // throws NullPointerException here, and the catch below turns it into a 1513
                    // event.
                    String jStr = response.body().string();
                    Log.debug("api/securenote/import: " + jStr);

                    JSONObject jsonObject = new JSONObject(jStr);
                    String jvalue, jnew, jupdate, jsuccess, jreturncode;

                    jnew = jsonObject.optString("_new");
                    jupdate = jsonObject.optString("_update");
                    jsuccess = jsonObject.optString("success");
                    // optString gives "" for a missing key, and Integer.valueOf rejects "" with
                    // NumberFormatException, which lands in the catch.
                    jreturncode = jsonObject.optString("returncode");

                    // The comparison is numeric, so both "0" and "00" count as success, and a
                    // non-numeric code goes to the catch.
                    if (Integer.valueOf(jreturncode) == 0) {
                        if (mLastBatch)
                            event = new RetrofitHttpEvent(1512, jsonObject);
                        else
                            event = new RetrofitHttpEvent(1511, jsonObject);
                    } else {
                        // getString throws JSONException when data is absent, so such an error
                        // reply becomes a generic 1513 failure from the catch without the
                        // returncode.
                        jvalue = jsonObject.getString("data");
                        event = new RetrofitHttpEvent(1513, null, jreturncode, jvalue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.error(e.toString());
                    // true is the portal flag because this task only uses the portal API.
                    event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(e, 1513, true);
                }

                // One event is posted per response, whichever branch ran.
                EventBus.getDefault().post(event);
            }
        });
    }
}
