/*
 * Reads claims out of decoded JWTs, decides whether a token has expired or is about to, and keeps
 * one token string in a preference slot for automatic sign-in. The claim getters go through
 * getString and getBoolean, which turn a missing claim into "" or false instead of null. The
 * sign-in slot is written through CommonUtils.quickEncryptString2 and read back through
 * quickDecryptString2.
 */
package com.pelsavio.directpass.OpenID;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.auth0.android.jwt.JWT;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.MyPref;

import java.util.Date;

import org.slf4j.LoggerFactory;

public class OIDTokenUtils {

    static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(OIDTokenUtils.class), "[Auth][OIDTokenUtils] ");

    /**
     * Preference file and key of the automatic sign-in slot.
     */
    private static final String DATA_PREF = "OIDTokenUtils_DATA_PREF";
    private static final String KEY_TEMP_REMOTE_TOKEN = "KEY_TEMP_REMOTE_TOKEN";

    public static boolean getBoolean(@NonNull JWT jt, String claimName) {
        Boolean ans = jt.getClaim(claimName).asBoolean();
        return ans == null ? false : ans;
    }

    public static OIDSsoTokenBean getRemoteTokenFromAutoSignInBuf(Context context) {
        MyPref pref = new MyPref(context, OIDTokenUtils.DATA_PREF);
        String buf = pref.read(KEY_TEMP_REMOTE_TOKEN, "");
        if (TextUtils.isEmpty(buf)) {
            return OIDSsoTokenBean.getDefault();
        }
        // setRemoteTokenToAutoSignInBuf stores the output of quickEncryptString2, so the value is
        // decoded here before wrapping.
        String tmp = CommonUtils.quickDecryptString2(context, buf);
        return OIDSsoTokenBean.fromString(tmp);
    }

    public static String getString(@NonNull JWT jt, String claimName) {
        String ans = jt.getClaim(claimName).asString();
        return ans == null ? "" : ans;
    }

    /**
     * Returns true when the current time plus the configured leeway is after the value from
     * jt.getExpiresAt(). Example: with a leeway of 60 and a current time of 10:00:00.700, the check uses
     * 10:01:00.
     */
    static boolean isJWTGoingToExpire(JWT jt) {
        long leeway = OIDConfig.getTokenExpiresLeewaySec();
        // leeway must not be negative.
        if (leeway < 0) {
            Log.error("The leeway must be a positive value.");
            // A negative leeway is logged, and the token then counts as not about to expire,
            // whatever its exp claim says.
            return false;
        }

        // truncate to second
        long ms = (long) (Math.floor(new Date().getTime() / 1000) * 1000);
        // Both operands are longs, so the division already drops the milliseconds before floor
        // runs. The leeway in seconds is then added as milliseconds.
        Date now = new Date(ms + leeway * (long) 1000);
        // after is strict. With exp at 10:01:00 and a leeway of 60, the time 10:00:00.999 becomes
        // exactly 10:01:00 and returns false, while 10:00:01.000 becomes 10:01:01 and returns
        // true.
        return now.after(jt.getExpiresAt());
    }

    public static boolean isPWMClientToken(@NonNull JWT jt) {
        String x = getAuthorizedParty(jt);
        if ("PWM_ANDROID".equals(x)) {
            return true;
        }
        return false;
    }

    public static boolean isTokenExpired(String accessToken) {
        JWT jtAccess = new JWT(accessToken);
        // Uses the library's own check with zero leeway instead of the configured leeway used by
        // isTokenGoingToExpire.
        return jtAccess.isExpired(0);
    }

    public static boolean isTokenFromClient(@NonNull JWT jt, @NonNull String client) {
        String x = getAuthorizedParty(jt);
        if (client.equals(x)) {
            return true;
        }
        return false;
    }

    public static boolean isTokenGoingToExpire(String token) {
        return isTokenGoingToExpire(new JWT(token));
    }

    public static void setRemoteTokenToAutoSignInBuf(Context context, @NonNull OIDSsoTokenBean tokenBean) {
        MyPref pref = new MyPref(context, OIDTokenUtils.DATA_PREF);
        pref.write(KEY_TEMP_REMOTE_TOKEN, CommonUtils.quickEncryptString2(context, OIDSsoTokenBean.toString(tokenBean)));
    }

    public static boolean isTokenGoingToExpire(JWT jt) {
        return isJWTGoingToExpire(jt);
    }

    public static void clearRemoteTokenFromAutoSignInBuf(Context context) {
        // Writes the encoding of an empty token instead of removing the key, so the next read
        // decodes that value rather than taking the empty-buffer branch.
        OIDTokenUtils.setRemoteTokenToAutoSignInBuf(context, OIDSsoTokenBean.getDefault());
    }

    @NonNull
    public static String getAuthorizedParty(@NonNull JWT jt) {
        return getString(jt, "azp");
    }

    @NonNull
    public static String getCAID(@NonNull JWT jt) {
        // Joins two claims with a dot. For example, ConsumerAccountID 123 and Signature abc give
        // 123.abc, and if both are missing the result is just ".".
        return getConsumerAccountId(jt) + "." + getSignature(jt);
    }

    @NonNull
    public static String getConsumerAccountId(@NonNull JWT jt) {
        return getString(jt, "ConsumerAccountID");
    }

    @NonNull
    public static String getSignature(@NonNull JWT jt) {
        return getString(jt, "Signature");
    }

    @NonNull
    public static String getUserEmail(@NonNull JWT jt) {
        return getString(jt, "email");
    }

    @NonNull
    public static String getUserFirstName(@NonNull JWT jt) {
        return getString(jt, "FirstName");
    }

    @NonNull
    public static String getUserLastName(@NonNull JWT jt) {
        return getString(jt, "LastName");
    }

    @NonNull
    public static String getUserName(@NonNull JWT jt) {
        return getString(jt, "name");
    }

    public static boolean isEmailVerified(@NonNull JWT jt) {
        return getBoolean(jt, "email_verified");
    }
}
