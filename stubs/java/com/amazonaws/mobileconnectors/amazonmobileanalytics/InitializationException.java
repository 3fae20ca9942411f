// Stand-in for AWS Mobile Analytics (not served by Maven Central): thrown when the manager cannot be set up.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import com.amazonaws.AmazonClientException;

public class InitializationException extends AmazonClientException {
    public InitializationException(String message) {
        super(message);
    }
}
