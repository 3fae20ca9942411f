/*
 * Describes one share request: an action code from the SHARE_ACTION_ constants plus an optional
 * subject, title, text, target package name and Chrome flag. Fields are public and most also have
 * getters and setters, so both routes touch the same state.
 */
package com.pelsavio.directpass.model;

public class ShareActionItem {
  public  String subject;
  public  String packageName ;
  public  String title;
  public  String text;
  public  boolean isChrome;
    /**
     * Fields a constructor does not set keep Java defaults: null strings, false for isChrome, and
     * 0 for action, which equals SHARE_ACTION_UNDEFINE.
     */
    public ShareActionItem(int action){
        this.action = action;
    }
    /**
     * Only the package is set, so action is 0, which is SHARE_ACTION_UNDEFINE.
     */
    public ShareActionItem(String packageName){
        this.packageName = packageName;
    }
    /**
     * Sets packageName to an empty string rather than leaving it null, unlike the single-int
     * constructor.
     */
    public ShareActionItem(int action,String subject,String title,String text){
        this.action = action;
        this.subject = subject;
        this.title = title;
        this.text = text;
        this.packageName = "";
    }
    public ShareActionItem(int action,String subject,String title,String text,String packageName){
        this.action = action;
        this.subject = subject;
        this.title = title;
        this.text = text;
        this.packageName = packageName;
    }
    public ShareActionItem(int action,boolean isChrome){
        this.action = action;
        this.isChrome = isChrome;

    }
    public int getAction() {
        return action;
    }

    public String getSubject() {
        return subject;
    }

    public String getTitle() {
        return title;
    }
    public  String getText()
    {
        return text;
    }
    public  String getPackageName()
    {
        return  packageName;
    }
    public void setAction(int action) {
        this.action = action;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public void setText(String text){
        this.text = text;
    }
    public void setPackageName(String packageName){
        this.packageName = packageName;
    }
    public int action;

    public static final int SHARE_ACTION_UNDEFINE = 0;
    public static final int SHARE_ACTION_ADD = 1;
    public static final int SHARE_ACTION_SEARCH = 2;
    public static final int SHARE_ACTION_FLOATING = 3;
    public static final int SHARE_ACTION_BACK_TO_LAST_APP = 4;
}
