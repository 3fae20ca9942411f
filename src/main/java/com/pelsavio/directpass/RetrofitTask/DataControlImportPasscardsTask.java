/*
 * Uploads a batch of passcards to the portal's import endpoint and reports the outcome by posting
 * a RetrofitHttpEvent on the default EventBus. The constructor builds the Retrofit call at once,
 * and executeAsync enqueues it, so results reach the caller only through the bus. The raw body is
 * parsed as JSON. A positive "success" yields 1505 for the last batch or 1504 for an earlier one,
 * and every other outcome yields 1506. A caller that splits passcards into batches must pass
 * last_batch true only for the final one, so listeners can tell when the import is done.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.properties.EnvProperty;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class DataControlImportPasscardsTask {

    private static final MyLogger Log = new MyLogger(
            LoggerFactory.getLogger(DataControlImportPasscardsTask.class),
            "[DataControlImportPasscardsTask] ");

    private RetrofitBaseApi mBaseAPI = null;

    private Context mContext;

    /**
     * Built once in the constructor. A Retrofit Call can be enqueued only once, so each instance
     * serves a single upload.
     */
    private Call<ResponseBody> mCall = null;

    /**
     * Only chooses between the two success codes. It has no effect on the failure code.
     */
    private boolean mLastBatch = false;


    /**
     * @param last_batch false means there are more batches after this one.
     */
    public DataControlImportPasscardsTask(
            Context context,
            String session,
            List<UserDataResponse.DataBean.PasscardBean> passcards,
            boolean last_batch) {
        mContext = context;
        mBaseAPI = new PortalRetrofit().getBaseAPI();

        // The request authenticates with a ci_session cookie built from EnvProperty.CI_SESSION as
        // it stands when the task is constructed.
        String cookie = "ci_session=" + EnvProperty.CI_SESSION;
        mCall = mBaseAPI.dataControlImportPasscards(cookie, passcards);
        mLastBatch = last_batch;
    }

    /**
     * Start asynchronous execution of this call.
     * Report response of this call through event bus.
     */
    public void executeAsync() {
        mCall.enqueue(
            new RetrofitCallback<ResponseBody>(
                mContext
            ) {

                @Override
                public void onResponse(Response<ResponseBody> response) {
                    // The base callback runs first, before any event is built or posted.
                    super.onResponse(response);

                    RetrofitHttpEvent retrofitHttpEvent;
                    try {
                        ResponseBody response_body = response.body();
                        // A missing body becomes an IOException carrying the HTTP status, so it
                        // takes the same 1506 path as a read error.
                        if (response_body == null) {
                            throw new IOException("HTTP " + response.code());
                        }
                        // string() reads the whole body and can be called only once, so the text
                        // is kept for both logging and parsing.
                        String body_string = response_body.string();
                        Log.info("api/datacontrol_import:" + body_string);
                        JSONObject json_object = new JSONObject(body_string);

                        // optString returns an empty string rather than throwing on a missing key,
                        // so a missing returncode only leaves the failure event's code empty.
                        String success_string = json_object.optString("success");
                        String return_code = json_object.optString("returncode");
                        // Integer.valueOf throws NumberFormatException when "success" is missing
                        // or not numeric. The catch below then reports a generic 1506 event.
                        int str2int = Integer.valueOf(success_string);
                        // For example, "success" of "1" gives 1 > 0 and a success event, while "0"
                        // or "-2" falls to the failure branch.
                        if(str2int > 0) {
                            if(mLastBatch) {
                                retrofitHttpEvent = new RetrofitHttpEvent(1505, json_object); //succ
                            } else {
                                retrofitHttpEvent = new RetrofitHttpEvent(1504, json_object);
                            }
                        } else {
                            // getString throws JSONException if "data" is absent, and the catch
                            // then posts a generic 1506 event without the server's return code.
                            String data_string =json_object.getString("data");
                            retrofitHttpEvent = new RetrofitHttpEvent(1506, null, return_code, data_string);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.error(e.toString());
                        // The final argument is the backend flag, true here because this task only
                        // talks to the portal.
                        retrofitHttpEvent = RetrofitHttpEvent.BestOnFailureRetrofitEvent(e, 1506, true);
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        Log.error(e.toString());
                        retrofitHttpEvent = RetrofitHttpEvent.BestOnFailureRetrofitEvent(e, 1506, true);
                    }
                    // One event is posted per response, whichever branch set it.
                    EventBus.getDefault().post(retrofitHttpEvent);
                }

                @Override
                public void onFailure(Throwable t) {
                    super.onFailure(t);
                    // Transport errors map to the same 1506 code as parse failures, so listeners
                    // cannot tell them apart by code alone.
                    RetrofitHttpEvent retrofitHttpEvent =
                            RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1506, true);
                    EventBus.getDefault().post(retrofitHttpEvent);
                }
            }
        );
    }
}
