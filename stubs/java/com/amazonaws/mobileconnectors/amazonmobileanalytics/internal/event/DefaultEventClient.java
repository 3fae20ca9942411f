// Stand-in for AWS Mobile Analytics (not served by Maven Central): keeps recorded events and POSTs them as JSON to the region's endpoint.
package com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.event;

import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsConfig;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;
import com.amazonaws.regions.Regions;
import com.pelsavio.directpass.properties.EnvProperty;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Submitting POSTs the kept events, oldest first, to
 * {@code EnvProperty.url("https://mobileanalytics.<region>.amazonaws.com/2014-06-05/events")} as
 * {@code {"appId":"…","events":[{"eventType":"…","timestamp":"2024-01-31T12:00:00.000Z",
 * "session":{"id":"…","startTimestamp":"…"},"attributes":{"name":"value",…}},…]}} (no
 * "session" before a session starts). A 2xx reply drops the events sent; anything else keeps them
 * for the next submit.
 */
public class DefaultEventClient implements EventClient {
    private static final String TAG = "MobileAnalytics";

    private final String appId;
    private final String endpoint;
    private final AnalyticsConfig config;
    /**
     * Events are kept only in memory here, so they are lost when the process ends, unlike the
     * Amazon SDK, which stores recorded events in a file on the device.
     */
    private final List<JSONObject> kept = new ArrayList<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "MobileAnalytics-submit");
        thread.setDaemon(true);
        return thread;
    });
    private String sessionId;
    private long sessionStart;

    public DefaultEventClient(String appId, Regions region, AnalyticsConfig config) {
        this.appId = appId;
        this.config = config;
        this.endpoint = EnvProperty.url("https://mobileanalytics." + region.getName() + ".amazonaws.com/2014-06-05/events");
    }

    public boolean getAllowEventCollection() {
        return config.getAllowEventCollection();
    }

    /** The session that the events recorded from now on belong to. */
    public synchronized void setSession(String id, long startMillis) {
        sessionId = id;
        sessionStart = startMillis;
    }

    @Override
    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType, System.currentTimeMillis());
    }

    @Override
    public synchronized void recordEvent(AnalyticsEvent event) {
        if (!getAllowEventCollection()) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("eventType", event.getEventType());
            json.put("timestamp", iso(event.getEventTimestamp()));
            if (sessionId != null) {
                json.put("session", new JSONObject().put("id", sessionId).put("startTimestamp", iso(sessionStart)));
            }
            JSONObject attributes = new JSONObject();
            for (Map.Entry<String, String> a : event.getAllAttributes().entrySet()) {
                attributes.put(a.getKey(), a.getValue());
            }
            json.put("attributes", attributes);
            kept.add(json);
        } catch (JSONException e) {
            Log.e(TAG, "event not recorded: " + event, e);
        }
    }

    @Override
    public void submitEvents() {
        sender.execute(this::send);
    }

    private void send() {
        List<JSONObject> batch;
        synchronized (this) {
            if (kept.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(kept);
        }
        try {
            StringBuilder events = new StringBuilder();
            for (JSONObject event : batch) {
                events.append(events.length() == 0 ? "" : ",").append(event);
            }
            String body = "{\"appId\":" + JSONObject.quote(appId) + ",\"events\":[" + events + "]}";
            ClientConfiguration http = config.getClientConfiguration();
            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
            if (http != null) {
                connection.setConnectTimeout(http.getConnectionTimeout());
                connection.setReadTimeout(http.getSocketTimeout());
            }
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code / 100 != 2) {
                Log.w(TAG, "submit refused (" + code + "), " + batch.size() + " events kept");
                return;
            }
            synchronized (this) {
                kept.subList(0, batch.size()).clear();
            }
        } catch (Exception e) {
            Log.w(TAG, "submit failed, " + batch.size() + " events kept: " + e);
        }
    }

    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
