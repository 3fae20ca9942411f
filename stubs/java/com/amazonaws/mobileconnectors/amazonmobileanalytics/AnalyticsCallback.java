// Stand-in for AWS Mobile Analytics (not served by Maven Central): told the instance once it is ready.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public interface AnalyticsCallback<T> {
    void onComplete(T instance);
}
