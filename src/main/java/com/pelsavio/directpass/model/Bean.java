/*
 * Shared base for reply data beans; subclasses such as FolderResponseBean.DataBean get the
 * description field, which stays null unless the reply sets it.
 */
package com.pelsavio.directpass.model;

/**
 * Base of the reply beans whose {@code data} carries a {@code description} when the server refuses.
 */
public class Bean {

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
