/*
 * Reads a list of predefined websites from JSON with Gson: a version, an update time, a locale and
 * site entries. Each site entry has a name, an icon URL, a login URL and an index. Gson fills the
 * private fields by their exact names, so those names must match the JSON keys.
 */
package com.pelsavio.directpass.model;

import com.google.gson.Gson;

import java.util.List;

public class PredefineWebsites {

    private String version;
    private String updated_time;
    private String locale;
    private List<SiteListBean> site_list;

    /**
     * Keys absent from the JSON leave their fields null; malformed JSON makes Gson throw.
     */
    public static PredefineWebsites objectFromData(String str) {
        return new Gson().fromJson(str, PredefineWebsites.class);
    }

    public String getVersion() {
        return version;
    }

    public String getUpdated_time() {
        return updated_time;
    }

    public String getLocale() {
        return locale;
    }

    public List<SiteListBean> getSite_list() {
        return site_list;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUpdated_time(String updated_time) {
        this.updated_time = updated_time;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setSite_list(List<SiteListBean> site_list) {
        this.site_list = site_list;
    }

    public static class SiteListBean {

        private String website_name;
        private String icon_url;
        private String login_url;
        private int index;

        /**
         * Parses a single site entry on its own; a missing index stays 0.
         */
        public static SiteListBean objectFromData(String str) {
            return new Gson().fromJson(str, SiteListBean.class);
        }

        public String getWebsite_name() {
            return website_name;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getLogin_url() {
            return login_url;
        }

        public int getIndex() {
            return index;
        }

        public void setWebsite_name(String website_name) {
            this.website_name = website_name;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public void setLogin_url(String login_url) {
            this.login_url = login_url;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
}
