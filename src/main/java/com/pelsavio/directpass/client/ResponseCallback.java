/*
 * Receives a request's outcome as success, error or failure, each with method name, result and
 * message.
 */
package com.pelsavio.directpass.client;

public interface ResponseCallback<T> {

    void onSuccessResponse(String method, T result, String result_message);

    void onErrorResponse(String method, T result, String result_message);

    void onFailResponse(String method, T result, String result_message);

}
