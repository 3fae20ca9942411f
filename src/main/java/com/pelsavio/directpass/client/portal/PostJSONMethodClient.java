/*
 * Sends a JSON object as the body of a blocking HTTP POST and returns the response text, turning
 * failures into a small JSON error string. Callers set the body with setJSONObject, optionally set
 * getCookie, then call postReqest. That method reads and writes static session state in
 * EnvProperty: it sends the stored ci_session cookie when EnvProperty.USE_COOKIE is on. When
 * getCookie is true it takes a new ci_session from the response headers and saves it through
 * AccountStatusHelper. The client for each post is published in EnvProperty.mHttpClient so cancel
 * can shut it down.
 */
package com.pelsavio.directpass.client.portal;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Posts a JSON body with HttpPost and returns the response as a string,
 * or a "NetworkError" JSON string on failure.
 */
public class PostJSONMethodClient {
    private static final String TAG = PostJSONMethodClient.class.getSimpleName();
    private final boolean DBG = false;

    static final Logger Log = LoggerFactory.getLogger(PostJSONMethodClient.class);

    private int defaultConnTimeout = 30000;
    private int defaultSocketTimeout = 5000;
    private JSONObject jsonObj;
    private HashMap<String, String> params;
    /**
     * When true, postReqest extracts ci_session from the response headers and keeps the client's
     * cookie store in EnvProperty.cookieStore.
     */
    public Boolean getCookie;
    public Boolean useCookie;

    private Context mContext = null;


    /**
     * Codes reported in the NetworkError JSON; HTTP_CLIENT_ERROR maps each to its message text.
     */
    public static final int ERROR_HTTP_PROTOCOL = 190001;
    public static final int ERROR_CONNECTION = 190002;
    public static final int ERROR_UNKNOWN = 190003;

    public static final HashMap<Integer,String> HTTP_CLIENT_ERROR = new HashMap<Integer,String>();
    static {
        HTTP_CLIENT_ERROR.put(ERROR_HTTP_PROTOCOL, "Http protocol error");
        HTTP_CLIENT_ERROR.put(ERROR_CONNECTION, "Connection error");
        HTTP_CLIENT_ERROR.put(ERROR_UNKNOWN, "Unknown error");
    }

    /**
     * Looks cookies up by the URL's host alone, so its path and scheme play no part; an
     * unparseable URL throws MalformedURLException, and a host with no cookies gives null.
     */
    public static String getCookieFromAppCookieManager(String url) throws MalformedURLException {
        String cookieStr = null;

        /* Processing cookies */
        CookieManager webManager = CookieManager.getInstance();
        if(webManager == null)  return null;

        URL uri = new URL(url);

        cookieStr = webManager.getCookie(uri.getHost());
        if(cookieStr == null)   return null;

        return cookieStr;
    }

    public PostJSONMethodClient() {
        // Header cookie extraction stays off until a caller sets getCookie to true.
        useCookie = getCookie = false;
    }

    public PostJSONMethodClient(Context context) {
        useCookie = getCookie = false;
        // Keeps the application context rather than the caller's, so a short-lived Activity passed
        // in is not held.
        mContext = context.getApplicationContext();
    }

    public PostJSONMethodClient(int connectionTimeout, int socketTimeout) {
        useCookie = getCookie = false;
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
    }

    /**
     * Closes the connections of whichever client the most recent postReqest stored, which may
     * belong to a different instance of this class.
     */
    public void cancel() {
        EnvProperty.mHttpClient.getConnectionManager().shutdown();
    }



