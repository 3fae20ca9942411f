// Stand-in for AWS Mobile Analytics (not served by Maven Central): one manager per app id, holding its event and session clients.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;
import android.text.TextUtils;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.event.DefaultEventClient;
import com.amazonaws.regions.Regions;

import java.util.HashMap;
import java.util.Map;

/**
 * The events go to the region's Mobile Analytics endpoint as unsigned JSON (see
 * {@link DefaultEventClient}), so the credentials provider is not asked for credentials.
 */
public class MobileAnalyticsManager {
    private static final Map<String, MobileAnalyticsManager> sInstances = new HashMap<>();

    private final DefaultEventClient eventClient;
    private final SessionClient sessionClient;

    private MobileAnalyticsManager(String appId, Regions region, AnalyticsConfig config) {
        eventClient = new DefaultEventClient(appId, region, config);
        sessionClient = new SessionClient(eventClient);
    }

    public static MobileAnalyticsManager getOrCreateInstance(Context context, String appId, Regions region,
            AWSCredentialsProvider credentialsProvider, AnalyticsConfig config,
            AnalyticsCallback<MobileAnalyticsManager> callback) throws InitializationException {
        if (context == null || TextUtils.isEmpty(appId) || region == null || config == null) {
            throw new InitializationException("Mobile Analytics needs a context, an app id, a region and a config");
        }
        MobileAnalyticsManager manager;
        synchronized (sInstances) {
            manager = sInstances.get(appId);
            if (manager == null) {
                manager = new MobileAnalyticsManager(appId, region, config);
                sInstances.put(appId, manager);
            }
        }
        if (callback != null) {
            callback.onComplete(manager);
        }
        return manager;
    }

    public EventClient getEventClient() {
        return eventClient;
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }
}
