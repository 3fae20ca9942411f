/*
 * Both values are fixed by the constructor and have no getters; the field named email stores
 * whatever the caller passes as emailHash.
 */
package com.pelsavio.directpass.model.dwm;

/**
 * Verifies the account's e-mail address (sent as its SHA-256 hash) with the PIN code.
 */
public class VerifyAccountEmailPayload {
    private String email;
    private String code;

    public VerifyAccountEmailPayload(String emailHash, String code) {
        this.email = emailHash;
        this.code = code;
    }
}
