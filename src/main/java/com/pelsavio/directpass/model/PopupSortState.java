/*
 * Describes one sort option of a popup: its position, its label text and whether it is selected.
 */
package com.pelsavio.directpass.model;

public class PopupSortState {
    public int position;
    public String text;
    public boolean selected;

    public PopupSortState(int position, String text, boolean selected) {
        this.position = position;
        this.text = text;
        this.selected = selected;
    }
}
