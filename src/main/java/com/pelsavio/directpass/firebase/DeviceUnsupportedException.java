/*
 * Checked exception that carries only a message, for a device that cannot run Google Play
 * Services.
 */
package com.pelsavio.directpass.firebase;

/**
 * Exception indicating that the device cannot run Google Play Services.
 */
class DeviceUnsupportedException extends Exception {
    public DeviceUnsupportedException(String message) {
        super(message);
    }
}
