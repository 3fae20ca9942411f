/*
 * Describes a failed reply as a code, a reason, a type and a list of invalid field names, all
 * filled through setters.
 */
package com.pelsavio.directpass.model.omega;

import java.util.List;

public class OmegaCommonFailResponse {
    private String code;
    /**
     * Capitalised unlike the other fields; the list is stored and returned by reference, so
     * changes made through the object the getter returns show up here.
     */
    private List<String> Invalid_fields;
    private String reason;
    private String type;

    public String getCode() {
        return this.code;
    }

    public List<String> getInvalid_fields() {
        return this.Invalid_fields;
    }

    public String getReason() {
        return this.reason;
    }

    public String getType() {
        return this.type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setInvalid_fields(List<String> list) {
        this.Invalid_fields = list;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setType(String type) {
        this.type = type;
    }
}
