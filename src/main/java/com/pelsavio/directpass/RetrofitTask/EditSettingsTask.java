/*
 * Saves edited user settings on the portal or the tower backend and reports the result as a
 * RetrofitHttpEvent on the default EventBus. The constructor picks the backend and its event codes
 * from use_portal, wraps the session value into a ci_session cookie and builds the call.
 * executeAsync enqueues that call. A returncode of "0" posts success with the returned settings
 * data. Other codes, an empty body or a transport failure post the failure code.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.SettingsResponse;
import com.pelsavio.directpass.model.UserDataResponse;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class EditSettingsTask {

    static final Logger Log = LoggerFactory.getLogger(EditSettingsTask.class);

    /**
     * 1302 for the portal, 1300 for the tower. The failure code is one higher.
     */
    private int mDatumSUCCEvent;

    private int mDatumFAILEvent;

    private Context mContext;

    /**
     * The initial false is always replaced in the constructor by use_portal.
     */
    private Boolean mPortal = false;

    private RetrofitBaseApi mBaseAPI = null;

    private Call<SettingsResponse> call = null;

    /**
     * use_portal is a primitive here, so it cannot be null when it is tested below.
     */
    public EditSettingsTask(Context context, boolean use_portal, String cookie, UserDataResponse.DataBean.SettingsBean settings) {
        mContext = context;
        mPortal = use_portal;

        if(use_portal) {
            mBaseAPI = new PortalRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1302;
            mDatumFAILEvent = 1303;
        } else {
            mBaseAPI = new TowerRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1300;
            mDatumFAILEvent = 1301;
        }
        // The caller passes only the session value, and the prefix is added here. For example,
        // "abc" becomes "ci_session=abc".
        String session = "ci_session=" + cookie;
        call = mBaseAPI.editSettings(session, settings);
    }

    public void executeAsync() {
        // Logs the runtime class of the API object, which shows in debug output which backend's
        // client was built.
        Log.debug("mBaseAPI.getClass():" + mBaseAPI.getClass());
        call.enqueue(
                new RetrofitCallback<SettingsResponse>(
                        mContext
                ) {
                    @Override
                    public void onFailure(Throwable t) {
                        super.onFailure(t);
                        RetrofitHttpEvent retrofitHttpEvent =
                                RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent, mPortal);
                        EventBus.getDefault().post(retrofitHttpEvent);
                    }

                    @Override
                    public void onResponse(Response<SettingsResponse> response) {
                        super.onResponse(response);
                        RetrofitHttpEvent retrofitHttpEvent;

                        // body() is null for a non-2xx response, which is reported as a failure.
                        SettingsResponse settingsResponse = response.body();
                        if (settingsResponse == null) {
                            // The HTTP status code and message are reported in place of a server
                            // return code and description.
                            EventBus.getDefault().post(new RetrofitHttpEvent(mDatumFAILEvent, null, String.valueOf(response.code()), response.message()));
                            return;
                        }
                        String return_code = settingsResponse.getReturncode();

                        // Exact match on "0". Any other return code posts the failure code with
                        // the server's description.
                        if (return_code.equals("0")) {
                            retrofitHttpEvent = new RetrofitHttpEvent(mDatumSUCCEvent, settingsResponse.getData());
                        } else {
                            retrofitHttpEvent = new RetrofitHttpEvent(mDatumFAILEvent, null, return_code, settingsResponse.getData().getDescription());
                        }
                        EventBus.getDefault().post(retrofitHttpEvent);
                    }
                }
        );
    }
}
