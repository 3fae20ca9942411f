/*
 * Nothing here hashes: the caller must pass the hash to setEmail, and both values stay null until
 * their setters run.
 */
package com.pelsavio.directpass.model.dwm;

/**
 * Verifies a monitored e-mail address (sent as its SHA-256 hash) with the PIN code.
 */
public class VerifyCommonEmailPayload {
    private String email;
    private String code;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
