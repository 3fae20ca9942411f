/*
 * Shows a countdown blocking screen. setUpView binds the timer text and image and creates a
 * CountDownLogic. Its callback writes each tick's remaining time into the text; when the countdown
 * finishes, the callback drops the logic and asks the controller to return to the fingerprint
 * view. startCountDown recreates the logic if it was dropped, runs it, and logs an analytics
 * event. Releasing the back key cancels through the controller.
 */
package com.pelsavio.directpass.extension.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.utils.CountDownLogic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppExtensionBlockingLayout extends AppExtensionBaseRelativeLayout{
    static final Logger Log = LoggerFactory.getLogger(AppExtensionBlockingLayout.class);

    private final static String TAG = "[NAL][Countdown] ";
    private static final boolean DEBUG = false;
    private TextView mCountDown;
    private ImageView mImageLoading;
    private CountDownLogic mCountDownLogic;

    public AppExtensionBlockingLayout(Context context) {
        super(context);
    }

    public AppExtensionBlockingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the back key's ACTION_UP is consumed, and true is returned even when there
                // is no controller; the back key's ACTION_DOWN and all other keys go to the
                // default dispatch.
                if (action == KeyEvent.ACTION_UP) {
                    if (mController != null) {
                        mController.cancel();
                    }
                    return true;
                }
                break;

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void init() {
        // Replaces the thread and handler that the base constructor created just before; the
        // earlier thread is quit first.
        if (mThread != null) {
            mThread.quit();
        }
        mThread = new HandlerThread(AppExtensionBlockingLayout.class.getName());
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    @Override
    public void setUpEvent() {

    }

    @Override
    public void setUpView() {
        mCountDown = $(R.id.txtTimer);
        mImageLoading = $(R.id.imageCountDown);

        // Needs mController from setUp, which runs before setUpView, because the finish callback
        // calls it.
        createCountDownTimer();
    }

    @Override
    public void setUpAdapter() {

    }

    public void startCountDown(Context context){
        // onFinished sets the logic to null, so starting again after a finished countdown builds a
        // fresh one.
        if(mCountDownLogic == null){
            createCountDownTimer();
        }
        CountDownLogic.runCountDown(context, mCountDownLogic, mImageLoading);
        Bundle bundle = new Bundle();
        bundle.putString("origin", "ChromeAppAssistant");
        FcmAnalytics.logEvent("show_mp_block_page", bundle);
    }

    private void createCountDownTimer(){
        mCountDownLogic = new CountDownLogic(new CountDownLogic.Callback(){
            @Override
            public void onStart(CountDownLogic logic) {

            }

            @Override
            public void onTick(String timeLeft) {
                mCountDown.setText(timeLeft);
            }

            @Override
            public void onFinished() {
                mCountDownLogic = null;
                mController.returnToFingerprintView();
            }
        });
    }

    public boolean isCountDownFinished(){
        // A static check, so the result is not tied to this instance's mCountDownLogic.
        return CountDownLogic.isCountDownFinished();
    }
}
