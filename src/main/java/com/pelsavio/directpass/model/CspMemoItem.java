/*
 * Two private fields with no getters, so the values leave only when the object is serialized,
 * under the keys account and location.
 */
package com.pelsavio.directpass.model;

/**
 * The account and address of a passcard, handed as JSON to the secure browser that signs in there.
 */
public class CspMemoItem {
    private String account;
    private String location;

    public CspMemoItem(String account, String location) {
        this.account = account;
        this.location = location;
    }
}
