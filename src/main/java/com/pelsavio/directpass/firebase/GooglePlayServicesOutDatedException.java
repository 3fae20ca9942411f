package com.pelsavio.directpass.firebase;

/**
 * Exception indicating that Google Play Services is out-dated in the current device.
 */
class GooglePlayServicesOutDatedException extends Exception {
    /**
     * Carries the reason Google Play Services is out of date.
     */
    public GooglePlayServicesOutDatedException(String message) {
        super(message);
    }
}
