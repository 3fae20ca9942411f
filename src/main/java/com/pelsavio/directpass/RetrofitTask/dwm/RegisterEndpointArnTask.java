/*
 * Registers this device for push notifications in three chained asynchronous steps. start checks
 * whether registration is needed and that an FCM token exists, then asks the portal for temporary
 * AWS credentials. onHandleResponse takes those credentials and runs an AsyncTask that creates an
 * SNS platform endpoint for the token. onHandleResponse then takes the endpoint ARN and sends it
 * to the portal with the device ID, build, locale and time zone. The ARN, locale and time zone are
 * cached only when the portal answers returncode "0", and those cached values decide whether a
 * later start does anything; this class's own failure handling only logs.
 */
package com.pelsavio.directpass.RetrofitTask.dwm;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.dwm.GetAWSAccessTokenResponse;
import com.pelsavio.directpass.model.dwm.RegisterEndpointArnPayload;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DWMUtils;

import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterEndpointArnTask {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(RegisterEndpointArnTask.class),
            "[DWM][GetAlertHistoryTask] ");

    private Context mContext;
    private Call mCall;
    private int mEventSUCC;
    private int mEventFAIL;

    private RetrofitBaseApi mBaseAPI;
    private String mSession;
    private String mFcmToken;
    /**
     * The SNS platform application under which each endpoint is created; its region segment
     * matches the us-west-2 region the SNS client is set to below.
     */
    private String mPlatformApplicationArn = "arn:aws:sns:us-west-2:000000000000:app/GCM/PLATFORM_APPLICATION_NAME";
    /**
     * Kept as an inner (non-static) task so it can read mFcmToken and mPlatformApplicationArn and
     * call back into onHandleResponse with its result.
     */
    private CreateEndpontArnTask mCreateEndpontArnTask;

    /**
     * fcmToken and session are only stored here and checked when start runs; the session becomes
     * the ci_session cookie value on both portal requests.
     */
    public RegisterEndpointArnTask(Context context, String fcmToken, String session) {
        this.mContext = context;
        mBaseAPI = new PortalRetrofit().getBaseAPI();
        mFcmToken = fcmToken;
        mSession = session;

        mEventSUCC = 1600;
        mEventFAIL = 1601;
    }

    /**
     * Step one: requests temporary AWS credentials from the portal. Only a body whose returncode
     * equals "0" moves on to onHandleResponse; a null response or body, any other code, or a
     * transport failure ends the chain after logging.
     */
    private void executeAsync_GetAccessToken() {
        mCall = mBaseAPI.getAWSAccessToken("ci_session=" + mSession);
        mCall.enqueue(new RetrofitCallback<GetAWSAccessTokenResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                Log.error("Get Aws access token fail, " + t.getMessage());
            }

            @Override
            public void onResponse(Response<GetAWSAccessTokenResponse> response) {
                super.onResponse(response);
                if (response == null || response.body() == null) {
                    Log.error("Invalid Response<GetAWSAccessTokenResponse>");
                    return;
                }
                GetAWSAccessTokenResponse resp = response.body();
                // TextUtils.equals accepts null, so a missing returncode counts as failure instead
                // of throwing.
                if (TextUtils.equals(resp.getReturncode(), "0")) {
                    Log.info("Get Aws access token success.");
                    onHandleResponse(resp);
                } else {
                    Log.error("Get Aws access token fail.");
                }
            }
        });
    }

    /**
     * Step three: sends the endpoint ARN and device details to the portal. The cache is written
     * from the payload itself, so it holds exactly the values that were registered and that
     * isNeedRegisterArn compares against next time.
     */
    private void executeAsync_RegisterEndpointArn(RegisterEndpointArnPayload payload) {
        mCall = mBaseAPI.registerEndpointArn("ci_session=" + mSession, payload);
        mCall.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                Log.error("Register endpoint token fail, " + t.getMessage());
            }

            @Override
            public void onResponse(Response<ResponseBody> response) {
                super.onResponse(response);
                try {
                    // Retrofit leaves body() null for a non-2xx reply; the exception that follows
                    // falls into the generic catch below and is only logged.
                    String responseBody = response.body().string();
                    JSONObject json = new JSONObject(responseBody);
                    String returnCode = json.getString("returncode");
                    if (returnCode != null && returnCode.equals("0")) {
                        // Caching happens only on returncode "0"; otherwise the old cached values
                        // stay, so the next start still sees a difference and tries again.
                        DWMUtils.getInstance(mContext).setCachedEndpointArn(payload.getToken());
                        DWMUtils.getInstance(mContext).setCachedArnLocale(payload.getLocale());
                        DWMUtils.getInstance(mContext).setCachedArnTimeZone(payload.getTimezone());
                        Log.info("Register endpoint token success.");
                    } else {
                        Log.error("Register endpoint token fail, API no response");
                    }
                } catch (JSONException e) {
                    Log.error("Register endpoint token fail, " + e.getMessage());
                } catch (Exception e) {
                    Log.error("Register endpoint token fail, " + e.getMessage());
                }
            }
        });
    }

    /**
     * Decides whether start proceeds, checking in this order: local mode always skips, even with
     * an empty cache; otherwise an empty cached ARN, a cached locale that differs from the
     * upper-cased display locale, or a cached time zone that differs from the default zone ID each
     * force registration. Example: cached zone "Europe/Paris" with the device now on "Asia/Tokyo"
     * returns true.
     */
    private boolean isNeedRegisterArn() {
        if(AccountStatusHelper.isLocalMode(mContext)){
            Log.info("Is Local mode, skip register arn.");
            return false;
        }
        if (TextUtils.isEmpty(DWMUtils.getInstance(mContext).getCachedEndpointArn())) {
            Log.info("endpoint arn is empty, need to create ARN.");
            return true;
        }
        // Upper-casing here mirrors the payload's setLocale, so an unchanged locale compares equal
        // to the cached one.
        if (!TextUtils.equals(DWMUtils.getInstance(mContext).getCachedArnLocale(), CommonUtils.getDispLocale(
                mContext).toUpperCase())) {
            Log.info("Locale changed, need to update ARN.");
            return true;
        }
        if (!TextUtils.equals(DWMUtils.getInstance(mContext).getCachedArnTimeZone(),
                TimeZone.getDefault().getID())) {
            Log.info("Timezone changed, need to update ARN.");
            return true;
        }

        return false;
    }

    /**
     * Dispatches on the type of item: credentials start the SNS AsyncTask, and a
     * CreateEndpointArnResponse builds the portal payload; any other type is ignored. The second
     * branch runs on the AsyncTask's background thread because doInBackground calls this method
     * directly, and it only builds a payload and enqueues a call.
     */
    public void onHandleResponse(Object item) {
        if (item == null) {
            Log.error("Response is null.");
            return;
        }
        if (item instanceof GetAWSAccessTokenResponse) {
            GetAWSAccessTokenResponse data = (GetAWSAccessTokenResponse) item;
            // Access key, secret key and session token together form the short-lived session
            // credentials used for the SNS call.
            mCreateEndpontArnTask = new CreateEndpontArnTask(data.getData().getAccess_key(),
                    data.getData().getSecret_access_key(),
                    data.getData().getSession_token());
            // execute runs doInBackground off the main thread, which the blocking SNS SDK call
            // needs.
            mCreateEndpontArnTask.execute();
        } else if (item instanceof CreateEndpointArnResponse) {
            RegisterEndpointArnPayload payload = new RegisterEndpointArnPayload();
            payload.setDeviceID(AppStatusHelper.getDWMDeviceID(mContext));
            // The SNS endpoint ARN travels in the token field, and that field is what gets cached
            // as the endpoint ARN on success.
            payload.setToken(((CreateEndpointArnResponse) item).getEndpointArn());
            payload.setPlatform("android");
            payload.setBuild(CommonUtils.getAppVersionName(mContext));
            payload.setTimezone(TimeZone.getDefault().getID());
            payload.setLocale(CommonUtils.getDispLocale(mContext).toUpperCase());
            executeAsync_RegisterEndpointArn(payload);
        }
    }

    /**
     * Entry point. The cache check runs first, so a registered, unchanged device never checks the
     * token or touches the network; an empty FCM token then stops the chain before credentials are
     * fetched, because SNS needs that token to create the endpoint.
     */
    public void start() {
        if(!isNeedRegisterArn()){
            Log.info("The endpoint arn was registered or data does not changed.");
            return;
        }
        if (TextUtils.isEmpty(mFcmToken)) {
            Log.info("The firebase token is empty so cannot register the endpoint Arn.");
            return;
        }
        executeAsync_GetAccessToken();
    }

    /**
     * Step two, run off the main thread: builds an SNS client from the temporary credentials and
     * creates a platform endpoint for the FCM token. Any exception is logged and ends the chain;
     * the result is always null and onPostExecute is not overridden, so success is reported only
     * through onHandleResponse.
     */
    public class CreateEndpontArnTask extends AsyncTask<Void, Void, Void> {
        private String mAccessKey;
        private String mSecretKey;
        private String mSessionToken;

        // constructor
        public CreateEndpontArnTask(String accessKey, String secretKey, String sessionToken) {
            this.mAccessKey = accessKey;
            this.mSecretKey = secretKey;
            this.mSessionToken = sessionToken;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {

                BasicSessionCredentials credentials = new BasicSessionCredentials(mAccessKey, mSecretKey,
                        mSessionToken);


                AmazonSNSClient amazonSNSClient = new AmazonSNSClient(credentials);
                // setEndpoint is applied after setRegion, so requests go to the URL returned by
                // EnvProperty.url.
                amazonSNSClient.setRegion(Region.getRegion(Regions.US_WEST_2));

                amazonSNSClient.setEndpoint(EnvProperty.url("https://sns.us-west-2.amazonaws.com"));
                CreatePlatformEndpointRequest request = new CreatePlatformEndpointRequest();
                request.setToken(mFcmToken);
                request.setPlatformApplicationArn(mPlatformApplicationArn);

                // Blocking network call; the ARN is wrapped in its own type so onHandleResponse
                // can tell it apart from the credentials response.
                String endpointArn = amazonSNSClient.createPlatformEndpoint(request).getEndpointArn();

                onHandleResponse(new CreateEndpointArnResponse(endpointArn));
            } catch (AmazonServiceException exception) {
                Log.error("[AmazonServiceException] Create endpoint crash: " + exception.getMessage());
            } catch (RuntimeException exception) {
                Log.error("[RuntimeException] Create endpoint crash: " + exception.getMessage());
            } catch (Exception exception) {
                Log.error("[Exception] Create endpoint crash: " + exception.getMessage());
            }

            return null;
        }
    }

    /**
     * Wrapper whose only role is to give the endpoint ARN a distinct type, which onHandleResponse
     * uses to choose the payload-building branch.
     */
    private class CreateEndpointArnResponse {
        private String mEndpointArn;

        public CreateEndpointArnResponse(String endpointArn) {
            mEndpointArn = endpointArn;
        }

        public String getEndpointArn() {
            return mEndpointArn;
        }

        public void setEndpointArn(String mEndpointArn) {
            this.mEndpointArn = mEndpointArn;
        }
    }
}
