// Stand-in for AWS Mobile Analytics (not served by Maven Central): whether events are collected, and the HTTP settings for sending them.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import com.amazonaws.ClientConfiguration;

public class AnalyticsConfig {
    private final ClientConfiguration clientConfiguration;
    private boolean allowEventCollection = true;

    public AnalyticsConfig(ClientConfiguration clientConfiguration) {
        this.clientConfiguration = clientConfiguration;
    }

    public ClientConfiguration getClientConfiguration() {
        return clientConfiguration;
    }

    /** False: recorded events are dropped, nothing is kept or sent. */
    public AnalyticsConfig withAllowsEventCollection(boolean allow) {
        allowEventCollection = allow;
        return this;
    }

    public boolean getAllowEventCollection() {
        return allowEventCollection;
    }

    /** Whether events may go out over a mobile network as well as Wi-Fi: always, here (nothing turns it off). */
    public boolean getAllowWANDelivery() {
        return true;
    }
}
