package com.pelsavio.directpass.model.omega;

/**
 * One credential of the account that the gateway lists for a client token; the app only counts
 * on the call succeeding and reads no field.
 */
public class QueryCredentialResponse {
}
