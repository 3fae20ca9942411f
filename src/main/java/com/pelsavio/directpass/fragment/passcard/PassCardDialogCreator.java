/*
 * Builds a CustomDialog whose form depends on the style given to the constructor. Callers first
 * set the text, text watcher and click listener, then call build(), which reads those stored
 * values at that moment. A value set after build() therefore does not reach a dialog that is
 * already built. Only STYLE_MEMO_DIALOG yields a dialog.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.utils.ResourceUtils;

public class PassCardDialogCreator {

    private Context mContext;
    private CustomDialog mCustomDialog;
    private String mText = "";
    private TextWatcher mEditListener;
    private View.OnClickListener mClickListener;
    private static final int INDEX = 111;
    public static final int STYLE_MEMO_DIALOG = 112;
    private int mStyle;

    public PassCardDialogCreator(Context context, int style) {
        mContext = context;
        mStyle = style;
    }

    /**
     * Any style other than STYLE_MEMO_DIALOG returns null. The memo dialog has a 120dp edit box
     * capped at 150 characters, and the same click listener serves both the close and the positive
     * buttons, so the listener must tell them apart by view.
     */
    public CustomDialog build() {
        switch (mStyle) {
            case STYLE_MEMO_DIALOG:
                mCustomDialog = new CustomDialog.Builder(mContext)
                        .setDismissKeyboard(true)
                        .setTitle(mContext.getString(R.string.passcard_dialog_memo_title))
                        .setEditText(mText,
                                mContext.getString(R.string.passcard_dialog_memo_hint), mEditListener)
                        .setEditTextHeight((int)ResourceUtils.getInstance(mContext).getDpSize(120))
                        .setEditTextLength(150)
                        .setCloseButton(mClickListener)
                        .setPositiveButton(mContext.getString(R.string.common_done), false, mClickListener)
                        .build();
                return mCustomDialog;
            default:
                return null;
        }
    }

    /**
     * The text is stored only for the memo style and ignored for other styles. It is converted
     * with toString(), so a null argument fails here.
     */
    public void setText(CharSequence text) {
        switch (mStyle) {
            case STYLE_MEMO_DIALOG:
                mText = text.toString();
                break;
        }
    }

    /**
     * The default branch falls through with the memo case, so the watcher is stored whatever the
     * style.
     */
    public void addTextWatcher(TextWatcher editListener) {
        switch (mStyle) {
            case STYLE_MEMO_DIALOG:
            default:
                mEditListener = editListener;
                break;
        }
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        switch (mStyle) {
            case STYLE_MEMO_DIALOG:
            default:
                mClickListener = clickListener;
                break;
        }
    }

    interface OnClickListener extends View.OnClickListener {
        @Override
        void onClick(View v);
    }

    interface OnEditListener extends TextWatcher
    {
        @Override
        void afterTextChanged(Editable s);
    }
}
