/*
 * Builds an Android dialog whose look is set up in two phases. First the nested Builder writes
 * each chosen option into fields the dialog inherits. Then setUpView reads those fields once,
 * inflating only the view stubs for the parts that were asked for and wiring their texts, images,
 * filters and listeners. Every button and close listener added through the Builder calls the
 * caller's listener and then dismisses the dialog. getText, setErrorMessage,
 * setPositiveButtonEnable and getButton work on the views that setUpView looked up, so they are
 * meant for use after it has run.
 */
package com.pelsavio.directpass.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.$Gson$Preconditions;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.passcard.PassCardUtils;
import com.pelsavio.directpass.views.CustomEditText;
import com.pelsavio.directpass.views.DialogButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog that lays out an optional title, top message, content image, message, error line, edit
 * box, close button and one or two buttons, each shown only when its Builder option was set.
 */
public class CustomDialog extends BaseDialog {
    static final Logger Log = LoggerFactory.getLogger(CustomDialog.class);

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int layoutResID, int theme) {
        super(context, layoutResID, theme);
    }

    public CustomDialog(Context context, int imageResId, Bitmap image) {
        super(context, imageResId, image);
    }

    /**
     * Returns the edit box contents only when a Builder setEditText overload turned editing on.
     * Otherwise it returns null, even though the edit box view may still exist in a hidden state.
     */
    public String getText() {
        if (mEditEnabled) {
            return mEditText.getEditableText().toString();
        }

        return null;
    }

    /**
     * Does nothing unless enableErrorMessage was called, because only then does setUpView inflate
     * mErrorMessageView. A null or empty message hides the line with GONE, so it takes no space;
     * any other text shows it.
     */
    public void setErrorMessage(String errorMessage) {
        if (mErrorMessageEnabled) {
            if (!TextUtils.isEmpty(errorMessage)) {
                mErrorMessageView.setVisibility(View.VISIBLE);
                mErrorMessageView.setText(errorMessage);
            } else {
                mErrorMessageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fails fast when mEditText is still null, which is the case until setUpView has looked it up.
     */
    public void setText(CharSequence text) {
        $Gson$Preconditions.checkNotNull(mEditText);
        mEditText.setText(text);
    }

    /**
     * Reads every option the Builder stored and turns it into views. The steps run in a fixed
     * order: content view, top image, keyboard dismissal, title, images, messages, error line,
     * edit box, close button, buttons and content descriptions.
     */
    @Override
    public void setUpView() {
        super.setUpView();

        Log.debug("");

        // A view supplied through Builder.setContentView becomes the dialog content before any
        // other step runs.
        if (mView != null) {
            setContentView(mView);
        }

        // Picks the top image by priority: a resource id above zero, then a bitmap, then the
        // default drawable. The image is always centered.
        if (mLayoutResourceId > 0) {
            // set dialog top image view
            mImageView = (ImageView) $(R.id.dialog_top_image);
            if (mTopImageResourceId > 0) {
                mImageView.setImageResource(mTopImageResourceId);
            } else if (mTopImageBitmap != null) {
                mImageView.setImageBitmap(mTopImageBitmap);
            } else {
                mImageView.setImageResource(R.drawable.ic_color1_ico);
            }
            mImageView.setScaleType(ImageView.ScaleType.CENTER);
        }

        // When enabled, a tap on the default layout hides the soft keyboard. If the layout has no
        // default_layout, the method returns here and none of the later steps run, so no title,
        // message or buttons are set up.
        if (mDismissKeyboard) {
            mDefaultLayout = (LinearLayout) $(R.id.default_layout);

            if (mDefaultLayout == null) {
                return;
            }

            mDefaultLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an activity there is no way to reach the input method service, so
                    // the tap is ignored.
                    if (mActivity == null) {
                        return;
                    }

                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mDefaultLayout.getWindowToken(), 0);
                }
            });
        }

        // The title stub is inflated only for a non-empty title, so dialogs without a title get no
        // extra header view.
        if (!TextUtils.isEmpty(mTitle)) {
            // set dialog title
            mViewStubTitleView = (ViewStub) $(R.id.stub_dialog_title);
            mTitleViewStub = mViewStubTitleView.inflate();
            mTitleView = (TextView) $(mTitleViewStub, R.id.dialog_custom_title);
            mTitleView.setText(mTitle);
        }

        // A value of -1 means no content image resource. The scale type is applied only when it is
        // not CENTER, which leaves the layout's own scale type in place by default.
        if (mImageResourceId != -1) {
            // set dialog content image
            mViewStubImageView = (ViewStub) $(R.id.stub_dialog_image);
            mImageViewStub = mViewStubImageView.inflate();
            mImageView = (ImageView) $(mImageViewStub, R.id.dialog_custom_image);
            if (mImageScaleType != ImageView.ScaleType.CENTER) {
                mImageView.setScaleType(mImageScaleType);
            }
            mImageView.setImageResource(mImageResourceId);
        }

        // Same content image slot as above, but filled from a bitmap supplied through
        // setContentImage(Bitmap).
        if (mContentBitmap != null) {
            // set dialog content image
            mViewStubImageView = (ViewStub) $(R.id.stub_dialog_image);
            mImageViewStub = mViewStubImageView.inflate();
            mImageView = (ImageView) $(mImageViewStub, R.id.dialog_custom_image);
            if (mImageScaleType != ImageView.ScaleType.CENTER) {
                mImageView.setScaleType(mImageScaleType);
            }
            mImageView.setImageBitmap(mContentBitmap);
        }

        // Only one of mMessage and mMessageChars is ever non-null, because each Builder setMessage
        // overload clears the other, so at most one of the two message branches runs. A value of
        // -1 for size, color or gravity keeps the layout's default.
        if (!TextUtils.isEmpty(mMessage)) {
            // set dialog message
            mViewStubMessageView = (ViewStub) $(R.id.stub_dialog_message);

            // if there is no ViewStub, use original TextView
            if (mViewStubMessageView != null) {
                mMessageViewStub = mViewStubMessageView.inflate();
                mMessageView = (TextView) $(mMessageViewStub, R.id.dialog_custom_message);
            } else {
                mMessageView = (TextView) $(R.id.dialog_custom_message);
            }

            mMessageView.setText(mMessage);

            if (mMessageTextSize != -1) {
                mMessageView.setTextSize(mMessageTextSize);
            }

            if (mMessageTextColor != -1) {
                mMessageView.setTextColor(mMessageTextColor);
            }

            if (mMessageGravity != -1) {
                mMessageView.setGravity(mMessageGravity);
            }
        }

        // Same as the plain string message, but the text is a CharSequence, so any spans it
        // carries reach the TextView.
        if (!TextUtils.isEmpty(mMessageChars)) {
            // set dialog message
            mViewStubMessageView = (ViewStub) $(R.id.stub_dialog_message);

            // if there is no ViewStub, use original TextView
            if (mViewStubMessageView != null) {
                mMessageViewStub = mViewStubMessageView.inflate();
                mMessageView = (TextView) $(mMessageViewStub, R.id.dialog_custom_message);
            } else {
                mMessageView = (TextView) $(R.id.dialog_custom_message);
            }

            mMessageView.setText(mMessageChars);

            if (mMessageTextSize != -1) {
                mMessageView.setTextSize(mMessageTextSize);
            }

            if (mMessageTextColor != -1) {
                mMessageView.setTextColor(mMessageTextColor);
            }

            if (mMessageGravity != -1) {
                mMessageView.setGravity(mMessageGravity);
            }
        }

        // The top message uses its own stub. Without the stub it falls back to the
        // dialog_custom_top_message view already in the layout.
        if (!TextUtils.isEmpty(mMessageTop)) {
            // set dialog top message
            mViewStubMessageViewTop = (ViewStub) $(R.id.stub_dialog_message_top);

            // if there is no ViewStub, use original TextView
            if (mViewStubMessageViewTop != null) {
                mMessageViewStubTop = mViewStubMessageViewTop.inflate();
                mMessageViewTop = (TextView) $(mMessageViewStubTop, R.id.dialog_custom_message);
            } else {
                mMessageViewTop = (TextView) $(R.id.dialog_custom_top_message);
            }

            if (mMessageViewTop != null) {
                mMessageViewTop.setText(mMessageTop);
            }

            if (mMessageTopGravity != -1) {
                mMessageViewTop.setGravity(mMessageTopGravity);
            }

            if (mMessageTopTextSize != -1) {
                mMessageViewTop.setTextSize(mMessageTopTextSize);
            }

            if (mMessageTopTextStyle != -1) {
                // The style is applied on top of the view's current typeface, so only the style
                // changes and the font family stays the same.
                mMessageViewTop.setTypeface(mMessageViewTop.getTypeface(), mMessageTopTextStyle);
            }

            if (mMessageTopTextColor != -1) {
                mMessageViewTop.setTextColor(mMessageTopTextColor);
            }
        }

        // The error line is inflated only when enabled, which is the same flag setErrorMessage
        // checks before touching mErrorMessageView.
        if (mErrorMessageEnabled) {
            // set dialog error message
            mViewStubErrorMessageView = (ViewStub) $(R.id.stub_dialog_error_message);
            mErrorMessageViewStub = mViewStubErrorMessageView.inflate();
            mErrorMessageView = (TextView) $(mErrorMessageViewStub, R.id.dialog_custom_error_message);
        }

        // The edit box is looked up whether or not editing is on, so that getEditText and setText
        // can reach it. When editing is off it is hidden instead.
        mEditText = (CustomEditText) $(R.id.dialog_edit_text);
        if (mEditEnabled) {
            // set dialog edit text
            mEditText.setText(mEditTextString);
            mEditText.setHint(mEditTextHintString);
            mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // set cursor to the end of text when focus is gained
                    if (hasFocus) {
                        mEditText.setSelection(mEditText.getEditableText().length());
                    }
                }
            });

            // Plain text input with one line replaces any multi-line input type the layout set.
            if (mSingleLineEnabled) {
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                mEditText.setMaxLines(1);
            }

            // set edit box height
            if (mEditTextHeight > 0) {
                mEditText.setHeight(mEditTextHeight);
                mEditText.setGravity(Gravity.TOP | Gravity.LEFT);
            }

            // set length limitation and emoji
            if (mEditTextLength > 0) {
                if (!mEditTextEnableEmoji) {
                    InputFilter[] FilterArray = new InputFilter[2];
                    FilterArray[0] = new InputFilter.LengthFilter(mEditTextLength);
                    FilterArray[1] = new PassCardUtils.EmojiInputFilter();
                    mEditText.setFilters(FilterArray);
                } else {
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(mEditTextLength);
                    mEditText.setFilters(FilterArray);
                }
            } else {
                if (!mEditTextEnableEmoji) {
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new PassCardUtils.EmojiInputFilter();
                    mEditText.setFilters(FilterArray);
                }
            }

            // The watcher is added after the initial setText, so filling in the starting text does
            // not trigger it.
            if (mWatcher != null) {
                mEditText.addTextChangedListener(mWatcher);
            }
        } else if (mEditText != null) {
            mEditText.setVisibility(View.GONE);
        }

        // The close button exists only when Builder.setCloseButton supplied a listener, and that
        // listener already dismisses the dialog.
        if (mCloseClickListener != null) {
            // set dialog close button
            mViewStubCloseButton = (ViewStub) $(R.id.stub_btn_dialog_close);
            mCloseViewStub = mViewStubCloseButton.inflate();
            mCloseButton = (ImageButton) $(mCloseViewStub, R.id.btn_dialog_close);
            mCloseButton.setOnClickListener(mCloseClickListener);
        }

        // Only one of the two button stubs is inflated. Both layouts must provide
        // btn_dialog_confirm and btn_dialog_cancel, since both are looked up below.
        if (!mVerticalButtonEnabled) {
            // set two buttons in one line
            mViewStubButtons = (ViewStub) $(R.id.stub_btn_dialog_buttons);
        } else {
            // set two buttons vertically
            mViewStubButtons = (ViewStub) $(R.id.stub_btn_dialog_buttons_vertical);
        }
        mButtonViewStub = mViewStubButtons.inflate();

        mPositiveButton = (DialogButton) $(mButtonViewStub, R.id.btn_dialog_confirm);
        mNegativeButton = (DialogButton) $(mButtonViewStub, R.id.btn_dialog_cancel);

        // A button with empty text is hidden rather than left blank. When editing is on and the
        // button is flagged as enabled, it starts enabled only if the initial edit text is
        // non-empty; an empty or null string starts it disabled, and setPositiveButtonEnable can
        // change this later.
        if (!TextUtils.isEmpty(mPositiveText)) {
            // set dialog positive button
            mPositiveButton.setText(mPositiveText);
            mPositiveButton.setOnClickListener(mPositiveClickListener);

            if (mEditEnabled) {
                if (mPositiveButtonEnabled) {
                    mPositiveButton.setEnabled(!TextUtils.isEmpty(mEditTextString));
                }
            }
        } else {
            mPositiveButton.setVisibility(View.GONE);
        }

        // The size is applied even to a hidden button. Zero or less keeps the layout default.
        if (mPositiveButtonTextSize > 0) {
            mPositiveButton.setTextSize(mPositiveButtonTextSize);
        }

        if (!TextUtils.isEmpty(mNegativeText)) {
            // set dialog negative button
            mNegativeButton.setText(mNegativeText);
            mNegativeButton.setOnClickListener(mNegativeClickListener);
        } else {
            mNegativeButton.setVisibility(View.GONE);
        }

        if (mNegativeButtonTextSize > 0) {
            mNegativeButton.setTextSize(mNegativeButtonTextSize);
        }

        // This description is set on the top message view, not on the main message. The null check
        // is needed because that view exists only when a top message was set.
        if (mMessageContentDesc != null) {
            if (mMessageViewTop != null) {
                mMessageViewTop.setContentDescription(mMessageContentDesc);
            }
        }

        if (mPositiveContentDesc != null) {
            if (mPositiveButton != null) {
                mPositiveButton.setContentDescription(mPositiveContentDesc);
            }
        }

        if (mNegativeContentDesc != null) {
            if (mNegativeButton != null) {
                mNegativeButton.setContentDescription(mNegativeContentDesc);
            }
        }
    }

    /**
     * Fixed name returned to the base class for its thread.
     */
    @Override
    public String setUpThreadName() {
        return "Custom-Dialog-Thread";
    }

    /**
     * Any value other than BUTTON_NEGATIVE, for example BUTTON_NEUTRAL (-3), returns the positive
     * button.
     */
    @Override
    public DialogButton getButton(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return mPositiveButton;
            case DialogInterface.BUTTON_NEGATIVE:
                return mNegativeButton;
            default:
                return mPositiveButton;
        }
    }

    /**
     * Returns the edit box even when editing is off and the box is hidden.
     */
    public EditText getEditText() {
        return mEditText;
    }

    /**
     * Requires setUpView to have run first, since mPositiveButton is only assigned there.
     */
    public void setPositiveButtonEnable(boolean enable) {
        mPositiveButton.setEnabled(enable);
    }

    /**
     * Wraps one dialog created in the constructor. Each setter writes straight into that dialog,
     * and build returns the same instance every time it is called.
     */
    public static class Builder {
        private CustomDialog mDialog;

        public Builder(Context context) {
            mDialog = new CustomDialog(context);
        }

        public Builder(Context context, int layoutResID, int theme) {
            mDialog = new CustomDialog(context, layoutResID, theme);
        }

        public Builder(Context context, int imageResId, Bitmap image) {
            mDialog = new CustomDialog(context, imageResId, image);
        }

        public CustomDialog build() {
            return mDialog;
        }

        public CustomDialog.Builder enableErrorMessage() {
            mDialog.mErrorMessageEnabled = true;
            return this;
        }

        /**
         * Uses true for the enable flag, so with editing on the button still starts disabled when
         * the initial text is empty.
         */
        public CustomDialog.Builder setPositiveButton(String text, final View.OnClickListener listener) {
            return setPositiveButton(text, true, listener);
        }

        /**
         * The wrapper calls the caller's listener first and then dismisses the dialog. A null
         * listener fails only at click time.
         */
        public CustomDialog.Builder setPositiveButton(String text, boolean buttonEnable, final View.OnClickListener listener) {
            mDialog.mPositiveText = text;
            mDialog.mPositiveButtonEnabled = buttonEnable;
            mDialog.mPositiveClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(view);
                    mDialog.dismiss();
                }
            };
            return this;
        }

        public CustomDialog.Builder setContentImage(int imageResId) {
            mDialog.mImageResourceId = imageResId;
            return this;
        }

        public CustomDialog.Builder setContentImage(Bitmap bitmap) {
            mDialog.mContentBitmap = bitmap;
            return this;
        }

        /**
         * Each setEditText overload turns editing on and overwrites the text and the watcher.
         * Options set only by other overloads, such as the hint or the single-line flag, keep the
         * value they had before.
         */
        public CustomDialog.Builder setEditText(String text, TextWatcher watcher) {
            mDialog.mEditEnabled = true;
            mDialog.mEditTextString = text;
            mDialog.mWatcher = watcher;
            return this;
        }

        /**
         * Also sets the hint, which setUpView applies even when it is null.
         */
        public CustomDialog.Builder setEditText(String text, String hint, TextWatcher watcher) {
            mDialog.mEditEnabled = true;
            mDialog.mEditTextString = text;
            mDialog.mEditTextHintString = hint;
            mDialog.mWatcher = watcher;
            return this;
        }

        /**
         * When singleLineEnabled is true, setUpView forces one line of plain text.
         */
        public CustomDialog.Builder setEditText(String text, boolean singleLineEnabled, TextWatcher watcher) {
            mDialog.mEditEnabled = true;
            mDialog.mEditTextString = text;
            mDialog.mSingleLineEnabled = singleLineEnabled;
            mDialog.mWatcher = watcher;
            return this;
        }

        public CustomDialog.Builder setEditTextHeight(int height) {
            mDialog.mEditTextHeight = height;
            return this;
        }

        /**
         * The view becomes the dialog content at the very start of setUpView.
         */
        public CustomDialog.Builder setContentView(View view) {
            mDialog.mView = view;
            return this;
        }

        public CustomDialog.Builder setDismissKeyboard(boolean enabled) {
            mDialog.mDismissKeyboard = enabled;
            return this;
        }

        /**
         * Passed to the dialog right away rather than stored for setUpView.
         */
        public CustomDialog.Builder setOnDismissListener(final DialogInterface.OnDismissListener listener) {
            mDialog.setOnDismissListener(listener);
            return this;
        }

        public CustomDialog.Builder setTitle(String title) {
            mDialog.mTitle = title;
            return this;
        }

        /**
         * Clears the CharSequence message so that only this string is shown.
         */
        public CustomDialog.Builder setMessage(String message) {
            mDialog.mMessage = message;
            mDialog.mMessageChars = null;
            return this;
        }

        /**
         * Clears the string message so that only this CharSequence is shown.
         */
        public CustomDialog.Builder setMessage(CharSequence messageChars) {
            mDialog.mMessageChars = messageChars;
            mDialog.mMessage = null;
            return this;
        }

        /**
         * Use -1 to keep the layout's gravity.
         */
        public CustomDialog.Builder setMessageGravity(int gravity) {
            mDialog.mMessageGravity = gravity;
            return this;
        }

        /**
         * Use -1 to keep the layout's text size.
         */
        public CustomDialog.Builder setMessageTextSize(int textSize) {
            mDialog.mMessageTextSize = textSize;
            return this;
        }

        /**
         * Use -1 to keep the layout's color.
         */
        public CustomDialog.Builder setMessageTextColor(int color) {
            mDialog.mMessageTextColor = color;
            return this;
        }

        /**
         * Only a non-empty top message makes setUpView create the top message view.
         */
        public CustomDialog.Builder setMessageTop(String message) {
            mDialog.mMessageTop = message;
            return this;
        }

        public CustomDialog.Builder setMessageTopTextSize(int topTextSize) {
            mDialog.mMessageTopTextSize = topTextSize;
            return this;
        }

        /**
         * Expects a Typeface style value such as Typeface.BOLD, which is passed to setTypeface
         * together with the current typeface.
         */
        public CustomDialog.Builder setMessageTopTextStyle(int topTextStyle) {
            mDialog.mMessageTopTextStyle = topTextStyle;
            return this;
        }

        public CustomDialog.Builder setMessageTopTextColor(int topColor) {
            mDialog.mMessageTopTextColor = topColor;
            return this;
        }

        public CustomDialog.Builder setMessageTopGravity(int gravity) {
            mDialog.mMessageTopGravity = gravity;
            return this;
        }

        /**
         * Like the positive button, the wrapper runs the caller's listener and then dismisses the
         * dialog.
         */
        public CustomDialog.Builder setNegativeButton(String text, final View.OnClickListener listener) {
            mDialog.mNegativeText = text;
            mDialog.mNegativeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(view);
                    mDialog.dismiss();
                }
            };
            return this;
        }

        /**
         * Only sizes above zero are applied.
         */
        public CustomDialog.Builder setNegativeButtonTextSize(int size) {
            mDialog.mNegativeButtonTextSize = size;
            return this;
        }

        public CustomDialog.Builder setPositiveButtonTextSize(int size) {
            mDialog.mPositiveButtonTextSize = size;
            return this;
        }

        /**
         * When true, setUpView inflates the vertical button stub instead of the single-row one.
         */
        public CustomDialog.Builder setVerticalButtonEnable(boolean enable) {
            mDialog.mVerticalButtonEnabled = enable;
            return this;
        }

        /**
         * Setting this is what makes the close button appear. Clicking it runs the listener and
         * then dismisses the dialog.
         */
        public CustomDialog.Builder setCloseButton(final View.OnClickListener clickListener) {
            mDialog.mCloseClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onClick(view);
                    mDialog.dismiss();
                }
            };
            return this;
        }

        /**
         * CENTER counts as "not set", so setUpView leaves the layout's scale type alone for that
         * value.
         */
        public CustomDialog.Builder setImageScaleType(ImageView.ScaleType scaleType) {
            mDialog.mImageScaleType = scaleType;
            return this;
        }

        /**
         * Passed to the dialog right away rather than stored for setUpView.
         */
        public CustomDialog.Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return this;
        }

        /**
         * Applied to the top message view, and only when that view exists.
         */
        public CustomDialog.Builder setMessageContentDesc(String messageContentDesc) {
            mDialog.mMessageContentDesc = messageContentDesc;
            return this;
        }

        public CustomDialog.Builder setPositiveButtonContentDesc(String positiveContentDesc) {
            mDialog.mPositiveContentDesc = positiveContentDesc;
            return this;
        }

        public CustomDialog.Builder setNegativeButtonContentDesc(String negativeContentDesc) {
            mDialog.mNegativeContentDesc = negativeContentDesc;
            return this;
        }

        /**
         * Zero or less means no length filter.
         */
        public CustomDialog.Builder setEditTextLength(int editTextLength) {
            mDialog.mEditTextLength = editTextLength;
            return this;
        }

        /**
         * When false, an emoji filter is added to the edit box in every case.
         */
        public CustomDialog.Builder setEditTextEnableEmoji(boolean enableEmoji) {
            mDialog.mEditTextEnableEmoji = enableEmoji;
            return this;
        }
    }
}
