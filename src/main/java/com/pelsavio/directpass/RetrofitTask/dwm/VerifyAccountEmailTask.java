/*
 * Submits an account email verification request to the portal and turns the HTTP status into a
 * RetrofitHttpEvent on the EventBus: 1552 on success, 1553 with a result code and message on
 * failure. The request is built once in the constructor with the session value from
 * EnvProperty.CI_SESSION, and executeAsync enqueues it. A Retrofit Call can be executed only once,
 * so each instance supports a single executeAsync.
 */
package com.pelsavio.directpass.RetrofitTask.dwm;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.model.dwm.GetPinCodeResponse;
import com.pelsavio.directpass.model.dwm.VerifyAccountEmailPayload;
import com.pelsavio.directpass.properties.EnvProperty;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class VerifyAccountEmailTask {
    static final Logger Log = LoggerFactory.getLogger(VerifyAccountEmailTask.class);

    private final int succEvent;
    private final int failEvent;
    private Context context;
    private Call call = null;

    /**
     * HTTP 422, the status whose error body carries the detailed error_code read below.
     */
    private final static int IDS_ERROR = 422;

    public VerifyAccountEmailTask(Context context, VerifyAccountEmailPayload payload) {
        this.context = context;
        PortalRetrofit portalRetrofit = new PortalRetrofit();
        // The call is built here rather than in executeAsync, so the payload is fixed at
        // construction.
        call = portalRetrofit.getBaseAPI().verifyAccountEmail("ci_session=" + EnvProperty.CI_SESSION, payload);

        succEvent = 1552;
        failEvent = 1553;
    }

    public void executeAsync() {
        call.enqueue(new RetrofitCallback<GetPinCodeResponse>(context) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                Log.error("VerifyAccountEmailTask(), onFailure: " + t.getLocalizedMessage());
                EventBus.getDefault().post(RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, failEvent, false));
            }

            @Override
            public void onResponse(Response<GetPinCodeResponse> response) {
                super.onResponse(response);

                RetrofitHttpEvent httpEvent;
                // Only the status code is used; the parsed GetPinCodeResponse body is never read.
                switch (response.code()) {
                    // 409 is handled the same as 201, and both post the success event with no
                    // data.
                    case 201:
                    case 409:
                        httpEvent = new RetrofitHttpEvent(succEvent, null);
                        break;
                    // 401 maps to the retry-limit result without reading the body.
                    case 401:
                        httpEvent = new RetrofitHttpEvent(failEvent, null,
                                String.valueOf(49030004), "Retry limit exceeded.");
                        break;
                    case IDS_ERROR:
                        try {
                            // Retrofit puts the body of a non-2xx reply in errorBody(); optString
                            // returns "" for missing keys, so absent fields do not throw.
                            String responseBody = response.errorBody().string();
                            JSONObject json = new JSONObject(responseBody);
                            String message = json.optString("message");
                            String returnCode = json.optString("returncode");
                            String errorCode = json.optString("error_code");
                            // Defaults to 49030001, so an unrecognised error_code is reported the
                            // same as expired or over-limit; only "10300.0002" yields 49030002.
                            // Example: error_code "10300.0003" logs ExceedRetryLimit and keeps
                            // 49030001.
                            String resultString = String.valueOf(49030001);

                            if (errorCode.equals("10300.0001")) {
                                // expired Pin code
                                FcmAnalytics.logEventFinishEmailVerificationFailed("ExpiredPinCode");
                                resultString = String.valueOf(49030001);
                            } else if (errorCode.equals("10300.0003")) {
                                // retry limit exceeded
                                FcmAnalytics.logEventFinishEmailVerificationFailed("ExceedRetryLimit");
                                resultString = String.valueOf(49030001);
                            } else if (errorCode.equals("10300.0002")) {
                                // pin code does not match.
                                FcmAnalytics.logEventFinishEmailVerificationFailed("IncorrectPinCode");
                                resultString = String.valueOf(49030002);
                            }

                            // The server's message passes through unchanged as the event message.
                            httpEvent = new RetrofitHttpEvent(failEvent, null,
                                    resultString, message);
                        } catch (Exception e) {
                            // A null errorBody or unreadable JSON lands here and is reported as
                            // 49030002 with the exception message.
                            String message = e.getMessage();
                            Log.error(message);
                            httpEvent = new RetrofitHttpEvent(failEvent, null,
                                    String.valueOf(49030002), message);
                        }
                        break;
                    default:
                        // Any other status, such as 500, fails with 49030002 and an empty message.
                        httpEvent = new RetrofitHttpEvent(failEvent, null, String.valueOf(49030002), "");
                        break;
                }
                // An event is posted for every HTTP response. A transport failure in onFailure
                // logs and posts the failure event.
                EventBus.getDefault().post(httpEvent);
            }
        });
    }
}
