package com.pelsavio.directpass.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.RemoteMessage;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

/**
 * Reads the survey fields of an FCM message and defines a dialog that offers to start the survey.
 * The constructor takes url, image and when from the "redirect" group of the data payload.
 * generateActionIntent() returns null on every path, and redirect() only performs the
 * canGoFurther() check. SurveyPopupDlg builds and shows a CustomDialog and is itself the listener
 * for both buttons; the start button calls openSurveyPage with the dialog's activity.
 */
class FcmSurveyMessageRedirection extends FcmMessageRedirection {

	private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(FcmSurveyMessageRedirection.class), "[FCM][Survey] ");

	String mSurveyUrl;
	String mDialogImage;
	String mShowWhen;

	public FcmSurveyMessageRedirection(Context ctx, RemoteMessage message) {
		super(ctx, message);

		// All three values come from the same "redirect" group of the data payload.
		mSurveyUrl = getValueFromGroup(mFcmData, "redirect", "url");
		mDialogImage = getValueFromGroup(mFcmData, "redirect", "image");
		mShowWhen = getValueFromGroup(mFcmData, "redirect", "when");
	}

	public Intent generateActionIntent() {
		if( !canGoFurther()) {
			return null;
		}

		return null;
	}

	private void openSurveyPage(Activity activity) {

	}

	@Override
	public void redirect() {
		if( !canGoFurther() ) {
			return;
		}

	}

	class SurveyPopupDlg implements View.OnClickListener {

		private final static String PopupStateStorage = "PopupState.Pref";
		private final static String flagCount = "PopupState.count";
		/**
		 * Set only in showDialogBox(); onClick dismisses it, which works because clicks can only
		 * come from the dialog shown there.
		 */
		private CustomDialog dlg;
		private final Activity activity;

		SurveyPopupDlg( @NonNull Activity activity) {
			this.activity = activity;
		}

		void showDialogBox() {

			// Passing this as the listener for both buttons routes every click to onClick, which
			// tells them apart by view id.
			dlg = new CustomDialog.Builder(this.activity)
					.setContentImage(R.drawable.illustration_survey)
					.setMessageTop(activity.getString(R.string.survey_popup_title))
					.setMessageTopTextSize(20)
					.setMessageTopTextColor(Color.argb(255, 22, 22, 22))
					.setMessageTopTextStyle(Typeface.BOLD)
					.setMessageTopGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL)
					.setMessage(activity.getString(R.string.survey_popup_msg))
					.setMessageTextSize(16)
					.setMessageTextColor(Color.argb(255,55,55,55))
					.setVerticalButtonEnable(true)
					.setPositiveButton(activity.getString(R.string.survey_popup_button_start_survey), this)
					.setNegativeButton(activity.getString(R.string.survey_popup_button_not_now), this)
					.build();
			dlg.show();
		}

		@Override
		public void onClick(View v) {
			final int id = v.getId();
			// Any other id is ignored and leaves the dialog open.
			if (id == R.id.btn_dialog_cancel) {
				handleNotNow();
				this.dlg.dismiss();
			} else if (id == R.id.btn_dialog_confirm) {
				// The handler runs before dismiss(), so openSurveyPage still gets the activity
				// while the dialog is on screen.
				handleStartSurvey();
				this.dlg.dismiss();
			}
		}

		private void handleNotNow() {

		}
		private void handleStartSurvey(){
			//open url
			openSurveyPage(this.activity);
		}
	}
}
