// Stand-in for AWS Mobile Analytics (not served by Maven Central): creates, keeps and sends analytics events.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public interface EventClient {
    AnalyticsEvent createEvent(String eventType);

    /** Keeps the event until a submit delivers it. */
    void recordEvent(AnalyticsEvent event);

    /** Sends the kept events in the background; those that fail to go stay kept. */
    void submitEvents();
}
