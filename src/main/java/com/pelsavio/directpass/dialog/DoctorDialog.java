/*
 * Builds a dialog's content from optional pieces, inflating a ViewStub only for each piece whose
 * field has been set. setUpView replaces the parent's setup without calling it and runs in a fixed
 * order: content view, keyboard dismissal, title, image, messages, error line, edit box, close
 * button, then the button row. A value of -1 in the image, size, color, gravity and style fields,
 * or an empty string in a text field, means unset. The Builder covers only title, message,
 * positive and close button and stores listeners as given, so a null close listener leaves out the
 * close button.
 */
package com.pelsavio.directpass.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.passcard.PassCardUtils;
import com.pelsavio.directpass.views.CustomEditText;
import com.pelsavio.directpass.views.DialogButton;

public class DoctorDialog extends CustomDialog {
	public DoctorDialog(Context context) {
		super(context);
	}

	public DoctorDialog(Context context, int themeResId) {
		super(context, themeResId, null);
	}

	@Override
	public void setUpView() {
		Log.debug("");
		// When given, mView becomes the content before any stub is looked up.
		if (mView != null) {
			setContentView(mView);
		}

		if (mDismissKeyboard) {
			mDefaultLayout = (LinearLayout) $(R.id.default_layout);
			// Without this layout the method returns here and none of the later pieces are set up.
			if (mDefaultLayout == null) {
				return;
			}
			// A tap on the background hides the soft keyboard.
			mDefaultLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mActivity == null) {
						return;
					}
					InputMethodManager inputManager = (InputMethodManager) mActivity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(mDefaultLayout
							.getWindowToken(), 0);
				}
			});
		}

		if (!TextUtils.isEmpty(mTitle)) {
			mViewStubTitleView = (ViewStub) $(R.id.stub_dialog_title);
			mTitleViewStub = mViewStubTitleView.inflate();
			mTitleView = (TextView) $(mTitleViewStub, R.id.dialog_custom_title);
			mTitleView.setText(mTitle);
		}

		// A non-CENTER scale type is applied before the image is set.
		if (mImageResourceId != -1) {
			mViewStubImageView = (ViewStub) $(R.id.stub_dialog_image);
			mImageViewStub = mViewStubImageView.inflate();
			mImageView = (ImageView) $(mImageViewStub, R.id.dialog_custom_image);

			if (mImageScaleType != ImageView.ScaleType.CENTER) {
				mImageView.setScaleType(mImageScaleType);
			}
			mImageView.setImageResource(mImageResourceId);
		}

		if (mContentBitmap != null) {
			mViewStubImageView = (ViewStub) $(R.id.stub_dialog_image);
			mImageViewStub = mViewStubImageView.inflate();
			mImageView = (ImageView) $(mImageViewStub, R.id.dialog_custom_image);

			if (mImageScaleType != ImageView.ScaleType.CENTER) {
				mImageView.setScaleType(mImageScaleType);
			}
			mImageView.setImageBitmap(mContentBitmap);
		}

		if (!TextUtils.isEmpty(mMessage)) {
			mViewStubMessageView = (ViewStub) $(R.id.stub_dialog_message);
			// A null stub, because it was already inflated or is absent, falls back to looking up
			// the message view directly.
			if (mViewStubMessageView != null) {
				mMessageViewStub = mViewStubMessageView.inflate();
				mMessageView = (TextView) $(mMessageViewStub, R.id.dialog_custom_message);
			} else {
				mMessageView = (TextView) $(R.id.dialog_custom_message);
			}

			mMessageView.setText(mMessage);

			// Size, color and gravity are applied only when not -1.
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
			mViewStubMessageViewTop = (ViewStub) $(R.id.stub_dialog_message_top);
			if (mViewStubMessageViewTop != null) {
				mMessageViewStubTop = mViewStubMessageViewTop.inflate();
				mMessageViewTop = (TextView) $(mMessageViewStubTop, R.id.dialog_custom_message);
			} else {
				// The fallback id differs from the stub branch, which looks for
				// dialog_custom_message inside the inflated top stub.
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
				// The style is combined with the view's current typeface.
				mMessageViewTop.setTypeface(mMessageViewTop.getTypeface(), mMessageTopTextStyle);
			}
			if (mMessageTopTextColor != -1) {
				mMessageViewTop.setTextColor(mMessageTopTextColor);
			}

		}

		if (mErrorMessageEnabled) {
			mViewStubErrorMessageView = (ViewStub) $(R.id.stub_dialog_error_message);
			mErrorMessageViewStub = mViewStubErrorMessageView.inflate();
			mErrorMessageView = (TextView) $(mErrorMessageViewStub, R.id.dialog_custom_error_message);
		}

		// Looked up even when editing is off so the field can be hidden.
		mEditText = (CustomEditText) $(R.id.dialog_edit_text);
		if (mEditEnabled) {
			mEditText.setText(mEditTextString);
			mEditText.setHint(mEditTextHintString);
			mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// Moves the cursor to the end of the text whenever the field gains focus.
						mEditText.setSelection(mEditText.getEditableText().length());
					}
				}
			});

			if (mSingleLineEnabled) {
				mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
				mEditText.setMaxLines(1);
			}

			if (mEditTextHeight > 0) {
				mEditText.setHeight(mEditTextHeight);
				mEditText.setGravity(Gravity.LEFT | Gravity.TOP);
			}

			// A length above zero adds a LengthFilter, and the emoji filter is added unless emoji
			// are enabled. setFilters replaces the field's filters, so with length 0 and emoji
			// enabled the existing filters are kept.
			if (mEditTextLength > 0) {
				if (!mEditTextEnableEmoji) {
					InputFilter[] filters = {new InputFilter.LengthFilter(mEditTextLength), new PassCardUtils.EmojiInputFilter()};
					mEditText.setFilters(filters);
				} else {
					InputFilter[] filters = {new InputFilter.LengthFilter(mEditTextLength)};
					mEditText.setFilters(filters);
				}
			} else {
				if (!mEditTextEnableEmoji) {
					InputFilter[] filters = {new PassCardUtils.EmojiInputFilter()};
					mEditText.setFilters(filters);
				}
			}
			if (mWatcher != null) {
				mEditText.addTextChangedListener(mWatcher);
			}
		} else {
			if (mEditText != null) {
				mEditText.setVisibility(View.GONE);
			}
		}

		if (mCloseClickListener != null) {
			mViewStubCloseButton = (ViewStub) $(R.id.stub_btn_dialog_close);
			mCloseViewStub = mViewStubCloseButton.inflate();
			mCloseButton = (ImageButton) $(mCloseViewStub, R.id.btn_dialog_close);
			mCloseButton.setOnClickListener(mCloseClickListener);
		}

		if (!mVerticalButtonEnabled) {
			mViewStubButtons = (ViewStub) $(R.id.stub_btn_dialog_buttons);
		} else {
			mViewStubButtons = (ViewStub) $(R.id.stub_btn_dialog_buttons_vertical);
		}

		mButtonViewStub = mViewStubButtons.inflate();
		// Both rows are read by the same ids, so the horizontal and vertical layouts are handled
		// alike.
		mPositiveButton = (DialogButton) $(mButtonViewStub, R.id.btn_dialog_confirm);
		mNegativeButton = (DialogButton) $(mButtonViewStub, R.id.btn_dialog_cancel);
		if (!TextUtils.isEmpty(mPositiveText)) {
			mPositiveButton.setText(mPositiveText);
			mPositiveButton.setOnClickListener(mPositiveClickListener);

			// With an edit box, confirm starts disabled when the initial text is empty; passing
			// enabled false skips this check and leaves the button's state untouched.
			if (mEditEnabled && mPositiveButtonEnabled) {
				mPositiveButton.setEnabled(!TextUtils.isEmpty(mEditTextString));
			}

		} else {
			// Empty text hides the button; its text size is still set below.
			mPositiveButton.setVisibility(View.GONE);

		}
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

	public static class Builder {
		private DoctorDialog mDialog;

		public Builder(Context context, int theme) {
			mDialog = new DoctorDialog(context, theme);
			Log.error("DoctorDialog Builder");
		}

		public Builder setPositiveButton(String text, View.OnClickListener listener) {
			// Defaults enabled to true, so with an edit box the confirm button follows the initial
			// text.
			setPositiveButton(text, true, listener);
			return this;
		}

		public Builder setPositiveButton(String text, boolean enabled,
										 View.OnClickListener listener) {
			mDialog.mPositiveText = text;
			mDialog.mPositiveButtonEnabled = enabled;
			mDialog.mPositiveClickListener = listener;
			return this;
		}

		public DoctorDialog build() {
			return mDialog;
		}

		public Builder setCloseButton(View.OnClickListener listener) {
			mDialog.mCloseClickListener = listener;
			return this;
		}

		public Builder setMessage(String message) {
			mDialog.mMessage = message;
			return this;
		}

		public Builder setTitle(String title) {
			mDialog.mTitle = title;
			return this;
		}

	}
}
