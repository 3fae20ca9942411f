/*
 * Shows a rating dialog built on BaseDialog. The nested Builder writes texts, listeners, a Lottie
 * asset name and layout flags straight into a new dialog's fields, and setUpView reads them when
 * it runs to fill the layout. setUpView inflates one of two button stubs, makes this dialog the
 * click listener of each button that has text, and hides the buttons whose text is empty. onClick
 * forwards a click to the matching listener and then dismisses; onStop passes null to the dismiss
 * listener. Builder setters therefore have to run before setUpView does.
 */
package com.pelsavio.directpass.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.dialog.BaseDialog;
import com.pelsavio.directpass.utils.Automation;
import com.pelsavio.directpass.utils.DpiUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * App rating dialog with positive, center and negative buttons and an optional Lottie animation.
 */
public class AppRatingDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Taken from whichever button stub was inflated; shown only when mCenterText is non-empty.
     */
    protected DialogButton mCenterButton;
    protected View.OnClickListener mCenterClickListener;
    protected String mCenterText;
    /**
     * Called from onStop with a null argument, not registered as the dialog's own dismiss
     * listener.
     */
    protected DialogInterface.OnDismissListener mDismisslistener;
    static final Logger Log = LoggerFactory.getLogger(AppRatingDialog.class);
    /**
     * Asset name given to setAnimation; when null or empty the image view is left untouched.
     */
    private String mLottieResource;
    protected LottieAnimationView mLottieView;

    public AppRatingDialog(Context context) {
        super(context);

        try {
            // Color 0 makes the window background transparent. getWindow can return null, which is
            // why a NullPointerException is caught here.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        } catch (NullPointerException e) {
            Log.warn("setBackgroundDrawable: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onClick(View view) {
        // Each of the three buttons runs its listener if one is set and then dismisses, so a
        // listener cannot keep the dialog open. Any other id is ignored.
        switch (view.getId()) {
            case R.id.btn_dialog_cancel:
                Log.debug("[btn_dialog_cancel] clicked!");
                if (mNegativeClickListener != null) {
                    mNegativeClickListener.onClick(view);
                }
                dismiss();
                break;
            case R.id.btn_dialog_confirm:
                Log.debug("[btn_dialog_confirm] clicked!");
                if (mPositiveClickListener != null) {
                    mPositiveClickListener.onClick(view);
                }
                dismiss();
                break;
            case R.id.btn_dialog_center:
                Log.debug("[btn_dialog_center] clicked!");
                if (mCenterClickListener != null) {
                    mCenterClickListener.onClick(view);
                }
                dismiss();
                break;
            default:
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The listener receives null instead of this dialog, so it must not use its argument.
        if (mDismisslistener != null) {
            mDismisslistener.onDismiss(null);
        }
    }

    @Override
    public void setUpView() {
        super.setUpView();
        Log.debug("");

        // A custom view set through Builder.setContentView becomes the content view when present.
        if (mView != null) {
            setContentView(mView);
        }

        // Fixes the width at 288 dp converted to pixels, with the height wrapping its content and
        // the dialog centered.
        FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(DpiUtils.dpiToPx(getContext(), 288), FrameLayout.LayoutParams.WRAP_CONTENT);
        lParam.gravity = Gravity.CENTER;
        mRootView.setLayoutParams(lParam);

        //lottie image
        if (!TextUtils.isEmpty(mLottieResource)) {
            mLottieView = (LottieAnimationView) $(R.id.dialog_image);
            // Any running animation is cancelled before the asset is swapped, and a repeat count
            // of 0 plays it once.
            mLottieView.cancelAnimation();
            mLottieView.setAnimation(mLottieResource);
            mLottieView.setRepeatCount(0);
            mLottieView.playAnimation();
        }

        //text message
        if (!TextUtils.isEmpty(mMessage)) {
            mMessageView = (TextView) $(R.id.dialog_custom_message);
            mMessageView.setText(mMessage);
            // In the inherited style fields, -1 is treated as unset here; any other value
            // overrides the layout.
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

        //text message top
        if (!TextUtils.isEmpty(mMessageTop)) {
            mMessageViewTop = (TextView) $(R.id.dialog_custom_top_message);
            mMessageViewTop.setText(mMessageTop);
            if (mMessageTopGravity != -1) {
                mMessageViewTop.setGravity(mMessageTopGravity);
            }
            if (mMessageTopTextSize != -1) {
                mMessageViewTop.setTextSize(mMessageTopTextSize);
            }
            if (mMessageTopTextStyle != -1) {
                mMessageViewTop.setTypeface(mMessageViewTop.getTypeface(), mMessageTopTextStyle);
            }
            if (mMessageTopTextColor != -1) {
                mMessageViewTop.setTextColor(mMessageTopTextColor);
            }
        }

        //button
        if (mVerticalButtonEnabled == false) {
            mViewStubButtons = (ViewStub) $(R.id.stub_btn_dialog_buttons);
        } else {
            mViewStubButtons = (ViewStub) $(R.id.stub_btn_dialog_buttons_vertical);
        }
        // A ViewStub can be inflated only once because it removes itself, so setUpView cannot run
        // twice on one dialog.
        mButtonViewStub = mViewStubButtons.inflate();

        mPositiveButton = (DialogButton) $(mButtonViewStub, R.id.btn_dialog_confirm);
        mNegativeButton = (DialogButton) $(mButtonViewStub, R.id.btn_dialog_cancel);

        mCenterButton = (DialogButton) $(mButtonViewStub, R.id.btn_dialog_center);
        Automation.setContentDescription(mPositiveButton, "btn_secure_note_app_rating_dialog_like");
        Automation.setContentDescription(mCenterButton, "btn_secure_note_app_rating_dialog_concern");
        Automation.setContentDescription(mNegativeButton, "btn_secure_note_app_rating_dialog_close");


        if (!TextUtils.isEmpty(mPositiveText)) {
            mPositiveButton.setText(mPositiveText);
            mPositiveButton.setOnClickListener(this);

            // With the inherited edit mode on and the flag from setPositiveButton's dismiss
            // argument set, the button stays disabled until there is edit text.
            if (mEditEnabled && mPositiveButtonEnabled) {
                mPositiveButton.setEnabled(!TextUtils.isEmpty(mEditTextString));
            }
        } else {
            mPositiveButton.setVisibility(View.GONE);
        }

        // A size above zero overrides the layout and is applied even when the button is hidden.
        if (mPositiveButtonTextSize > 0) {
            mPositiveButton.setTextSize(mPositiveButtonTextSize);
        }

        if (!TextUtils.isEmpty(mNegativeText)) {
            mNegativeButton.setText(mNegativeText);
            mNegativeButton.setOnClickListener(this);
        } else {
            mNegativeButton.setVisibility(View.GONE);
        }

        if (mNegativeButtonTextSize > 0) {
            mNegativeButton.setTextSize(mNegativeButtonTextSize);
        }

        // The center button is made visible explicitly when it has text instead of relying on the
        // layout's default.
        if (!TextUtils.isEmpty(mCenterText)) {
            mCenterButton.setText(mCenterText);
            mCenterButton.setOnClickListener(this);
            mCenterButton.setVisibility(View.VISIBLE);

        } else {
            mCenterButton.setVisibility(View.GONE);
        }

    }

    @Override
    public int setUpLayout() {
        return R.layout.custom_base_dialog_layout;
    }

    @Override
    public String setUpThreadName() {
        return "AppRatingDialogThread";
    }

    /**
     * Every setter writes into the single dialog created by the constructor, and build returns
     * that same instance, so one Builder yields one dialog.
     */
    public static class Builder {
        private AppRatingDialog mDialog;

        public Builder(Context context) {
            this.mDialog = new AppRatingDialog(context);
        }

        public Builder setCenterButton(String text, View.OnClickListener listener) {
            mDialog.mCenterText = text;
            mDialog.mCenterClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            mDialog.mNegativeText = text;
            mDialog.mNegativeClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            return setPositiveButton(text, true, listener);
        }

        public Builder setPositiveButton(String text, boolean dismiss, View.OnClickListener listener) {
            mDialog.mPositiveText = text;
            // The dismiss argument is stored here and is read in setUpView only to decide whether
            // edit text gates the button.
            mDialog.mPositiveButtonEnabled = dismiss;
            mDialog.mPositiveClickListener = listener;
            return this;
        }

        public AppRatingDialog build() {
            return mDialog;
        }

        public Builder setContentView(View root) {
            mDialog.mView = root;
            return this;
        }

        public Builder setLottieResource(String lottieResource) {
            mDialog.mLottieResource = lottieResource;
            return this;
        }

        public Builder setMessage(String errorMessage) {
            mDialog.mMessage = errorMessage;
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            mDialog.mMessageGravity = gravity;
            return this;
        }

        public Builder setMessageTextSize(int textSize) {
            mDialog.mMessageTextSize = textSize;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mDialog.mDismisslistener = listener;
            return this;
        }

        public Builder setVerticalButtonEnable(boolean isEnable){
            mDialog.mVerticalButtonEnabled = isEnable;
            return this;
        }
}

}