    public void setJSONObject(JSONObject jsonObj) {
        this.jsonObj = jsonObj;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the response body as a String, the error JSON string after a protocol, I/O or other
     * failure, or null on a socket timeout or when building the error JSON fails.
     */
    public Object postReqest(String uri) {
        HttpResponse response = null;
        String responseStr = null;

        BasicHttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 30000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 15000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        // The client is also stored in a static field so cancel() can reach it; concurrent posts
        // overwrite that field, but each request executes on and shuts down its own client.
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        EnvProperty.mHttpClient = httpClient;
        HttpPost httppost = new HttpPost(uri);
        Log.debug("posted url = "+ uri);
        int errCode = 0;
        try {
            // The body is encoded as UTF-8 on every path. A null jsonObj throws here and is
            // reported as ERROR_UNKNOWN.
            StringEntity jsonEntity = new StringEntity(jsonObj.toString(), "UTF-8");
            httppost.setEntity(jsonEntity);
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");


            httppost.setHeader("User-Agent", "DP_ANDROID_Tower_3_5");

            // URIs pointing at a local host get an Origin header naming the portal.
            if (uri.contains("://localhost:")) {
                httppost.setHeader("Origin", "https://portal.example");
            }

            // The stored session cookie is sent under EnvProperty.DP_3_5_DOMAIN even when
            // CI_SESSION is empty, a case that is only logged.
            if (EnvProperty.USE_COOKIE) {
                CookieStore cookieStore = new BasicCookieStore();

                if(TextUtils.isEmpty(EnvProperty.CI_SESSION)){
                    Log.debug("empty error");
                }
                BasicClientCookie cookie =	new BasicClientCookie("ci_session", EnvProperty.CI_SESSION);
                cookie.setDomain(EnvProperty.DP_3_5_DOMAIN);

                cookieStore.addCookie(cookie);
                httpClient.setCookieStore(cookieStore);
                // Sending the session cookie also clears IS_CREATE_ACCOUNT.
                EnvProperty.IS_CREATE_ACCOUNT = false;
                response = httpClient.execute(httppost);
            } else {
                response = httpClient.execute(httppost);
            }

            // The whole body is read into a string before the headers are checked; the client is
            // closed afterwards in the finally block.
            InputStream inputStream = response.getEntity().getContent();
            responseStr = IOUtils.convertStreamToString(inputStream);
            if(getCookie){
                Header[] headers = response.getAllHeaders();
                // The last header carrying ci_session wins
                String headerStr = "";

                for(Header header2 : headers){
                    String str = header2.toString();
                    if(str.indexOf("ci_session=")!=-1){
                        headerStr = header2.toString();
                    }
                }

                if(TextUtils.isEmpty(headerStr)){
                    Log.debug("header empty");
                }
                if (!TextUtils.isEmpty(headerStr)) {
                    String cookieTemp = "";
                    // For a header printed as "Set-Cookie: ci_session=abc123; path=/" the split
                    // gives "Set-Cookie: " and "abc123; path=/"; the loop keeps the last piece,
                    // and the split on ";" below leaves "abc123".
                    String[] cookieTemp1 = headerStr.split("ci_session=");
                    for (String s : cookieTemp1) {
                        cookieTemp = s;

                    }
                    String[] tempValue = cookieTemp.split(";");
                    // When the remainder splits into no pieces, as ";" does, the whole remainder
                    // is used as the value.
                    String cookieValue = tempValue.length > 0 ? tempValue[0] : cookieTemp;
                    // The new value replaces CI_SESSION in memory and is persisted through the
                    // static EnvProperty.Mcontext, so later posts with USE_COOKIE send it.
                    EnvProperty.SET_CI_SESSION = false;
                    EnvProperty.CI_SESSION = cookieValue;

                    AccountStatusHelper.setCISession(
                            EnvProperty.Mcontext,
                            EnvProperty.CI_SESSION);

                    if (TextUtils.isEmpty(EnvProperty.CI_SESSION)) {
                        Log.error("Can\'t get CI_SESSION Somehow.");
                    }else{
                        Log.debug("Obtained CI_SESSION.");
                    }

                }
            }
            if(getCookie){
                Log.debug("post get cookie");
                EnvProperty.cookieStore = httpClient.getCookieStore();
            }
        } catch (SocketTimeoutException e) {
            errCode = ERROR_CONNECTION;
            e.printStackTrace();
            return null;
        } catch (ClientProtocolException e) {
            errCode = ERROR_HTTP_PROTOCOL;
            e.printStackTrace();
        } catch (IOException e) {
            errCode = ERROR_CONNECTION;
            e.printStackTrace();
        } catch (Exception e) {
            errCode = ERROR_UNKNOWN;
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early timeout return, releasing this request's
            // connections.
            httpClient.getConnectionManager().shutdown();
        }

        // A refused connection, for example, yields
        // {"NetworkError":{"errCode":"190002","errMessage":"Connection error"}}, with the code
        // stored as a string.
        if (errCode != 0) {
            Log.debug("error Code = "+ errCode);
            JSONObject error = new JSONObject();
            try {
                JSONObject errDetail = new JSONObject();
                errDetail.put("errCode", String.valueOf(Integer.toString(errCode)));
                errDetail.put("errMessage", HTTP_CLIENT_ERROR.get(errCode) );
                error.put("NetworkError", errDetail );
                return error.toString();
            } catch (JSONException je) {
                je.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }


        // Reached only without error, when responseStr holds the body read above.
        return responseStr;
    }

}
