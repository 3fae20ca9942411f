/*
 * Plain value holder for one vault entry: an ID, title, content, extra note, int category, a
 * report string, an attribute string and three int time values. They are set together through the
 * constructor and can be changed one at a time through the setters.
 */
package com.pelsavio.directpass.model;

public class VaultCloudImportPayload {
    private String ID;
    private String Title;
    private String Content;
    private String ExtraNote;
    private int Category;
    private String ReportMeasure;
    private String Attr;
    /**
     * The three time values are Java ints, so any value above 2147483647 cannot be stored here and
     * must be checked before it reaches the constructor.
     */
    private int LastModified;
    private int CreatedAt;
    private int LastUsed;

    /**
     * Parameter order differs from field order: Attr is the second argument, before Title,
     * although it is declared after ReportMeasure, and the three ints come last as LastModified,
     * CreatedAt, LastUsed. Swapped strings or swapped ints still compile, so match call sites to
     * this order carefully.
     */
    public VaultCloudImportPayload(String ID , String Attr , String Title , String Content , String ExtraNote , int Category , String ReportMeasure, int LastModified, int CreatedAt, int LastUsed) {
        this.ID = ID;
        this.Title = Title;
        this.Content = Content;
        this.ExtraNote = ExtraNote;
        this.Category = Category;
        this.ReportMeasure = ReportMeasure;
        this.Attr = Attr;
        this.LastModified = LastModified;
        this.CreatedAt = CreatedAt;
        this.LastUsed = LastUsed;
    }

    public String getAttr() {
        return Attr;
    }

    public int getCategory() {
        return Category;
    }

    public String getContent() {
        return Content;
    }

    public int getCreatedAt() {
        return CreatedAt;
    }

    public String getExtraNote() {
        return ExtraNote;
    }

    public String getID() {
        return ID;
    }

    public int getLastModified() {
        return LastModified;
    }

    public int getLastUsed() {
        return LastUsed;
    }

    public String getReportMeasure() {
        return ReportMeasure;
    }

    public String getTitle() {
        return Title;
    }

    public void setAttr(String attr) {
        Attr = attr;
    }

    public void setCategory(int category) {
        Category = category;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setCreatedAt(int createdAt) {
        CreatedAt = createdAt;
    }

    public void setExtraNote(String extraNote) {
        ExtraNote = extraNote;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setLastModified(int lastModified) {
        LastModified = lastModified;
    }

    public void setLastUsed(int lastUsed) {
        LastUsed = lastUsed;
    }

    public void setReportMeasure(String reportMeasure) {
        ReportMeasure = reportMeasure;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
