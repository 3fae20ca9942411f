/*
 * Describes one folder entry of a popup list: its position, folder ID and name, password count and
 * whether it is selected.
 */
package com.pelsavio.directpass.model;

public class PopupFolderItem {
    public int position;
    public int folderId;
    public String folderName;
    public int passwordCount;
    public boolean selected;

    public PopupFolderItem(int position, int folderId, String folderName, int passwordCount, boolean selected) {
        this.position = position;
        this.folderId = folderId;
        this.folderName = folderName;
        this.passwordCount = passwordCount;
        this.selected = selected;
    }

    /**
     * Prints all five values in declaration order inside brackets.
     */
    public String toString() {
        return "[" + position + ", " + folderId + ", " + folderName + ", " + passwordCount + ", " + selected + " ]";
    }

}
