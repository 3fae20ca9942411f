/*
 * Holds the result of creating a credential: a client token, a consumer account ID, a credential
 * ID and an expiry number, each with a getter and a setter.
 */
package com.pelsavio.directpass.model.omega;

public class CreateCredentialResponse {
    private String client_token;
    private String consumer_account_id;
    private String credential_id;
    /**
     * A primitive long, so it reads 0 rather than null when it was never set; the shown code gives
     * it no unit.
     */
    private long expiry;

    public String getClient_token() {
        return this.client_token;
    }

    public String getConsumer_account_id() {
        return this.consumer_account_id;
    }

    public String getCredential_id() {
        return this.credential_id;
    }

    public long getExpiry() {
        return this.expiry;
    }

    public void setClient_token(String clientToken) {
        this.client_token = clientToken;
    }

    public void setConsumer_account_id(String consumerAccountId) {
        this.consumer_account_id = consumerAccountId;
    }

    public void setCredential_id(String credentialId) {
        this.credential_id = credentialId;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }
}
