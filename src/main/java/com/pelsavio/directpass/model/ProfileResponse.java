/*
 * Holds a response made of a return code and a data string, with plain getters and setters.
 */
package com.pelsavio.directpass.model;

public class ProfileResponse {
    private String returncode;
    private String data;

    public String getData() {
        return data;
    }

    public String getReturncode() {
        return returncode;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }
}
