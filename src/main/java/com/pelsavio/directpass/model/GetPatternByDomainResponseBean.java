/*
 * A read-only reply bean with no setters; SiteID is an int, so a missing id reads as 0 rather than
 * null.
 */
package com.pelsavio.directpass.model;

/**
 * Reply of the tower's getPatternByDomain: the site id and the form pattern of that site.
 */
public class GetPatternByDomainResponseBean {
    private int SiteID;
    private String Pattern;

    public int getSiteID() {
        return SiteID;
    }

    public String getPattern() {
        return Pattern;
    }
}
