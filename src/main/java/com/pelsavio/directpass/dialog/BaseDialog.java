/*
 * Base for dialogs built on AlertDialog. Each instance inflates either a subclass layout or a
 * default layout as its content. onCreate runs, in order: setUpView, setUpEvent, the start of a
 * private HandlerThread, setUpMode with the current mode, and the window screen-capture setting.
 * Subclasses fill the many protected fields and override the hook methods; the $ helpers find
 * views inside the inflated root. Dismissing resets the auto-lock timer and quits the handler's
 * looper, so the background handler lives only from onCreate until dismiss.
 */
package com.pelsavio.directpass.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.helper.PendingEventHelper;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.utils.DpiUtils;
import com.pelsavio.directpass.views.CustomEditText;
import com.pelsavio.directpass.views.DialogButton;

public abstract class BaseDialog extends AlertDialog {

    /**
     * The constructor's context, cast to Activity; it is used for inflation and for resolving
     * strings.
     */
    protected Activity mActivity;

    /**
     * Started in init; its looper is quit in dismiss.
     */
    protected HandlerThread mThread;

    protected Handler mHandler;

    /**
     * The inflated content view and the root of $ lookups.
     */
    protected View mRootView;

    protected View mView;

    /**
     * 0 selects the default layout; a positive id replaces it in setUpLayout and turns on the
     * resizing in setUpView.
     */
    protected int mLayoutResourceId = 0;

    protected TextWatcher mWatcher;

    protected String mEditTextString;

    protected String mEditTextHintString;

    protected String mPositiveText;

    protected String mPositiveContentDesc;

    protected String mNegativeText;

    protected String mNegativeContentDesc;

    protected String mTitle;

    protected CharSequence mSpannableMessage;

    protected String mMessage;

    protected String mMessageContentDesc;

    protected String mMessageTop;

    protected String mErrorMessage;

    protected Bitmap mContentBitmap;

    protected Bitmap mTopImageBitmap;

    protected int mEditTextHeight = 0;

    protected int mEditTextLength = 0;

    protected int mMessageTextSize = -1;

    protected int mMessageTopTextSize = -1;

    protected int mMessageTopTextColor = -1;

    protected int mMessageTopGravity = -1;

    protected int mMessageTopTextStyle = -1;

    protected int mMessageTextColor = -1;

    protected int mMessageGravity = -1;

    protected int mImageResourceId = -1;

    protected int mTopImageResourceId = -1;

    protected int mPositiveButtonTextSize = -1;

    protected int mNegativeButtonTextSize = -1;

    protected TextView mTitleView;

    protected CharSequence mMessageChars;

    protected TextView mMessageView;

    protected TextView mMessageViewTop;

    protected ImageView mImageView;

    protected CustomEditText mEditText;

    protected TextView mErrorMessageView;

    protected View mTitleViewStub;

    protected View mMessageViewStub;

    protected View mMessageViewStubTop;

    protected View mImageViewStub;

    protected View mPositiveViewStub;

    protected View mNegativeViewStub;

    protected View mEditViewStub;

    protected View mErrorMessageViewStub;

    protected View mButtonViewStub;

    protected ViewStub mViewStubButtons;

    protected ViewStub mViewStubTitleView;

    protected ViewStub mViewStubMessageView;

    protected ViewStub mViewStubMessageViewTop;

    protected ViewStub mViewStubImageView;

    protected ViewStub mViewStubPositiveButton;

    protected ViewStub mViewStubNegativeButton;

    protected ViewStub mViewStubEditView;

    protected ViewStub mViewStubErrorMessageView;

    protected LinearLayout mDefaultLayout;

    protected String mTag;

    /**
     * Passed to setUpMode in onCreate, once the handler exists.
     */
    protected int mCurrentMode = 0;

    protected View.OnClickListener mPositiveClickListener;

    protected View.OnClickListener mNegativeClickListener;

    protected ImageView.ScaleType mImageScaleType = ImageView.ScaleType.CENTER;

    protected ImageButton mCloseButton;

    protected View.OnClickListener mCloseClickListener;

    protected View mCloseViewStub;

    protected ViewStub mViewStubCloseButton;

    protected boolean mEditEnabled = false;

    protected boolean mErrorMessageEnabled = false;

    protected boolean mSingleLineEnabled = false;

    protected boolean mPositiveButtonEnabled = false;

    protected boolean mVerticalButtonEnabled = false;

