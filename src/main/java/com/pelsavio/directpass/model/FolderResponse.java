/*
 * Parsed reply holding a return code and folder beans shared with UserDataResponse; there are no
 * setters and no defaults, so data is null unless the parser fills it.
 */
package com.pelsavio.directpass.model;

import java.util.List;

/**
 * Reply of the portal's folder list: a return code and the user's folders.
 */
public class FolderResponse {
    private String returncode;
    private List<UserDataResponse.DataBean.FolderBean> data;

    public String getReturncode() {
        return returncode;
    }

    public List<UserDataResponse.DataBean.FolderBean> getData() {
        return data;
    }
}
