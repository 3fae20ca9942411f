package com.pelsavio.directpass;

/**
 * Build settings: the locales the app ships its localization pages in (assets/localization*).
 */
public final class BuildConfig {
    public static final String[] SUPPORT_LOCALES = {"en", "ja", "zh-TW"};
}
