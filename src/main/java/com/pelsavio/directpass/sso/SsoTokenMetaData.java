package com.pelsavio.directpass.sso;

import android.net.Uri;

/**
 * The app's own SSO token store (SsoTokenProvider): one row under {@link #AUTHORITY}, read and
 * written at {@link #CONTENT_URI}; sibling apps read the same row at the "oidc" path.
 */
public class SsoTokenMetaData {
    public static final String AUTHORITY = "com.pelsavio.directpass.phone.jp.provider.sso";
    public static final String TABLE_NAME = "token";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    /** The token in the form TmEncrypt gives it (the older sign-in). */
    public static final String TOKEN = "token";
    /** The OIDC state JSON (OIDSsoTokenBean). */
    public static final String OIDC_STATE = "oidcstate";
}
