/*
 * Defines the dark web monitor's data type ids and display names, national id keys and kind names,
 * the field names a compromise record can carry, a validation pattern per type, the unverified
 * marker and alert center page types. Every pattern is anchored with ^ and $, so a value must
 * match whole: the email pattern limits total length to 6 to 80 characters by a lookahead and
 * needs a last label ending in two letters, SSN and SIN both take exactly nine digits, credit
 * cards 12 to 19 digits, bank accounts 6 to 23 digits, passports 6 to 9 word characters, and NID
 * and tax id 1 to 20 letters or digits.
 */
package com.pelsavio.directpass.repository.darkwebmonitor;

public class DWMConstant {
    /**
     * Type ID.
     */
    public final static int TYPE_ID_EMAIL = 0;
    /**
     * Ids run without gaps from 0 to 10, so they can serve as indexes; MonitorDataRepository reads
     * its downloaded map by counting type ids up from 0.
     */
    public final static int TYPE_ID_SSN = 1;
    public final static int TYPE_ID_CREDITCARD = 2;
    public final static int TYPE_ID_BANKACCOUNT = 3;
    public final static int TYPE_ID_DRIVERLICENSE = 4;
    public final static int TYPE_ID_PASSPORT = 5;
    public final static int TYPE_ID_NID = 6;
    public final static int TYPE_ID_SIN = 7;
    public final static int TYPE_ID_TAXID = 8;
    public final static int TYPE_ID_ACCOUNT = 9;
    public final static int TYPE_ID_TELEPHONE = 10;

    /**
     * BEGIN to END is the inclusive range 0 to 8, email through tax id; account (9) and telephone
     * (10) lie outside it.
     */
    public final static int TYPE_ID_BEGIN = TYPE_ID_EMAIL;

    public final static int TYPE_ID_END = TYPE_ID_TAXID;

    /**
     * Type name.
     */
    public final static String TYPE_NAME_EMAIL = "Email";
    /**
     * Display names exist for only part of the ids: SIN, tax id and telephone have none here.
     */
    public final static String TYPE_NAME_SSN = "SSN";
    public final static String TYPE_NAME_CREDITCARD = "Credit Card";
    public final static String TYPE_NAME_BANKACCOUNT = "Bank Account";
    public final static String TYPE_NAME_DRIVERLICENSE = "Driver License";
    public final static String TYPE_NAME_PASSPORT = "Passport";
    public final static String TYPE_NAME_NID = "NID";
    public final static String TYPE_NAME_ACCOUNT = "Account";

    public final static String NID_KEY_TYPE_NAME = "nid_type";
    public final static String NID_KEY_COUNTRY_ID = "country_id";
    public final static String NOTIFICATION_ALERTID_NAME = "alert_id";
    /**
     * Lower-case id kind names; ssn, sin, tax_id and nid are also compromised field names below,
     * so the text alone does not show which group a value belongs to.
     */
    public final static String NID_TYPE_NAME_NID = "nid";
    public final static String NID_TYPE_NAME_SSN = "ssn";
    public final static String NID_TYPE_NAME_SIN = "sin";
    public final static String NID_TYPE_NAME_TAXID = "tax_id";

    /**
     * Compromised fields.
     */
    public final static String COMPROMISED_FIELD_HASH_NOT_MATCHED = "hash_not_match";
    /**
     * Keys of the personal data fields a compromise record can name; hash_not_match is kept in the
     * same set.
     */
    public final static String COMPROMISED_FIELD_NAME = "name";
    public final static String COMPROMISED_FIELD_SURNAME = "surname";
    public final static String COMPROMISED_FIELD_FULLNAME = "fullname";
    public final static String COMPROMISED_FIELD_DOB = "dob";
    public final static String COMPROMISED_FIELD_SSN = "ssn";
    public final static String COMPROMISED_FIELD_ADDRESS = "address";
    public final static String COMPROMISED_FIELD_CITY = "city";
    public final static String COMPROMISED_FIELD_STATE = "state";
    public final static String COMPROMISED_FIELD_COUNTRY = "country";
    public final static String COMPROMISED_FIELD_ZIP = "zip";
    public final static String COMPROMISED_FIELD_EMAIL = "email";
    public final static String COMPROMISED_FIELD_TELEPHONE = "telephone";
    public final static String COMPROMISED_FIELD_CREDITCARD = "credit_card";
    public final static String COMPROMISED_FIELD_BANKACCOUNT = "bank_account";
    public final static String COMPROMISED_FIELD_MEDICAL_INFO = "medical_info";
    public final static String COMPROMISED_FIELD_INSURANCE_ACCOUNT = "insurance_account";
    public final static String COMPROMISED_FIELD_INSURANCE_PROVIDER = "insurance_provider";
    public final static String COMPROMISED_FIELD_MEDICAL_IBAN = "iban";
    public final static String COMPROMISED_FIELD_MOTHER_NAME = "mother_name";
    public final static String COMPROMISED_FIELD_DRIVINGLICENSE = "driving_license";
    public final static String COMPROMISED_FIELD_PASSPORT = "passport";
    public final static String COMPROMISED_FIELD_NID = "nid";
    public final static String COMPROMISED_FIELD_TAXID = "tax_id";
    public final static String COMPROMISED_FIELD_SIN = "sin";
    public final static String COMPROMISED_FIELD_PASSWORD = "password";
    public final static String COMPROMISED_FIELD_USERNAME = "username";

    /**
     * Email RegExp
     */
    public final static String TYPE_REGEX_EMAIL = "^(?=.{6,80}$)" +
        "[A-Za-z0-9_\\-]+([\\.][A-Za-z0-9_\\-]+)*" +
        "@([A-Za-z0-9_\\-]+)" +
        "\\." +
        "([A-Za-z0-9_\\-]+[\\.])*([A-Za-z0-9_\\-]*[A-Za-z][A-Za-z])" +
        "$";


    /**
     * SSN
     */
    public final static String TYPE_REGEX_SSN = "^\\d{9}$";

    /**
     * Credit card
     */
    public final static String TYPE_REGEX_CREDITCARD = "^\\d{12,19}$";

    /**
     * Bank account
     */
    public final static String TYPE_REGEX_BANKACCOUNT = "^\\d{6,23}$";

    /**
     * Driver license
     */
    public final static String TYPE_REGEX_DRIVERLICENSE = "^[A-Za-z0-9]{1,14}$";

    /**
     * Passport
     */
    public final static String TYPE_REGEX_PASSPORT = "^\\w{6,9}$";

    /**
     * NID
     */
    public final static String TYPE_REGEX_NID = "^[A-Za-z0-9]{1,20}$";

    /**
     * SIN
     */
    public final static String TYPE_REGEX_SIN = "^\\d{9}$";

    /**
     * Tax ID
     */
    public final static String TYPE_REGEX_TAXID = "^[A-Za-z0-9]{1,20}$";


    /**
     * Specify the flag to check whether the type is unverified.
     */
    public final static String ATTR_UNVERIFIED = "unverified:true;";

    /**
     * Alert center page type.
     */
    public final static int AlertCenterType_NotYetMonitoring = 0;
    /**
     * Disabled is -1, outside the 0 to 3 run of the other page types.
     */
    public final static int AlertCenterType_HasMonitoredButNoAlert = 1;
    public final static int AlertCenterType_AlertList = 2;
    public final static int AlertCenterType_Details = 3;
    public final static int AlertCenterType_Disabled = -1;
}
