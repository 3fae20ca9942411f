/*
 * Holds a response made of a return code and one pass card bean, with plain getters and setters;
 * both stay null until set or filled.
 */
package com.pelsavio.directpass.model;

public class PasswordResponseBean {
    private String returncode;
    private UserDataResponse.DataBean.PasscardBean data;

    public UserDataResponse.DataBean.PasscardBean getData() {
        return data;
    }

    public String getReturncode() {
        return returncode;
    }

    public void setData(UserDataResponse.DataBean.PasscardBean data) {
        this.data = data;
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }

}
