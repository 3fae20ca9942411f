/*
 * Helpers for the vault screens. Category ids 0 to 7 double as indexes into resource arrays that
 * give colours, icon fonts and margins. Other helpers copy to the clipboard, map card types to
 * display labels, turn JSON date fields into numbers, and format dates. The colour, icon and
 * card-type arrays are read from resources on first use into static fields and reused afterwards,
 * so the first Context passed decides their contents. Callers must pass category or position
 * values that are inside those arrays, because several lookups index them directly.
 */
package com.pelsavio.directpass.fragment.vault;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.views.IconFontTextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VaultUtils {

    /**
     * getParseIconFont uses these ids directly as array indexes, and VaultRemoteSource keys its
     * per-category lists by them, so their order must match the resource arrays.
     */
    public static final int CATEGORY_FREE_FORMAT_NOTE = 0;
    public static final int CATEGORY_BANK_ACCOUNT = 1;
    public static final int CATEGORY_CONTACTS = 2;
    public static final int CATEGORY_CREDIT_CARD = 3;
    public static final int CATEGORY_PASSPORT = 4;
    public static final int CATEGORY_INSURANCE = 5;
    public static final int CATEGORY_MEMBERSHIP = 6;
    public static final int CATEGORY_OTHER_PASSWORDS = 7;


    public static final int InputType_DatePicker = -1;
    public static final int InputType_CreditCardTypePicker = -2;
    public static final int InputType_CountryPicker = -3;
    public static final int InputType_CreditCardDatePicker = -4;
    /**
     * The value stored in note data for each card type. Position i must match position i of
     * R.array.vault_credit_card_type_array, which supplies the label shown to the user.
     */
    public static String[] sCreditCardTypeInternalValue = {
            "VISA",
            "Master Card",
            "JCB",
            "American Express",
            "Diners Club",
            "UnionPay",
            "Discover Card"};
    protected static String[] sCreditCardTypeUIItems;

    /**
     * Each dark/light pair is filled together on first use; if either member is null, both are
     * reloaded.
     */
    private static String[] sCategoryDarkColor;
    private static String[] sCategoryLightColor;
    private static String[] sCategoryDarkIcon;
    private static String[] sCategoryLightIcon;
    /**
     * Index positions in the array returned by getParseCategoryColor: 0 is light, 1 is dark.
     */
    public static int LIGHT_COLOR = 0;
    public static int DARK_COLOR = 1;
    public static final int VAULT_SURVEY_TRIGGER_COUNT = 2;


    static final Logger Log = LoggerFactory.getLogger(VaultUtils.class);

    /**
     * Puts content on the primary clip as plain text labelled DetailItem. It returns the copy
     * message with the placeholder string replaced by type; if the placeholder does not occur, the
     * message comes back unchanged.
     */
    public static String copyItemAndGetToastMsg(Context context, String type, String content) {

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("DetailItem", content);
        clipboard.setPrimaryClip(clip);
        String copiedMsg = context.getString(R.string.vault_msg_copy_data);
        return copiedMsg.replace(context.getString(R.string.vault_msg_copy_data_placeholder), type);
    }

    /**
     * Builds wrap-width, full-height, vertically centred params for a category icon, moved down by
     * a per-category top margin.
     */
    public static RelativeLayout.LayoutParams getCategoryLayoutParams(Context context, int category) {

        // layout params for the category icon
        RelativeLayout.LayoutParams categoryIconParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        try {
            categoryIconParam.addRule(RelativeLayout.CENTER_VERTICAL);
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.error("getCategoryLayoutParams(): category = " + category + ", " + e.getMessage());
        }

        // Free-format note, other passwords and any unlisted number keep a top margin of zero.
        int more_margin_top = 0;
        switch (category) {
            case VaultUtils.CATEGORY_BANK_ACCOUNT:
                more_margin_top = context.getResources().getDimensionPixelSize(R.dimen.vault_1_margin_top);
                break;
            case VaultUtils.CATEGORY_CONTACTS:
                more_margin_top = context.getResources().getDimensionPixelSize(R.dimen.vault_2_margin_top);
                break;
            case VaultUtils.CATEGORY_CREDIT_CARD:
                more_margin_top = context.getResources().getDimensionPixelSize(R.dimen.vault_3_margin_top);
                break;
            case VaultUtils.CATEGORY_PASSPORT:
                more_margin_top = context.getResources().getDimensionPixelSize(R.dimen.vault_4_margin_top);
                break;
            case VaultUtils.CATEGORY_INSURANCE:
                more_margin_top = context.getResources().getDimensionPixelSize(R.dimen.vault_5_margin_top);
                break;
            case VaultUtils.CATEGORY_MEMBERSHIP:
                more_margin_top = context.getResources().getDimensionPixelSize(R.dimen.vault_6_margin_top);
                break;
        }
        categoryIconParam.setMargins(0, more_margin_top, 0, 0);

        return categoryIconParam;
    }

    /**
     * Same layout as getCategoryLayoutParams, but it reads the by_edit dimension resources for the
     * six listed categories.
     */
    public static RelativeLayout.LayoutParams getCategoryLayoutParamsByEditView(Context context, int category) {

        // layout params for the category icon
        RelativeLayout.LayoutParams categoryIconParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        try {
            categoryIconParam.addRule(RelativeLayout.CENTER_VERTICAL);
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.error("getCategoryLayoutParamsByEditView(): vault category = " + category + ", " + e.getMessage());
        }

        int more_margin_top = 0;
        switch (category) {
            case VaultUtils.CATEGORY_BANK_ACCOUNT:
                more_margin_top = context.getResources().getDimensionPixelSize(R.dimen.vault_1_margin_top_by_edit);
                break;
            case VaultUtils.CATEGORY_CONTACTS:
                more_margin_top = context.getResources().getDimensionPixelSize(R.dimen.vault_2_margin_top_by_edit);
                break;
            case VaultUtils.CATEGORY_CREDIT_CARD:
                more_margin_top = context.getResources().getDimensionPixelSize(R.dimen.vault_3_margin_top_by_edit);
                break;
            case VaultUtils.CATEGORY_PASSPORT:
                more_margin_top = context.getResources().getDimensionPixelSize(R.dimen.vault_4_margin_top_by_edit);
                break;
            case VaultUtils.CATEGORY_INSURANCE:
                more_margin_top = context.getResources().getDimensionPixelSize(R.dimen.vault_5_margin_top_by_edit);
                break;
            case VaultUtils.CATEGORY_MEMBERSHIP:
                more_margin_top = context.getResources().getDimensionPixelSize(R.dimen.vault_6_margin_top_by_edit);
                break;
        }
        categoryIconParam.setMargins(0, more_margin_top, 0, 0);

        return categoryIconParam;
    }

    /**
     * Maps a stored card type to its label by position: the exact, case-sensitive match in
     * sCreditCardTypeInternalValue picks the same index in the resource array. For example, JCB is
     * index 2 and returns the third resource string. Empty, null or unknown input, or an index
     * past the resource array's length, returns an empty string.
     */
    public static String getDisplayNameFromCreditCardTypeIntervalVal(Context context, String creditCardType) {

        int index = -1;
        if (VaultUtils.sCreditCardTypeUIItems == null) {
            sCreditCardTypeUIItems = context.getResources().getStringArray(R.array.vault_credit_card_type_array);
        }

        if (!TextUtils.isEmpty(creditCardType)) {
            for (int i = 0; i < sCreditCardTypeInternalValue.length; i++) {
                if (TextUtils.equals(creditCardType, sCreditCardTypeInternalValue[i])) {
                    index = i;
                    break;
                }
            }
        }

        if (index != -1 && index < sCreditCardTypeUIItems.length) {
            return sCreditCardTypeUIItems[index];
        } else {
            return "";
        }
    }

    /**
     * Returns {light, dark} parsed colours. Bank account, membership, credit card and passport
     * take the pair at position, which must be inside both arrays or an
     * ArrayIndexOutOfBoundsException follows. All other categories use the pair at index 0 and
     * ignore position.
     */
    public static int[] getParseCategoryColor(Context context, int category, int position) {

        if (sCategoryDarkColor == null || sCategoryLightColor == null) {
            sCategoryDarkColor = context.getResources().getStringArray(R.array.vault_dark_colors);
            sCategoryLightColor = context.getResources().getStringArray(R.array.vault_light_colors);
        }

        // check have multiple colors in one category
        if (category == VaultUtils.CATEGORY_BANK_ACCOUNT
                || category == VaultUtils.CATEGORY_MEMBERSHIP
                || category == VaultUtils.CATEGORY_CREDIT_CARD
                || category == VaultUtils.CATEGORY_PASSPORT) {
            return new int[]{
                    Color.parseColor(sCategoryLightColor[position]),
                    Color.parseColor(sCategoryDarkColor[position])
            };
        } else {
            return new int[]{
                    Color.parseColor(sCategoryLightColor[0]),
                    Color.parseColor(sCategoryDarkColor[0])
            };
        }
    }

    /**
     * Indexes the light or dark icon array directly by category id, so an id outside the array
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String getParseIconFont(Context context, int category, boolean isDarkColor) {

        if (sCategoryDarkIcon == null || sCategoryLightIcon == null) {
            sCategoryDarkIcon = context.getResources().getStringArray(R.array.note_category_dark_font_file);
            sCategoryLightIcon = context.getResources().getStringArray(R.array.note_category_light_font_file);
        }

        if (!isDarkColor) {
            return sCategoryLightIcon[category];
        } else {
            return sCategoryDarkIcon[category];
        }
    }

    /**
     * Adds top padding for four categories. Credit card pads the plain icon; bank account,
     * membership and passport pad the embossed icon. Dp are converted to pixels and rounded half
     * up: 3 dp at density 1.5 gives (int)(4.5 + 0.5) = 5 px. Other categories leave padding
     * unchanged.
     */
    public static void mitigateVaultIconLayoutIssues(Context context, int vaultCategoryType, IconFontTextView vaultCategoryIcon, IconFontTextView vaultEmbossedCategoryIcon) {
        int verticalMarginDP = 0;
        switch (vaultCategoryType) {
            case VaultUtils.CATEGORY_BANK_ACCOUNT:
                verticalMarginDP = 6;
                vaultEmbossedCategoryIcon.setPadding(0, (int) (verticalMarginDP * context.getResources().getDisplayMetrics().density + 0.5f), 0, 0);
                break;
            case VaultUtils.CATEGORY_MEMBERSHIP:
                verticalMarginDP = 3;
                vaultEmbossedCategoryIcon.setPadding(0, (int) (verticalMarginDP * context.getResources().getDisplayMetrics().density + 0.5f), 0, 0);
                break;
            case VaultUtils.CATEGORY_CREDIT_CARD:
                verticalMarginDP = 10;
                vaultCategoryIcon.setPadding(0, (int) (verticalMarginDP * context.getResources().getDisplayMetrics().density + 0.5f), 0, 0);
                break;
            case VaultUtils.CATEGORY_PASSPORT:
                verticalMarginDP = 4;
                vaultEmbossedCategoryIcon.setPadding(0, (int) (verticalMarginDP * context.getResources().getDisplayMetrics().density + 0.5f), 0, 0);
                break;
        }
    }

    /**
     * Parses content as JSON and rewrites each listed date key as a long. It returns the new JSON
     * only if at least one key was rewritten; otherwise, and for empty input, it returns an empty
     * string.
     */
    public static String validateNoteContent(String content) {

        if (TextUtils.isEmpty(content))
            return "";

        boolean modified = false;
        String tmpContent = "";
        try {
            JSONObject jsonObject = new JSONObject(content);

            String datetimeKey[] = {"issue_date", "birthday", "start_date", "expiration_date"};

            for (String key : datetimeKey) {
                if (jsonObject.has(key)) {

                    if (TextUtils.equals(key, "expiration_date") && jsonObject.has("card_type")) {
                        // This is a credit card content, its expiration_date is a string,
                        // no need to do validation.
                        Log.debug("This is a credit card content, its expiration_date is a string, no need to do validation.");
                    } else {
                        // Only a value equal to "0" is left alone. Any other value is read with
                        // getLong, so a numeric string such as "123" becomes the number 123.
                        // Already-numeric values are also rewritten and count as modified. A
                        // non-numeric value throws JSONException before tmpContent is set, so the
                        // method returns an empty string.
                        if (!jsonObject.getString(key).equalsIgnoreCase("0")) {
                            long longValueMs = jsonObject.getLong(key);

                            jsonObject.put(key, longValueMs);

                            modified = true;
                        }
                    }
                }
            }

            tmpContent = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // only return extracted json object
        return modified ? tmpContent : "";
    }

    /**
     * True for five categories. Free-format note, insurance, other passwords and any out-of-range
     * number return false.
     */
    public static boolean isSupportedVaultCategory(int category) {
        if (category == VaultUtils.CATEGORY_BANK_ACCOUNT ||
                category == VaultUtils.CATEGORY_CONTACTS ||
                category == VaultUtils.CATEGORY_CREDIT_CARD ||
                category == VaultUtils.CATEGORY_PASSPORT ||
                category == VaultUtils.CATEGORY_MEMBERSHIP) {
            return true;
        } else {
            return false;
        }
    }

    public static class DateFormatHelper {

        /**
         * Three-letter month codes indexed by Calendar.MONTH, where January is 0.
         */
        final static String mMonthAlphabet[] = {
                "JAN", "FEB", "MAR",
                "APR", "MAY", "JUN",
                "JUL", "AUG", "SEP",
                "OCT", "NOV", "DEC"   // in month alphabets
        };

        /**
         * Uses the default time zone and locale.
         */
        public static Calendar dateToCalendar(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            return calendar;
        }

        /**
         * Uses the default date style and locale, so the text differs from device to device.
         */
        public static String getNormalDateStringFromTimestamp(long timestamp) {
            Date date = new Date(timestamp);
            return DateFormat.getDateInstance().format(date);
        }

        /**
         * Formats with Locale.US digits: the day is zero-padded to two digits, so 5 prints as 05,
         * then the month code, then the year space-padded to width four.
         */
        public static String getPassportDateStringFromCalender(Calendar calendar) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            return String.format(Locale.US, "%02d %s %4d", day, mMonthAlphabet[month], year);
        }

        /**
         * Same format as getPassportDateStringFromCalender, built from epoch milliseconds with an
         * English-locale Calendar in the default time zone.
         */
        public static String getPassportDateStringFromTimestamp(long timestamp) {
            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            calendar.setTimeInMillis(timestamp);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);   // month begins at 0
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            return String.format(Locale.US, "%02d %s %4d", day, mMonthAlphabet[month], year);
        }

    }

}
