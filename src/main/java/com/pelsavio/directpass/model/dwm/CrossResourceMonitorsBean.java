/*
 * Describes one monitoring target as JSON-mapped fields: target and product identifiers, a Data
 * block of monitored items, an AccessedService entry and creation and modification times held as
 * Integer. Data keeps typed Email and Telephone lists, while the other categories are untyped
 * List<Object>, so their elements keep whatever generic form Gson gives them: maps, lists,
 * strings, numbers or booleans. The classes have only constructors and accessors, and every nested
 * type is an inner class bound to an enclosing instance.
 */
package com.pelsavio.directpass.model.dwm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CrossResourceMonitorsBean {

    /**
     * Non-static inner class, so code outside must build it through an enclosing instance, as in
     * bean.new Data().
     */
    public class Data {
        /**
         * Maps only value and display_value; the field display_value is reached through
         * getDisplayValue and setDisplayValue. Creating one needs a Data instance, e.g. data.new
         * Email(value, displayValue).
         */
        public class Email {

            @Expose
            @SerializedName("value")
            private String value;
            @Expose
            @SerializedName("display_value")
            private String display_value;

            public Email() {
            }

            public Email(String value, String display_value) {
                this.value = value;
                this.display_value = display_value;
            }

            public String getDisplayValue() {
                return display_value;
            }

            public String getValue() {
                return value;
            }

            public void setDisplayValue(String display_value) {
                this.display_value = display_value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }

        /**
         * Same shape and same rule as Email: data.new Telephone(value, displayValue) builds one.
         */
        public class Telephone {

            @Expose
            @SerializedName("value")
            private String value;
            @Expose
            @SerializedName("display_value")
            private String display_value;

            public Telephone() {
            }

            public Telephone(String value, String display_value) {
                this.value = value;
                this.display_value = display_value;
            }

            public String getDisplayValue() {
                return display_value;
            }

            public String getValue() {
                return value;
            }

            public void setDisplayValue(String display_value) {
                this.display_value = display_value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }

        @Expose
        @SerializedName("email")
        private List<Email> email = null;

        @Expose
        @SerializedName("telephone")
        private List<Telephone> telephone = null;

        /**
         * These categories are untyped, and nothing in this file reads their elements beyond the
         * plain getters and setters.
         */
        @Expose
        @SerializedName("driving_license")
        private List<Object> drivingLicense = null;

        @Expose
        @SerializedName("bank_account")
        private List<Object> bankAccount = null;

        @Expose
        @SerializedName("credit_card")
        private List<Object> creditCard = null;

        @Expose
        @SerializedName("passport")
        private List<Object> passport = null;

        @Expose
        @SerializedName("nid")
        private List<Object> nid = null;

        @Expose
        @SerializedName("sin")
        private List<Object> sin = null;

        @Expose
        @SerializedName("tax_id")
        private List<Object> taxId = null;

        /**
         * Leaves every list null.
         */
        public Data() {

        }

        /**
         * Sets every list except telephone, which stays null until setTelephone is called.
         */
        public Data(List<Email> email, List<Object> drivingLicense, List<Object> bankAccount, List<Object> creditCard, List<Object> passport, List<Object> nid, List<Object> sin, List<Object> taxId) {
            this.email = email;
            this.drivingLicense = drivingLicense;
            this.bankAccount = bankAccount;
            this.creditCard = creditCard;
            this.passport = passport;
            this.nid = nid;
            this.sin = sin;
            this.taxId = taxId;
        }

        public List<Object> getBankAccount() {

            return bankAccount;
        }

        public List<Object> getCreditCard() {
            return creditCard;
        }

        public List<Object> getDrivingLicense() {
            return drivingLicense;
        }

        public List<Email> getEmail() {
            return email;
        }

        public List<Object> getNid() {
            return nid;
        }

        public List<Object> getPassport() {
            return passport;
        }

        public List<Object> getSin() {
            return sin;
        }

        public List<Object> getTaxId() {
            return taxId;
        }

        public List<Telephone> getTelephone() {
            return telephone;
        }

        public void setBankAccount(List<Object> bankAccount) {
            this.bankAccount = bankAccount;
        }

        public void setCreditCard(List<Object> creditCard) {
            this.creditCard = creditCard;
        }

        public void setDrivingLicense(List<Object> drivingLicense) {
            this.drivingLicense = drivingLicense;
        }

        public void setEmail(List<Email> email) {
            this.email = email;
        }

        public void setNid(List<Object> nid) {
            this.nid = nid;
        }

        public void setPassport(List<Object> passport) {
            this.passport = passport;
        }

        public void setSin(List<Object> sin) {
            this.sin = sin;
        }

        public void setTaxId(List<Object> taxId) {
            this.taxId = taxId;
        }

        public void setTelephone(List<Telephone> telephone) {
            this.telephone = telephone;
        }
    }

    /**
     * Maps only the "pwm" key, kept as a nullable Integer.
     */
    public class AccessedService {
        @Expose
        @SerializedName("pwm")
        private Integer pwm;

        public AccessedService() {

        }

        public AccessedService(Integer pwm) {
            this.pwm = pwm;
        }

        public Integer getPwm() {
            return pwm;
        }

        public void setPwm(Integer pwm) {
            this.pwm = pwm;
        }
    }

    @Expose
    @SerializedName("target_id")
    private String targetId;

    @Expose
    @SerializedName("product_id")
    private String productId;

    /**
     * Stays null when the JSON has no "data" key, so callers of getData must allow for null.
     */
    @Expose
    @SerializedName("data")
    private Data data;

    @Expose
    @SerializedName("accessed_service")
    private AccessedService accessedService;

    /**
     * Both times are Integer, so they stay null when absent, and a JSON number outside the 32-bit
     * int range or with a fraction makes Gson fail to parse.
     */
    @Expose
    @SerializedName("modify_time")
    private Integer modifyTime;

    @Expose
    @SerializedName("create_time")
    private Integer createTime;

    public CrossResourceMonitorsBean() {

    }

    /**
     * Stores each given reference as it is, including a null data or accessedService.
     */
    public CrossResourceMonitorsBean(String targetId, String productId, CrossResourceMonitorsBean.Data data, CrossResourceMonitorsBean.AccessedService accessedService, Integer modifyTime, Integer createTime) {
        this.targetId = targetId;
        this.productId = productId;
        this.data = data;
        this.accessedService = accessedService;
        this.modifyTime = modifyTime;
        this.createTime = createTime;
    }

    public CrossResourceMonitorsBean.AccessedService getAccessedService() {
        return accessedService;
    }

    public Integer getCreateTime() {
        return createTime;
    }

    public CrossResourceMonitorsBean.Data getData() {
        return data;
    }

    public Integer getModifyTime() {
        return modifyTime;
    }

    public String getProductId() {
        return productId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setAccessedService(CrossResourceMonitorsBean.AccessedService accessedService) {
        this.accessedService = accessedService;
    }

    public void setCreateTime(Integer createTime) {
        this.createTime = createTime;
    }

    public void setData(CrossResourceMonitorsBean.Data data) {
        this.data = data;
    }

    public void setModifyTime(Integer modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Package-private unlike the other setters, so only code in this package, the six-argument
     * constructor or deserialization can set targetId.
     */
    void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
