/*
 * Fetches the monitor list from the portal API for one session, reports it on the default
 * EventBus, and persists the "basic" section of a successful body. init chooses between a forced
 * full fetch and a fetch that sends a stored last-modified value. That value comes from the
 * BasicAccountMonitorBean saved by retrieveBasicInfoFromBody after an earlier success. The
 * callback posts 1570 with the whole parsed JSONObject when returncode is "0", and 1571 with a
 * return code and message otherwise. When the normal body is null, it reads the error body
 * instead.
 */
package com.pelsavio.directpass.RetrofitTask.dwm;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.dwm.BasicAccountMonitorBean;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class GetMonitorListTask {

    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(GetMonitorListTask.class), "[DWM][GetMonitorListTask] ");
    Context context;
    private RetrofitBaseApi mBaseAPI;
    private Call call;
    private int eventSUCC;
    private int eventFAIL;

    /**
     * Resets the first-time marker through AccountStatusHelper before init reads it with
     * isFirstTimeGetMonitors; that order lets init see the reset state.
     */
    public GetMonitorListTask(Context context, String sessionId, boolean isForce) {
        AccountStatusHelper.resetFirstTimeGetMonitors(context);
        init(context, sessionId);
    }

    public GetMonitorListTask(Context context, String sessionId) {
        init(context, sessionId);
    }

    private void init(Context context, String sessionId) {
        this.context = context;
        this.mBaseAPI = new PortalRetrofit().getBaseAPI();

        this.eventSUCC = 1570;
        this.eventFAIL = 1571;

        // When the first-time check passes, the forced request is built; otherwise the stored
        // last-modified value is sent with the request.
        if (AccountStatusHelper.isFirstTimeGetMonitors(context)) {
            this.call = this.mBaseAPI.getMonitorsForce("ci_session=" + sessionId);
        } else {
            Integer last_modified = BasicAccountMonitorBean.load(context).getLastModified();
            if (last_modified == null) {
                // With no stored value, the current time in whole seconds is used; for example,
                // 1,234,567,890,123 ms becomes 1234567890.
                last_modified = (int) (System.currentTimeMillis() / 1000);
            }
            this.call = this.mBaseAPI.getMonitorsWithLastModified("ci_session=" + sessionId, last_modified);
        }
    }

    /**
     * optJSONObject returns null when "basic" is absent or is not an object. In that case nothing
     * is saved, so the previously stored bean and its last-modified value stay in place for the
     * next init.
     */
    private void retrieveBasicInfoFromBody(@NonNull JSONObject jsonObject) {
        JSONObject basicJsonObject = jsonObject.optJSONObject("basic");
        if (basicJsonObject != null) {
            BasicAccountMonitorBean basicBean = BasicAccountMonitorBean.fromGsonString(basicJsonObject.toString());
            BasicAccountMonitorBean.save(context, basicBean);
        }
    }

    public void executeAsync() {
        this.Log.debug("executeAsync: api = " + mBaseAPI.getClass());

        // Network errors post the fail event with the generic code.
        call.enqueue(new RetrofitCallback<ResponseBody>(context) {
            @Override
            public void onFailure(Throwable t) {
                // Unlike onResponse, this logs before the base handling runs.
                GetMonitorListTask.this.Log.error("GetMonitorListTask.onFailure: " + t.getLocalizedMessage());

                super.onFailure(t);
                EventBus.getDefault().post(new RetrofitHttpEvent(eventFAIL, null, String.valueOf(49010001), t.getLocalizedMessage()));
            }

            @Override
            public void onResponse(Response<ResponseBody> response) {
                super.onResponse(response);

                RetrofitHttpEvent event;

                try {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String message = body.string();
                        JSONObject json_obj = new JSONObject(message);
                        // getString throws JSONException when "returncode" is missing, which lands
                        // in the outer catch and posts code 49010007.
                        String ret_code = json_obj.getString("returncode");

                        if (ret_code != null && ret_code.equals("0")) {
                            GetMonitorListTask.this.Log.info("Succeeded to get monitor list");
                            GetMonitorListTask.this.Log.print_sensitive_data("Monitor List: " +  message);
                            // The basic info is saved before the success event is posted.
                            retrieveBasicInfoFromBody(json_obj);
                            event = new RetrofitHttpEvent(eventSUCC, json_obj);
                        } else {
                            GetMonitorListTask.this.Log.info("Failed to get monitor list: " + message);
                            event = new RetrofitHttpEvent(eventFAIL, null, ret_code, message);
                        }
                        EventBus.getDefault().post(event);
                    } else {
                        // Retrofit leaves body null and fills errorBody for non-2xx statuses, so
                        // this branch handles HTTP error responses; if both are null, no event is
                        // posted.
                        ResponseBody errorBody = response.errorBody();
                        if(errorBody != null) {
                            boolean isSuccessful = response.isSuccessful();
                            try {
                                String message = errorBody.string();
                                JSONObject json_obj = new JSONObject(message);
                                // optString returns "" for a missing key, so ret_code is never
                                // null here, and a missing code takes the failure branch.
                                String ret_code = json_obj.optString("returncode");

                                if (ret_code.equals("0")) {
                                    GetMonitorListTask.this.Log.info("Succeeded to get monitor list. But " + message);
                                    // A returncode of "0" in an error body still posts the success
                                    // event, but retrieveBasicInfoFromBody is not called on this
                                    // path.
                                    event = new RetrofitHttpEvent(eventSUCC, json_obj);
                                } else {
                                    GetMonitorListTask.this.Log.error("Failed to get monitor list: " + ret_code + ", " + message);
                                    event = new RetrofitHttpEvent(eventFAIL, null, ret_code, message);
                                }

                                EventBus.getDefault().post(event);
                            } catch (JSONException e) {
                                // An error body that is not JSON is only logged, with an empty
                                // message, and no event is posted for this response. An
                                // IOException while reading the error body reaches the outer
                                // Exception catch instead.
                                GetMonitorListTask.this.Log.error("");
                            }
                        }
                    }

                } catch (JSONException e) {
                    event = new RetrofitHttpEvent(eventFAIL, null, String.valueOf(49010007), e.getLocalizedMessage());      //JSONException
                    EventBus.getDefault().post(event);
                } catch (Exception e) {
                    GetMonitorListTask.this.Log.error(e.getMessage());
                    event = new RetrofitHttpEvent(eventFAIL, null, String.valueOf(49010001), e.getLocalizedMessage());      //exception
                    EventBus.getDefault().post(event);
                }
            }
        });
    }
}
