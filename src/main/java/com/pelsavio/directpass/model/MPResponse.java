/*
 * Holds one master-password record typed as UserDataResponse's nested bean, so both replies share
 * one record shape; the setters let the code and record be filled in by hand rather than only by
 * parsing.
 */
package com.pelsavio.directpass.model;

/**
 * Reply of the master-password calls: a return code and one master-password record (the
 * interceptor keeps the first entry of the server's array).
 */
public class MPResponse {
    private String returncode;
    private UserDataResponse.DataBean.MasterpasswordBean data;

    public UserDataResponse.DataBean.MasterpasswordBean getData() {
        return data;
    }

    public String getReturncode() {
        return returncode;
    }

    public void setData(UserDataResponse.DataBean.MasterpasswordBean data) {
        this.data = data;
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }
}
