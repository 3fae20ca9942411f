/*
 * Rewrites each HTTP exchange passing through this OkHttp interceptor. Each request gets fixed
 * Origin and User-Agent headers and is logged by URL and method. The response body is then read
 * fully into a string, possibly rewritten, and put into a copy of the response. Two plain-text
 * server errors become JSON with returncode 190001, successful master password replies keep only
 * the first element of their data array, and check-account replies are logged in full only when
 * they fail.
 */
package com.pelsavio.directpass.client;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelsavio.directpass.model.FootPrintResponse;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

public class DPInterceptor implements Interceptor {
    private  Logger Log;

    public DPInterceptor(Logger logger) {
        this.Log = logger;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // header() replaces any value of the same name, so these two override whatever the caller
        // set.
        Request secureRequest = originalRequest.newBuilder()
                .header("Origin", "https://pwm.service.example")
                .header("User-Agent", "DP_ANDROID_Tower_3_5")
                .build();

        // encodedPath excludes host and query, e.g. "/api/masterpassword"; the checks below
        // compare it exactly, so a trailing slash would not match.
        String microservicePath = secureRequest.url().encodedPath();
        String httpMethod = secureRequest.method();
        Log.info(secureRequest.url().scheme() + "://" + secureRequest.url().host() + ":" +secureRequest.url().port() + microservicePath + " " + httpMethod );
        Response secureResponse = chain.proceed(secureRequest);
        // string() drains the body, which can be read only once, so a new body is built from this
        // string at the end.
        String response = secureResponse.body().string();

        // Server-side failures come back as plain text; wrap them in a JSON error response
        if(response.equals("Error: getaddrinfo ENOTFOUND") || response.equals("Internal Server Error")) {
            FootPrintResponse footPrintResponse = new FootPrintResponse();
            footPrintResponse.setReturncode(String.valueOf(190001));

            FootPrintResponse.DataBean dataBean = new FootPrintResponse.DataBean();
            dataBean.setDescription(response);
            footPrintResponse.setData(dataBean);

            Gson gson = new Gson();
            response = gson.toJson(footPrintResponse);
        }

        // Master password responses carry an array; keep only its first entry as "data"
        if(TextUtils.equals(microservicePath, "/api/masterpassword") || TextUtils.equals(microservicePath, "/api/masterpassword/create") || TextUtils.equals(microservicePath, "/api/masterpassword/switchLocalMode")){
            try {
                JSONObject returnObj = new JSONObject(response);
                String result = returnObj.getString("returncode");
                // Only returncode "0" is rewritten, and the new object keeps just returncode and
                // data: {"returncode":"0","data":[{"a":1},{"b":2}]} becomes
                // {"returncode":"0","data":{"a":1}}.
                if(result.equals("0")){
                    JSONObject qObj = new JSONObject();
                    qObj.put("returncode","0");
                    try {
                        qObj.put("data",returnObj.getJSONArray("data").getJSONObject(0));
                    } catch (JSONException e) {
                        Log.error(e.toString());
                        // If data is missing, not an array or empty, putting null removes the key,
                        // leaving {"returncode":"0"}.
                        qObj.put("data",null);
                    }

                    response =qObj.toString();
                }
            } catch (JSONException e) {
                Log.error(e.toString());
            }
        }

        boolean debugOnly = false;
        boolean checkAccount = TextUtils.equals(microservicePath, "/api/auth/checkaccount") || TextUtils.equals(microservicePath, "/api/auth/checkaccount_by_credential");
        if (checkAccount) {
            try {
                JSONObject returnObj = new JSONObject(response);
                String result = returnObj.getString("returncode");
                if(!TextUtils.equals(result, "0")) {
                    debugOnly = true;
                }
            } catch (JSONException e) {
                Log.error(e.toString());
            }
        }

        // Successful check-account replies are not logged at all; other paths log only the length,
        // never the content.
        if (debugOnly) {
            Log.debug(microservicePath + ":" + response);
        } else if (!checkAccount) {
            Log.info(microservicePath + ":" + response.length() + " bytes");
        }
        // Status and headers come from the original response; only the body changes, and it keeps
        // its original content type.
        ResponseBody modifiedBody = ResponseBody.create(secureResponse.body().contentType(), response);
        return secureResponse.newBuilder().body(modifiedBody).build();
    }
}
