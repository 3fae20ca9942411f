/*
 * Base of the push redirections and the factory that picks one. The constructor reads the data
 * map, the notification title and body, and the filter; subclasses give the tap intent and the
 * redirect behaviour. canGoFurther combines the subclass's validity with the filter's decision.
 * getValueFromGroup reads values out of JSON groups held as text in the data map, such as
 * "redirect" and "filter".
 */
package com.pelsavio.directpass.firebase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.pelsavio.directpass.activity.SplashPageActivity;
import com.pelsavio.directpass.event.FcmEvent;
import com.pelsavio.directpass.misc.MyLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/**
 * What a push leads to: the intent of its notification's tap (generateActionIntent) and the
 * navigation without a notification (redirect). The kind is chosen by the data: an "id" makes a
 * raw-id redirection; otherwise the "template" of the "redirect" group ("url", "update",
 * "youtube.video", "survey"); otherwise a message with a notification block is a simple one.
 */
public abstract class FcmMessageRedirection {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(FcmMessageRedirection.class), "[FCM][Redirection] ");

    protected Context mContext;
    protected RemoteMessage mRemoteMessage;
    protected Map<String, String> mFcmData;
    /** False once a subclass finds the data unusable. */
    protected boolean mValid = true;
    /** Whether the push came with a notification, which the user taps to navigate. */
    protected boolean mShowNotification;
    /** The push's filter; one that lets everything through when it names none. */
    protected FcmRedirectionFilter mFilter;
    protected String mSimpleTitle;
    protected String mSimpleBody;

    public FcmMessageRedirection(Context context, RemoteMessage remoteMessage) {
        mContext = context;
        mRemoteMessage = remoteMessage;
        // A null data map is replaced by an empty one, so later lookups in mFcmData never fail on
        // null.
        mFcmData = remoteMessage.getData() != null ? remoteMessage.getData() : new HashMap<String, String>();
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        mShowNotification = notification != null;
        if (notification != null) {
            mSimpleTitle = notification.getTitle();
            mSimpleBody = notification.getBody();
        }
        // When generateFilter gives null, a base filter is made instead, so mFilter is never null
        // and canGoFurther can call it without a check.
        mFilter = FcmRedirectionFilter.generateFilter(context, remoteMessage);
        if (mFilter == null) {
            mFilter = new FcmRedirectionFilter(context, remoteMessage);
        }
    }

    /** The intent a tap on the notification starts, or null when there must be none. */
    public abstract Intent generateActionIntent();

    public abstract void redirect();

    /**
     * False when the subclass marked the data unusable, in which case the filter is never asked.
     */
    protected boolean canGoFurther() {
        return mValid && mFilter.canGoFurther();
    }

    /** The data's text under keyName (e.g. "title_en_us"), or null. */
    String retrieveStrByLocaleOrKeyName(String keyName) {
        return mFcmData.get(keyName);
    }

    /** The value under key of the JSON in data[group] (data[key] without a group), or null. */
    public static String getValueFromGroup(Map<String, String> data, String group, String key) {
        // A null map gives null, and an empty group reads the key straight from the map.
        if (data == null) {
            return null;
        }
        if (TextUtils.isEmpty(group)) {
            return data.get(key);
        }
        // data[group] holds JSON text, e.g. {"redirect":"{\"template\":\"url\"}"} with group
        // "redirect" and key "template" gives "url".
        return getValueFromGroup(data.get(group), null, key);
    }

    /**
     * The value under key of the JSON object json, or of its member group when json has one;
     * objects come back as JSON text. Null when json is not an object or has no key.
     */
    public static String getValueFromGroup(String json, String group, String key) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            // When the object has the group, getValueFromJsonString reads inside it and also
            // handles a group stored as JSON text.
            if (!TextUtils.isEmpty(group) && object.has(group)) {
                return FcmHelperFunc.getValueFromJsonString(json, group, key);
            }
            // Without that member the key is read at the top level, so json that is already the
            // group itself, e.g. {"template":"url"}, gives "url" for any group name.
            Object value = object.opt(key);
            return value == null || value == JSONObject.NULL ? null : value.toString();
        } catch (JSONException e) {
            Log.debug("getValueFromGroup: " + e);
            return null;
        }
    }

    /** The redirection of a push, or null when it asks for none. */
    public static FcmMessageRedirection generateRedirectionObj(Context context, FcmEvent.FcmMessage message) {
        // A non-empty "id" wins over any redirect template or notification.
        if (!TextUtils.isEmpty(message.getData().get("id"))) {
            return new FcmRawIdRedirection(context, message);
        }
        // The template is read from the JSON text in data["redirect"].
        String template = getValueFromGroup(message.getData(), "redirect", "template");
        if (template != null) {
            switch (template) {
                case "url":
                    return new FcmUrlMessageRedirection(context, message.getRemoteMessage());
                case "update":
                    return new FcmUpdateMessageRedirection(context, message.getRemoteMessage());
                case "youtube.video":
                    return new FcmYoutubeVideoMessageRedirection(context, message.getRemoteMessage());
                case "survey":
                    return new FcmSurveyMessageRedirection(context, message.getRemoteMessage());
                // An unknown template gives null even when the push has a notification; it does
                // not fall back to the simple redirection.
                default:
                    Log.info("Unknown redirection: " + template);
                    return null;
            }
        }
        // With neither an id nor a template, only a push with a notification block gets a
        // redirection.
        if (message.getNotification() != null) {
            return new FcmSimpleMessageRedirection(context, message);
        }
        return null;
    }

    /** A dark-web alert push: its tap opens the app, which then shows the alert ("alert_id"). */
    public static FcmMessageRedirection generateDwmAlertRedirectionObj(Context context, RemoteMessage remoteMessage) {
        // Anonymous redirection whose redirect does nothing, so the alert is reached only through
        // the notification tap.
        return new FcmMessageRedirection(context, remoteMessage) {
            @Override
            public Intent generateActionIntent() {
                Bundle extras = new Bundle();
                // alert_id may be null when the push lacks it; the key is still put.
                extras.putString("alert_id", mFcmData.get("alert_id"));
                Intent intent = new Intent(mContext, SplashPageActivity.class);
                // CLEAR_TASK removes the app's current task, so the tap always starts over at the
                // splash page with the alert id.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtras(extras);
                return intent;
            }

            @Override
            public void redirect() {
            }
        };
    }
}
