/*
 * Bundles an icon id, a name and a site in public fields set by the constructor, and is
 * Serializable along with those three values.
 */
package com.pelsavio.directpass.event;

import java.io.Serializable;

public class PasscardTemplateEvent implements Serializable {

    public int iconID;
    public String passcardName;
    public String passcardSite;

    public PasscardTemplateEvent(int icon, String name, String site) {
        iconID = icon;
        passcardName = name;
        passcardSite = site;
    }

}
