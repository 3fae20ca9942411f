/*
 * Carries the data for one shortcut: id, account, an info string, a display name, domain text, an
 * icon style number and an optional list of strings. It also defines the intent action and extra
 * key names used with it. Each constructor fills a different subset of fields, and the rest stay
 * null, or 0 for styleIcon, until a setter is called.
 */
package com.pelsavio.directpass.model;

import java.util.List;

public class ShortcutInfo {
    /**
     * The launcher's install-shortcut intent action; the EXTRA_ strings that follow are key names
     * for values carried as intent extras.
     */
    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    public static final String EXTRA_DUPLICATE = "duplicate";
    public static final String EXTRA_PASSCARD_INFO = "passcard_shortcut_info";
    public static final String EXTRA_SECURE_NOTE_INFO = "secure_note_shortcut_info";
    public static final String EXTRA_PASSCARD_ICON_INFO = "passcard_shortcut_icon_info";

    /**
     * Fills every field except list, which stays null.
     */
    public ShortcutInfo(String id, String account, String info,String shortcutName,String domainText,int styleIcon)
    {
        this.id = id;
        this.account = account;
        this.info = info;
        this.shortcutName = shortcutName;
        this.domainText = domainText;
        this.styleIcon = styleIcon;
    }
    /**
     * Sets only id and account; info, shortcutName, domainText and list stay null, and styleIcon
     * stays 0.
     */
    public ShortcutInfo(String id,String account)
    {
        this.id = id;
        this.account = account;
    }
    /**
     * Only info is set here, plus list in the next constructor, so getId and getAccount return
     * null for objects built this way.
     */
    public ShortcutInfo(String info)
    {
        this.info = info;
    }
    public ShortcutInfo(String info,List<String> list)
    {
        this.info = info;
        this.list = list;
    }
    public String getAccount() {
        return account;
    }

    public String getDomainText() {
        return domainText;
    }

    public String getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public List<String> getList() {
        return list;
    }

    public String getShortcutName() {
        return shortcutName;
    }

    public int getStyleIcon() {
        return styleIcon;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDomainText(String domainText) {
        this.domainText = domainText;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    public void setShortcutName(String shortcutName) {
        this.shortcutName = shortcutName;
    }

    public void setStyleIcon(int styleIcon) {
        this.styleIcon = styleIcon;
    }

    private String id;
    private String account;
    private String info;
    private List<String> list;
    private String shortcutName;
    private String domainText;
    private int styleIcon;
}
