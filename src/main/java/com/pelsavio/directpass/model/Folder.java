/*
 * Carries one folder name under the key FolderName; the capitalized field name is kept because it
 * becomes that JSON key.
 */
package com.pelsavio.directpass.model;

/**
 * Request body that creates or renames a passcard folder.
 */
public class Folder {
    private String FolderName;

    public Folder(String folderName) {
        this.FolderName = folderName;
    }

    public String getFolderName() {
        return FolderName;
    }
}
