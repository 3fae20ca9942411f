/*
 * Plain holder for three device strings (phone model, OS version and language), each set and read
 * independently with no checks and null until set.
 */
package com.pelsavio.mars.marssdk.scan;

public class SystemSpec {

    private String PhoneModel;


    private String OSVersion;


    private String language;

    public String getLanguage() {
        return language;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public String getPhoneModel() {
        return PhoneModel;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setOSVersion(String OSVersion) {
        this.OSVersion = OSVersion;
    }

    public void setPhoneModel(String phoneModel) {
        PhoneModel = phoneModel;
    }
}
