/*
 * Holds a return code and a data payload, both with setters, so the object can be built by hand as
 * well as filled from a reply.
 */
package com.pelsavio.directpass.model;

/**
 * Reply of the footprint call, also the shape the interceptor gives a plain-text server error.
 */
public class FootPrintResponse {
    private String returncode;
    private DataBean data;

    public String getReturncode() {
        return returncode;
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Declares no fields of its own, so its content is only what Bean declares.
     */
    public static class DataBean extends Bean {
    }
}
