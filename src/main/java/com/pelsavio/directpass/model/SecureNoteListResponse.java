/*
 * Carries a return code and a list of secure-note beans, reusing the nested SecurenoteBean type
 * from UserDataResponse; data stays null until it is set.
 */
package com.pelsavio.directpass.model;

import java.util.List;

public class SecureNoteListResponse {
    private String  returncode;
    private List<UserDataResponse.DataBean.SecurenoteBean> data;
    public List<UserDataResponse.DataBean.SecurenoteBean> getData() {
        return data;
    }

    public String getReturncode() {
        return returncode;
    }

    public void setData(List<UserDataResponse.DataBean.SecurenoteBean> data) {
        this.data = data;
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }
}
