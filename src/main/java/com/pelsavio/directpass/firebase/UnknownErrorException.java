package com.pelsavio.directpass.firebase;

/**
 * Exception indicating we got some unknow error.
 */
class UnknownErrorException extends Exception {
    /**
     * Carries a description of the unclassified failure.
     */
    public UnknownErrorException(String message) {
        super(message);
    }
}
