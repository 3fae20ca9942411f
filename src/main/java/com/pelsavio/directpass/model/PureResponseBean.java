/*
 * Holds just a string return code, for replies with no payload to read.
 */
package com.pelsavio.directpass.model;

public class PureResponseBean {
    private String returncode;
    public String getReturncode() {
        return returncode;
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }
}
