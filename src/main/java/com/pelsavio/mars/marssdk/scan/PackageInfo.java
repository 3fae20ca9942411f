/*
 * Write-only from Java: every field has a setter and no getter, so Java code only fills an
 * instance and the native engine reads the fields directly.
 */
package com.pelsavio.mars.marssdk.scan;

/**
 * What PackageParser.getPackageInfo collects about one installed package for the native engine,
 * which reads the fields.
 */
public class PackageInfo {
    private String pkgName;
    private String appLabel;
    private int versionCode;
    private String pubkeySha1;
    private String dexSha1;
    /**
     * This is an int, so the largest size it can hold is 2147483647.
     */
    private int size;
    private String pkgInstaller;
    /**
     * v2Sign and v1Sign are set independently, so any combination of the two can be stored.
     */
    private boolean v2Sign;
    private boolean v1Sign;

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setPubkeySha1(String pubkeySha1) {
        this.pubkeySha1 = pubkeySha1;
    }

    public void setDexSha1(String dexSha1) {
        this.dexSha1 = dexSha1;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setPkgInstaller(String pkgInstaller) {
        this.pkgInstaller = pkgInstaller;
    }

    public void setV2Sign(boolean v2Sign) {
        this.v2Sign = v2Sign;
    }

    public void setV1Sign(boolean v1Sign) {
        this.v1Sign = v1Sign;
    }
}
