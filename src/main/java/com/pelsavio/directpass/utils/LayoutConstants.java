/*
 * Shared integer constants: a 480 by 600 base display size, and margins for the header, content,
 * footer and web tag gallery areas. Every margin is zero except the gallery's top margin of 100.
 * The class ends with four distinct flag values.
 */
package com.pelsavio.directpass.utils;

public class LayoutConstants {
    /**
     * Width and height are kept as a pair; nothing in this class scales by them.
     */
    public static final int BASE_DISPLAY_WIDTH  = 480;
    public static final int BASE_DISPLAY_HEIGHT = 600;

    public static final int HEADER_TOP_MARGIN       = 0;
    public static final int HEADER_RIGHT_MARGIN     = 0;
    public static final int HEADER_BOTTOM_MARGIN    = 0;
    public static final int HEADER_LEFT_MARGIN      = 0;
    public static final int CONTENT_TOP_MARGIN      = 0;
    public static final int CONTENT_RIGHT_MARGIN    = 0;
    public static final int CONTENT_BOTTOM_MARGIN   = 0;
    public static final int CONTENT_LEFT_MARGIN     = 0;
    public static final int FOOTER_TOP_MARGIN       = 0;
    public static final int FOOTER_RIGHT_MARGIN     = 0;
    public static final int FOOTER_BOTTOM_MARGIN    = 0;
    public static final int FOOTER_LEFT_MARGIN      = 0;

    /**
     * The only nonzero margin in the class.
     */
    public static final int WEB_TAG_GALLERY_TOP_MARGIN      = 100;
    public static final int WEB_TAG_GALLERY_RIGHT_MARGIN    = 0;
    public static final int WEB_TAG_GALLERY_BOTTOM_MARGIN   = 0;
    public static final int WEB_TAG_GALLERY_LEFT_MARGIN     = 0;

    /**
     * Consecutive hex values from 0x1001 to 0x1004, so no two flags share a value and any of them
     * can be told apart from the others.
     */
    public static final int AUTO_SIGN_IN_FLAG   = 0x1001;
    public static final int SECURE_NOTE_FLAG    = 0x1002;
    public static final int AUTO_FORM_FLAG      = 0x1003;
    public static final int SETTING_FLAG        = 0x1004;
}
