/*
 * Holds one saved profile as an int id plus 28 string fields for personal details, credit card,
 * address and contact data, and converts it to and from an encrypted JSON string.
 * getEncryptedValue writes the bean with a plain Gson, so each field name becomes a JSON key, and
 * then encrypts the text with CommonUtils. getDecryptedValue runs in the reverse order: it
 * decrypts first and then parses with a Gson that routes ProfileBean through ProfileTypeAdapter.
 * Renaming a field therefore changes the key that is written, while the read side depends on that
 * adapter.
 */
package com.pelsavio.directpass.fragment.profile;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelsavio.directpass.model.ProfileTypeAdapter;
import com.pelsavio.directpass.utils.CommonUtils;

public class ProfileBean {

    /**
     * Stays 0 unless the full constructor, setId or decoding supplies another value.
     */
    private int id = 0;
    /**
     * String fields start as null; a plain Gson leaves null fields out of its JSON, so an unset
     * field writes no key at all.
     */
    private String personal_title;
    private String personal_firstname;
    private String personal_lastname;
    private String personal_gender;
    /**
     * The birthday is kept as three separate strings, with no check that together they form a real
     * date.
     */
    private String personal_birthday_year;
    private String personal_birthday_month;
    private String personal_birthday_day;
    private String personal_company;
    private String personal_jobtitle;
    private String creditcard_type;
    private String creditcard_name;
    private String creditcard_number;
    /**
     * Expiry month and year are strings, so any formatting such as a leading zero is kept exactly
     * as given.
     */
    private String creditcard_expire_month;
    private String creditcard_expire_year;
    private String creditcard_security_code;
    private String address_line1;
    private String address_line2;
    private String address_city;
    private String address_state;
    /**
     * Zip codes are strings, so leading zeros survive.
     */
    private String address_zip;
    private String address_country;
    private String contact_default_phone;
    private String contact_home_phone;
    private String contact_work_phone;
    private String contact_mobile_phone;
    private String contact_fax;
    private String contact_email;
    private String contact_website;

    public ProfileBean() {
    }

    /**
     * Decryption must come first because the stored value is the encrypted form of the JSON text.
     * If the decrypted text is null or empty, Gson's fromJson returns null, so callers may get
     * null instead of a bean; text that is not valid JSON makes the parse throw.
     */
    public static ProfileBean getDecryptedValue(Context context, String object) {

        ProfileBean profileBean = new GsonBuilder().registerTypeAdapter(ProfileBean.class, new ProfileTypeAdapter())
                                        .setPrettyPrinting().create()
                                        .fromJson(CommonUtils.decryptString(context, object), ProfileBean.class);
        return profileBean;
    }

    /**
     * All 29 values are positional, and 28 of them are adjacent Strings, so a swapped argument
     * compiles without error and lands in the wrong field; the order follows the field
     * declarations.
     */
    public ProfileBean(int id, String personal_title,
                       String personal_firstname, String personal_lastname, String personal_gender,
                       String personal_birthday_year, String personal_birthday_month, String personal_birthday_day,
                       String personal_company, String personal_jobtitle,
                       String creditcard_type, String creditcard_name, String creditcard_number, String creditcard_expire_month,
                       String creditcard_expire_year, String creditcard_security_code,
                       String address_line1, String address_line2, String address_city, String address_state,
                       String address_zip, String address_country,
                       String contact_default_phone, String contact_home_phone, String contact_work_phone,
                       String contact_mobile_phone, String contact_fax, String contact_email, String contact_website) {

        this.id = id;
        this.personal_title = personal_title;
        this.personal_firstname = personal_firstname;
        this.personal_lastname = personal_lastname;
        this.personal_gender = personal_gender;
        this.personal_birthday_year = personal_birthday_year;
        this.personal_birthday_month = personal_birthday_month;
        this.personal_birthday_day = personal_birthday_day;
        this.personal_company = personal_company;
        this.personal_jobtitle = personal_jobtitle;
        this.creditcard_type = creditcard_type;
        this.creditcard_name = creditcard_name;
        this.creditcard_number = creditcard_number;
        this.creditcard_expire_month = creditcard_expire_month;
        this.creditcard_expire_year = creditcard_expire_year;
        this.creditcard_security_code = creditcard_security_code;
        this.address_line1 = address_line1;
        this.address_line2 = address_line2;
        this.address_city = address_city;
        this.address_state = address_state;
        this.address_zip = address_zip;
        this.address_country = address_country;
        this.contact_default_phone = contact_default_phone;
        this.contact_home_phone = contact_home_phone;
        this.contact_work_phone = contact_work_phone;
        this.contact_mobile_phone = contact_mobile_phone;
        this.contact_fax = contact_fax;
        this.contact_email = contact_email;
        this.contact_website = contact_website;
    }

    /**
     * Serializes without ProfileTypeAdapter, using reflection on field names, then encrypts the
     * whole JSON text; a null bean serializes to the text null before encryption.
     */
    public static String getEncryptedValue(Context context, ProfileBean bean) {
        String object = new Gson().toJson(bean);
        return CommonUtils.encryptString(context, object);
    }

    /**
     * Getters return the stored value unchanged, which is null for any field that was never set or
     * was absent from the decoded JSON.
     */
    public String getAddress_city() {
        return address_city;
    }

    public String getAddress_country() {
        return address_country;
    }


    public String getAddress_line1() {
        return address_line1;
    }

    public String getAddress_line2() {
        return address_line2;
    }


    public String getAddress_state() {
        return address_state;
    }



    public String getAddress_zip() {
        return address_zip;
    }



