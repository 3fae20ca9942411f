package com.pelsavio.directpass.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Small helper class that forwards fingerprint authentication results to a {@link Callback}.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

    private Context mContext;
    private FingerprintManager mFingerprintManager;
    private CancellationSignal mCancellationSignal;
    /**
     * Set before cancelling, so that the error callback caused by our own cancel is not reported
     * to the caller.
     */
    boolean mSelfCancelled;
    private Callback mCallback;

    /**
     * Builder class for {@link FingerprintUiHelper} which holds the context and fingerprint
     * manager and takes the callback in the {@link #build} method.
     */
    public static class Builder {
        Context context;
        FingerprintManager fingerprintManager;

        public Builder(Context context, FingerprintManager fingerprintManager) {
            this.context = context;
            this.fingerprintManager = fingerprintManager;
        }

        public FingerprintUiHelper build(Callback callback) {
            return new FingerprintUiHelper(context, fingerprintManager, callback);
        }
    }

    /**
     * Constructor for {@link FingerprintUiHelper}.
     */
    public FingerprintUiHelper(Context mContext,
                                FingerprintManager mFingerprintManager,
                                   Callback callback) {
        this.mContext = mContext;
        this.mFingerprintManager = mFingerprintManager;
        this.mCallback = callback;
    }

    /**
     * Check if fingerprint authentication is supported.
     * @return true if fingerprint authentication is supported, otherwise false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean isFingerprintAuthAvailable() {
        if(mFingerprintManager == null){
            return false;
        }
        return mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        super.onAuthenticationError(errMsgId, errString);
        // A cancel error arrives asynchronously after stopListening. This flag suppresses it.
        if(!mSelfCancelled)
            mCallback.onError(errMsgId, errString);
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        if(!mSelfCancelled)
            mCallback.onFail();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);
        // Help messages, such as a finger moved too fast, are reported as failures and the help
        // text is dropped.
        if(!mSelfCancelled)
            mCallback.onFail();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        // Not gated by mSelfCancelled, so success still reaches the callback after a stop that
        // happened too late.
        mCallback.onAuthenticated();
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        // If there is no hardware or no enrolled finger, this returns silently and no callback
        // ever fires.
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        // Each session needs a new signal, because a cancelled CancellationSignal cannot be
        // reused.
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        mFingerprintManager.authenticate(cryptoObject, mCancellationSignal, 0 /* flags */, this, null);
    }

    public void stopListening() {
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            // Clearing the signal makes a second stopListening call a no-op.
            mCancellationSignal = null;
        }
    }

    public interface Callback{
        /**
         * Called when the fingerprint is recognized.
         */
        void onAuthenticated();

        /**
         * Called when the fingerprint is not recognized or help is reported.
         */
        void onFail();

        /**
         * Called when Fatal error occurred
         */
        void onError(int errMsgId, CharSequence errString);
    }
}
