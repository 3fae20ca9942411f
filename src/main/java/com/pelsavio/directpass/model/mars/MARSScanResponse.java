/*
 * Holds one scan result as four strings (package name, label, malware and genuine values), each
 * readable through a getter and replaceable through a setter.
 */
package com.pelsavio.directpass.model.mars;

public class MARSScanResponse {
    private String genuine;
    private String label;
    private String malware;
    private String pkgname;

    /**
     * The constructor takes pkgname first and genuine last, the reverse of the order the fields
     * are declared in, so callers passing arguments by position must follow this parameter order
     * and not the field order.
     */
    public MARSScanResponse(String pkgname, String label, String malware, String genuine) {
        this.pkgname = pkgname;
        this.label = label;
        this.malware = malware;
        this.genuine = genuine;
    }

    public String getGenuine() {
        return this.genuine;
    }

    public String getLabel() {
        return this.label;
    }

    public String getMalware() {
        return this.malware;
    }

    public String getPkgname() {
        return this.pkgname;
    }

    public void setGenuine(String genuine) {
        this.genuine = genuine;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMalware(String malware) {
        this.malware = malware;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }
}
