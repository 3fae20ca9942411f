/*
 * Reads and writes single-sign-on tokens shared between apps through content providers. The reads
 * and writes use the local provider at SsoTokenMetaData.CONTENT_URI and every installed provider
 * whose authority contains the shared package prefix and ends in ".provider.sso". The OLD_ methods
 * move an encrypted legacy token through the "token" column under the /token path, while the other
 * public methods move an OIDC state string through the "oidcstate" column under /oidc. Reads check
 * the local provider first and fall back to scanning installed packages; several copy the remote
 * token they accept into the local provider as a side effect. Writes update a provider's existing
 * row or insert one, and exceptions during scans are logged and reported instead of thrown.
 */
package com.pelsavio.directpass.sso;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelsavio.directpass.OpenID.OIDSsoTokenBean;
import com.pelsavio.directpass.OpenID.OIDTokenUtils;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.tmmssuite.encrypt.TmEncrypt;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

public class SsoUtils {
    /**
     * Shared by every method; token values are passed to print_sensitive_data, while status
     * messages go through debug, info, warn and error.
     */
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(SsoUtils.class), "[SSO][OIDC][Utils] ");

    /**
     * Get the client token from the local provider or, failing that, the first one
     * found in another Trend Micro SSO content provider.
     *
     * @return token string, empty string if no token exists
     */
    public static String OLD_getClientToken(Context context) {
        // token holds the raw remote value. decryTooken stays empty until a decryption completes,
        // which decides what the catch block below returns.
        String token = "";
        String decryTooken = "";
        // Only the first row of the local provider is examined; any further rows are ignored.
        Cursor cursor1 = context.getContentResolver().query(SsoTokenMetaData.CONTENT_URI,
                new String[]{"token"},
                null, null, null);
        // A null cursor returns "" at once, so the remote scan below is skipped entirely in that
        // case.
        if (cursor1 != null) {
            if (cursor1.moveToNext()) {
                String encryToken = cursor1.getString(cursor1.getColumnIndex("token"));
                Log.print_sensitive_data("check SSO selfToken:" + encryToken);
                if (encryToken != null) {
                    if (!encryToken.equals("")) {
                        // Closed here because this branch returns before reaching the close after
                        // the if block.
                        cursor1.close();
                        // The stored value is ciphertext; the caller receives the text that
                        // TmEncrypt.decryptStr produces from it.
                        decryTooken = TmEncrypt.decryptStr(encryToken);
                        Log.print_sensitive_data("get client token return:" + decryTooken);
                        return decryTooken;
                    }
                }
            }
            cursor1.close();
        } else {
            // Null means no content provider is found, warn and return empty string.
            Log.warn("getClientToken: get a null cursor. Return an empty token.");
            return "";
        }
        // Reached when the local row is missing, null or empty: the method then looks for a remote
        // copy in other installed packages.
        try {
            PackageManager pckManager = context.getPackageManager();

            // PackageInfo.providers is filled only when GET_PROVIDERS is requested; without the
            // flag every providers array is null and nothing would match.
            List<PackageInfo> packageInfo = pckManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
            for (PackageInfo packageinfo : packageInfo) {
                ProviderInfo[] providers = packageinfo.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (provider.authority != null) {
                            if (provider.authority.contains("pelsavio")) {
                                if (provider.authority.endsWith(".provider.sso")) {
                                    // This scan skips one hard-coded authority by exact match,
                                    // whereas the count and existence scans skip every authority
                                    // containing a substring.
                                    if (!TextUtils.equals("com.pelsavio.directpass.phone.jp.provider.sso", provider.authority)) {
                                        // Remote legacy tokens are read from the /token path of
                                        // each qualifying authority.
                                        Uri CONTENT_URI_TOKEN = Uri.parse("content://" + provider.authority + "/token");
                                        Cursor cursor = context.getContentResolver().query(CONTENT_URI_TOKEN, new String[]{"token"}, null, null, null);
                                        if (cursor != null) {
                                            if (cursor.moveToNext()) {
                                                token = cursor.getString(cursor.getColumnIndex("token"));
                                                Log.print_sensitive_data("check SSO from " + CONTENT_URI_TOKEN.toString() + "selfToken:" + token);
                                                if (token != null) {
                                                    if (!TextUtils.isEmpty(token)) {
                                                        // The still-encrypted value is copied into the local
                                                        // provider before decrypting, so the next call finds
                                                        // it in the local branch. The first non-empty remote
                                                        // token wins, and later providers are not queried.
                                                        OLD_inputTokenContentLocalPorvider(context, token);
                                                        decryTooken = TmEncrypt.decryptStr(token);
                                                        Log.print_sensitive_data("get client token return:" + decryTooken);
                                                        cursor.close();
                                                        return decryTooken;
                                                    }
                                                }
                                            }
                                            cursor.close();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.error("SSO get error");
            e.printStackTrace();
            // IllegalArgumentException is only printed; every other exception is also reported as
            // a non-fatal.
            if (!(e instanceof IllegalArgumentException)) {
                CommonUtils.recordNonFatalException(e);
            }
            // Returns whatever decryption had finished before the failure, which is "" if
            // decryptStr never completed.
            return decryTooken;
        }
        Log.debug("get client token return:" + decryTooken);
        // No provider held a non-empty token.
        return "";
    }

    /**
     * Get total number of tokens stored in the local provider and in other
     * non-DirectPass Trend Micro SSO content providers.
     */
    public static int OLD_getTokenCountSync(Context context) {
        // The result is the local row (0 or 1) plus one for each qualifying remote provider that
        // holds a non-empty token.
        int count = 0;
        Cursor cursor = context.getContentResolver().query(SsoTokenMetaData.CONTENT_URI,
                new String[]{"token"},
                null, null, null);
        if (cursor.moveToNext()) {
            // String.valueOf turns a null column into the text "null", which passes the empty
            // check, so the explicit null check on the next line is what rejects a missing value.
            String token = String.valueOf(cursor.getString(cursor.getColumnIndex("token")));
            if (!token.equals("")) {
                if (cursor.getString(cursor.getColumnIndex("token")) != null) {
                    count++;
                    Log.print_sensitive_data("Got client_token from " + SsoTokenMetaData.CONTENT_URI + ": " + cursor.getString(cursor.getColumnIndex("token")));
                }
            }
        }
        cursor.close();

        try {
            PackageManager pckManager = context.getPackageManager();
            List<PackageInfo> packageInfo = pckManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
            for (PackageInfo packageinfo : packageInfo) {
                ProviderInfo[] providers = packageinfo.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (provider.authority != null) {
                            if (provider.authority.contains("pelsavio")) {
                                if (provider.authority.endsWith(".provider.sso")) {
                                    // Every authority containing this substring is skipped, which
                                    // is broader than the exact-match exclusion in
                                    // OLD_getClientToken and getRemoteTokens.
                                    if (!provider.authority.contains("directpass")) {
                                        Uri CONTENT_URI_TOKEN = Uri.parse("content://" + provider.authority + "/token");
                                        Log.debug("YoYo, SSO is  existing:" + CONTENT_URI_TOKEN.toString());
                                        cursor = context.getContentResolver().query(CONTENT_URI_TOKEN, new String[]{"token"}, null, null, null);
                                        if (cursor != null) {
                                            if (cursor.moveToNext()) {
                                                String token = cursor.getString(cursor.getColumnIndex("token"));
                                                if (!TextUtils.isEmpty(token)) {
                                                    Log.print_sensitive_data("Got client_token from " + provider.authority + ": " + token);
                                                    // Each hit overwrites the local row, so after
                                                    // several hits the local provider holds the token
                                                    // from the last provider in package order. Example:
                                                    // local empty, providers X and Y both non-empty
                                                    // gives count 2, and local holds Y's token.
                                                    OLD_inputTokenContentLocalPorvider(context, token);
                                                    count++;
                                                }
                                            }
                                            cursor.close();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Counting stops at the failing provider; the value returned below includes only the
            // hits made before it.
            e.printStackTrace();
            if (!(e instanceof IllegalArgumentException)) {
                CommonUtils.recordNonFatalException(e);
            }
        }
        // The count is not deduplicated: one token stored both locally and in one remote provider
        // counts as 2.
        return count;
    }

    /**
     * Encrypts the token once and writes that ciphertext to every provider matching the prefix and
     * suffix. No authority is excluded here, unlike the read scans.
     */
    public static void OLD_inputTokenContentAllPorvider(Context context, String token) {
        try {
            Log.debug("inputTokenContentPorvider");
            Uri CONTENT_URI_TOKEN;
            ContentValues values = new ContentValues();
            // token.length() is passed as the length argument. A null token throws
            // NullPointerException here, and the catch below reports it, so nothing is written.
            values.put("token", TmEncrypt.encryptStr(token, token.length()));
            PackageManager pckManager = context.getPackageManager();
            List<PackageInfo> packageInfo = pckManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
            for (PackageInfo packageinfo : packageInfo) {
                ProviderInfo[] providers = packageinfo.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {

                        if (provider.authority != null) {
                            if (provider.authority.contains("pelsavio")) {
                                if (provider.authority.endsWith(".provider.sso")) {
                                    CONTENT_URI_TOKEN = Uri.parse("content://" + provider.authority + "/token");

                                    // token provider
                                    Cursor cursor = context.getContentResolver().query(CONTENT_URI_TOKEN, new String[]{"token"}, null, null, null);
                                    // A null cursor skips this provider. A returned row means
                                    // update; an empty result means insert.
                                    if (cursor != null) {
                                        if (cursor.moveToNext()) {
                                            context.getContentResolver().update(CONTENT_URI_TOKEN, values, null, null);
                                        } else {
                                            context.getContentResolver().insert(CONTENT_URI_TOKEN, values);
                                        }
                                        cursor.close();
                                    }
                                    Log.error("yoyo, SSO is  existing:" + CONTENT_URI_TOKEN.toString());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.error("SSO get error");
            e.printStackTrace();
            if (!(e instanceof IllegalArgumentException)) {
                CommonUtils.recordNonFatalException(e);
            }
        }
    }

    /**
     * Stores the given token in the local SSO content provider.
     */
    public static void OLD_inputTokenContentLocalPorvider(Context context, String token) {
        // The value is stored as given, with no encryption, which is why callers pass the
        // still-encrypted text they read from another provider.
        Log.debug("inputTokenContentLocalPorvider");
        ContentValues values = new ContentValues();
        values.put("token", token);
        // The query only decides whether to update an existing row or insert a new one.
        Cursor cursor1 = context.getContentResolver().query(SsoTokenMetaData.CONTENT_URI,
                new String[]{"token"},
                null, null, null);
        Log.error(String.valueOf(cursor1.getCount()));
        if (cursor1.moveToNext()) {
            context.getContentResolver().update(SsoTokenMetaData.CONTENT_URI, values, null, null);
        } else {
            context.getContentResolver().insert(SsoTokenMetaData.CONTENT_URI, values);
        }
        cursor1.close();
    }

    /**
     * Check if any token is stored in the local or another non-DirectPass Trend Micro SSO content provider.
     */
    public static boolean OLD_isTokenExistSync(Context context) {
        Cursor cursor = context.getContentResolver().query(SsoTokenMetaData.CONTENT_URI, new String[]{"token"}, null, null, null);
        // True as soon as the local row holds a non-null, non-empty token, with the same
        // "null"-text handling as OLD_getTokenCountSync.
        if (cursor.moveToNext()) {
            String token = String.valueOf(cursor.getString(cursor.getColumnIndex("token")));
            if (!token.equals("")) {
                if (cursor.getString(cursor.getColumnIndex("token")) != null) {
                    Log.print_sensitive_data("Got client_token from " + SsoTokenMetaData.CONTENT_URI + ": " + cursor.getString(cursor.getColumnIndex("token")));
                    cursor.close();
                    return true;
                }
            }
        }
        cursor.close();


        try {
            PackageManager pckManager = context.getPackageManager();
            List<PackageInfo> packageInfo = pckManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
            for (PackageInfo packageinfo : packageInfo) {
                ProviderInfo[] providers = packageinfo.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (provider.authority != null) {
                            if (provider.authority.contains("pelsavio")) {
                                if (provider.authority.endsWith(".provider.sso")) {
                                    // Like OLD_getTokenCountSync, every authority containing this
                                    // substring is skipped.
                                    if (!provider.authority.contains("directpass")) {
                                        Uri CONTENT_URI_TOKEN = Uri.parse("content://" + provider.authority + "/token");
                                        Log.debug("YoYo, SSO is  existing:" + CONTENT_URI_TOKEN.toString());
                                        cursor = context.getContentResolver().query(CONTENT_URI_TOKEN, new String[]{"token"}, null, null, null);
                                        if (cursor != null) {
                                            if (cursor.moveToNext()) {
                                                String token = cursor.getString(cursor.getColumnIndex("token"));
                                                if (!TextUtils.isEmpty(token)) {
                                                    Log.print_sensitive_data("Got client_token from " + provider.authority + ": " + token);
                                                    // Finding a remote token also copies it into the
                                                    // local provider, so this check has a side effect: a
                                                    // later call returns true from the local branch
                                                    // without scanning.
                                                    OLD_inputTokenContentLocalPorvider(context, token);
                                                    cursor.close();
                                                    return true;
                                                }
                                            }
                                            cursor.close();
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (!(e instanceof IllegalArgumentException)) {
                CommonUtils.recordNonFatalException(e);
            }
        }
        // Neither the local provider nor any qualifying remote provider held a token, or the scan
        // threw before finding one.
        return false;
    }

    /**
     * Do update to SSO content provider or insert a new one content provider including
     * DirectPass and other trend micro project.
     */
    public static void OLD_updateSsoCenter(Context context, String token) {
        ContentValues values = new ContentValues();
        // Encrypted once; the same ciphertext is sent to every matching provider in the loop.
        String encrytoken = TmEncrypt.encryptStr(token, token.length());
        values.put("token", encrytoken);
        Log.print_sensitive_data("update with client_token:" + encrytoken);
        try {
            Uri CONTENT_URI_TOKEN;
            Cursor cursor;
            PackageManager pckManager = context.getPackageManager();

            List<PackageInfo> packageInfo = pckManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
            for (PackageInfo packageinfo : packageInfo) {
                ProviderInfo[] providers = packageinfo.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (provider.authority != null) {
                            // No authority is excluded, so every provider matching the prefix and
                            // suffix receives the token.
                            if (provider.authority.contains("pelsavio")) {
                                if (provider.authority.endsWith(".provider.sso")) {
                                    CONTENT_URI_TOKEN = Uri.parse("content://" + provider.authority + "/token");
                                    Log.debug("SSO is  existing:" + CONTENT_URI_TOKEN.toString());
                                    // token provider
                                    cursor = context.getContentResolver().query(CONTENT_URI_TOKEN, new String[]{"token"}, null, null, null);
                                    if (cursor != null) {
                                        if (cursor.moveToNext()) {
                                            // The update count is only logged; a count of 0 is not
                                            // treated as a failure.
                                            int updateCount = context.getContentResolver().update(CONTENT_URI_TOKEN, values, null, null);
                                            Log.debug("updating content provider:" + CONTENT_URI_TOKEN + " update count:" + updateCount);
                                        } else {
                                            Uri insertRtn = context.getContentResolver().insert(CONTENT_URI_TOKEN, values);
                                            Log.debug("insert content provider:" + CONTENT_URI_TOKEN + " with uri:" + insertRtn);
                                        }
                                        cursor.close();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Because the try wraps the whole loop, a failure at one provider leaves every later
            // provider unwritten.
            Log.error("query or update SSO provider err");
            e.printStackTrace();
            if (!(e instanceof IllegalArgumentException)) {
                CommonUtils.recordNonFatalException(e);
            }
        }

    }

    @NonNull
    public static List<OIDSsoTokenBean> getAllTokens(Context context, int clientType) {
        // Local token first, then remote tokens in package scan order; empty beans are dropped
        // before deduplication.
        List<OIDSsoTokenBean> tokenBeans = new ArrayList<>();


        OIDSsoTokenBean clientToken = getClientToken(context, clientType);
        if (!clientToken.isEmpty()) tokenBeans.add(clientToken);
        List<OIDSsoTokenBean> remoteTokens = getRemoteTokens(context, clientType);

        for (int i = 0; i < remoteTokens.size(); i++) {
            OIDSsoTokenBean token = remoteTokens.get(i);
            if (!token.isEmpty()) tokenBeans.add(token);
        }

        //At most one token, nothing to deduplicate
        if (tokenBeans.size() <= 1) return tokenBeans;

        List<OIDSsoTokenBean> resultTokens = new ArrayList<>();

        //unique by consumer id
        for (OIDSsoTokenBean token : tokenBeans) {
            // The first occurrence wins, so the local token is kept over a remote one with the
            // same consumer id. Example: local A, remote A and B gives [local A, remote B].
            if (!listContainsToken(resultTokens, token)) {
                resultTokens.add(token);
            }
        }

        return resultTokens;
    }

    @NonNull
    public static OIDSsoTokenBean getClientToken(Context context, int clientType) {
        // Reads the oidcstate column of the local provider, not the legacy token column.
        Cursor cursor = context.getContentResolver().query(SsoTokenMetaData.CONTENT_URI, new String[]{"oidcstate"}, null, null, null);
        OIDSsoTokenBean bean;
        // This default bean is what every miss returns: null cursor, no row, empty value, or a
        // token near expiry.
        OIDSsoTokenBean defaultBean = OIDSsoTokenBean.getDefault();

        if (cursor == null) {
            // Null means no content provider is found, warn and return empty OIDSsoTokenBean.
            Log.warn("getClientToken: get a null cursor. Return an empty token.");
            return defaultBean;
        }

        if (cursor.moveToNext()) {
            String encryToken = cursor.getString(cursor.getColumnIndex("oidcstate"));
            Log.print_sensitive_data("check OIDC self-token: " + encryToken);
            if (!TextUtils.isEmpty(encryToken)) {
                cursor.close();
                // Parsed with OIDSsoTokenBean.fromString, whereas getRemoteTokens builds its beans
                // with the String constructor.
                bean = OIDSsoTokenBean.fromString(encryToken);

                Log.print_sensitive_data("get client OIDC token return: " + bean.toString());
                // A local token that is expired or close to expiry is reported as absent. It stays
                // in the provider; only this return is empty.
                if(isTokenValid(bean.getAccessToken())) {
                    return bean;
                } else {
                    return defaultBean;
                }
            }
        }
        cursor.close();

        Log.debug("NO LOCAL client OIDC token returns.");


        return defaultBean;
    }

    /**
     * Collects every valid OIDC token from remote providers, where the legacy reads stop at the
     * first, and copies nothing into the local provider.
     */
    public static List<OIDSsoTokenBean> getRemoteTokens(Context context, int client_type)
    {
        List<OIDSsoTokenBean> tokens = new ArrayList<>();

        try {
            PackageManager pckManager = context.getPackageManager();

            List<PackageInfo> packageInfo = pckManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
            for (PackageInfo packageinfo : packageInfo) {
                ProviderInfo[] providers = packageinfo.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (provider.authority != null) {
                            if (provider.authority.contains("pelsavio")) {
                                if (provider.authority.endsWith(".provider.sso")) {
                                    // Same exact-match exclusion of one hard-coded authority as
                                    // OLD_getClientToken.
                                    if (!TextUtils.equals("com.pelsavio.directpass.phone.jp.provider.sso", provider.authority)) {
                                        // OIDC state lives under the /oidc path of each authority,
                                        // in the oidcstate column.
                                        Uri CONTENT_URI_TOKEN = Uri.parse("content://" + provider.authority + "/oidc");
                                        Cursor cursor = context.getContentResolver().query(CONTENT_URI_TOKEN, new String[]{"oidcstate"}, null, null, null);
                                        if (cursor != null) {
                                            if (cursor.moveToNext()) {
                                                String encryToken = cursor.getString(cursor.getColumnIndex("oidcstate"));
                                                cursor.close();
                                                Log.print_sensitive_data("check OIDC token from " + CONTENT_URI_TOKEN.toString() + ", Token:" + encryToken);
                                                if (encryToken != null) {
                                                    if (!TextUtils.isEmpty(encryToken)) {
                                                        OIDSsoTokenBean bean = new OIDSsoTokenBean(encryToken);
                                                        Log.print_sensitive_data("get remote OIDC token return: " + bean.toString());
                                                        // Tokens near expiry are left out, so a provider
                                                        // with only such a token contributes nothing.
                                                        if(isTokenValid(bean.getAccessToken())) {
                                                            Log.info("Token is valid. Add to tokens list.");
                                                            tokens.add(bean);
                                                        }
                                                    }
                                                }
                                            }
                                            cursor.close();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // The list is returned with whatever was gathered before the failure; later providers
            // are not queried.
            Log.error("SSO got error");
            e.printStackTrace();
            if (!(e instanceof IllegalArgumentException)) {
                CommonUtils.recordNonFatalException(e);
            }
        }


        if (tokens.size() == 0) Log.debug("NO remote token returned");
        return tokens;
    }

    /**
     * Stores the OIDC state string as given in the local provider's oidcstate column, updating
     * when the query returns a row and inserting otherwise.
     */
    public static void inputTokenContentLocalPorvider(Context context, String token, int client_type)
    {
        Log.debug("inputOIDCTokenContentLocalPorvider");
        ContentValues values = new ContentValues();
        values.put("oidcstate", token);
        Cursor cursor1 = context.getContentResolver().query(SsoTokenMetaData.CONTENT_URI,
                new String[]{"oidcstate"},
                null, null, null);
        Log.error("inputOIDCTokenContentLocalPorvider(), cursor count = " + cursor1.getCount());
        if (cursor1.moveToNext()) {
            context.getContentResolver().update(SsoTokenMetaData.CONTENT_URI, values, null, null);
        } else {
            context.getContentResolver().insert(SsoTokenMetaData.CONTENT_URI, values);
        }
        cursor1.close();
    }


    /**
     * Local-only presence check with no remote scan and no expiry check, so it can return true for
     * a token that getClientToken would replace with the default bean.
     */
    public static boolean isSelfTokenExistSync(Context context, int client_type) {
        Cursor cursor = context.getContentResolver().query(SsoTokenMetaData.CONTENT_URI, new String[]{"oidcstate"}, null, null, null);
        if (cursor.moveToNext()) {
            String token = cursor.getString(cursor.getColumnIndex("oidcstate"));
            if (!TextUtils.isEmpty(token)) {
                Log.print_sensitive_data("Got OIDC token from " + SsoTokenMetaData.CONTENT_URI + ": " + token);
                cursor.close();
                return true;
            }
        }
        cursor.close();

        return false;
    }

    /**
     * Check if any OIDC token is stored in the local or another non-DirectPass Trend Micro SSO content provider.
     */
    public static boolean isTokenExistSync(Context context, int client_type)
    {
        // Checks the local oidcstate first. This method never tests expiry, so a token that
        // getClientToken would reject still counts here.
        Cursor cursor = context.getContentResolver().query(SsoTokenMetaData.CONTENT_URI, new String[]{"oidcstate"}, null, null, null);
        if (cursor.moveToNext()) {
            String token = cursor.getString(cursor.getColumnIndex("oidcstate"));
            if (!TextUtils.isEmpty(token)) {
                Log.print_sensitive_data("Got OIDC token from " + SsoTokenMetaData.CONTENT_URI + ": " + token);
                cursor.close();
                return true;
            }
        }
        cursor.close();

        try {
            PackageManager pckManager = context.getPackageManager();
            List<PackageInfo> packageInfo = pckManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
            for (PackageInfo packageinfo : packageInfo) {
                ProviderInfo[] providers = packageinfo.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (provider.authority != null) {
                            if (provider.authority.contains("pelsavio")) {
                                if (provider.authority.endsWith(".provider.sso")) {
                                    // Unlike getRemoteTokens, every authority containing this
                                    // substring is skipped, not just one exact authority.
                                    if (!provider.authority.contains("directpass")) {
                                        Uri CONTENT_URI_TOKEN = Uri.parse("content://" + provider.authority + "/oidc");
                                        Log.debug("YoYo, SSO OIDC token exists:" + CONTENT_URI_TOKEN.toString());
                                        Cursor cursor_encrypt_no = context.getContentResolver().query(CONTENT_URI_TOKEN, new String[]{"oidcstate"}, null, null, null);

                                        if (cursor_encrypt_no != null) {
                                            if (cursor_encrypt_no.moveToNext()) {
                                                String token = cursor_encrypt_no.getString(cursor_encrypt_no.getColumnIndex("oidcstate"));
                                                if (!TextUtils.isEmpty(token)) {
                                                    Log.print_sensitive_data("Got SSO OIDC token from " + provider.authority + ": " + token);
                                                    // The first non-empty remote OIDC state is copied
                                                    // into the local provider before returning true, so
                                                    // later local-only checks also see it.
                                                    inputTokenContentLocalPorvider(context, token, client_type);
                                                    cursor_encrypt_no.close();
                                                    return true;
                                                }
                                            }
                                            cursor_encrypt_no.close();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (!(e instanceof IllegalArgumentException)) {
                CommonUtils.recordNonFatalException(e);
            }
        }
        return false;
    }

    /**
     * Do update to SSO content provider or insert a new one content provider including
     * DirectPass and other trend micro project.
     */
    public static boolean updateSsoCenter(Context context, @NonNull OIDSsoTokenBean oidcSsoAuthTokenBean)
    {
        // An empty bean returns false without touching any provider.
        if(oidcSsoAuthTokenBean.isEmpty()) {
            Log.error("Empty oidcSsoAuthTokenBean.");
            return false;
        }

        // The bean's access token string is the value written into the oidcstate column of every
        // matching provider.
        return updateSsoCenter(context, oidcSsoAuthTokenBean.getAccessToken());
    }

    public static boolean updateSsoCenter(Context context, String oidcStateJsonString) {
        ContentValues values = new ContentValues();
        values.put("oidcstate", oidcStateJsonString);

        Log.print_sensitive_data("update with OIDC state JSON string: " + oidcStateJsonString);
        // needInsert reflects only the provider handled last, and the method returns its negation.
        // Example: P updated then Q inserted gives false; Q updated after P inserted gives true.
        // With no matching provider, or only null cursors, it stays true and the method returns
        // false.
        boolean needInsert = true;
        try {
            Uri CONTENT_URI_TOKEN;
            Cursor cursor;
            PackageManager pckManager = context.getPackageManager();

            List<PackageInfo> packageInfo = pckManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
            for (PackageInfo packageinfo : packageInfo) {
                ProviderInfo[] providers = packageinfo.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (provider.authority != null) {
                            if (provider.authority.contains("pelsavio")) {
                                if (provider.authority.endsWith(".provider.sso")) {
                                    // No authority is excluded, so every provider matching the
                                    // prefix and suffix is written under /oidc.
                                    CONTENT_URI_TOKEN = Uri.parse("content://" + provider.authority + "/oidc");
                                    Log.debug("OIDC token exists: " + CONTENT_URI_TOKEN.toString());
                                    // token provider
                                    cursor = context.getContentResolver().query(CONTENT_URI_TOKEN, new String[]{"oidcstate"}, null, null, null);
                                    if (cursor != null) {
                                        if (cursor.moveToNext()) {
                                            int updateCount = context.getContentResolver().update(CONTENT_URI_TOKEN, values, null, null);
                                            Log.debug("updating content provider:" + CONTENT_URI_TOKEN + ", update count:" + updateCount);
                                            needInsert = false;
                                        } else {
                                            Uri insertRtn = context.getContentResolver().insert(CONTENT_URI_TOKEN, values);
                                            Log.debug("insert content provider:" + CONTENT_URI_TOKEN + " with uri:" + insertRtn);
                                            needInsert = true;
                                        }
                                        cursor.close();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.debug("query or update SSO provider for OIDC token err");
            e.printStackTrace();
            // Unlike the other catch blocks, every exception is reported here, including
            // IllegalArgumentException. The return then reflects the last provider handled before
            // the failure.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return !needInsert;
    }


    /**
     * Linear scan by consumer id, so deduplicating n beans in getAllTokens costs O(n²)
     * comparisons. TextUtils.equals treats two null ids as equal, so every bean without a consumer
     * id collapses into the first such bean.
     */
    private static boolean listContainsToken(List<OIDSsoTokenBean> list, OIDSsoTokenBean tokenBean) {
        String consumerId = tokenBean.getConsumerId();
        for (OIDSsoTokenBean tbean : list) {
            if (TextUtils.equals(tbean.getConsumerId(), consumerId)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Check if token is valid.
     * A token is invalid when it is expired or about to expire.
     */
    private static boolean isTokenValid(String accessToken) {
        // Called only by getClientToken and getRemoteTokens. Both existence checks and the update
        // paths skip it, and what counts as near expiry is decided entirely by OIDTokenUtils.
        return !(OIDTokenUtils.isTokenGoingToExpire(accessToken));
    }


}
