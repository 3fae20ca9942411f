/*
 * Assembles email and password credentials, optionally with a client token and a nested user-info
 * block, and stamps each instance with the application ID taken from EnvProperty when it is
 * constructed. The two constructors differ only in whether client_token is filled, and user_info
 * stays null until setUser_info is called.
 */
package com.pelsavio.directpass.model.omega;

import com.pelsavio.directpass.properties.EnvProperty;

public class CredentialPayload {
    private String application_id;
    private String client_token;
    private String email;
    private String password;
    private UserInfoBean user_info;

    /**
     * Plain holder with five string fields and only the default constructor, so every field starts
     * null and is filled only through its setters; its own application_id is separate from the
     * outer one and is not read from EnvProperty.
     */
    public static class UserInfoBean {
        private String agent;
        private String application_id;
        private String device_name;
        private String ip;
        private String operation_category;

        public String getAgent() {
            return this.agent;
        }

        public String getApplication_id() {
            return this.application_id;
        }

        public String getDevice_name() {
            return this.device_name;
        }

        public String getIp() {
            return this.ip;
        }

        public String getOperation_category() {
            return this.operation_category;
        }

        public void setAgent(String agent) {
            this.agent = agent;
        }

        public void setApplication_id(String applicationId) {
            this.application_id = applicationId;
        }

        public void setDevice_name(String deviceName) {
            this.device_name = deviceName;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setOperation_category(String operationCategory) {
            this.operation_category = operationCategory;
        }
    }

    /**
     * Leaves client_token null; application_id takes whatever value
     * EnvProperty.OMEGA_APPLICATION_ID holds at the moment of construction, so reassigning that
     * field later does not change payloads that already exist.
     */
    public CredentialPayload(String email, String password) {
        this.email = email;
        this.password = password;
        this.application_id = EnvProperty.OMEGA_APPLICATION_ID;
    }

    public String getApplication_id() {
        return this.application_id;
    }

    public String getClient_token() {
        return this.client_token;
    }

    public String getEmail() {
        return this.email;
    }

    public String getPassword() {
        return this.password;
    }

    public UserInfoBean getUser_info() {
        return this.user_info;
    }

    public void setApplication_id(String applicationId) {
        this.application_id = applicationId;
    }

    public void setClient_token(String clientToken) {
        this.client_token = clientToken;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUser_info(UserInfoBean userInfoBean) {
        this.user_info = userInfoBean;
    }

    /**
     * Works like the two-argument form but also stores clientToken; passing null for clientToken
     * gives the same result as the shorter constructor.
     */
    public CredentialPayload(String email, String password, String clientToken) {
        this.email = email;
        this.password = password;
        this.client_token = clientToken;
        this.application_id = EnvProperty.OMEGA_APPLICATION_ID;
    }
}