    /**
     * Contact getters return phone, fax, email and website text as stored, with no normalising of
     * format.
     */
    public String getContact_default_phone() {
        return contact_default_phone;
    }

    public String getContact_email() {
        return contact_email;
    }


    public String getContact_fax() {
        return contact_fax;
    }



    public String getContact_home_phone() {
        return contact_home_phone;
    }



    public String getContact_mobile_phone() {
        return contact_mobile_phone;
    }



    public String getContact_website() {
        return contact_website;
    }



    public String getContact_work_phone() {
        return contact_work_phone;
    }




    /**
     * Credit card getters hand back the number and security code as plain text held in memory;
     * only the string from getEncryptedValue is encrypted.
     */
    public String getCreditcard_expire_month() {
        return creditcard_expire_month;
    }



    public String getCreditcard_expire_year() {
        return creditcard_expire_year;
    }



    public String getCreditcard_name() {
        return creditcard_name;
    }



    public String getCreditcard_number() {
        return creditcard_number;
    }


    public String getCreditcard_security_code() {
        return creditcard_security_code;
    }



    public String getCreditcard_type() {
        return creditcard_type;
    }




    /**
     * Returns 0 for a bean built with the no-argument constructor and never given an id.
     */
    public int getId() {
        return id;
    }

    /**
     * No combined date is offered; each birthday part is returned on its own.
     */
    public String getPersonal_birthday_day() {
        return personal_birthday_day;
    }



    public String getPersonal_birthday_month() {
        return personal_birthday_month;
    }



    public String getPersonal_birthday_year() {
        return personal_birthday_year;
    }



    public String getPersonal_company() {
        return personal_company;
    }


    public String getPersonal_firstname() {
        return personal_firstname;
    }



    public String getPersonal_gender() {
        return personal_gender;
    }



    public String getPersonal_jobtitle() {
        return personal_jobtitle;
    }


    public String getPersonal_lastname() {
        return personal_lastname;
    }




    public String getPersonal_title() {
        return personal_title;
    }


    /**
     * Setters store the value as given, with no trimming or validation; passing null clears the
     * field and drops its key from the next getEncryptedValue output.
     */
    public void setAddress_city(String address_city) {
        this.address_city = address_city;
    }

    public void setAddress_country(String address_country) {
        this.address_country = address_country;
    }


    public void setAddress_line1(String address_line1) {
        this.address_line1 = address_line1;
    }

    public void setAddress_line2(String address_line2) {
        this.address_line2 = address_line2;
    }


    public void setAddress_state(String address_state) {
        this.address_state = address_state;
    }



    public void setAddress_zip(String address_zip) {
        this.address_zip = address_zip;
    }



    /**
     * Phone and email setters accept any string, including an empty one, which unlike null is
     * still written as a key.
     */
    public void setContact_default_phone(String contact_default_phone) {
        this.contact_default_phone = contact_default_phone;
    }

    public void setContact_email(String contact_email) {
        this.contact_email = contact_email;
    }


    public void setContact_fax(String contact_fax) {
        this.contact_fax = contact_fax;
    }



    public void setContact_home_phone(String contact_home_phone) {
        this.contact_home_phone = contact_home_phone;
    }



    public void setContact_mobile_phone(String contact_mobile_phone) {
        this.contact_mobile_phone = contact_mobile_phone;
    }



    public void setContact_website(String contact_website) {
        this.contact_website = contact_website;
    }



    public void setContact_work_phone(String contact_work_phone) {
        this.contact_work_phone = contact_work_phone;
    }




    public void setCreditcard_expire_month(String creditcard_expire_month) {
        this.creditcard_expire_month = creditcard_expire_month;
    }



    public void setCreditcard_expire_year(String creditcard_expire_year) {
        this.creditcard_expire_year = creditcard_expire_year;
    }



    public void setCreditcard_name(String creditcard_name) {
        this.creditcard_name = creditcard_name;
    }



    /**
     * Card number and security code are stored as plain strings in the bean and go into the JSON
     * before it is encrypted.
     */
    public void setCreditcard_number(String creditcard_number) {
        this.creditcard_number = creditcard_number;
    }


    public void setCreditcard_security_code(String creditcard_security_code) {
        this.creditcard_security_code = creditcard_security_code;
    }



    public void setCreditcard_type(String creditcard_type) {
        this.creditcard_type = creditcard_type;
    }




    /**
     * Any int is accepted, including 0 and negatives.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Each birthday part is set independently, so a bean can hold a day without a month or year.
     */
    public void setPersonal_birthday_day(String personal_birthday_day) {
        this.personal_birthday_day = personal_birthday_day;
    }



    public void setPersonal_birthday_month(String personal_birthday_month) {
        this.personal_birthday_month = personal_birthday_month;
    }



    public void setPersonal_birthday_year(String personal_birthday_year) {
        this.personal_birthday_year = personal_birthday_year;
    }



    public void setPersonal_company(String personal_company) {
        this.personal_company = personal_company;
    }


    public void setPersonal_firstname(String personal_firstname) {
        this.personal_firstname = personal_firstname;
    }



    public void setPersonal_gender(String personal_gender) {
        this.personal_gender = personal_gender;
    }



    public void setPersonal_jobtitle(String personal_jobtitle) {
        this.personal_jobtitle = personal_jobtitle;
    }


    public void setPersonal_lastname(String personal_lastname) {
        this.personal_lastname = personal_lastname;
    }



    /**
     * The title is stored as free text alongside first and last name, not chosen from a fixed set.
     */
    public void setPersonal_title(String personal_title) {
        this.personal_title = personal_title;
    }


}
