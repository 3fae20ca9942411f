package com.pelsavio.directpass.PwmEngine;

/**
 * Field names mirror the keys of the stored-form JSON, so renaming one changes what is read or
 * written.
 */
public class PwmStoreDataBean {
    String formAction;
    static class FieldData {
        String type;
        String _id;
        String _name;
        String value;
        String name;  //  Name specified in attributes generated
        Boolean account;
    }
    /**
     * One entry per captured form field, each with its element id, name, type and value.
     */
    FieldData[] data;
    String domain;
    Integer siteID;  // Backend Site ID
    String[] whiteDomain;
}
