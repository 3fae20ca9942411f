/*
 * Wraps a single credential ID string, set in the constructor and replaceable through its setter.
 */
package com.pelsavio.directpass.model.omega;

public class AccountCredentialData {
    private String CredentialID;

    public AccountCredentialData(String credentialId) {
        this.CredentialID = credentialId;
    }

    public String getCredentialID() {
        return this.CredentialID;
    }

    public void setCredentialID(String credentialId) {
        this.CredentialID = credentialId;
    }
}
