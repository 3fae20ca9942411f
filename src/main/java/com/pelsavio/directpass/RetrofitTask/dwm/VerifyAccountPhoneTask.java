/*
 * Sends one PIN check for an account phone and turns the reply into an EventBus event. The
 * constructor builds the Retrofit call at once, with the session cookie taken from EnvProperty.
 * executeAsync enqueues that call; transport failures and HTTP replies each become exactly one
 * posted event. The static toEvent mapping is shared with VerifyCommonEmailTask, so both checks
 * report the same result codes.
 */
package com.pelsavio.directpass.RetrofitTask.dwm;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.dwm.VerifyAccountPhonePayload;
import com.pelsavio.directpass.properties.EnvProperty;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Checks the PIN sent to an account phone number with the portal and turns the HTTP status into
 * event 1554 on success or 1555 on failure.
 */
public class VerifyAccountPhoneTask {
    static final Logger Log = LoggerFactory.getLogger(VerifyAccountPhoneTask.class);

    private final int succEvent;
    private final int failEvent;
    private Context context;
    private Call<ResponseBody> call = null;

    /**
     * The HTTP status whose body carries a JSON error_code that picks the result code.
     */
    private final static int IDS_ERROR = 422;

    public VerifyAccountPhoneTask(Context context, VerifyAccountPhonePayload payload) {
        this.context = context;
        // The call is created here, so the payload and the CI_SESSION value in effect at
        // construction are the ones sent; a later change to the session does not reach this task.
        call = new PortalRetrofit().getBaseAPI().verifyAccountPhone("ci_session=" + EnvProperty.CI_SESSION, payload);

        succEvent = 1554;
        failEvent = 1555;
    }

    /**
     * A Retrofit Call can be enqueued only once, so each task instance runs a single request;
     * another check needs a new task.
     */
    public void executeAsync() {
        call.enqueue(new RetrofitCallback<ResponseBody>(context) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                Log.error("VerifyAccountPhoneTask(), onFailure: " + t.getLocalizedMessage());
                EventBus.getDefault().post(RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, failEvent, false));
            }

            @Override
            public void onResponse(Response<ResponseBody> response) {
                super.onResponse(response);
                EventBus.getDefault().post(VerifyAccountPhoneTask.toEvent(response, succEvent, failEvent));
            }
        });
    }

    /**
     * 201 (verified) and 409 (verified before) are success; 401 is the retry limit (49030004); a
     * 422 carries error_code 10300.0001 (expired) or 10300.0003 (too many tries), both 49030001,
     * or 10300.0002 (wrong PIN), 49030002.
     */
    static RetrofitHttpEvent toEvent(Response<?> response, int succEvent, int failEvent) {
        // Any status not listed below, including other 2xx codes such as 200, is treated as a
        // failure.
        switch (response.code()) {
            case 201:
            case 409:
                return new RetrofitHttpEvent(succEvent, null);
            case 401:
                return new RetrofitHttpEvent(failEvent, null, String.valueOf(49030004), "Retry limit exceeded.");
            case IDS_ERROR:
                try {
                    // Reading errorBody() consumes the body stream, and a body that is not JSON
                    // throws here; both cases end in the catch below.
                    JSONObject json = new JSONObject(response.errorBody().string());
                    String errorCode = json.optString("error_code");
                    String resultString = String.valueOf(49030001);
                    // Only this error_code gives 49030002. Any other value gives 49030001,
                    // including a missing field, for which optString returns "". For example, a
                    // 422 whose body is {"error_code":"10300.0001","message":"..."} yields
                    // 49030001 together with that message.
                    if (errorCode.equals("10300.0002")) {
                        resultString = String.valueOf(49030002);
                    }
                    return new RetrofitHttpEvent(failEvent, null, resultString, json.optString("message"));
                } catch (Exception e) {
                    Log.error(e.getMessage());
                    // A 422 body that cannot be read or parsed is reported as the wrong-PIN code,
                    // 49030002, with the exception's message.
                    return new RetrofitHttpEvent(failEvent, null, String.valueOf(49030002), e.getMessage());
                }
            default:
                // Other statuses, such as 500, yield 49030002 with an empty message.
                return new RetrofitHttpEvent(failEvent, null, String.valueOf(49030002), "");
        }
    }
}
