/*
 * Reads an optional filter spec from the "redirect" group of the message data and picks a concrete
 * filter class by its template name. generateFilter() returns null when no template is present or
 * the template is unknown; "attribute.compare.value" is the only one handled. The base
 * canGoFurther() lets every message through.
 */
package com.pelsavio.directpass.firebase;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

public class FcmRedirectionFilter {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(FcmRedirectionFilter.class), "[FCM][Filter] ");

    String mFilterJson;
    String mFilterTemplate;

    /**
     * The template is read only from a non-empty filter JSON, so it stays null when the message
     * has no filter.
     */
    FcmRedirectionFilter(Context context, RemoteMessage remoteMessage) {
        mFilterJson = FcmMessageRedirection.getValueFromGroup(remoteMessage.getData(), "redirect", "filter");
        if (!TextUtils.isEmpty(mFilterJson)) {
            mFilterTemplate = FcmMessageRedirection.getValueFromGroup(mFilterJson, "filter", "template");
        }
    }

    /**
     * Builds a base instance only to read the template. The returned subclass is constructed
     * separately from the same message.
     */
    public static FcmRedirectionFilter generateFilter(Context context, RemoteMessage remoteMessage) {
        FcmRedirectionFilter filterObj = new FcmRedirectionFilter(context, remoteMessage);

        if (!filterObj.isFilterAvailable()) {
            Log.debug("Filter is not available.");
            return null;
        }

        if (TextUtils.isEmpty(filterObj.mFilterTemplate)) {
            Log.info("Filter name is empty.");
            return null;
        }

        switch (filterObj.mFilterTemplate) {
            case "attribute.compare.value": {
                return new FcmAttributeCompareValueFilter(context, remoteMessage);
            }

            default: {
                Log.debug("Doesn't support filter template: " + filterObj.mFilterTemplate);
                return null;
            }
        }
    }

    boolean isFilterAvailable() {
        return !TextUtils.isEmpty(mFilterTemplate);
    }

    /**
     * The base filter never blocks a message.
     */
    boolean canGoFurther() {
        return true;
    }
}
