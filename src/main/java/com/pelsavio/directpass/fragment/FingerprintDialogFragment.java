/*
 * Shows a dialog that waits for a fingerprint while FingerprintUiHelper listens, and reports the
 * outcome to an OnFingerprintListener. The helper is built in onCreateView on API 23 and later. It
 * starts listening in onResume with the crypto object passed to setCryptoObject, and stops in
 * onPause or when the cancel button dismisses the dialog. The helper's callbacks update the title,
 * description and button text. Cancelling also tells the listener through onDismiss.
 */
package com.pelsavio.directpass.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.helper.FingerprintUiHelper;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.DeviceUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FingerprintDialogFragment extends DialogFragment implements FingerprintUiHelper.Callback {

    private static final String TAG = FingerprintDialogFragment.class.getSimpleName();
    static final Logger Log = LoggerFactory.getLogger(FingerprintDialogFragment.class);

    private TextView mTitleView;

    private TextView mDescriptionView;

    private Button mButton;

    private FingerprintUiHelper mFingerprintUiHelper;

    private OnFingerprintListener mOnFingerprintListener;

    private FingerprintManager.CryptoObject mCryptoObject;

    public FingerprintDialogFragment() {
        // Empty constructor required for dialog fragment.
    }

    /**
     * Dismisses and stops listening before notifying, so onDismiss runs with listening already
     * stopped.
     */
    private void setInputPin() {
        goToBackup();
        if (mOnFingerprintListener != null) {
            mOnFingerprintListener.onDismiss();
        }
    }

    public void goToBackup() {
        dismiss();
        mFingerprintUiHelper.stopListening();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAuthenticated() {
        Log.debug("onAuthenticated");
        // Forwards only while attached to an activity and with a listener set; the dialog does not
        // dismiss itself here.
        if (getActivity() != null && mOnFingerprintListener != null) {
            mOnFingerprintListener.onAuthenticated();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the listener and crypto object fields across configuration
        // changes.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Touching outside does not close the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        // Screen capture for the dialog window follows the EnvProperty flag.
        DeviceUtils.setWindowCaptureCapability(getDialog().getWindow(), EnvProperty.ENABLE_SCREEN_CAPTURE);
        View v = inflater.inflate(R.layout.fragment_fingerprint_content, container, false);
        mTitleView = (TextView) v.findViewById(R.id.dialog_fingerprint_title);
        mDescriptionView = (TextView) v.findViewById(R.id.dialog_fingerprint_description);
        mButton = (Button) v.findViewById(R.id.btn_cancel);
        mButton.setText(getString(R.string.dialog_fingerprint_cancel));

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputPin();
            }
        });

        // FingerprintManager and the helper are used only from API 23 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFingerprintUiHelper = new FingerprintUiHelper.Builder(getContext(),
                    getContext().getSystemService(FingerprintManager.class)).build(this);
        }

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener so authentication results after detach are not forwarded.
        mOnFingerprintListener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onError(int errMsgId, CharSequence errString) {
        Log.debug("onError");
        // Error code 7 swaps in the limit description; every error turns the button into a close
        // button.
        if (errMsgId == 7) {
            mDescriptionView.setText(getString(R.string.dialog_fingerprint_limit_description));
        }
        mButton.setText(getString(R.string.dialog_fingerprint_close));
    }

    @Override
    public void onFail() {
        Log.debug("onFail");
        mTitleView.setText(getString(R.string.fingerprint_not_recognized));
        mButton.setText(getString(R.string.dialog_fingerprint_close));

        Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        // A repeat count of 3 plays the shake four times in all.
        shakeAnimation.setRepeatCount(3);
        mTitleView.startAnimation(shakeAnimation);
        // Each unrecognized fingerprint is recorded as a failed unlock.
        UBMTracker.getInstance(getActivity()).recordUnlockPinResult(UBMProperty.actionSource.FINGERPRINT, Boolean.FALSE);
    }

    @Override
    public void onPause() {
        super.onPause();
        mFingerprintUiHelper.stopListening();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting the label undoes a close label left by an earlier error or failure.
        // setCryptoObject must be called before this point for its value to be used.
        mButton.setText(getString(R.string.dialog_fingerprint_cancel));
        mFingerprintUiHelper.startListening(mCryptoObject);
    }

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }

    public void setOnFingerprintListener(OnFingerprintListener onFingerprintListener) {
        this.mOnFingerprintListener = onFingerprintListener;
    }

    public interface OnFingerprintListener {
        void onAuthenticated();

        void onDismiss();
    }

}
