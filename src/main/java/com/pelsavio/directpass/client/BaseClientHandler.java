package com.pelsavio.directpass.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelsavio.directpass.model.PasswordResponseBean;
import com.pelsavio.directpass.model.ProfileResponse;

import java.io.IOException;
import java.lang.reflect.Method;

import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import retrofit2.Response;

/**
 * Turns the Retrofit response of one request (sent by ResponseBodyCallback, with the method and
 * API path in its data) into a call of the ResponseCallback that the request carries as its tag
 * (see BaseClient), the API path as message:
 * onSuccessResponse with the passcard for extension_passcard, the profile text for
 * extension_profile and the body for the other APIs; onErrorResponse with the reply's return code
 * (as text) when it is not "0" or the HTTP status is not a success, or "IOException" when the error
 * reply cannot be read.
 */
public class BaseClientHandler<T> extends Handler {
    static final Logger Log = LoggerFactory.getLogger(BaseClientHandler.class);

    public BaseClientHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (!(msg.obj instanceof Response)) {
            return;
        }
        Response<?> response = (Response<?>) msg.obj;
        ResponseCallback<Object> callback = response.raw().request().tag(ResponseCallback.class);
        if (callback == null) {
            return;
        }
        String method = msg.getData().getString("method");
        String apiMode = msg.getData().getString("apiMode");
        Object body = response.body();

        if (!response.isSuccessful() || body == null) {
            callback.onErrorResponse(method, errorCode(response), apiMode);
            return;
        }

        String returnCode = returnCode(body);
        if (returnCode != null && !returnCode.equals("0")) {
            callback.onErrorResponse(method, returnCode, apiMode);
            return;
        }

        Object result = body;
        if (body instanceof PasswordResponseBean) {
            result = ((PasswordResponseBean) body).getData();
        } else if (body instanceof ProfileResponse) {
            result = ((ProfileResponse) body).getData();
        }
        callback.onSuccessResponse(method, result, apiMode);
    }

    /** The "returncode" the body carries, or null for a body without one. */
    private static String returnCode(Object body) {
        try {
            Method getter = body.getClass().getMethod("getReturncode");
            Object code = getter.invoke(body);
            return code == null ? null : code.toString();
        } catch (NoSuchMethodException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            Log.error("returncode: " + e);
            return null;
        }
    }

    private static String errorCode(Response<?> response) {
        ResponseBody errorBody = response.errorBody();
        if (errorBody == null) {
            return String.valueOf(response.code());
        }
        try {
            return new JSONObject(errorBody.string()).optString("returncode", String.valueOf(response.code()));
        } catch (IOException e) {
            return "IOException";
        } catch (JSONException e) {
            return String.valueOf(response.code());
        }
    }
}
