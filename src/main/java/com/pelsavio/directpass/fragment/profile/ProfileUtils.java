/*
 * Integer codes that tie profile sections to their field indexes. Each section's field indexes
 * start at that section's type value (0, 10, 20, 30), so indexes from different sections never
 * collide.
 */
package com.pelsavio.directpass.fragment.profile;

public class ProfileUtils {

    /**
     * Section codes; ProfileRemoteSource stores one as its current type to pick which field switch
     * runs.
     */
    public static final int TYPE_BASIC = 0;
    public static final int TYPE_PHONE = 10;
    public static final int TYPE_MAILING = 20;
    public static final int TYPE_CREDIT_CARD = 30;

    public static final int PERSONAL_TITLE = 0;
    public static final int PERSONAL_FIRSTNAME = 1;
    public static final int PERSONAL_LASTNAME = 2;
    public static final int PERSONAL_GENDER = 3;
    /**
     * One index for the whole birthday; the year, month and day travel as the three data values.
     */
    public static final int PERSONAL_BIRTHDAY = 4;
    public static final int PERSONAL_COMPANY = 5;
    public static final int PERSONAL_JOBTITLE = 6;

    public static final int CONTACT_DEFAULT_PHONE = 10;
    public static final int CONTACT_HOME_PHONE = 11;
    public static final int CONTACT_WORK_PHONE = 12;
    public static final int CONTACT_MOBILE_PHONE = 13;
    public static final int CONTACT_FAX = 14;
    public static final int CONTACT_EMAIL = 15;
    public static final int CONTACT_WEBSITE = 16;

    public static final int ADDRESS_LINE_1 = 20;
    public static final int ADDRESS_LINE_2 = 21;
    public static final int ADDRESS_CITY = 22;
    public static final int ADDRESS_STATE = 23;
    public static final int ADDRESS_ZIP = 24;
    public static final int ADDRESS_COUNTRY = 25;

    public static final int CREDITCARD_TYPE = 30;
    public static final int CREDITCARD_NAME = 31;
    public static final int CREDITCARD_NUMBER = 32;
    /**
     * Covers both expiry month and year; UNDEFINE values decide which of the two is set.
     */
    public static final int CREDITCARD_EXPIRE = 33;
    public static final int CREDITCARD_SECURITY_CODE = 34;

}
