/*
 * Static helpers for the passcard screens. They parse a JSON array of password fields into a
 * SparseArray, copy a detail row to the clipboard and pick its toast text, and map row ids to
 * EditText input types. They also turn ParamChecker strength scores into drawable/string/color
 * resources, build the replay page URL, and check domain, display-name and icon-style values.
 * Nothing is shared between calls except the constants: the ITEM_* ids passed to getCopyItemToast
 * and inputType, and the type strings used when filtering parsed fields.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.misc.ParamChecker;
import com.pelsavio.directpass.model.PasswordField;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PassCardUtils
{
    static final Logger Log = LoggerFactory.getLogger(PassCardUtils.class);
    /**
     * Row ids for passcard detail items. ITEM_PASSWORD to ITEM_PASSWORD4 are handled as one group
     * wherever a password row is special-cased.
     */
    public static final int ITEM_DISPLAY_NAME = 0;
    public static final int ITEM_ACCOUNT = 1;
    public static final int ITEM_PASSWORD = 2;
    public static final int ITEM_PASSWORD2 = 3;
    public static final int ITEM_PASSWORD3 = 4;
    public static final int ITEM_PASSWORD4 = 5;
    public static final int ITEM_WEBSITE = 6;
    public static final int ITEM_MEMO = 7;
    public static final int ITEM_FOLDER = 8;
    public static final int ITEM_OTHERS = 10;
    /**
     * Only inputType reads ITEM_PASSWORD_VISIBLE: it selects the visible-password variation rather
     * than the masked one.
     */
    public static final int ITEM_PASSWORD_VISIBLE = 20;
    public static final int ITEM_COMMON_TEXT = 21;

    public static final int MEMO_HEIGHT = 120;
    public static final int MEMO_LIMIT_LENGTH = 150;
    public static final int TITLE_LIMIT_LENGTH = 128;
    public static final int WEBSITE_LIMIT_LENGTH = 2048;
    public static final int PASSWORD_LIMIT_LENGTH = 64;
    public static final int FOLDER_LIMIT_LENGTH = 25;

    /**
     * checkTypeIsPassword lower-cases its input before comparing to these type values, but
     * getFilteredPasswordArray compares against PASSWORD_TYPE_MARK_FOR_DELETED exactly, so case
     * matters there.
     */
    public static final String PASSWORD_TYPE_NORMAL_TEXT = "text";
    public static final String PASSWORD_TYPE_NORMAL_PASSWORD = "password";
    public static final String PASSWORD_TYPE_MARK_FOR_DELETED = "deleted";

    public static final int SHORTCUT_LIMIT_LENGTH = 20;

    public static final String DEFAULT_DOMAIN_CHARACTER = "";

    /**
     * Keys read by getIconStyleResource; ICON_STYLE_DISABLE has no case of its own there and falls
     * through to the default drawable.
     */
    public static final String ICON_STYLE_DISABLE = "disable";
    public static final String ICON_STYLE_0 = "type_0";
    public static final String ICON_STYLE_1 = "type_1";
    public static final String ICON_STYLE_2 = "type_2";
    public static final String ICON_STYLE_3 = "type_3";
    public static final String ICON_STYLE_4 = "type_4";
    public static final String ICON_STYLE_5 = "type_5";
    public static final String ICON_STYLE_6 = "type_6";
    public static final int TIPS_SURVEY_TRIGGER_COUNT = 5;
    public static final int TIPS_2FA_TRIGGER_COUNT = 2;

    /**
     * Returns false for null rather than throwing. Otherwise the match is case-insensitive, so
     * "Password" and "PASSWORD" both count.
     */
    public static boolean checkTypeIsPassword(String type)
    {
        if (type == null)
        {
            return false;
        }
        return TextUtils.equals(type.toLowerCase(), PASSWORD_TYPE_NORMAL_PASSWORD);
    }

    /**
     * Copies the text to the clipboard and returns the string resource for the matching toast.
     * ITEM_OTHERS is copied under its own clip label but returns 0, so callers must treat 0 as "no
     * toast". Any other id, such as ITEM_DISPLAY_NAME or ITEM_FOLDER, copies nothing and also
     * returns 0.
     */
    public static int getCopyItemToast(final Context context, int item, String text)
    {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        int output = 0;
        switch (item)
        {
            case ITEM_PASSWORD:
            case ITEM_PASSWORD2:
            case ITEM_PASSWORD3:
            case ITEM_PASSWORD4:
                output = R.string.copy_toast_password;
                clipboard.setPrimaryClip(ClipData.newPlainText("DetailItem", text));
                break;

            case ITEM_ACCOUNT:
                output = R.string.copy_toast_account;
                clipboard.setPrimaryClip(ClipData.newPlainText("DetailItem", text));
                break;

            case ITEM_MEMO:
                output = R.string.copy_toast_memo;
                clipboard.setPrimaryClip(ClipData.newPlainText("DetailItem", text));
                break;

            case ITEM_WEBSITE:
                output = R.string.copy_toast_url;
                // A website row copies what UrlUtils.getContentUrl derives from the text, not the
                // raw text itself.
                clipboard.setPrimaryClip(ClipData.newPlainText("DetailItem", UrlUtils.getContentUrl(text, true)));
                break;

            case ITEM_OTHERS:
                clipboard.setPrimaryClip(ClipData.newPlainText("OthersItem", text));
                break;
        }
        return output;
    }

    /**
     * Parses a JSON array of objects into PasswordField entries, skipping any whose value is
     * empty. Keys are a running counter, not the array index. For example, values ["a", "", "b"]
     * give key 0 -> "a" and key 1 -> "b", so keys stay dense from 0. Null or empty input returns
     * an empty array.
     */
    public static SparseArray<PasswordField> getPasswordArray(String jString)
    {
        SparseArray<PasswordField> passwordsList = new SparseArray<>();
        if (TextUtils.isEmpty(jString))
        {
            return passwordsList;
        }
        try
        {
            JSONArray jArray = new JSONArray(jString);
            int Index = 0;
            for (int i = 0; i < jArray.length(); i++)
            {
                Gson gson = new Gson();
                PasswordField obj = gson.fromJson(jArray.getJSONObject(i).toString(), PasswordField.class);
                if (!TextUtils.isEmpty(obj.getValue()))
                {
                    passwordsList.put(Index++, obj);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return passwordsList;
    }

    /**
     * Same parsing and dense re-keying as getPasswordArray, but entries whose type is exactly
     * PASSWORD_TYPE_MARK_FOR_DELETED are also dropped. For example, ["a" text, "b" deleted, "c"
     * password] yields keys 0 -> a and 1 -> c.
     */
    public static SparseArray<PasswordField> getFilteredPasswordArray(String jString)
    {
        SparseArray<PasswordField> passwordsList = new SparseArray<>();
        if (TextUtils.isEmpty(jString))
        {
            return passwordsList;
        }
        try
        {
            JSONArray jArray = new JSONArray(jString);
            int Index = 0;
            for (int i = 0; i < jArray.length(); i++)
            {
                Gson gson = new Gson();
                PasswordField obj = gson.fromJson(jArray.getJSONObject(i).toString(), PasswordField.class);
                if (!TextUtils.isEmpty(obj.getValue()) && !TextUtils.equals(obj.getType(), PASSWORD_TYPE_MARK_FOR_DELETED))
                {
                    passwordsList.put(Index++, obj);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return passwordsList;
    }

    /**
     * Maps a row id to Android InputType flags. Every id not listed, such as ITEM_MEMO or
     * ITEM_ACCOUNT, gets plain TYPE_CLASS_TEXT.
     */
    public static int inputType(int inputType)
    {
        int outType = InputType.TYPE_CLASS_TEXT;
        switch (inputType)
        {
            case PassCardUtils.ITEM_PASSWORD_VISIBLE:
                outType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                break;
            case PassCardUtils.ITEM_PASSWORD:
            case PassCardUtils.ITEM_PASSWORD2:
            case PassCardUtils.ITEM_PASSWORD3:
            case PassCardUtils.ITEM_PASSWORD4:
                outType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case PassCardUtils.ITEM_WEBSITE:
                outType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                break;
        }
        return outType;
    }

    /**
     * Null or empty input gives false. Otherwise the domain passes unless its top private domain
     * begins with "xn--", the IDNA ACE prefix that marks a punycode-encoded label.
     */
    public static boolean checkDomainFormat(String mDomain)
    {
        if (!TextUtils.isEmpty(mDomain))
        {
            String topPrivateDomain = UrlUtils.getTopPrivateDomain(mDomain);
            if (!topPrivateDomain.startsWith("xn--"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the highest ParamChecker strength among the main pin and the three extra ones. Empty
     * extras are skipped. If the main pin is empty, the extras are ignored and the result is 0.
     * For example, scores 50, 25 and 75 give 75.
     */
    public static int getPasswordStrengthScore(String pin, String pinID01, String pinID02, String pinID03)
    {
        int strength = 0;
        if (!TextUtils.isEmpty(pin))
        {
            strength = ParamChecker.getPinStrength(pin);
            if (!TextUtils.isEmpty(pinID01))
            {
                int strength01 = ParamChecker.getPinStrength(pinID01);
                strength = Math.max(strength01, strength);
            }
            if (!TextUtils.isEmpty(pinID02))
            {
                int strength02 = ParamChecker.getPinStrength(pinID02);
                strength = Math.max(strength02, strength);
            }
            if (!TextUtils.isEmpty(pinID03))
            {
                int strength03 = ParamChecker.getPinStrength(pinID03);
                strength = Math.max(strength03, strength);
            }
        }
        return strength;
    }

    /**
     * Returns {drawable, string, color} resource ids. Only the exact scores 50, 75 and 100 get
     * their own tiers; anything at or below 25, or any other value, is shown as too short. An
     * empty pin gives the gray drawable with 0 for both string and color, so callers must not load
     * those as resources.
     */
    public static int[] getStrengthInformation(String pin)
    {
        if (!TextUtils.isEmpty(pin))
        {
            int strength = ParamChecker.getPinStrength(pin);
            if (strength <= 25)
            {
                return new int[] {R.drawable.img_passcard_password_short, R.string.pwd_strength_too_short, R.color.strength_too_short};
            }
            else if (strength == 50)
            {
                return new int[] {R.drawable.img_passcard_password_weak, R.string.pwd_strength_weak, R.color.strength_weak};
            }
            else if (strength == 75)
            {
                return new int[] {R.drawable.img_passcard_password_good, R.string.pwd_strength_fair, R.color.strength_good};
            }
            else if (strength == 100)
            {
                return new int[] {R.drawable.img_passcard_password_strong, R.string.pwd_strength_strong, R.color.strength_good};
            }
            else
            {
                return new int[] {R.drawable.img_passcard_password_short, R.string.pwd_strength_too_short, R.color.strength_too_short};
            }
        }
        return new int[] {R.drawable.img_passcard_password_gray, 0, 0};
    }

    /**
     * Same tier table as the single-pin overload, but the score is the maximum over all four pins
     * from getPasswordStrengthScore.
     */
    public static int[] getStrengthInformation(String pin, String pinID01, String pinID02, String pinID03)
    {
        if (!TextUtils.isEmpty(pin))
        {
            int strength = getPasswordStrengthScore(pin, pinID01, pinID02, pinID03);
            if (strength <= 25)
            {
                return new int[] {R.drawable.img_passcard_password_short, R.string.pwd_strength_too_short, R.color.strength_too_short};
            }
            else if (strength == 50)
            {
                return new int[] {R.drawable.img_passcard_password_weak, R.string.pwd_strength_weak, R.color.strength_weak};
            }
            else if (strength == 75)
            {
                return new int[] {R.drawable.img_passcard_password_good, R.string.pwd_strength_fair, R.color.strength_good};
            }
            else if (strength == 100)
            {
                return new int[] {R.drawable.img_passcard_password_strong, R.string.pwd_strength_strong, R.color.strength_good};
            }
            else
            {
                return new int[] {R.drawable.img_passcard_password_short, R.string.pwd_strength_too_short, R.color.strength_too_short};
            }
        }
        return new int[] {R.drawable.img_passcard_password_gray, 0, 0};
    }

    /**
     * Hands the pin straight to ParamChecker with no empty check, unlike getStrengthInformation.
     */
    public static String getStrengthString(Context mContext, String pin)
    {
        return getStrengthString(mContext, ParamChecker.getPinStrength(pin));
    }

    /**
     * Uses the same tiers as getStrengthInformation but returns the longer description strings.
     * Any score other than 50, 75 or 100 gets the too-short description.
     */
    public static String getStrengthString(Context mContext, int strength)
    {
        String result = "";
        if (strength <= 25)
        {
            result = mContext.getString(R.string.pwd_strength_too_short_desc);
        }
        else if (strength == 50)
        {
            result = mContext.getString(R.string.pwd_strength_weak_desc);
        }
        else if (strength == 75)
        {
            result = mContext.getString(R.string.pwd_strength_fair_desc);
        }
        else if (strength == 100)
        {
            result = mContext.getString(R.string.pwd_strength_strong_desc);
        }
        else
        {
            result = mContext.getString(R.string.pwd_strength_too_short_desc);
        }
        return result;
    }

    public static int getPasswordLimitCount(Context mContext)
    {
        return CommonUtils.getPasswordLimitCount(mContext);
    }

    /**
     * The argument must be non-null, since contains is called on it directly. A name passes only
     * if it has none of the characters <, > and &.
     */
    public static boolean matchesDisplayNameFormat(String displayName)
    {
        return (!displayName.contains("<") && !displayName.contains(">") && !displayName.contains("&"));
    }

    /**
     * Null or empty input, and any unknown key, give the color1 drawable. type_0 is the only key
     * that maps to the default-colored drawable.
     */
    public static int getIconStyleResource(String s)
    {
        if (TextUtils.isEmpty(s))
        {
            return R.drawable.ic_color1_ico;
        }
        switch (s)
        {
            case ICON_STYLE_0:
                return R.drawable.ic_color_default_ico;
            case ICON_STYLE_1:
                return R.drawable.ic_color1_ico;
            case ICON_STYLE_2:
                return R.drawable.ic_color2_ico;
            case ICON_STYLE_3:
                return R.drawable.ic_color3_ico;
            case ICON_STYLE_4:
                return R.drawable.ic_color4_ico;
            case ICON_STYLE_5:
                return R.drawable.ic_color5_ico;
            case ICON_STYLE_6:
                return R.drawable.ic_color6_ico;
            default:
                return R.drawable.ic_color1_ico;
        }
    }

    /**
     * Treats a null or empty domain as "no URL". The overload below applies the same test to a
     * PasscardBean.
     */
    public static boolean isNoUrl(PasswordItem pwdItem)
    {
        if (TextUtils.isEmpty(pwdItem.domain))
        {
            return true;
        }
        return false;
    }

    public static boolean isNoUrl(UserDataResponse.DataBean.PasscardBean pwdItem)
    {
        if (TextUtils.isEmpty(pwdItem.getDomain()))
        {
            return true;
        }
        return false;
    }

    public static String getReplayUrl(String passcard_id, String originalUrl)
    {
        String result = "";
        if ((originalUrl.startsWith("http://") || originalUrl.startsWith("https://")) && originalUrl.split("//").length < 2)
        {
            return EnvProperty.url("https://pwm.service.example/mobile/noURL.html");
        }
        if (!TextUtils.isEmpty(originalUrl))
        {
            int extraPartStartIndex = originalUrl.indexOf("?");
            if (extraPartStartIndex != -1)
            {
                result = originalUrl.substring(extraPartStartIndex + 1);
                try
                {
                    result = URLEncoder.encode(result, "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // passcard_id is appended as given, without encoding.
        String ret = "https://replay.example/mobile_android/replay_2.html?passcard_id=" + passcard_id + "&port=" + EnvProperty.DP_TOWER_MAIN_FQDN + "&param=" + result;
        return ret;
    }

    /**
     * Returns the first character, upper-cased, of what UrlUtils.getContentUrl extracts from the
     * text. If that returns "github.com", the result is "G". An empty input or an empty extracted
     * value gives "".
     */
    public static String get1stUpperCaseString(String text)
    {
        if (TextUtils.isEmpty(text))
        {
            return "";
        }

        String domain = UrlUtils.getContentUrl(text, true);
        if (TextUtils.isEmpty(domain))
        {
            return "";
        }

        char first = domain.toUpperCase().charAt(0);
        String result = String.valueOf(first);
        return result;
    }

    /**
     * Input filter for EditText fields. Returning null keeps the typed or pasted text unchanged.
     */
    public static class EmojiInputFilter implements InputFilter
    {
        // Replaces the input with a space when it contains surrogate (emoji) or symbol characters.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            // Characters are checked one UTF-16 unit at a time, so an emoji is caught by its first
            // surrogate half.
            for (int i = start; i < end; ++i)
            {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL)
                {
                    // The whole inserted range is replaced, not just the offending character.
                    // Pasting "ab" followed by an emoji inserts a single space.
                    return " ";
                }
            }
            return null;
        }
    }
}
