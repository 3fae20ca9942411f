/*
 * Auto-complete text field that debounces filtering: each filter request waits for a configurable
 * delay, and only the newest one runs. An optional ProgressBar is visible from the request until
 * filtering completes. Every text change also resets the auto-lock timer through
 * PendingEventHelper.
 */
package com.pelsavio.directpass.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.pelsavio.directpass.helper.PendingEventHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    private static final int MESSAGE_CHANGED = 123;
    private static final int DEFAULT_AUTO_COMPLETE_LOADING_DURATION = 750;

    static final Logger Log = LoggerFactory.getLogger(CustomAutoCompleteTextView.class);
    private ProgressBar mLoadingIndicator;

    private int mAutoDelayLoadingDuration = DEFAULT_AUTO_COMPLETE_LOADING_DURATION;

    /**
     * Runs the deferred filter on the Looper of the thread that built the view; the keyCode it
     * passes is msg.arg1, which obtainMessage(what, obj) leaves at 0.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CustomAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hides the loading indicator once filtering finishes, before the normal completion handling.
     */
    @Override
    public void onFilterComplete(int count) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(GONE);
        }
        super.onFilterComplete(count);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        PendingEventHelper.getInstance().resetAutoLockTime(getContext());
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(VISIBLE);
        }

        // Dropping every pending message means that typing "a", "ab", "abc" within the delay
        // filters only "abc", 750 ms after the last change by default.
        mHandler.removeCallbacksAndMessages(null);

        // post delayed performFiltering
        Message message = mHandler.obtainMessage(MESSAGE_CHANGED, text);
        mHandler.sendMessageDelayed(message, mAutoDelayLoadingDuration);
    }

    /**
     * Sets the debounce delay in milliseconds for later filter requests; one already queued keeps
     * its old delay.
     */
    public void setAutoCompleteDelayDuration(int delayMills) {
        mAutoDelayLoadingDuration = delayMills;
    }

    public void setLoadingIndicator(ProgressBar progressBar) {
        mLoadingIndicator = progressBar;
    }
}
