// Stand-in for AWS Mobile Analytics (not served by Maven Central): one event, its type, time and string attributes.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsEvent {
    private final String eventType;
    private final long timestamp;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public AnalyticsEvent(String eventType, long timestamp) {
        this.eventType = eventType;
        this.timestamp = timestamp;
    }

    public String getEventType() {
        return eventType;
    }

    public long getEventTimestamp() {
        return timestamp;
    }

    public AnalyticsEvent withAttribute(String name, String value) {
        addAttribute(name, value);
        return this;
    }

    /** Sets (or replaces) an attribute; a null name or value records nothing. */
    public synchronized void addAttribute(String name, String value) {
        if (name != null && value != null) {
            attributes.put(name, value);
        }
    }

    public synchronized Map<String, String> getAllAttributes() {
        return new HashMap<>(attributes);
    }

    @Override
    public synchronized String toString() {
        return "AnalyticsEvent{" + eventType + " at " + timestamp + ", " + attributes + "}";
    }
}
