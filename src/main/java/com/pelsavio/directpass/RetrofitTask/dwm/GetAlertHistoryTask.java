/*
 * Fetches alert history from the portal API for one session and reports the outcome on the default
 * EventBus rather than returning it. The constructor builds the Retrofit call up front, and
 * executeAsync enqueues it. The callback reads the raw body as text, checks its "returncode"
 * field, and posts one of two events: a success event carrying a parsed GetAlertHistoryResponse,
 * or a failure event. Subscribers tell the two outcomes apart only by the integer IDs held in
 * mEventSUCC and mEventFAIL. Two private helpers build GetAlertHistoryResponse objects from fixed
 * JSON text in the same shape the success path parses.
 */
package com.pelsavio.directpass.RetrofitTask.dwm;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.dwm.GetAlertHistoryResponse;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class GetAlertHistoryTask {

    /**
     * Static, so one logger is shared by all instances, and every message gets the
     * "[DWM][GetAlertHistoryTask] " prefix for filtering.
     */
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(GetMonitorListTask.class), "[DWM][GetAlertHistoryTask] ");
    /**
     * Handed to RetrofitCallback when the call is enqueued, so the task holds this Context
     * reference from construction until the request completes.
     */
    Context mContext;
    private RetrofitBaseApi mBaseAPI;
    /**
     * Built once in the constructor and enqueued by executeAsync. A Retrofit Call can run only
     * once, so calling executeAsync a second time on the same instance makes Retrofit throw
     * IllegalStateException instead of sending the request again.
     */
    private Call mCall;
    /**
     * Event ID posted when the server answers with returncode "0". It is set to 1560 in the
     * constructor, which keeps it distinct from the pin-code task's 1540/1541 and the monitor-list
     * task's 1570/1571 on the shared default bus.
     */
    private int mEventSUCC;
    /**
     * Event ID for every failure path: a transport failure, a non-"0" return code, unparsable
     * JSON, or any other exception while reading the body.
     */
    private int mEventFAIL;

    /**
     * Only prepares the request; nothing is sent until executeAsync runs. The session id is
     * appended to "ci_session=" by string concatenation, so a null id yields "ci_session=null"
     * rather than an exception.
     */
    public GetAlertHistoryTask(Context context, String sessionId)
    {
        mContext = context;
        // A fresh PortalRetrofit is created for each task, and its API interface is used for this
        // single call.
        mBaseAPI = new PortalRetrofit().getBaseAPI();

        // The call's body is consumed as a raw ResponseBody in the callback, which is why the JSON
        // is parsed by hand below.
        mCall = mBaseAPI.getAlertHistory("ci_session="+sessionId);

        mEventSUCC = 1560;
        mEventFAIL = 1561;
    }

    /**
     * Returns immediately after enqueuing. The result arrives later through the callback, and each
     * path through it posts one event.
     */
    public void executeAsync()
    {
        Log.debug("mBaseAPI.getClass():" + mBaseAPI.getClass());

        mCall.enqueue(new RetrofitCallback<ResponseBody>(mContext)
        {
            @Override
            public void onFailure(Throwable t)
            {
                // The shared RetrofitCallback failure handling runs before this task posts its own
                // event.
                super.onFailure(t);

                Log.debug("onFailure");
                // RetrofitHttpEvent's helper builds the failure event from the Throwable with this
                // task's fail ID, and the event is then posted on the default bus.
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mEventFAIL, false);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<ResponseBody> response)
            {
                // The base response handling runs first; the body is then read here whatever the
                // HTTP status was.
                super.onResponse(response);

                String bodyString = null;
                String retCode = null;

                try
                {
                    int code = response.code();
                    String message = response.message();
                    boolean isSuccessful = response.isSuccessful();
                    // Retrofit leaves body() null for non-2xx responses, so on an HTTP error
                    // status this line throws NullPointerException, and the generic Exception
                    // catch turns that into a bare fail event. string() consumes the body stream
                    // in one read, so the text is kept in bodyString and reused for the typed
                    // parse below.
                    bodyString = response.body().string();

                    JSONObject json_obj = new JSONObject(bodyString);
                    // getString throws JSONException when "returncode" is missing, which sends
                    // control to the JSONException catch. Android's org.json converts a numeric
                    // value to its text, so a returncode of 0 reads as "0".
                    retCode = json_obj.getString("returncode");

                    RetrofitHttpEvent event = null;

                    // Only the exact text "0" counts as success. For example, "1" or " 0" takes
                    // the failure branch, with that code attached to the event.
                    if (retCode != null && retCode.equals("0"))
                    {
                        // The same text is parsed a second time, into the typed response; the
                        // JSONObject above serves only to read the return code.
                        GetAlertHistoryResponse resultObject = GetAlertHistoryResponse.objectFromData(bodyString);
                        event = new RetrofitHttpEvent(mEventSUCC, resultObject);
                    }
                    else
                        event = new RetrofitHttpEvent(mEventFAIL, null, retCode,"");   //success get, but it is error data

                    // This path posts one event per response on the default bus instance, the same
                    // instance the other tasks post to.
                    EventBus.getDefault().post(event);
                }
                catch (JSONException e)
                {
                    // Reached when the body text is not a JSON object or lacks "returncode"; the
                    // fail event carries no return code and no description.
                    Log.error(e.getMessage());
                    RetrofitHttpEvent event = new RetrofitHttpEvent(mEventFAIL, null);
                    EventBus.getDefault().post(event);
                }
                catch (Exception e)
                {
                    // Catches everything else thrown in the try, such as the NullPointerException
                    // from a null body or an IOException while reading it, and posts the same bare
                    // fail event.
                    Log.error(e.getMessage());
                    RetrofitHttpEvent event = new RetrofitHttpEvent(mEventFAIL, null);
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    // Sample responses for testing
    private GetAlertHistoryResponse makeEmptyData()
    {
        // Parses an object whose only key is an empty "alerts" array, through the same
        // objectFromData used on the success path.
        String fakeData = "{\"alerts\": []}";
        return GetAlertHistoryResponse.objectFromData(fakeData);
    }

    /**
     * Builds a GetAlertHistoryResponse from fixed JSON text, using the same objectFromData parser
     * as the success path.
     */
    private GetAlertHistoryResponse makeFakeData()
    {
        // The text holds seven entries under "alerts". Each has alert_id, breach_date, a
        // compromised_field list of field names, is_retrospective, leak_date, site, title and
        // trigger_items. trigger_items maps a field name such as "email" or "telephone" to a list
        // of objects that each carry a single "value" string. The leak_date strings have a letter
        // suffix after the date part.
        String fakeData = "{\n" +
                "    \"alerts\": [\n" +
                "        {\n" +
                "            \"alert_id\": \"alert-id-A\",\n" +
                "            \"breach_date\": \"2017-05-05\",\n" +
                "            \"compromised_field\": [\n" +
                "                \"email\",\n" +
                "                \"password\",\n" +
                "                \"ssn\"\n" +
                "            ],\n" +
                "            \"is_retrospective\": true,\n" +
                "            \"leak_date\": \"2022-01-03-aaa\",\n" +
                "            \"site\": \"aaaa.com\",\n" +
                "            \"title\": \"facebook-aaaa\",\n" +
                "            \"trigger_items\": {\n" +
                "                \"email\": [\n" +
                "                    {\n" +
                "                        \"value\": \"3929fbaed448f09e1729b847049b2d4701e46828cc3bbae2c23836023f889dcf\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"value\": \"96b7b31d35c4bc7c4c6fb2d616c5b51f3cc743cf0ad94b842ee957b31e933c39\"\n" +
                "                    }\n" +
                "                ],\n" +
                "                \"nid\": [\n" +
                "                    {\n" +
                "                        \"value\": \"412737c59d356586ad55bf4595035e2ada7c8f430a901472d3ca49374f872709\"\n" +
                "                    }\n" +
                "                ]\n" +
                "            }\n" +
                "        },\n" +
                "        {\n" +
                "            \"alert_id\": \"alert-id-B\",\n" +
                "            \"breach_date\": \"2017-05-05\",\n" +
                "            \"compromised_field\": [\n" +
                "                \"email\",\n" +
                "                \"password\",\n" +
                "                \"ssn\"\n" +
                "            ],\n" +
                "            \"is_retrospective\": true,\n" +
                "            \"leak_date\": \"2013-05-30-bbb\",\n" +
                "            \"site\": \"bbbb.com\",\n" +
                "            \"title\": \"yahoo-bbbb\",\n" +
                "            \"trigger_items\": {\n" +
                "                \"credit_card\": [\n" +
                "                    {\n" +
                "                        \"value\": \"d94ead0c8bcdbf2042ff8cc1d0b56ff0a6831b48286e770faf0a309f23060fff\"\n" +
                "                    }\n" +
                "                ],\n" +
                "                \"email\": [\n" +
                "                    {\n" +
                "                        \"value\": \"3929fbaed448f09e1729b847049b2d47s01e46828cc3bbae2c23836023f889dcf\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"value\": \"96b7b31d35c4bc7c4c6fb2d616c5b51f3dcc743cf0ad94b842ee957b31e933c39\"\n" +
                "                    }\n" +
                "                ],\n" +
                "                \"nid\": [\n" +
                "                    {\n" +
                "                        \"value\": \"412737c59d356586ad55bf4595035e2ada7c8f430a901472d3ca49374f872709\"\n" +
                "                    }\n" +
                "                ]\n" +
                "            }\n" +
                "        },\n" +
                "        {\n" +
                "            \"alert_id\": \"alert-id-C\",\n" +
                "            \"breach_date\": \"2020-05-05\",\n" +
                "            \"compromised_field\": [\n" +
                "                \"email\",\n" +
                "                \"telephone\",\n" +
                "                \"password\",\n" +
                "                \"bank_account\",\n" +
                "                \"tax_id\"\n" +
                "            ],\n" +
                "            \"is_retrospective\": true,\n" +
                "            \"leak_date\": \"2017-04-20-ccc\",\n" +
                "            \"site\": \"ccccc.com\",\n" +
                "            \"title\": \"tm-cccc\",\n" +
                "            \"trigger_items\": {\n" +
                "                \"email\": [\n" +
                "                    {\n" +
                "                        \"value\": \"96b7b31d35c4bc7c4c6fb2d616c5b51f3cc743cf0ad94b842ee957b31e933c39\"\n" +
                "                    }\n" +
                "                ],\n" +
                "                \"telephone\": [\n" +
                "                    {\n" +
                "                        \"value\": \"03bcf91549e6cc7f1c4453e300d6b7f1efa73437aac5fd78743dad359d70488c\"\n" +
                "                    }\n" +
                "                ]\n" +
                "            }\n" +
                "        },\n" +
                "        {\n" +
                "            \"alert_id\": \"alert-id-D\",\n" +
                "            \"breach_date\": \"2014-05-06\",\n" +
                "            \"compromised_field\": [\n" +
                "                \"credit_card\",\n" +
                "                \"telephone\",\n" +
                "                \"bank_account\"\n" +
                "            ],\n" +
                "            \"is_retrospective\": true,\n" +
                "            \"leak_date\": \"2018-04-30-ddd\",\n" +
                "            \"site\": \"dddd.com\",\n" +
                "            \"title\": \"dddd-Ptnlesstest\",\n" +
                "            \"trigger_items\": {\n" +
                "                \"credit_card\": [\n" +
                "                    {\n" +
                "                        \"value\": \"d94ead0c8bcdbf2042ff8cc1d0b56ff0a6831b48286e770faf0a309f23060fff\"\n" +
                "                    }\n" +
                "                ],\n" +
                "                \"telephone\": [\n" +
                "                    {\n" +
                "                        \"value\": \"ae8e4556e4ce22f322d2b66ffdc005aa48db6aa37c5f172dd3b209de39014ff8\"\n" +
                "                    }\n" +
                "                ]\n" +
                "            }\n" +
                "        },\n" +
                "        {\n" +
                "            \"alert_id\": \"alert-id-E\",\n" +
                "            \"breach_date\": \"2017-05-05\",\n" +
                "            \"compromised_field\": [\n" +
                "                \"email\",\n" +
                "                \"password\",\n" +
                "                \"ssn\"\n" +
                "            ],\n" +
                "            \"is_retrospective\": true,\n" +
                "            \"leak_date\": \"2017-04-30-eee\",\n" +
                "            \"site\": \"eeee.com\",\n" +
                "            \"title\": \"eeee-yahoo\",\n" +
                "            \"trigger_items\": {\n" +
                "                \"credit_card\": [\n" +
                "                    {\n" +
                "                        \"value\": \"d94ead0c8bcdbf2042ff8cc1d0b56ff0a6831b48286e770faf0a309f23060fff\"\n" +
                "                    }\n" +
                "                ],\n" +
                "                \"email\": [\n" +
                "                    {\n" +
                "                        \"value\": \"3929fbwaed448f09e1729b847049b2d47s01e46828cc3bbae2c23836023f889dcf\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"value\": \"96b7b31d35c4bc7c4c6fb2d616c5b51f3dcc743cf0ad94b842ee957b31e933c39\"\n" +
                "                    }\n" +
                "                ],\n" +
                "                \"nid\": [\n" +
                "                    {\n" +
                "                        \"value\": \"412737c59d356586ad55bf4595035e2ada7c8f430a901472d3ca49374f872709\"\n" +
                "                    }\n" +
                "                ]\n" +
                "            }\n" +
                "        },\n" +
                "        {\n" +
                "            \"alert_id\": \"alert-id-F\",\n" +
                "            \"breach_date\": \"2021-05-05\",\n" +
                "            \"compromised_field\": [\n" +
                "                \"email\",\n" +
                "                \"telephone\",\n" +
                "                \"password\",\n" +
                "                \"bank_account\",\n" +
                "                \"tax_id\"\n" +
                "            ],\n" +
                "            \"is_retrospective\": true,\n" +
                "            \"leak_date\": \"2017-04-30-fff\",\n" +
                "            \"site\": \"ffff.com\",\n" +
                "            \"title\": \"ffff-yahoo\",\n" +
                "            \"trigger_items\": {\n" +
                "                \"email\": [\n" +
                "                    {\n" +
                "                        \"value\": \"96b7b31d35c4bc7c4c6fb2d616c5b51f3cc743cf0ad94b842ee957b31e933c39\"\n" +
                "                    }\n" +
                "                ],\n" +
                "                \"telephone\": [\n" +
                "                    {\n" +
                "                        \"value\": \"03bcf91w549e6cc7f1c4453e300d6b7f1efa73437aac5fd78743dad359d70488c\"\n" +
                "                    }\n" +
                "                ]\n" +
                "            }\n" +
                "        },\n" +
                "        {\n" +
                "            \"alert_id\": \"alert-id-G\",\n" +
                "            \"breach_date\": \"2014-05-05\",\n" +
                "            \"compromised_field\": [\n" +
                "                \"credit_card\",\n" +
                "                \"telephone\",\n" +
                "                \"bank_account\"\n" +
                "            ],\n" +
                "            \"is_retrospective\": true,\n" +
                "            \"leak_date\": \"2014-04-30-ggg\",\n" +
                "            \"site\": \"gggg.com\",\n" +
                "            \"title\": \"ggggPtnlesstest\",\n" +
                "            \"trigger_items\": {\n" +
                "                \"credit_card\": [\n" +
                "                    {\n" +
                "                        \"value\": \"d94ead0c8bcdbf2042ff8cc1d0b56ff0a6831b48286e770faf0a309f23060fff\"\n" +
                "                    }\n" +
                "                ],\n" +
                "                \"telephone\": [\n" +
                "                    {\n" +
                "                        \"value\": \"ae8e4556we4ce22f322d2b66ffdc005aa48db6aa37c5f172dd3b209de39014ff8\"\n" +
                "                    }\n" +
                "                ]\n" +
                "            }\n" +
                "        }\n" +
                "    ]\n" +
                "}";
        // The text is parsed on every call, so each call returns a new object built from the same
        // input.
        return GetAlertHistoryResponse.objectFromData(fakeData);
    }

}
