/*
 * Fetches the account's monitored email and phone entries from the identity-security service,
 * stores them through DWMHelper, and reports the outcome on the EventBus. The inherited
 * executeAsync first makes sure a usable JWT exists. It then calls onExecute, which reads that
 * token, enqueues the request and handles the reply in a Retrofit callback. A 200 with a body is
 * parsed by parseNormalResponse and followed by event 1650. Any other status is summarized by
 * parseErrorResponse and posted as 1651, and a 401 also clears the stored JWT.
 */
package com.pelsavio.directpass.RetrofitTask.dwm;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.dwm.IDSecurityBaseApi;
import com.pelsavio.directpass.client.dwm.IDSecurityRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.dwm.CrossResourceMonitorsBean;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class GetMyAccountMonitorsTask extends IDSecurityBaseTask {

    private static final MyLogger Log = new MyLogger( LoggerFactory.getLogger(GetMyAccountMonitorsTask.class) , "[DWM][Account] ");
    private IDSecurityBaseApi baseAPI = null;
    /**
     * Holds the request enqueued by onExecute; it is this class's own field, separate from the
     * inherited call that the base class uses for the token refresh.
     */
    private Call call = null;
    /**
     * Shadows the inherited mContext; the super constructor sets that one from the same context,
     * so both refer to the same object.
     */
    private Context mContext;
    private final int succEvent;
    private final int failEvent;

    public GetMyAccountMonitorsTask(Context context) {
        super(context);
        mContext = context;
        baseAPI = new IDSecurityRetrofit().getBaseAPI();
        succEvent = 1650;
        // Also assigning mDatumFAILEvent makes token-refresh failures in the base class post the
        // same 1651 as failures of this request, so listeners watch a single failure id.
        failEvent = mDatumFAILEvent = 1651;
        Log.info("GetMyAccountMonitorsTask() new");
    }

    /**
     * Builds a one-line summary of an error body for logs and the failure event. Each field falls
     * back to "N/A", and the fields are taken only when error_code, message and request_id are all
     * present. A body that cannot be read or is not JSON is logged and also yields the all-N/A
     * text.
     */
    private String parseErrorResponse(@Nullable ResponseBody responseBody) {
        String code = "N/A";
        String message = "N/A";
        String requestId = "N/A";

        String json = "{\n" +
                "   \"error_code\": \"{error code}\",\n" +
                "   \"message\": \"{error message}\",\n" +
                "   \"request_id\": \"{request id}\"\n" +
                "}";

        try {
            // With a null body the template above is parsed instead; it has all three keys, so the
            // summary becomes "code: {error code}, message: {error message}, request ID: {request
            // id}".
            if (responseBody != null) {
                json = responseBody.string();
            }

            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has("error_code")
                    && jsonObject.has("message")
                    && jsonObject.has("request_id")) {
                code = jsonObject.optString("error_code");
                message = jsonObject.optString("message");
                requestId = jsonObject.optString("request_id");
            }
        } catch (JSONException | IOException e) {
            Log.error(e.getLocalizedMessage());
        }

        return String.format("code: %s, message: %s, request ID: %s", code, message, requestId);
    }

    /**
     * Maps the success body into CrossResourceMonitorsBean with Gson and stores the first email
     * and the first two telephone entries through DWMHelper, each as a value plus a display value.
     * Only an IOException from reading the body is caught here; a Gson parse error propagates to
     * onResponse, which reports it as 1651.
     */
    private void parseNormalResponse(@NonNull ResponseBody responseBody) {

        String emailValue;
        String emailDisplayValue;
        String phone1Value;
        String phone1DisplayValue;
        String phone2Value;
        String phone2DisplayValue;

        Log.info("Parse basic info");
        try {
            // An empty object parses to a bean whose data is null, so nothing is stored.
            String json = "{}";
            if (responseBody != null) {
                json = responseBody.string();
            }
            CrossResourceMonitorsBean bean = new Gson().fromJson(json, CrossResourceMonitorsBean.class);

            if (bean != null && bean.getData() != null) {

                List<CrossResourceMonitorsBean.Data.Email> emailList = bean.getData().getEmail();
                // Only index 0 is used; any further email entries are ignored.
                if (emailList != null && emailList.size() > 0) {
                    emailValue = emailList.get(0).getValue();
                    emailDisplayValue = emailList.get(0).getDisplayValue();
                    Log.info("Store the account email:");
                    Log.print_sensitive_data(emailDisplayValue);
                    DWMHelper.getInstance().setMonitoredAccountEmail(emailValue, emailDisplayValue);
                }

                List<CrossResourceMonitorsBean.Data.Telephone> phoneList = bean.getData().getTelephone();
                if (phoneList != null && phoneList.size() > 0) {
                    phone1Value = phoneList.get(0).getValue();
                    phone1DisplayValue = phoneList.get(0).getDisplayValue();
                    Log.info("Store the account phone 1:");
                    Log.print_sensitive_data(phone1DisplayValue);
                    DWMHelper.getInstance().setMonitoredAccountPhone1(phone1Value, phone1DisplayValue);
                }

                // The second phone setter runs only when the list has at least two entries; with a
                // single phone, setMonitoredAccountPhone2 is not called at all.
                if (phoneList != null && phoneList.size() > 1) {
                    phone2Value = phoneList.get(1).getValue();
                    phone2DisplayValue = phoneList.get(1).getDisplayValue();
                    Log.info("Store the account phone 2");
                    Log.print_sensitive_data(phone2DisplayValue);
                    DWMHelper.getInstance().setMonitoredAccountPhone2(phone2Value, phone2DisplayValue);
                }
            }
        } catch (IOException e) {
            Log.error(e.getLocalizedMessage());
        }
    }

    @Override
    protected void onExecute() {
        super.onExecute();
        Log.error("GetMyAccountMonitorsTask(): onExecute() -> get monitors item from WSE product");
        //get IDS JWT
        DWMHelper dwmHelper = DWMHelper.getInstance();
        // The JWT is read again here because the base class may have just stored a fresh one
        // before calling onExecute.
        String jwtToken = dwmHelper.getJWTToken(mContext);
        String formattedJWT = dwmHelper.transferToJWTFormat(jwtToken);
        Log.print_sensitive_data("GetMyAccountMonitorsTask(): JWT=> " + formattedJWT);
        call = baseAPI.getWseMyAccountMonitors(formattedJWT, "T0E9QT", CONTENT_TYPE);
        call.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                Log.debug("onFailure: " + t.getLocalizedMessage());
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, failEvent, false);
                EventBus.getDefault().post(event);
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onResponse(Response<ResponseBody> response) {
                super.onResponse(response);

                int code = response.code();
                try {
                    // Success needs both status 200 and a body. Any other 2xx status, or a 200
                    // without a body, takes the error branch and posts 1651.
                    if (code == 200 && response.body() != null) {

                        // Parsing happens before the success event is posted, so listeners of 1650
                        // can already read the stored email and phones from DWMHelper.
                        parseNormalResponse(response.body());

                        RetrofitHttpEvent event = new RetrofitHttpEvent(succEvent, null, "0", "success");
                        EventBus.getDefault().post(event);
                    } else {
                        String errorMessage = parseErrorResponse(response.errorBody());

                        // A 401 clears the stored JWT so that the next executeAsync takes the
                        // refresh path; this request itself is not retried.
                        if (code == 401) {
                            DWMHelper dwmHelper = DWMHelper.getInstance();
                            dwmHelper.resetJWTToken(mContext);//reset the IDS token
                            Log.info("Search encounters 401, reset JWT. Retry by unlocking/relaunching app.");
                        } else {
                            Log.error("IDSGetMonitorsWithProductTask error - " + errorMessage);
                        }

                        RetrofitHttpEvent event = new RetrofitHttpEvent(failEvent, null, "", errorMessage);
                        EventBus.getDefault().post(event);
                    }
                } catch (Exception e) {
                    Log.error(e.getMessage());
                    RetrofitHttpEvent event = new RetrofitHttpEvent(failEvent, null, String.valueOf(49010001), e.getLocalizedMessage());
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    private String getFakeResponse() {
        return  "{\n" +
                "    \"target_id\": \"21383820.46a2fb8112\",\n" +
                "    \"product_id\": \"T0E9QT\",\n" +
                "    \"data\": {\n" +
                "        \"email\": [\n" +
                "            {\n" +
                "                \"value\": \"3586de92bb3636d0885a12eff961429a32e4ebd764b96f50d85d016f9338d586\",\n" +
                "                \"display_value\": \"user@mail.example\"\n" +
                "            }\n" +
                "        ],\n" +
                "        \"driving_license\": [],\n" +
                "        \"bank_account\": [],\n" +
                "        \"credit_card\": [],\n" +
                "        \"passport\": [],\n" +
                "        \"nid\": [],\n" +
                "        \"sin\": [],\n" +
                "        \"tax_id\": []\n" +
                "    },\n" +
                "    \"accessed_service\": {\n" +
                "        \"pwm\": 1537186735\n" +
                "    },\n" +
                "    \"modify_time\": 1537186735,\n" +
                "    \"create_time\": 1537186735\n" +
                "}";
    }
}
