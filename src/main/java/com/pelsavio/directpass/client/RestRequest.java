/*
 * Contract for a request object that takes parameters, runs with a token and can be cancelled.
 */
package com.pelsavio.directpass.client;

public interface RestRequest {

    public final static String restRequestName = "";

    public Object doRequest(String token);
    public void composeParams(Object params);
    public void cancel();
}
