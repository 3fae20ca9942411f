/*
 * Pairs a return code with one settings bean, the nested SettingsBean from UserDataResponse; data
 * is null until it is set.
 */
package com.pelsavio.directpass.model;

public class SettingsResponse {
    private String  returncode;
    private UserDataResponse.DataBean.SettingsBean data;

    public UserDataResponse.DataBean.SettingsBean getData() {
        return data;
    }

    public String getReturncode() {
        return returncode;
    }

    public void setData(UserDataResponse.DataBean.SettingsBean data) {
        this.data = data;
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }
}
