/*
 * Uploads a monitor list to the portal API with a CI session and reports the result on the
 * EventBus as 1580 or 1581. The Retrofit Call is built in the constructor and enqueued by
 * executeAsync, and the reply's returncode field decides success. Callers that pass needCallback
 * false still send the request but receive no event.
 */
package com.pelsavio.directpass.RetrofitTask.dwm;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.dwm.MonitorListPayload;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class PutMonitorListTask {
    private static final MyLogger Log = new MyLogger( LoggerFactory.getLogger(PutMonitorListTask.class), "[DWM][PutMonitorListTask] ");
    private RetrofitBaseApi mBaseAPI;
    /**
     * Built once per instance; a Retrofit Call can be enqueued only once, so a second executeAsync
     * on the same task throws IllegalStateException.
     */
    private Call call;
    Context context;
    private int eventSUCC;
    private int eventFAIL;
    /**
     * When false, onResponse returns before reading the body and onFailure posts nothing.
     */
    private boolean needCallback;

    /**
     * Posts results by default; the four-argument constructor below differs only in taking
     * needCallback from the caller.
     */
    public PutMonitorListTask(Context context, String ciSession, MonitorListPayload monitorList) {
        this.context = context;
        mBaseAPI = new PortalRetrofit().getBaseAPI();
        call = mBaseAPI.putMonitorList("ci_session=" + ciSession, monitorList);
        eventSUCC = 1580;
        eventFAIL = 1581;
        needCallback = true;
    }

    public void executeAsync() {
        Log.debug("executeAsync: api = " + mBaseAPI.getClass());

        call.enqueue(new RetrofitCallback<ResponseBody>(context){
            @Override
            public void onFailure(Throwable t) {
                // Network failures post 1581 with the generic code, unless callbacks are suppressed.
                Log.error("GetMonitorListTask.onFailure: " + t.getLocalizedMessage());
                super.onFailure(t);
                if (needCallback) {
                    EventBus.getDefault().post(new RetrofitHttpEvent(eventFAIL, null, String.valueOf(49010001), t.getLocalizedMessage()));
                }
            }

            @Override
            public void onResponse(Response<ResponseBody> response){
                super.onResponse(response);
                if (!needCallback) {
                    return;
                }

                try {
                    // On a non-2xx reply body() is null, so this throws NullPointerException and
                    // the generic catch posts 1581 with code 49010001.
                    String json = response.body().string();

                    JSONObject jsonObject = new JSONObject(json);
                    // getString throws JSONException when returncode is absent; that case and a
                    // body that is not JSON both end in the catch that posts 49010007.
                    String strCode = jsonObject.getString("returncode");
                    RetrofitHttpEvent event = null;
                    // On success the event carries the whole JSONObject. On failure it carries the
                    // returncode as its code and the raw body as its message.
                    if (strCode != null && strCode.equals("0")) {
                        Log.info("Succeeded to put monitor list");
                        Log.print_sensitive_data("Monitor List: " + json);
                        event = new RetrofitHttpEvent(eventSUCC, jsonObject);
                    } else {
                        Log.info("Failed to put monitor list: " + json);
                        event = new RetrofitHttpEvent(eventFAIL, null, strCode, json);
                    }
                    EventBus.getDefault().post(event);
                }catch (JSONException e){
                    RetrofitHttpEvent event = new RetrofitHttpEvent(eventFAIL, null, String.valueOf(49010007), e.getLocalizedMessage());
                    EventBus.getDefault().post(event);
                }catch (Exception e){
                    Log.error(e.getMessage());
                    RetrofitHttpEvent event = new RetrofitHttpEvent(eventFAIL, null, String.valueOf(49010001), e.getLocalizedMessage());
                    EventBus.getDefault().post(event);
                }
            }

        });
    }

    /**
     * Same setup as the three-argument constructor; passing false sends the list but suppresses
     * both the success and failure events.
     */
    public PutMonitorListTask(Context context, String ciSession, MonitorListPayload monitorList, boolean needCallback) {
        this.context = context;
        mBaseAPI = new PortalRetrofit().getBaseAPI();
        call = mBaseAPI.putMonitorList("ci_session=" + ciSession, monitorList);
        eventSUCC = 1580;
        eventFAIL = 1581;
        this.needCallback = needCallback;
    }
}
