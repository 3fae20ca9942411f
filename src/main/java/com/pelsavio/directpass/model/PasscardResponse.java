/*
 * Holds a response made of a return code and a list of pass card beans, with plain getters and
 * setters; both stay null until set or filled.
 */
package com.pelsavio.directpass.model;

import java.util.List;

public class PasscardResponse {
    private String returncode;
    private List<UserDataResponse.DataBean.PasscardBean> data;

    public List<UserDataResponse.DataBean.PasscardBean> getData() {
        return data;
    }

    public String getReturncode() {
        return returncode;
    }

    public void setData(List<UserDataResponse.DataBean.PasscardBean> data) {
        this.data = data;
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }


}
