// Stand-in for AWS Mobile Analytics (not served by Maven Central): the app's usage session, recorded as session events.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.event.DefaultEventClient;

import java.util.UUID;

/**
 * The first resume starts a session ("_session.start"); a pause records "_session.pause" and
 * submits the kept events; the next resume continues the session ("_session.resume"). Every
 * event recorded meanwhile carries the session's id and start time.
 */
public class SessionClient {
    private final DefaultEventClient eventClient;
    private String sessionId;
    private boolean paused;

    public SessionClient(DefaultEventClient eventClient) {
        this.eventClient = eventClient;
    }

    public synchronized void resumeSession() {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
            eventClient.setSession(sessionId, System.currentTimeMillis());
            eventClient.recordEvent(eventClient.createEvent("_session.start"));
        } else if (paused) {
            paused = false;
            eventClient.recordEvent(eventClient.createEvent("_session.resume"));
        }
    }

    public synchronized void pauseSession() {
        if (sessionId != null && !paused) {
            paused = true;
            eventClient.recordEvent(eventClient.createEvent("_session.pause"));
            eventClient.submitEvents();
        }
    }

    @Override
    public synchronized String toString() {
        return "SessionClient{session " + (sessionId == null ? "none" : sessionId + (paused ? ", paused" : ", active")) + "}";
    }
}
