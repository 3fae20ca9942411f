/*
 * Pairs one credential ID with the application ID, which the constructor copies from
 * EnvProperty.OMEGA_APPLICATION_ID; either value can be overwritten through its setter afterwards.
 */
package com.pelsavio.directpass.model.omega;

import com.pelsavio.directpass.properties.EnvProperty;

public class SetCredentialUsedPayload {
    private String application_id;
    private String credential_id;

    /**
     * Stores the credential ID exactly as given, with no null or empty check.
     */
    public SetCredentialUsedPayload(String credentialId) {
        this.credential_id = credentialId;
        this.application_id = EnvProperty.OMEGA_APPLICATION_ID;
    }

    public String getApplication_id() {
        return this.application_id;
    }

    public String getCredential_id() {
        return this.credential_id;
    }

    public void setApplication_id(String applicationId) {
        this.application_id = applicationId;
    }

    public void setCredential_id(String credentialId) {
        this.credential_id = credentialId;
    }
}
