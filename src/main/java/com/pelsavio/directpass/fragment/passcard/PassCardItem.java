/*
 * Plain data holder for one pass-card entry, with public mutable fields. Each constructor sets
 * only some fields and leaves the rest null, or 0 for icon. The short forms fill the display
 * fields with empty strings and, in the title form, set the icon to -1.
 */
package com.pelsavio.directpass.fragment.passcard;

public class PassCardItem {

    public int icon;
    public String value;
    public String title;
    public String hint;
    public String account;
    public String url;
    public String displayName;
    public String domain;

    public PassCardItem(String title, String hint) {
        this(title, hint, "", "", "", -1);
    }

    public PassCardItem(String title, String hint, String displayName, String url, String domain, int icon) {
        this.title = title;
        this.hint = hint;
        this.displayName = displayName;
        this.url = url;
        this.domain = domain;
        this.icon = icon;
    }

    public PassCardItem(String title, String hint, String displayName, String url, String account, String value,
            String domain, int icon) {
        this.title = title;
        this.hint = hint;
        this.displayName = displayName;
        this.url = url;
        this.account = account;
        this.value = value;
        this.domain = domain;
        this.icon = icon;
    }

    /**
     * Leaves title and hint null, so toString prints "[null, null]" for items built this way.
     */
    public PassCardItem(int icon, String displayName, String url, String domain) {
        this(icon, displayName, url, "", "", domain);
    }

    public PassCardItem(int icon, String displayName, String url, String account, String value, String domain) {
        this.icon = icon;
        this.displayName = displayName;
        this.url = url;
        this.account = account;
        this.value = value;
        this.domain = domain;
    }

    @Override
    public String toString() {
        // Shows only title and hint; account, value and the other fields never appear in the
        // output.
        return "[" + title + ", " + hint + "]";
    }

}
