/*
 * Sends blocking HTTP GET requests with the Apache client and returns the response body as a
 * string. For settings URLs it returns a return code taken from the JSON body instead. Callers set
 * the cookie flags through the setters before calling requestUrl, which reads them to pick the
 * cookie source: the WebView cookie jar via getCookieFromAppCookieManager, or a ci_session cookie
 * built from EnvProperty. requestUrl passes settings responses to getResultJson and maps non-200
 * replies and transport errors to TrendException codes. The static unescape helper is not used on
 * the request path.
 */
package com.pelsavio.directpass.client.tower;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.pelsavio.directpass.exception.ExceptionHandler;
import com.pelsavio.directpass.exception.TrendException;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.IOUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Blocking HTTP GET helper built on the Apache client, with three cookie modes that requestUrl
 * checks in a fixed order: useCookie, then useSessionCookie, then none.
 */
public class HttpGetJSONMethodClient {
    static final Logger Log = LoggerFactory.getLogger(HttpGetJSONMethodClient.class);
    public Boolean getCookie = false;
    public Boolean useCookie = false;
    public Boolean useSessionCookie = false;

    protected Context context = null;


    public HttpGetJSONMethodClient(Context context){
        // Keeps the application context rather than the one passed in, so an Activity handed in is
        // not held by this object.
        this.context = context.getApplicationContext();
    }

    public HttpGetJSONMethodClient(){
    }

    // Replaces every "\\uXXXX" escape sequence with the character it encodes
    public static String convertUTF8EncodedStringToNormalString( String literalString )
    {
        if( literalString.indexOf("\\u") == -1)
            return literalString;

        int offs = literalString.indexOf("\\u");
        int intChar;
        StringBuilder buff = new StringBuilder();
        while(offs != -1)
        {
            if( offs != 0 )
            {
                String head = literalString.substring(0, offs);
                buff.append( head );
            }
            intChar = Integer.parseInt(
                    literalString.substring( offs + 2, offs + 6 ), 16 );
            literalString = literalString.substring( offs + 6 );
            buff.append((char) intChar);
            offs = literalString.indexOf("\\u");
        }
        // Appends whatever follows the last escape.
        buff.append( literalString );
        literalString = buff.toString();
        return literalString;
    }

    public static String getCookieFromAppCookieManager(String url) throws MalformedURLException {
        String sCookie = null;

        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager == null)
            return null;

        // Only the host is the lookup key, so the scheme, port and path of url don't change which
        // cookies come back. A malformed url throws MalformedURLException, which requestUrl
        // catches as an IOException (code 21004).
        URL sURL = new URL(url);
        String allCookies = cookieManager.getCookie(sURL.getHost());
        if (allCookies == null)
            return null;
        else
            sCookie = allCookies;

