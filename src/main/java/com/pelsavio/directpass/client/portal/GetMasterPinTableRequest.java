/*
 * Builds a JSON body from the map given to composeParams and posts it to a URL through its own
 * PostJSONMethodClient, returning whatever that client returns. doRequest copies each map entry
 * into the body, keeping "provide_anonymous_feedback" as a Boolean and casting every other value
 * to String. It then copies the global cookie flags from EnvProperty onto the client before
 * posting. composeParams must run before doRequest, because params starts out null.
 */
package com.pelsavio.directpass.client.portal;

import com.pelsavio.directpass.client.RestRequest;
import com.pelsavio.directpass.properties.EnvProperty;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Interface methods implementation for the REST Client */

public class GetMasterPinTableRequest implements RestRequest {
    private Object params;
    /**
     * Each request object owns its own post client, and cancel() forwards to that same instance.
     */
    private PostJSONMethodClient postJsonMethod = new PostJSONMethodClient(30000, 10000);

    public Boolean getCookie = false;
    public Boolean useCookie = false;
    @Override
    public Object doRequest(String url) {
        JSONObject postparams = new JSONObject();
        try {
            String key;
            String value;
            Boolean b_value;
            // The map must be a HashMap whose keys are Strings; any other type throws
            // ClassCastException, which the JSONException handler below does not catch.
            Iterator itr = ((HashMap) params).entrySet().iterator();
            JSONObject json = new JSONObject();
            while (itr.hasNext()) {
                Map.Entry entry = (Map.Entry) itr.next();
                key = (String) entry.getKey();
                value = "";
                b_value = false;
                // This key keeps its Boolean value, so setTowerGAfeedback can pass a Boolean;
                // every other key's value must be a String or the cast fails.
                if (key.equals("provide_anonymous_feedback")) {
                    value = "";
                    b_value = (Boolean)entry.getValue();
                }else value = (String) entry.getValue() ;


                if(key.equals("provide_anonymous_feedback")){
                    json.put(key,b_value);
                    postparams.put(key,b_value);
                }else{
                    json.put(key, value);
                    postparams.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



        // The flags are read here, when the request actually runs, so the values LicenseRestClient
        // set just before starting the task are the ones used.
        postJsonMethod.getCookie = EnvProperty.GET_COOKIE;
        postJsonMethod.useCookie = EnvProperty.USE_COOKIE;
        // When EnvProperty.TEST_CREATEINFO is not the "" literal, its text is parsed and posted in
        // place of the built body; if that parse fails, this call sets no body at all.
        if(EnvProperty.TEST_CREATEINFO != "") {
            try {
                JSONObject json = new JSONObject(EnvProperty.TEST_CREATEINFO);
                postJsonMethod.setJSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            postJsonMethod.setJSONObject(postparams);
        }
        // LicenseRestClient casts this return value to String.
        return postJsonMethod.postReqest(url);
    }

    @Override
    public void cancel() {
        if (postJsonMethod != null)
            postJsonMethod.cancel();
    }

    @Override
    public void composeParams(Object params) {
        this.params = params;
    }
}
