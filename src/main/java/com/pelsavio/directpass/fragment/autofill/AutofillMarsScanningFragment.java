/*
 * Runs a timed scan of the app whose package name AutofillUtils reports and passes the outcome to
 * the listener registered with setOnScanListener. init first schedules a three-second timer and
 * then starts the MarsHelper check, and whichever finishes first decides what the listener hears.
 * A scan response before the timeout cancels the timer and forwards the MarsHelper result. A
 * timeout instead sets isTimeOut and reports -3, and any later response is then ignored.
 */
package com.pelsavio.directpass.fragment.autofill;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.autofill.utils.AutofillUtils;
import com.pelsavio.directpass.extension.utils.AppExtensionUtils;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.mars.MarsHelper;
import com.pelsavio.directpass.misc.MyLogger;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.LoggerFactory;

public class AutofillMarsScanningFragment extends BaseFragment implements View.OnClickListener {
    public interface OnScanListener {
        void onScanResult(int result);
    }

    static final MyLogger Log =
        new MyLogger(LoggerFactory.getLogger(
                com.pelsavio.directpass.fragment.autofill.AutofillMarsScanningFragment.class), "[AppExtension] ");
    private static final String TAG = AutofillMarsScanningFragment.class.getSimpleName();

    // Display items
    private Button mCloseButton;
    private Button mAllowNowButton;
    private TextView mActionBarTitle;
    private TextView mContent;
    private ImageView mTopImage;
    private OnScanListener mOnScanListener;
    /**
     * Created once by setUpTimer, and cancelled by a scan response that arrives before the
     * timeout.
     */
    private Timer mTimer;
    /**
     * Set by the timer task; once it is true, a scan response arriving afterwards is not forwarded
     * to the listener.
     */
    private boolean isTimeOut = false;
    private static final int TIME_OUT = 3000; //3seconds

    @Override
    public int setUpLayout() {
        return R.layout.fragment_autofill_mars_scanning;
    }

    @Override
    public void setUpView(View view) {
        mActionBarTitle = $(R.id.action_bar_title);
        mContent = $(R.id.fragment_mars_content);
        mProgressBar = $(R.id.marker_progress);
        mCloseButton = $(R.id.btn_close);
        mTopImage = $(R.id.img_top);
        mAllowNowButton = $(R.id.btn_confirm);

        mActionBarTitle.setText(getString(R.string.app_name_title));
        // The close button is hidden while scanning, although setUpEvent still attaches its
        // listener.
        mCloseButton.setVisibility(View.GONE);
    }

    @Override
    public void setUpEvent() {
        mCloseButton.setOnClickListener(this);
        mAllowNowButton.setOnClickListener(this);
    }

    /**
     * Before verifying, expired cache entries are cleared when MarsHelper reports that clearing is
     * needed, and the current time is recorded as the time of that clearing.
     */
    private void setUpMarsScanning(String packageName) {
        MarsHelper marsHelper = MarsHelper.getInstance(getActivity());
        if (marsHelper.isNeedClearCache()) {
            marsHelper.clearExpireCache();
            marsHelper.setClearCacheTime(System.currentTimeMillis());
        }
        marsHelper.verifyApp(packageName, new MarsHelper.MarsDetectionListener() {
            @Override
            public void onResponse(int result) {
                // Cancelling the timer here stops it from later reporting -3 after a real result
                // has already been delivered.
                if (!isTimeOut) {
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    mOnScanListener.onScanResult(result);
                }
            }
        });
    }

    /**
     * The null guard schedules at most one timer per fragment instance, so calling this again
     * after the timer was cancelled does not start a new one. java.util.Timer runs the task on its
     * own background thread, which means the timeout result reaches the listener off the main
     * thread.
     */
    private void setUpTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask(){
                public void run() {
                    Log.info("Mars scan time out");
                    isTimeOut = true;
                    mOnScanListener.onScanResult(-3);
                }
            }, TIME_OUT);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void init() {
        // The timer is started before the scan so that mTimer already exists if verifyApp answers
        // at once. In the other order, an immediate response would find no timer to cancel, and
        // the timer created afterwards would still report -3.
        setUpTimer();
        setUpMarsScanning(AutofillUtils.getInstance(getActivity()).getAppPackageName());
    }

    @Override
    public boolean setUpEnterAnimation() {
        return false;
    }

    @Override
    public boolean setUpExitAnimation() {
        return false;
    }

    @Override
    public void setUpAdapter() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_close) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Uses the same illustration mapping as the sibling fragments: both accessibility and
     * draw-over-apps must be allowed for the enable drawables, and only full screen uses the
     * non-_pad ones. The call has no effect before setUpView binds mTopImage.
     */
    public void setBackground(boolean isFullScreenFragment) {
        if (mTopImage != null) {
            boolean settingFinish = AppExtensionUtils.isAllowAccessibility(getActivity()) && AppExtensionUtils.isAllowDrawOverlays(getActivity());
            int desktopResId = !settingFinish ? R.drawable.img_illustration_disable : R.drawable.img_illustration_enable;
            int padResId = !settingFinish ? R.drawable.img_illustration_disable_pad : R.drawable.img_illustration_enable_pad;
            mTopImage.setImageResource(isFullScreenFragment ? desktopResId : padResId);
        }
    }

    public void setBackground(boolean isFullScreenFragment, boolean  settingFinish) {
        if (mTopImage != null) {
            int desktopResId = !settingFinish ? R.drawable.img_illustration_disable : R.drawable.img_illustration_enable;
            int padResId = !settingFinish ? R.drawable.img_illustration_disable_pad : R.drawable.img_illustration_enable_pad;
            mTopImage.setImageResource(isFullScreenFragment ? desktopResId : padResId);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Must be called before init, because both the timer task and the scan callback call this
     * listener directly.
     */
    public void setOnScanListener(OnScanListener onScanListener) {
        this.mOnScanListener = onScanListener;
    }

}
