/*
 * Supplies shared view-holder plumbing for pass-card list adapters. onCreateViewHolder caches the
 * context, inflater and input-method service from the parent, then routes each view type to one of
 * four abstract factory methods that subclasses implement. Helpers map an integer field type to an
 * Android input type and to validation rules, and update the strength text and image for password
 * entries. The strength views are protected fields that this class reads but never assigns, so
 * subclasses must set them before setStrengthImage runs.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.misc.ParamChecker;
import com.pelsavio.directpass.utils.UrlUtils;
import com.pelsavio.directpass.views.CustomEditText;

public abstract class BasePassCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Ordinals 0 to 4 match the integer cases in onCreateViewHolder: STRENGTH and STRENGTH_CUSTOM
     * (1 and 2) share one holder, PWD is 3 and FOLDER is 4.
     */
    protected enum ITEM_TYPE {
        ITEM_TYPE_NORMAL,
        ITEM_TYPE_STRENGTH,
        ITEM_TYPE_STRENGTH_CUSTOM,
        ITEM_TYPE_PWD,
        ITEM_TYPE_FOLDER
    }

    /**
     * These are set on each onCreateViewHolder call and are null until the first one, so helpers
     * that read them must not run earlier.
     */
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Subclasses assign these two views, and setStrengthImage writes into them.
     */
    protected TextView mStrengthText;
    protected ImageView mStrengthImage;
    protected InputMethodManager mInputManager;


    /**
     * Does nothing before the first onCreateViewHolder, because mInputManager is only fetched
     * there.
     */
    protected void hideKeyboard(CustomEditText edit_text) {
        if (mInputManager != null)
            mInputManager.hideSoftInputFromWindow(edit_text.getWindowToken(), 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Refreshed for each holder so that inflateView and the helpers use the context of the
        // RecyclerView that is creating views.
        mContext = parent.getContext();
        mInflater = LayoutInflater.from(parent.getContext());

        mInputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        switch (viewType) {
            case 1:
            case 2:
                return setUpStrengthItemHolder(parent);

            case 3:
                return setUpPasswordItemHolder(parent);

            case 4:
                return setUpFolderItemHolder(parent);

            // Type 0 and any unrecognised value fall back to the normal holder rather than
            // failing.
            case 0:
            default:
                return setUpNormalItemHolder(parent);
        }
    }

    /**
     * Only type 3 with a non-empty password changes the views; types 0, 1, 2 and any other value
     * do nothing.
     */
    protected void setStrengthImage(int viewType, String pwd) {
        switch (viewType) {
            case 1:
                break;
            case 2:
                break;
            case 3:
                if (!TextUtils.isEmpty(pwd)) {
                    int score = ParamChecker.getPinStrength(pwd);

                    // A score of 25 or less reads as too short; after that, only the exact values
                    // 50, 75 and 100 update the views, so a score such as 60 leaves the previous
                    // state on screen. Fair and strong both use the good colour.
                    if (score <= 25) {
                        mStrengthImage.setImageResource(R.drawable.img_passcard_password_short);
                        mStrengthText.setText(R.string.pwd_strength_too_short);
                        mStrengthText.setTextColor(mContext.getResources().getColor(R.color.strength_too_short));
                    } else if (score == 50) {
                        mStrengthImage.setImageResource(R.drawable.img_passcard_password_weak);
                        mStrengthText.setText(R.string.pwd_strength_weak);
                        mStrengthText.setTextColor(mContext.getResources().getColor(R.color.strength_weak));
                    } else if (score == 75) {
                        mStrengthImage.setImageResource(R.drawable.img_passcard_password_good);
                        mStrengthText.setText(R.string.pwd_strength_fair);
                        mStrengthText.setTextColor(mContext.getResources().getColor(R.color.strength_good));
                    } else if (score == 100) {
                        mStrengthImage.setImageResource(R.drawable.img_passcard_password_strong);
                        mStrengthText.setText(R.string.pwd_strength_strong);
                        mStrengthText.setTextColor(mContext.getResources().getColor(R.color.strength_good));
                    }
                }
                break;
            case 0:
            default:
                break;
        }
    }

    /**
     * Only type 0 is checked: it passes when str has none of the characters <, > and &, so "a&b"
     * fails. Any other type returns false, and str must be non-null for type 0.
     */
    protected boolean matchesTitleFormat(int type, String str) {
        boolean format = false;
        switch (type) {
            case 0:
                format = false == str.contains("<")
                        && false == str.contains(">")
                        && false == str.contains("&");
                break;
            default:
                break;
        }
        return format;
    }

    /**
     * Delegates to UrlUtils only for type 1; every other type returns false without looking at
     * str.
     */
    protected boolean matchesWebUrl(int type, String str) {
        boolean format = false;
        switch (type) {
            case 1:
                format = UrlUtils.matchesWebUrl(str);
                break;
            default:
                break;
        }
        return format;
    }


    /**
     * Type 2 gives an e-mail keyboard, 3 a masked password field and 4 a visible password field;
     * 0, 1 and any other value get URI text input.
     */
    protected static int inputType(int type) {
        int iType;
        switch (type) {
            case 2:
                iType = (InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                );
                break;
            case 3:
                iType = (InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case 4:
                iType = (InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            case 0:
            case 1:
            default:
                iType = (InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_URI);
                break;
        }
        return iType;
    }


    /**
     * The cast is unchecked and the caller's target type decides E, so a mismatched view class
     * fails with ClassCastException at the caller, and an id that is not found yields null.
     */
    protected <E extends View> E $(View parent, int id) {
        return (E) parent.findViewById(id);
    }

    /**
     * Passes attachToRoot as false so RecyclerView attaches the row itself; this needs mInflater,
     * which onCreateViewHolder sets.
     */
    protected View inflateView(int layoutResId, ViewGroup parent) {
        View view = mInflater.inflate(layoutResId, parent, false);
        return view;
    }


    public abstract RecyclerView.ViewHolder setUpNormalItemHolder(ViewGroup parent);
    public abstract RecyclerView.ViewHolder setUpStrengthItemHolder(ViewGroup parent);
    public abstract RecyclerView.ViewHolder setUpPasswordItemHolder(ViewGroup parent);
    public abstract RecyclerView.ViewHolder setUpFolderItemHolder(ViewGroup parent);



    /**
     * This is left empty and getItemCount returns 0, so subclasses must override both for any row
     * to appear.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    protected String[] getStringArray(Resources res, int resId) {
        return res.getStringArray(resId);
    }
}
