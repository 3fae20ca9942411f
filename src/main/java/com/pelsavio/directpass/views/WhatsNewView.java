/*
 * Shows a one-time "What's New" dialog and records in the private SharedPreferences file
 * "whatsNew.state" whether the user has answered it. A caller configures one WhatsNewView with the
 * chained oneShot, onClick, onClickLearnMore and onDismiss calls, then calls showDialogBox. That
 * call uses Builder to create and show a second WhatsNewView instance held in dlg, with the
 * caller's instance set as the listener for both buttons. A click on either button therefore
 * reaches the caller's instance, which dismisses dlg, stores the one-shot flag as confirmed and
 * then runs the caller's listeners. The static helpers read and write the same preference keys
 * without any dialog.
 */
package com.pelsavio.directpass.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.dialog.BaseDialog;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DpiUtils;

import org.slf4j.LoggerFactory;

public class WhatsNewView extends BaseDialog implements View.OnClickListener {
    private static final String StateStorage = "whatsNew.state";
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(WhatsNewView.class), "[Tutorial][What's New] ");
    /**
     * Static, so a flag set through oneShot on any instance is the one every instance checks and
     * records. While it stays empty, nothing is recorded and the dialog can be shown again on
     * every call.
     */
    private static String flagOneShot = "";
    /**
     * Used to build the dialog in showDialogBox and to load its string resources.
     */
    private final Activity activity;
    /**
     * Set only on the caller's instance by showDialogBox; stays null on the instance that Builder
     * creates.
     */
    private WhatsNewView dlg;
    private DialogInterface.OnDismissListener dismissListener = null;
    private DialogInterface.OnClickListener clickListener = null;
    private DialogInterface.OnClickListener learnMoreListener = null;

    
    public WhatsNewView(Activity activity) {
        super(activity);
        this.activity = activity;
        // getWindow() may return null; the resulting NullPointerException is logged and the dialog
        // keeps its default background.
        try {
            // Make default titleBar transparent.
            this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (NullPointerException e) {
            Log.warn("setBackgroundDrawable: " + e.getLocalizedMessage());
        }
    }

    @Override
    public int setUpLayout() {
        return R.layout.whats_new_dialog;
    }

    @Override
    public String setUpThreadName() {
        return "WhatsNewThread";
    }

    /**
     * Runs on the caller's instance, so dlg must already have been built by showDialogBox. The
     * onDismiss listener gets null rather than a dialog.
     */
    private void closeDialog() {
        dlg.dismiss();
        markConfirmButtonClicked(flagOneShot);
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
        }
    }

    /**
     * Confirmation is stored under the flag itself as the key, for example "v2" maps to true. An
     * empty or null flag never counts as confirmed.
     */
    private static boolean hasConfirmButtonClicked(String flag) {
        if (TextUtils.isEmpty(flag)) {
            return false;
        }

        SharedPreferences pref = TrendApplication.getContext().getSharedPreferences(StateStorage,
                Context.MODE_PRIVATE);
        return pref.getBoolean(flag, false);
    }

    /**
     * Tracking uses a separate key with the suffix "Tracked", so flag "v2" is tracked under
     * "v2Tracked". This lets tracking and confirmation change independently.
     */
    public static boolean hasWhatsNewTracked(String flag) {
        if (TextUtils.isEmpty(flag)) {
            return false;
        }

        SharedPreferences pref = TrendApplication.getContext().getSharedPreferences(StateStorage, Context.MODE_PRIVATE);
        return pref.getBoolean(flag + "Tracked", false);
    }

    /**
     * Mark what's new message box has been confirmed
     *
     * @param value the value/version/message of what's new message
     */
    private static void markConfirmButtonClicked(String value) {
        // An empty flag is never written, which matches hasConfirmButtonClicked treating an empty
        // flag as not confirmed.
        if (TextUtils.isEmpty(value)) {
            return;
        }

        SharedPreferences pref = TrendApplication.getContext().getSharedPreferences(StateStorage,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(value, true);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later read in the same process already sees true.
        editor.apply();
    }

    /**
     * Unlike markConfirmButtonClicked, this has no empty-flag check and always writes flag +
     * "Tracked".
     */
    public static void markWhatsNewTracked(String flag) {
        SharedPreferences pref = TrendApplication.getContext().getSharedPreferences(StateStorage, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(flag + "Tracked", true);
        editor.apply();
    }

    /**
     * Reports the built dialog when there is one, not this instance; the built dialog itself has
     * no dlg and so reports its own state.
     */
    @Override
    public boolean isShowing() {
        return dlg != null ? dlg.isShowing() : super.isShowing();
    }

    @Override
    public void onClick(View v) {
        // Both buttons end in closeDialog, so cancel records the one-shot flag exactly as confirm
        // does. The caller tells the two apart by the id passed to its click listener.
        int whichButton = v.getId();

        if (whichButton == R.id.btn_dialog_confirm) {
            Log.debug("[btn_dialog_confirm] clicked!");
            closeDialog();
            if (clickListener != null) {
                // The DialogInterface passed here is the caller's instance, not dlg, and the flag
                // has already been written by the time the listener runs.
                clickListener.onClick(this, R.id.btn_dialog_confirm);
            }
        } else if (whichButton == R.id.btn_dialog_cancel) {
            Log.debug("[btn_dialog_cancel] clicked!");
            closeDialog();
            if (clickListener != null) {
                clickListener.onClick(this, R.id.btn_dialog_cancel);
            }
        }
    }

    /**
     * Setup dialog views.
     */
    @Override
    public void setUpView() {
        // ** Make sure always to run this method at its FIRST **
        super.setUpView();

        Log.debug("");
        // A custom content view must be set before all UI methods.
        if (mView != null) {
            // mView is set only through Builder.setContentView; without it, the layout from
            // setUpLayout stays in place.
            setContentView(mView);
        }

        // Reset layout_width and layout_height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DpiUtils.dpiToPx(getContext(), 288), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mRootView.setLayoutParams(params); // The root layout

        // Throughout this method, -1 marks a setting the builder never supplied, so the layout's
        // own value is kept.
        if (mImageResourceId != -1) {
            mImageView = ($(R.id.whats_new_dialog_image));
            // CENTER is skipped, so that value also leaves the layout's scale type untouched.
            if (mImageScaleType != ImageView.ScaleType.CENTER) {
                mImageView.setScaleType(mImageScaleType);
            }
            mImageView.setImageResource(mImageResourceId);
        }

        // Builder.setSpannableMessage also fills mMessage with the text of the spannable, so a
        // spannable-only message still passes this check.
        if (!TextUtils.isEmpty(mMessage)) {
            mMessageView = ($(R.id.dialog_custom_message));
            if (mMessageClickable) {
                // LinkMovementMethod makes ClickableSpans in the text respond to taps; without it,
                // the "learn more" link would render but do nothing.
                mMessageView.setMovementMethod(LinkMovementMethod.getInstance());
                
                if (!TextUtils.isEmpty(mSpannableMessage)) { 
                    mMessageView.setText(mSpannableMessage, TextView.BufferType.SPANNABLE);
                } else {
                    mMessageView.setText(mMessage, TextView.BufferType.SPANNABLE);
                }
                
                // A transparent highlight stops the tapped span from flashing a colored
                // background.
                mMessageView.setHighlightColor(Color.TRANSPARENT); // Remove highlight color
            } else {
                if (!TextUtils.isEmpty(mSpannableMessage)) {
                    mMessageView.setText(mSpannableMessage, TextView.BufferType.SPANNABLE);
                } else {
                    mMessageView.setText(mMessage);
                }                
            }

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


        if (!TextUtils.isEmpty(mMessageTop)) {
            mMessageViewTop = ($(R.id.dialog_custom_top_message));
            mMessageViewTop.setText(mMessageTop);
            if (mMessageTopGravity != -1) {
                mMessageViewTop.setGravity(mMessageTopGravity);
            }
            if (mMessageTopTextSize != -1) {
                mMessageViewTop.setTextSize(mMessageTopTextSize);
            }
            if (mMessageTopTextStyle != -1) {
                // Keeps the current font family and only applies the style, for example
                // Typeface.BOLD from showDialogBox.
                mMessageViewTop.setTypeface(mMessageViewTop.getTypeface(), mMessageTopTextStyle);
            }
            if (mMessageTopTextColor != -1) {
                mMessageViewTop.setTextColor(mMessageTopTextColor);
            }
        }

        // Only one of the two button stubs is inflated. showDialogBox enables vertical buttons, so
        // it always uses the vertical stub.
        if (!mVerticalButtonEnabled) {
            mViewStubButtons = ($(R.id.stub_btn_dialog_buttons));
        } else {
            mViewStubButtons = ($(R.id.stub_btn_dialog_buttons_vertical));
        }

        mButtonViewStub = mViewStubButtons.inflate();
        mPositiveButton = $(mButtonViewStub, R.id.btn_dialog_confirm);
        mNegativeButton = $(mButtonViewStub, R.id.btn_dialog_cancel);
        if (!TextUtils.isEmpty(mPositiveText)) {
            mPositiveButton.setText(mPositiveText);
            mPositiveButton.setOnClickListener(mPositiveClickListener);

            if (mEditEnabled && mPositiveButtonEnabled) {
                // With an edit field present, the positive button starts disabled until there is
                // text. Builder.setPositiveButton with two arguments always passes true for
                // mPositiveButtonEnabled.
                mPositiveButton.setEnabled(!TextUtils.isEmpty(mEditTextString));
            }
        } else {
            // An empty label hides the button entirely, and no listener is attached.
            mPositiveButton.setVisibility(View.GONE);
        }

        // Unlike the -1 checks above, any size of zero or below leaves the button's text size
        // unchanged.
        if (mPositiveButtonTextSize > 0) {
            mPositiveButton.setTextSize(mPositiveButtonTextSize);
        }

        if (!TextUtils.isEmpty(mNegativeText)) {
            mNegativeButton.setText(mNegativeText);
            mNegativeButton.setOnClickListener(mNegativeClickListener);
        } else {
            mNegativeButton.setVisibility(View.GONE);
        }

        if (mNegativeButtonTextSize > 0) {
            mNegativeButton.setTextSize(mNegativeButtonTextSize);
        }
    }

    @SuppressLint("StringFormatInvalid")
    public void showDialogBox(String msg) {
        // Guards against a second dialog while one is visible. Once dlg has been dismissed, each
        // call builds a fresh dialog.
        if (dlg != null && dlg.isShowing()) {
            Log.warn("showDialogBox(), re-enter this func. Ignore..");
            return;
        }

        // For example, after the user has pressed either button with oneShot("v2"), the key "v2"
        // is true and later calls return here without showing anything.
        if (hasConfirmButtonClicked(flagOneShot)) {
            Log.info("What's New dialog has been shown.");
            return;
        }

        // The title uses 18 sp bold dark gray (34,34,34) and the body uses 14 sp gray (85,85,85),
        // both centered. The -1 sentinels in setUpView are thus overridden.
        Builder builder =  new Builder(this.activity)
            .setMessageTopTextSize(18)
            .setMessageTopTextColor(Color.argb(255, 34, 34, 34))
            .setMessageTopTextStyle(Typeface.BOLD)
            .setMessageTopGravity(Gravity.CENTER)

            .setMessageTextSize(14)
            .setMessageTextColor(Color.argb(255, 85, 85, 85))
            .setMessageGravity(Gravity.CENTER)

            .setVerticalButtonEnable(true);

        // Must run before build(), because the builder writes straight into the dialog's fields.
        setUpWhatsNewMessage(msg, builder, learnMoreListener);
        dlg = builder.build();

        // Back-press and outside taps cannot close the dialog, so closing always goes through
        // onClick and closeDialog, which record the flag and notify the listeners.
        dlg.setCancelable(false);
        dlg.show();
        Log.info("Showing What's New dialog...");
    }

    public WhatsNewView onClick(DialogInterface.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
        return this;
    }

    private CharSequence appendClickableLearnMoreString(@NonNull String description, @Nullable DialogInterface.OnClickListener learnMoreListener) {
        return CommonUtils.appendClickableLearnMoreString(description, learnMoreListener);
    }

    /**
     * Lets code outside the dialog mark a flag as answered, for example to suppress the dialog
     * without showing it.
     */
    public static void confirm(String value) {
        markConfirmButtonClicked(value);
    }

    public static boolean isConfirmed(String value) {
        return hasConfirmButtonClicked(value);
    }

    public WhatsNewView onClickLearnMore(DialogInterface.OnClickListener onClickListener) {
        this.learnMoreListener = onClickListener;
        return this;
    }

    public WhatsNewView onDismiss(DialogInterface.OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
        return this;
    }

    /**
     * Sets the shared static flag, which also affects every other instance.
     */
    public WhatsNewView oneShot(String oneShotMessage) {
        flagOneShot = oneShotMessage;
        return this;
    }

    private void setUpWhatsNewMessage(String description, Builder builder, @Nullable DialogInterface.OnClickListener learnMoreListener) {
        // The body text comes from a string resource with a clickable "learn more" part appended;
        // the description argument is not read here.
        CharSequence spannableString = appendClickableLearnMoreString(activity.getResources().getString(R.string.whats_new_description), learnMoreListener);

        builder.setMessageTop(activity.getResources().getString(R.string.whats_new_title));
        builder.setContentImage(R.drawable.img_whats_new_2fa);
        builder.setSpannableMessage(spannableString);
        builder.setMessageClickable(true);

        // Passing this makes the caller's instance handle clicks from the built dialog's buttons,
        // which is how onClick reaches the right listeners.
        builder.setPositiveButton(activity.getResources().getString(R.string.whats_new_confirm_button), this);
        builder.setNegativeButton(activity.getResources().getString(R.string.whats_new_cancel_button), this);
    }

    /**
     * Each setter writes directly into one new dialog, and build returns that same object. Setters
     * called after build therefore still change the built dialog.
     */
    public static class Builder {
        private WhatsNewView mDialog;

        public Builder(Activity activity) {
            mDialog = new WhatsNewView(activity);
        }

        public Builder setNegativeButton(String negativeText, View.OnClickListener onClickListener) {
            mDialog.mNegativeText = negativeText;
            mDialog.mNegativeClickListener = onClickListener;
            return this;
        }

        public Builder setPositiveButton(String positiveText, View.OnClickListener onClickListener) {
            // Defaults the positive button to enabled.
            setPositiveButton(positiveText, true, onClickListener);
            return this;
        }

        public Builder setSpannableMessage(CharSequence spannableMessage) {
            // A null value is ignored, so an earlier message stays in place.
            if (spannableMessage != null) {
                mDialog.mSpannableMessage = spannableMessage;
                mDialog.mMessage = spannableMessage.toString();
            }
            return this;
        }

        public Builder setPositiveButton(String positiveText, boolean isPositiveButtonEnabled, View.OnClickListener onClickListener) {
            mDialog.mPositiveText = positiveText;
            mDialog.mPositiveButtonEnabled = isPositiveButtonEnabled;
            mDialog.mPositiveClickListener = onClickListener;
            return this;
        }

        public WhatsNewView build() {
            return mDialog;
        }

        public Builder setContentImage(int imageResId) {
            mDialog.mImageResourceId = imageResId;
            return this;
        }

        public Builder setContentView(View view) {
            mDialog.mView = view;
            return this;
        }

        public Builder setImageScaleType(ImageView.ScaleType scaleType) {
            mDialog.mImageScaleType = scaleType;
            return this;
        }

        /**
         * Sets plain text only. A spannable message set earlier still takes precedence when
         * setUpView chooses what to display.
         */
        public Builder setMessage(String message) {
            mDialog.mMessage = message;
            return this;
        }

        public Builder setMessageClickable(boolean clickable) {
            mDialog.mMessageClickable = clickable;
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            mDialog.mMessageGravity = gravity;
            return this;
        }

        public Builder setMessageTextColor(int textColor) {
            mDialog.mMessageTextColor = textColor;
            return this;
        }

        public Builder setMessageTextSize(int textSize) {
            mDialog.mMessageTextSize = textSize;
            return this;
        }

        public Builder setMessageTop(String msg) {
            mDialog.mMessageTop = msg;
            return this;
        }

        public Builder setMessageTopGravity(int gravity) {
            mDialog.mMessageTopGravity = gravity;
            return this;
        }

        public Builder setMessageTopTextColor(int textColor) {
            mDialog.mMessageTopTextColor = textColor;
            return this;
        }

        public Builder setMessageTopTextSize(int textSize) {
            mDialog.mMessageTopTextSize = textSize;
            return this;
        }

        public Builder setMessageTopTextStyle(int textStyle) {
            mDialog.mMessageTopTextStyle = textStyle;
            return this;
        }

        public Builder setNegativeButtonTextSize(int textSize) {
            mDialog.mNegativeButtonTextSize = textSize;
            return this;
        }

        /**
         * Chooses which button stub setUpView inflates.
         */
        public Builder setVerticalButtonEnable(boolean enabled) {
            mDialog.mVerticalButtonEnabled = enabled;
            return this;
        }
    }
}