    protected boolean mEditTextEnableEmoji = true;

    protected boolean mDismissKeyboard = false;

    protected boolean mMessageClickable;

    protected DialogButton mPositiveButton;

    protected DialogButton mNegativeButton;

    public BaseDialog(final Context context) {
        super(context);
        // A context that is not an Activity throws ClassCastException here.
        mActivity = (Activity)context;
        // setUpLayout runs here, before any subclass constructor body or field initialiser, so an
        // override must not read subclass fields.
        mRootView = LayoutInflater.from(mActivity).inflate(setUpLayout(), null);
        setView(mRootView);
    }

    protected final <E extends View> E $(int id) {
        try {
            // E is erased, so this cast is unchecked: a type mismatch shows up as a
            // ClassCastException where the caller assigns the result, and a missing id gives null.
            return (E)mRootView.findViewById(id);

        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Dismissing the dialog counts as activity for the auto-lock timer.
        PendingEventHelper.getInstance().resetAutoLockTime(this.getContext());
        //  clear pending handler messages
        if (mHandler != null) {
            // Queued work is dropped first so that nothing runs while the looper shuts down;
            // quitting the looper ends mThread. The null check covers a dismiss before onCreate
            // has run init.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
        }
    }

    public void init() {
        // Creates a new thread each time init runs; the subclass supplies its name.
        mThread = new HandlerThread(setUpThreadName());
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpView();
        setUpEvent();
        init();
        // Runs after init, so setUpMode can already post to mHandler.
        setUpMode(mCurrentMode);
        configWindowCaptureCapability();
    }

    abstract public String setUpThreadName();

    public int setUpLayout() {
        // For example, the three-argument constructors set a positive id before inflating and get
        // their own layout; the one-argument constructor still holds 0 and gets
        // default_custom_dialog.
        if (mLayoutResourceId > 0) {
            return mLayoutResourceId;
        }
        return R.layout.default_custom_dialog;
    }

    public void setUpView() {
        // Only custom layouts are resized; the default layout keeps the dialog's own frame.
        if (mLayoutResourceId > 0) {
            try {
                // A transparent window background lets the custom layout's own shape show.
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (NullPointerException e) {
                // Without a window, only the background step is skipped; the sizing below still
                // runs.
                e.printStackTrace();
            }

            // Fixed width of 288 dp converted to pixels; the height wraps the content, and the
            // gravity below centers the view.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                DpiUtils.dpiToPx(getContext(), 288), FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            mRootView.setLayoutParams(params);
        }
    }

    /**
     * Hook for attaching listeners; it runs after setUpView and before the handler thread exists.
     */
    public void setUpEvent() {

    }

    /**
     * Hook that gets mCurrentMode from onCreate, after init has created mHandler.
     */
    public void setUpMode(int mode) {

    }

    protected final <E extends View> E $(View view, int id) {
        try {
            return (E)view.findViewById(id);

        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    public BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Passes cancelable and the listener straight to AlertDialog. This constructor inflates no
        // layout and leaves mActivity and mRootView null, so $ and getString depend on them being
        // set another way.
        super(context, cancelable, cancelListener);
    }

    public BaseDialog(final Context context, int layoutResId, int imageResourceId) {
        super(context);
        mLayoutResourceId = layoutResId;
        // Only stored for subclasses; nothing in this class reads it.
        mTopImageResourceId = imageResourceId;
        mActivity = (Activity)context;
        mRootView = LayoutInflater.from(mActivity).inflate(setUpLayout(), null);
        setView(mRootView);
    }

    public BaseDialog(final Context context, int layoutResId, Bitmap imageBitmap) {
        super(context);
        mLayoutResourceId = layoutResId;
        mTopImageBitmap = imageBitmap;
        mActivity = (Activity)context;
        mRootView = LayoutInflater.from(mActivity).inflate(setUpLayout(), null);
        setView(mRootView);
    }

    private void configWindowCaptureCapability() {
        // Passes this dialog's window and the environment's screen-capture flag to DeviceUtils.
        DeviceUtils.setWindowCaptureCapability(this.getWindow(), EnvProperty.ENABLE_SCREEN_CAPTURE);
    }

    protected String getString(int resId) {
        // Resolved through the Activity that the constructor stored.
        return mActivity.getString(resId);
    }

    public String getTag() {
        // A plain string label kept on the dialog; it is separate from any View tag.
        return mTag;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }
}
