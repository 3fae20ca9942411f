/*
 * Holds one match's file and rule and renders them as a JSON object.
 */
package com.pelsavio.mars.marssdk.scan;

/**
 * One place in a package where the local scan found what it reports: the file inside the package
 * and the rule that matched. The native side fills it in and adds it to a ScanResult.
 */
public class ScanDetail {
    private String file;
    private String rule;

    private void setFile(String file) {
        this.file = file;
    }

    private void setRule(String rule) {
        this.rule = rule;
    }

    /** Built by hand like ScanResult.toJson, without escaping. */
    public String toJson() {
        // For file "a/b.dex" and rule "R1" this gives {"file" : "a/b.dex", "rule" : "R1"}; a null
        // field is printed as null inside the quotes.
        return String.format("{\"file\" : \"%s\", \"rule\" : \"%s\"}", file, rule);
    }
}