        return sCookie;
    }

    /**
     * Reduces a settings response body to a return code string. It returns "-1" for null input, a
     * missing returncode, a JSON parse failure, or a data.user_account of "false" or "False";
     * otherwise it returns the returncode value. The body is parsed again for each of the three
     * checks.
     */
    public String getResultJson(String str) {
        if (str == null)
            return "-1";

        try {
            // A parse failure in this first pass is only printed, so the account check is skipped
            // and the returncode pass decides. data is read with getString and parsed again, which
            // accepts either a nested object or a string holding JSON.
            JSONObject data_obj = new JSONObject(str);
            if (!data_obj.isNull("data")) {
                data_obj = new JSONObject(data_obj.getString("data"));
                if (!data_obj.isNull("user_account")) {
                    if (data_obj.getString("user_account").equals("false") || data_obj.getString("user_account").equals("False")) {
                        return "-1";
                    }
                }
            }
        }
        catch (JSONException e1) {
            e1.printStackTrace();
        }

        String sReturnCode = "-1";

        try {
            JSONObject returncode_obj = new JSONObject(str);
            if (!returncode_obj.isNull("returncode")) {
                sReturnCode = returncode_obj.getString("returncode");
                // Any code other than "0" is returned unchanged; for example, "3" returns "3"
                // without the data section being parsed.
                if (!sReturnCode.equals("0"))
                    return sReturnCode;
            } else {
                Log.error("returncode err");
                return "-1";
            }
        }
        catch (JSONException e1) {
            e1.printStackTrace();
            return "-1";
        }

        try {
            // Reached only with code "0". Logs the locale and returns "-1" if data or user_license
            // is not valid JSON, else "0".
            JSONObject obj = new JSONObject(str);

            if (!obj.isNull("data")) {
                JSONObject obj1 = new JSONObject(obj.getString("data"));
                if (!obj1.isNull("locale"))
                    Log.info("Parse json locale:" + obj1.getString("locale"));
                if (!obj1.isNull("user_name")) {
                }
                if (!obj1.isNull("user_license")) {
                    JSONObject obj_ul = new JSONObject(obj1.getString("user_license"));

                    if (!obj_ul.isNull("AccountAuthentication")) {
                    }
                    if (!obj_ul.isNull("LicenseInfo")) {
                    }

                    if (!obj_ul.isNull("AccountInfo")) {
                    }
                }

                if (!obj1.isNull("subscription_info")) {
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            Log.error("JSONException err");
            return "-1";
        }

        return sReturnCode;
    }

    /**
     * Runs a GET on url and returns the body. Throws TrendException 21002 for a status other than
     * 200, 21003 for a protocol error and 21004 for an I/O error. Other exceptions go to
     * ExceptionHandler.handleUnCheckedException; if that returns, result is returned as it stands,
     * which is null when the failure came before the body was read.
     */
    public String requestUrl(String url) throws Exception{

        String result = null;
        BasicClientCookie basicClientCookie;
        DefaultHttpClient httpClient = new DefaultHttpClient();

        try {
            // Each call uses its own client, which is also stored in a shared static field, and
            // shuts it down after the request.
            EnvProperty.mHttpClient = httpClient;

            HttpGet getRequest = new HttpGet(url);

            getRequest.setHeader("User-Agent", "DP_ANDROID_Tower_3_5");

            HttpResponse httpResponse = null;

            // useCookie is checked first, so with both flags set the WebView cookies are sent and
            // no session cookie is added.
            if (useCookie) {
                String sCookie = getCookieFromAppCookieManager(url);
                getRequest.addHeader("Cookie", sCookie);
                httpResponse = httpClient.execute(getRequest);
            }
            else if(useSessionCookie) {
                CookieStore cookieStore = new BasicCookieStore();

                // An empty session id is only logged; the ci_session cookie is still added with
                // that value.
                if (TextUtils.isEmpty(EnvProperty.CI_SESSION)) {
                    Log.debug("empty error");
                }

                basicClientCookie = new BasicClientCookie("ci_session", EnvProperty.CI_SESSION);
                // The client sends this cookie on requests whose host matches
                // EnvProperty.DP_3_5_DOMAIN.
                basicClientCookie.setDomain(EnvProperty.DP_3_5_DOMAIN);
                cookieStore.addCookie(basicClientCookie);
                httpClient.setCookieStore(cookieStore);

                httpResponse = httpClient.execute(getRequest);
            } else
                httpResponse = httpClient.execute(getRequest);

            int statusCode=httpResponse.getStatusLine().getStatusCode();

            if(statusCode != HttpStatus.SC_OK) {
                // Shut down here because the TrendException catch below rethrows without shutting
                // the client down.
                httpClient.getConnectionManager().shutdown();
                throw new TrendException("Suggestion request failed", 21002);
            }

            HttpEntity httpEntity = httpResponse.getEntity();

            // convert content stream to a String
            String resultString = IOUtils.convertStreamToString(httpEntity.getContent());
            // The whole entity is read before shutdown, since shutdown releases the connection the
            // content stream reads from.
            httpClient.getConnectionManager().shutdown();

            result = resultString;

            // For any URL containing "api/settings", the body is replaced by getResultJson's code,
            // so these callers get a value such as "0" or "-1" instead of JSON.
            if(url.equals("https://pwm.vendor.example/api/settings") || url.indexOf("api/settings") != -1) {
                result = getResultJson(resultString);
            }

        } catch (TrendException e) {
            // Rethrown as is, so the generic Exception catch below cannot replace the 21002 code.
            throw e;
        } catch (ClientProtocolException e) {
            httpClient.getConnectionManager().shutdown();
            throw new TrendException("ClientProtocolException", 21003);
        } catch (IOException e) {
            // MalformedURLException from getCookieFromAppCookieManager is an IOException and ends
            // up here.
            httpClient.getConnectionManager().shutdown();
            throw new TrendException("IOException", 21004);
        } catch (Exception e) {
            httpClient.getConnectionManager().shutdown();
            ExceptionHandler.handleUnCheckedException(e);
        }

        return result;
    }

    public void getCookie(boolean useCookie) {
        this.getCookie = useCookie;
    }

    public void useCookie(boolean useCookie) {
        this.useCookie = useCookie;
    }

    public void useSessionCookie(boolean useSessionCookie) {
        this.useSessionCookie = useSessionCookie;
    }

}
