/*
 * Converts a profile bean to and from one flat JSON object for Gson. write emits the integer id
 * and then 28 string fields under fixed snake_case keys in a set order. read accepts those keys in
 * any order and keeps a value only when its JSON type matches, skipping everything else, so
 * partial or mistyped input still yields a bean. Absent or skipped fields come back as 0 for the
 * id and empty strings for the rest. The key strings in both methods must stay identical for a
 * written profile to read back intact.
 */
package com.pelsavio.directpass.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelsavio.directpass.fragment.profile.ProfileBean;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileTypeAdapter extends TypeAdapter<ProfileBean> {
    final static Logger Log = LoggerFactory.getLogger(ProfileTypeAdapter.class);


    /**
     * Writes the bean as a single object; value must not be null because each getter is called on
     * it directly. The key order here is fixed, but read does not depend on it, so keys can be
     * reordered without breaking reading.
     */
    @Override
    public void write(JsonWriter out, ProfileBean value) throws IOException {
        out.beginObject();
        // The id goes out as a JSON number, which is the only token type read accepts for this
        // key; a quoted "5" would be skipped and read back as 0.
        out.name("id").value(value.getId());
        // The remaining fields are written as strings. A null getter result becomes a JSON null or
        // an omitted key, depending on the writer's null setting, and read turns either one into
        // an empty string.
        out.name("personal_title").value(value.getPersonal_title());
        out.name("personal_firstname").value(value.getPersonal_firstname());
        out.name("personal_lastname").value(value.getPersonal_lastname());
        out.name("personal_gender").value(value.getPersonal_gender());
        out.name("personal_birthday_year").value(value.getPersonal_birthday_year());
        out.name("personal_birthday_month").value(value.getPersonal_birthday_month());
        out.name("personal_birthday_day").value(value.getPersonal_birthday_day());
        out.name("personal_company").value(value.getPersonal_company());
        out.name("personal_jobtitle").value(value.getPersonal_jobtitle());
        out.name("creditcard_type").value(value.getCreditcard_type());
        out.name("creditcard_name").value(value.getCreditcard_name());
        out.name("creditcard_number").value(value.getCreditcard_number());
        out.name("creditcard_expire_month").value(value.getCreditcard_expire_month());
        out.name("creditcard_expire_year").value(value.getCreditcard_expire_year());
        out.name("creditcard_security_code").value(value.getCreditcard_security_code());
        out.name("address_line1").value(value.getAddress_line1());
        out.name("address_line2").value(value.getAddress_line2());
        out.name("address_city").value(value.getAddress_city());
        out.name("address_state").value(value.getAddress_state());
        out.name("address_zip").value(value.getAddress_zip());
        out.name("address_country").value(value.getAddress_country());
        out.name("contact_default_phone").value(value.getContact_default_phone());
        out.name("contact_home_phone").value(value.getContact_home_phone());
        out.name("contact_work_phone").value(value.getContact_work_phone());
        out.name("contact_mobile_phone").value(value.getContact_mobile_phone());
        out.name("contact_fax").value(value.getContact_fax());
        out.name("contact_email").value(value.getContact_email());
        out.name("contact_website").value(value.getContact_website());
        // Must pair with beginObject so the writer's nesting is balanced for whatever the caller
        // writes after this profile.
        out.endObject();

    }

    /**
     * Builds a bean from one JSON object by collecting each known key into a local and passing
     * them all to the constructor at the end, so no half-built bean exists while parsing.
     */
    @Override
    public ProfileBean read(JsonReader in) throws IOException {

        // Defaults are used when a key is missing, null or of the wrong type: 0 for id and an
        // empty string for each text field. The constructed bean therefore never receives a null
        // string from this method.
        int id = 0;String personal_title = "";String personal_firstname = "";
        String personal_lastname = "";String personal_gender = "";
        String personal_birthday_year = "";String personal_birthday_month = "";
        String personal_birthday_day = "";String personal_company = "";
        String personal_jobtitle = "";String creditcard_type = "";
        String creditcard_name = "";String creditcard_number = "";
        String creditcard_expire_month = "";String creditcard_expire_year = "";
        String creditcard_security_code = "";String address_line1 = "";
        String address_line2 = "";String address_city = "";
        String address_state = "";String address_zip = "";
        String address_country = "";String contact_default_phone = "";
        String contact_home_phone = "";String contact_work_phone = "";
        String contact_mobile_phone = "";String contact_fax = "";
        String contact_email = "";String contact_website = "";

        // Anything other than an object at this position, such as an array, a null or a bare
        // string, is not read at all, and the method returns a bean holding only defaults.
        if(in.peek() == JsonToken.BEGIN_OBJECT) {
            in.beginObject();
            // hasNext turns false at the closing brace, so each name/value pair is visited once.
            // If a key repeats, the later value of the right type overwrites the earlier one.
            while (in.hasNext()) {
                String name = in.nextName();
                // Key matching is exact and case-sensitive: "ID" or "personalTitle" fall to the
                // default branch and are skipped.
                switch (name) {
                    case "id":
                        // nextInt runs only for a NUMBER token. It still throws for values like
                        // 3.5 or 3000000000 that do not fit an int, and that exception ends the
                        // whole read.
                        if (in.peek() == JsonToken.NUMBER) {
                            id = in.nextInt();
                        } else {
                            // A skipped id token, for example "id": "7" or "id": null, leaves id
                            // at 0.
                            in.skipValue();
                        }
                        break;
                    case "personal_title":
                        // Each text field uses this guard. nextString would also turn a bare
                        // number into text and throws on a JSON null, so only quoted values are
                        // kept and every other token is skipped.
                        if (in.peek() == JsonToken.STRING) {
                            personal_title = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "personal_firstname":
                        if (in.peek() == JsonToken.STRING) {
                            personal_firstname = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "personal_lastname":
                        if (in.peek() == JsonToken.STRING) {
                            personal_lastname = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "personal_gender":
                        if (in.peek() == JsonToken.STRING) {
                            personal_gender = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "personal_birthday_year":
                        // For example, "personal_birthday_year": 1990 is a NUMBER token and is
                        // skipped, leaving the year empty, while "1990" in quotes is stored.
                        if (in.peek() == JsonToken.STRING) {
                            personal_birthday_year = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "personal_birthday_month":
                        if (in.peek() == JsonToken.STRING) {
                            personal_birthday_month = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "personal_birthday_day":
                        if (in.peek() == JsonToken.STRING) {
                            personal_birthday_day = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "personal_company":
                        if (in.peek() == JsonToken.STRING) {
                            personal_company = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "personal_jobtitle":
                        if (in.peek() == JsonToken.STRING) {
                            personal_jobtitle = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "creditcard_type":
                        if (in.peek() == JsonToken.STRING) {
                            creditcard_type = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "creditcard_name":
                        if (in.peek() == JsonToken.STRING) {
                            creditcard_name = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "creditcard_number":
                        if (in.peek() == JsonToken.STRING) {
                            creditcard_number = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "creditcard_expire_month":
                        // Likewise, a numeric expiry month such as 7 is dropped; only quoted text
                        // such as "07" or "7" is stored.
                        if (in.peek() == JsonToken.STRING) {
                            creditcard_expire_month = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "creditcard_expire_year":
                        if (in.peek() == JsonToken.STRING) {
                            creditcard_expire_year = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "creditcard_security_code":
                        if (in.peek() == JsonToken.STRING) {
                            creditcard_security_code = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "address_line1":
                        if (in.peek() == JsonToken.STRING) {
                            address_line1 = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "address_line2":
                        if (in.peek() == JsonToken.STRING) {
                            address_line2 = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "address_city":
                        if (in.peek() == JsonToken.STRING) {
                            address_city = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "address_state":
                        if (in.peek() == JsonToken.STRING) {
                            address_state = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "address_zip":
                        if (in.peek() == JsonToken.STRING) {
                            address_zip = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "address_country":
                        if (in.peek() == JsonToken.STRING) {
                            address_country = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "contact_default_phone":
                        if (in.peek() == JsonToken.STRING) {
                            contact_default_phone = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "contact_home_phone":
                        if (in.peek() == JsonToken.STRING) {
                            contact_home_phone = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "contact_work_phone":
                        if (in.peek() == JsonToken.STRING) {
                            contact_work_phone = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "contact_mobile_phone":
                        if (in.peek() == JsonToken.STRING) {
                            contact_mobile_phone = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "contact_fax":
                        if (in.peek() == JsonToken.STRING) {
                            contact_fax = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "contact_email":
                        if (in.peek() == JsonToken.STRING) {
                            contact_email = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    case "contact_website":
                        if (in.peek() == JsonToken.STRING) {
                            contact_website = in.nextString();
                        } else {
                            in.skipValue();
                        }
                        break;
                    default:
                        // skipValue consumes the whole value, including nested objects or arrays,
                        // so an unknown key holding structured data leaves the reader at the next
                        // name.
                        in.skipValue(); // unknown field name
                        break;
                }
            }
            // Consuming the closing brace leaves the reader just after this object, which matters
            // when the profile is nested inside an array or a larger object.
            in.endObject(); // JSON object ended
        }
        // Arguments are positional and all but id are strings, so swapping two here would still
        // compile while storing values in the wrong fields; the order must follow the
        // constructor's parameter order.
        return new ProfileBean(id,personal_title,personal_firstname,personal_lastname,personal_gender,
            personal_birthday_year,personal_birthday_month,personal_birthday_day,personal_company,personal_jobtitle,
            creditcard_type,creditcard_name,creditcard_number,creditcard_expire_month,creditcard_expire_year,
            creditcard_security_code,address_line1,address_line2,address_city,address_state,address_zip,address_country,
            contact_default_phone,contact_home_phone,contact_work_phone,contact_mobile_phone,contact_fax,contact_email,
            contact_website);
    }
}
