/*
 * Carries an int code for a messaging step and an optional payload in a Maybe, and toString maps
 * the code to a label and appends the payload when present. The nested FcmMessage bundles a
 * RemoteMessage, its Notification and its data map into one object.
 */
package com.pelsavio.directpass.event;

import com.google.firebase.messaging.RemoteMessage;
import com.pelsavio.directpass.misc.Maybe;

import java.util.HashMap;
import java.util.Map;

public class FcmEvent {
    /* ---- Entries ----------------------------------------------------------------------------- */
    // The mask of code entries.
    private static final int CodeBegin = 0x2100;

    // The specific code entries.
    public static final int InitFcm = CodeBegin + 1;
    /**
     * Codes are CodeBegin plus 1 to 5, i.e. 0x2101 to 0x2105, a range apart from the NCEvent codes
     * at 0x2001 upward.
     */
    public static final int HandleRemoteMessage = CodeBegin + 2;
    public static final int OnDataSynced = CodeBegin + 3;
    public static final int OnRegisteredToken = CodeBegin + 4;
    public static final int Analytics_setUserProperty = CodeBegin + 5;

    /* ---- Private Members --------------------------------------------------------------------- */
    // The code represents the content of this event.
    private int code;

    // If present, it represents the value from context.
    private Maybe<?> data;

    /* ---- Public Methods ---------------------------------------------------------------------- */
    public FcmEvent(int code, Object data) {
        // The code and payload are set only here and in the other constructor; nothing in this
        // class reassigns them, although they are not final.
        this.code = code;
        this.data = new Maybe<>(data);
    }

    /**
     * Used when the event needs no payload; data() then returns an empty Maybe, not null.
     */
    public FcmEvent(int code) {
        this.code = code;
        this.data = new Maybe<>();
    }

    /* ---- Accessors --------------------------------------------------------------------------- */
    public int code() {
        return code;
    }

    public Maybe<?> data() {
        return data;
    }


    /* ---- Debug Reporting --------------------------------------------------------------------- */
    @Override
    public String toString() {
        // Example: new FcmEvent(InitFcm) prints "FcmPushNotification Event: InitFcm", and a
        // payload that holds a value adds " w/ " plus that value.
        String result = "FcmPushNotification Event: " + this.codeToString(code);
        return data.hasValue() ? result + " w/ " + data.getValue() : result;
    }

    /* ---- Private ----------------------------------------------------------------------------- */
    private String codeToString(int messageWhat) {
        switch (messageWhat) {
            case InitFcm:
                return "InitFcm";

            case HandleRemoteMessage:
                return "HandleRemoteMessage";

            case OnDataSynced:
                return "OnDataSynced";

            case OnRegisteredToken:
                return "OnRegisteredToken";

            // The label printed for this code is "AnalyticsLogEvent", not the constant's name, so
            // search logs for that text.
            case Analytics_setUserProperty:
                return "AnalyticsLogEvent";

            default:
                return "(Unknown event code)";
        }
    }

    /* ---- Public Classes ---------------------------------------------------------------------- */
    public static class FcmMessage {
        /**
         * Package-private fields; code outside the package reaches them only through the getters
         * below.
         */
        RemoteMessage remoteMessage;
        RemoteMessage.Notification notification;
        Map<String, String> data;

        public FcmMessage(RemoteMessage remoteMessage,
                          RemoteMessage.Notification notification,
                          Map<String, String> data) {
            this.remoteMessage = remoteMessage;
            this.notification = notification;
            this.data = data;
            // A null map is replaced by an empty HashMap, so getData on a message built with null
            // data returns an empty map rather than null.
            if (data == null) {
                this.data = new HashMap<>();
            }
        }

        public Map<String, String> getData() {
            return data;
        }

        public RemoteMessage.Notification getNotification() {
            return notification;
        }

        public RemoteMessage getRemoteMessage() {
            return remoteMessage;
        }
    }
}
