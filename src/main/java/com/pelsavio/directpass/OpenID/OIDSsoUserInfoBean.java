/*
 * Keeps a user's profile claims next to the access token they came from, and persists that pair as
 * Gson JSON in one preference file. Each client id gets its own entry, keyed by the token's azp
 * claim; save writes the entry and load reads it. getUserInfo finds the entry holding a given
 * token by trying four fixed client ids in turn and then the token's own azp. A missing, empty or
 * malformed entry comes back as an empty bean rather than null.
 */
package com.pelsavio.directpass.OpenID;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.auth0.android.jwt.JWT;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.utils.MyPref;

import org.slf4j.LoggerFactory;

public class OIDSsoUserInfoBean {
    static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(OIDAuthHelper.class), "[SSO][UserInfo] ");

    /**
     * Preference file name; each key in it is a client id and each value is the JSON made by
     * toGsonString.
     */
    private static String prefName = "OIDSsoUserInfoList";

    @SerializedName("access_token")
    @Expose
    private String accessToken;

    @SerializedName("user_info")
    @Expose
    private UserInfo userInfo;

    public OIDSsoUserInfoBean() {
        this.accessToken = "";
        this.userInfo = new UserInfo();
    }

    /**
     * Builds the profile from the token's own claims rather than from parsed JSON. Each text claim
     * missing from the token becomes "", emailVerified is fixed at false and sub at "dummy". The
     * token must decode as a JWT.
     */
    public OIDSsoUserInfoBean(String token) {
        this.accessToken = token;

        JWT jtAccess = new JWT(accessToken);
        userInfo = new UserInfo();
        userInfo.setConsumerAccountID(OIDTokenUtils.getConsumerAccountId(jtAccess));
        userInfo.setEmail(OIDTokenUtils.getUserEmail(jtAccess));
        userInfo.setEmailVerified(false);
        userInfo.setFirstName(OIDTokenUtils.getUserFirstName(jtAccess));
        userInfo.setLastName(OIDTokenUtils.getUserLastName(jtAccess));
        userInfo.setName(OIDTokenUtils.getUserName(jtAccess));
        userInfo.setSignature(OIDTokenUtils.getSignature(jtAccess));
        userInfo.setSub("dummy");
    }

    /**
     * The second argument is JSON for UserInfo alone, not for the whole bean.
     */
    public OIDSsoUserInfoBean(String token, String gsonUserInfo) {
        this.accessToken = token;
        this.userInfo = UserInfo.fromGsonString(gsonUserInfo);
    }

    /**
     * Gson returns null for null or empty input and throws JsonSyntaxException on malformed text;
     * both cases fall back to a bean with an empty token. Fields absent from the JSON keep what
     * the no-argument constructor set, so a missing access_token reads as "".
     */
    @NonNull
    public static OIDSsoUserInfoBean fromGsonString(String gson) {
        Gson g = new Gson();
        OIDSsoUserInfoBean ans;
        try {
            ans = g.fromJson(gson, OIDSsoUserInfoBean.class);
        } catch (JsonSyntaxException e) {
            ans = new OIDSsoUserInfoBean();
        }
        if (ans == null) {
            ans = new OIDSsoUserInfoBean();
        }
        return ans;
    }

    /**
     * Example: for a token whose azp is MYACCOUNT and which is stored under that key, the
     * PWM_ANDROID check fails and the MYACCOUNT check returns the stored bean. Tokens are compared
     * ignoring case, and an empty token returns an empty bean without reading preferences.
     */
    public static OIDSsoUserInfoBean getUserInfo(Context context, String accessToken) {
        if (TextUtils.isEmpty(accessToken)) {
            return new OIDSsoUserInfoBean();
        }

        OIDSsoUserInfoBean tmp = OIDSsoUserInfoBean.load(context, "PWM_ANDROID");
        if (accessToken.equalsIgnoreCase(tmp.getAccessToken())) {
            return tmp;
        }
        tmp = OIDSsoUserInfoBean.load(context, "MYACCOUNT");
        if (accessToken.equalsIgnoreCase(tmp.getAccessToken())) {
            return tmp;
        }
        tmp = OIDSsoUserInfoBean.load(context, "TMMS_ANDROID");
        if (accessToken.equalsIgnoreCase(tmp.getAccessToken())) {
            return tmp;
        }
        tmp = OIDSsoUserInfoBean.load(context, "PWP_ANDROID");
        if (accessToken.equalsIgnoreCase(tmp.getAccessToken())) {
            return tmp;
        }

        // None of the fixed slots holds this exact token, so fall back to the entry under the
        // token's azp claim. That entry is returned as loaded, without checking that its stored
        // token matches. This step needs the token to decode as a JWT.
        OIDSsoTokenBean tokenBean = new OIDSsoTokenBean(accessToken);
        String appId = tokenBean.getAppId();
        if (!TextUtils.isEmpty(appId)) {
            tmp = OIDSsoUserInfoBean.load(context, appId);
            return tmp;
        }
        return new OIDSsoUserInfoBean();
    }

    /**
     * An absent or empty entry gives a new empty bean, so the result is not null.
     */
    public static OIDSsoUserInfoBean load(Context context, String clientId) {
        Log.debug("Load user info for " + clientId);
        MyPref pref = new MyPref(context, prefName);
        String gson = pref.read(clientId, "");
        if (!TextUtils.isEmpty(gson)) {
            return OIDSsoUserInfoBean.fromGsonString(gson);
        }
        return new OIDSsoUserInfoBean();
    }

    public static void save(Context context, @NonNull OIDSsoUserInfoBean userInfo) {
        MyPref pref;
        String gson = OIDSsoUserInfoBean.toGsonString(userInfo);
        // The key comes from the bean's own token, so load with that token's azp finds it again. A
        // later save for the same azp replaces the entry, and a token without azp is stored under
        // the empty key.
        String clientId = OIDTokenUtils.getAuthorizedParty(new JWT(userInfo.getAccessToken()));
        Log.debug("Save user info for " + clientId);
        Log.print_sensitive_data("UserInfo = " + gson);
        pref = new MyPref(context, prefName);
        pref.write(clientId, gson);
    }

    public static String toGsonString(@NonNull OIDSsoUserInfoBean obj) {
        Gson g = new Gson();
        return g.toJson(obj);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Most JSON names match the claim names OIDTokenUtils reads from a token, so a profile built
     * from claims has the same shape as one parsed from JSON.
     */
    public static class UserInfo {
        public UserInfo() {
        }

        @SerializedName("ConsumerAccountID")
        @Expose
        private String consumerAccountID;

        @SerializedName("email")
        @Expose
        private String email;

        @SerializedName("email_verified")
        @Expose
        private Boolean emailVerified;

        @SerializedName("FirstName")
        @Expose
        private String firstName;

        @SerializedName("LastName")
        @Expose
        private String lastName;

        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("Signature")
        @Expose
        private String signature;

        @SerializedName("sub")
        @Expose
        private String sub;

        /**
         * Same fallback as the outer fromGsonString: null, empty or malformed input yields a
         * UserInfo with every field null.
         */
        @NonNull
        public static UserInfo fromGsonString(String gson) {
            Gson g = new Gson();
            UserInfo ans;
            try {
                ans = g.fromJson(gson, UserInfo.class);
            } catch (JsonSyntaxException e) {
                ans = new UserInfo();
            }
            if (ans == null) {
                ans = new UserInfo();
            }
            return ans;
        }

        public static String toGsonString(@NonNull UserInfo obj) {
            Gson g = new Gson();
            return g.toJson(obj);
        }

        public String getConsumerAccountID() {
            return consumerAccountID;
        }

        public void setConsumerAccountID(String consumerAccountID) {
            this.consumerAccountID = consumerAccountID;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public Boolean getEmailVerified() {
            return emailVerified;
        }

        public void setEmailVerified(Boolean emailVerified) {
            this.emailVerified = emailVerified;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getSub() {
            return sub;
        }

        public void setSub(String sub) {
            this.sub = sub;
        }
    }
}
