/*
 * Pairs a return code with one secure-note bean, the same nested type the list response uses; data
 * is null until it is set.
 */
package com.pelsavio.directpass.model;

public class SecureNoteResponse {
    private String  returncode;
    private UserDataResponse.DataBean.SecurenoteBean data;
    public UserDataResponse.DataBean.SecurenoteBean getData() {
        return data;
    }

    public String getReturncode() {
        return returncode;
    }

    public void setData(UserDataResponse.DataBean.SecurenoteBean data) {
        this.data = data;
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }
}
