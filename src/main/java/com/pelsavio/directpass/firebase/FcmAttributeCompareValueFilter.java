/*
 * Decides whether a push passes an "attribute.compare.value" filter. The constructor reads the
 * attribute, operator and value from the filter group once. canGoFurther then asks attributeValue
 * for the device's current value and orders it against the wanted value with compare. Any missing
 * piece, an unknown attribute or an unknown operator makes the push stop, so a faulty filter never
 * lets a push through.
 */
package com.pelsavio.directpass.firebase;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.utils.CommonUtils;

import org.slf4j.LoggerFactory;

/**
 * The "attribute.compare.value" filter: the push goes on only when the app's attribute compares
 * as asked with the value, e.g. {"template":"attribute.compare.value","attribute":"build",
 * "compare":"<","value":"5.80"}. The attributes are those of the topics: "build", "os", "locale",
 * "storage", "expired", "service-id", "auto-renew". Compare is one of == != < <= > >=; values
 * made of dot-separated numbers (versions, numbers) compare by number, others as text.
 */
class FcmAttributeCompareValueFilter extends FcmRedirectionFilter {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(FcmAttributeCompareValueFilter.class), "[FCM][Filter] ");

    /**
     * Kept so that attributeValue can read the app and licence state each time canGoFurther runs.
     */
    private final Context mContext;
    private final String mAttribute;
    private final String mCompare;
    private final String mValue;

    /**
     * The three settings may each be null when the filter group lacks them; canGoFurther treats
     * any null as not satisfied.
     */
    FcmAttributeCompareValueFilter(Context context, RemoteMessage remoteMessage) {
        super(context, remoteMessage);
        mContext = context;
        mAttribute = FcmMessageRedirection.getValueFromGroup(mFilterJson, "filter", "attribute");
        mCompare = FcmMessageRedirection.getValueFromGroup(mFilterJson, "filter", "compare");
        mValue = FcmMessageRedirection.getValueFromGroup(mFilterJson, "filter", "value");
    }

    /**
     * The operator is applied to the sign of compare's result, so "<" holds exactly when the
     * actual value orders before the wanted one.
     */
    @Override
    boolean canGoFurther() {
        String actual = attributeValue();
        // A null actual value means the attribute is missing or not one of the known names.
        if (actual == null || mValue == null || mCompare == null) {
            Log.info("Filter not satisfied: " + mAttribute + " " + mCompare + " " + mValue);
            return false;
        }
        int order = compare(actual, mValue);
        switch (mCompare) {
            case "==":
                return order == 0;
            case "!=":
                return order != 0;
            case "<":
                return order < 0;
            case "<=":
                return order <= 0;
            case ">":
                return order > 0;
            case ">=":
                return order >= 0;
            default:
                Log.info("Unknown comparison: " + mCompare);
                return false;
        }
    }

    /**
     * Reads the live value of one attribute, as text, so that compare can handle all attributes
     * alike; null for an unknown or missing attribute name.
     */
    private String attributeValue() {
        if (mAttribute == null) {
            return null;
        }
        switch (mAttribute) {
            case "build":
                return CommonUtils.getAppVersionName(mContext);
            case "os":
                return String.valueOf(Build.VERSION.SDK_INT);
            case "locale":
                return FcmHelperFunc.getSystemLocaleString(mContext);
            case "storage":
                return AccountStatusHelper.isLocalMode(mContext) ? "local_mode" : "cloud_mode";
            case "expired":
                return FcmHelperFunc.licenseExpired(mContext) ? "true" : "false";
            // Gives "" rather than null when there is no licence, so a filter such as "service-id"
            // == "" can match devices without one.
            case "service-id":
                return FcmHelperFunc.licenseServiceIdString(AccountStatusHelper.getLicenseInfoBean(mContext));
            case "auto-renew":
                return FcmHelperFunc.licenseAutoRenewString(AccountStatusHelper.getLicenseInfoBean(mContext));
            default:
                return null;
        }
    }

    /**
     * Returns negative, zero or positive, like Comparable.
     */
    private static int compare(String a, String b) {
        // Both sides must be dot-separated digits; for example "5.80" against "abc" falls back to
        // text order.
        if (a.matches("\\d+(\\.\\d+)*") && b.matches("\\d+(\\.\\d+)*")) {
            String[] pa = a.split("\\.");
            String[] pb = b.split("\\.");
            // A missing part counts as 0, so "5.8" equals "5.8.0". Parts compare as whole numbers,
            // so "5.80" is greater than "5.9" because 80 > 9, and "5.79.1" < "5.80" because 79 <
            // 80.
            for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
                long x = i < pa.length ? Long.parseLong(pa[i]) : 0;
                long y = i < pb.length ? Long.parseLong(pb[i]) : 0;
                if (x != y) {
                    return x < y ? -1 : 1;
                }
            }
            return 0;
        }
        // Text order is String.compareTo, which is case-sensitive and goes by char codes, so "10a"
        // sorts before "9a".
        return TextUtils.equals(a, b) ? 0 : a.compareTo(b);
    }
}
