package com.pelsavio.directpass.firebase;

/**
 * Exception indicating that Google Play Services isn't installed.
 */
class GooglePlayServicesNotInstalledException extends Exception {
    /**
     * Carries the reason Google Play Services is not installed.
     */
    public GooglePlayServicesNotInstalledException(String message) {
        super(message);
    }
}
