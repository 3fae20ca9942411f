package com.pelsavio.directpass.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.pelsavio.directpass.misc.MyLogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

/**
 * Countdown logic
 * 
 */
public class CountDownLogic {
	/**
	 * Runs a 5-minute countdown whose start time is saved in preferences, so it can resume after
	 * the UI is recreated.
	 */
	private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(CountDownLogic.class), "[Countdown] ");

	public interface Callback {
		/**
		 * Callback of timer start
		 * 
		 * @param c countdown object
		 */
		void onStart(CountDownLogic c);

		/**
		 * Callback of timer tick
		 *
		 * @param time countdown time
		 */
		void onTick(String time);

		/**
		 * Callback of timer finish
		 */
		void onFinished();
	}

	private static final long MINS = 5;
	private static final long DEF_TIME_RANGE_SEC = TimeUnit.MINUTES.toSeconds(MINS);
	private static final String START_TIME = "startTime";
	/**
	 * Static, so a new instance or clearData changes the state seen by every instance.
	 */
	private static boolean countDownFinished; // false after call startCountDownTimer() until onFinished() comes
	private CountDownTimer timer;
	private Callback callback;
	
	private long secUntilFinished = 0;
	
	/**
	 * Constructor
	 * 
	 * @param c callback
	 */
	public CountDownLogic(Callback c) {
		callback = c;
		// Marks the countdown finished for all instances, even one still ticking.
		countDownFinished = true;
	}

	/**
	 * Clear saved data
	 * 
	 * @param context context of application
	 */
	public static void clearData(Context context) {
		Log.debug("clear saved data");
		// Removing the start time makes isTimerValid false, so a running timer cancels itself at
		// its next tick.
		new MyPref(context, CountDownLogic.class.getSimpleName()).clear();
		countDownFinished = true;
	}

	/**
	 * Get remaining time in seconds
	 *
	 * @param context context
	 * @return remaining time
	 */
	public static long getRemainingSec(Context context) {
		Log.debug("getRemainingSec()");
		long startTime = readStartTime(context);
		if (startTime == 0) // timer not started yet
			return 0;
		// abs means a clock set backwards still counts as time used, not as extra time. A start
		// 90,000 ms ago leaves 300 - 90 = 210 seconds.
		long diffMSec = Math.abs(getCurrentTime() - startTime);
		long secUntilFinished = DEF_TIME_RANGE_SEC - TimeUnit.MILLISECONDS.toSeconds(diffMSec);
		Log.debug("getRemainingSec -> secUntilFinished = " + secUntilFinished);
		if (secUntilFinished <= 0) {
			Log.debug("getRemainingSec -> 0");
			return 0;
		}

		return secUntilFinished;
	}
	
	private static long readStartTime(Context context) {
		return new MyPref(context, CountDownLogic.class.getSimpleName()).read(START_TIME, 0L);
	}
	
	/**
	 * Run countdown, if resume failed, restart countdown
	 * 
	 * @param context context of application
	 * @param logic countdown logic
	 * @param logobutton log button
	 */
	public static void runCountDown(Context context, CountDownLogic logic, ImageView logobutton) {
		Log.debug("runCountDown");
		if (logic != null) {
			// Resumes only if saved time remains. Otherwise it writes a new start time and runs
			// the full 300 seconds.
			boolean resumed = logic.resume(context);
			if (!resumed)
				logic.startCountDownTimer(context);
			logic.startAnimation(logobutton);
		}
	}
	
	private void startCountDownTimer(Context context) {
		writeStartTime(context);
		startCountDownTimer(context, DEF_TIME_RANGE_SEC);
	}

	private static void writeStartTime(Context context) {
		new MyPref(context, CountDownLogic.class.getSimpleName()).write(START_TIME, getCurrentTime());
	}

	/**
	 * Cancel the countdown timer
	 */
	public void cancelCountDownTimer() {
		Log.info("Cancel count down");
		if (timer != null)
			timer.cancel();
		timer = null;
	}
	
	/**
	 * Pause timer
	 * 
	 * @param context context of application
	 */
	public void pause(Context context) {
		Log.debug("pause");
		// When finished, the timer is cleared, so a later start on this instance can run.
		if(timer != null && !countDownFinished){
			cancelCountDownTimer();
		}
	}
	
	/**
	 * Resume timer
	 * 
	 * @param context context of application
	 */
	public boolean resume(Context context) {
		Log.debug("resume");
		long remainingSec = getRemainingSec(context);
		if (remainingSec <= 0) {
			return false;
		}
		startCountDownTimer(context, remainingSec);
		return true;
	}


	/**
	 * Start animation on button
	 * 
	 * @param button Image button
	 */
	public void startAnimation(ImageView button) {
		if (button == null) {
			return;
		}
		// 108000 degrees over 450000 ms is 300 turns, one every 1.5 seconds. Passing INFINITE to
		// setRepeatMode does not set a repeat count.
		RotateAnimation rotateAnim = new RotateAnimation(0f, 108000f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnim.setDuration(450000);
		rotateAnim.setRepeatMode(Animation.INFINITE);
		rotateAnim.setInterpolator(new LinearInterpolator());
		rotateAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.debug("onAnimationEnd");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				Log.debug("onAnimationRepeat");
			}

			@Override
			public void onAnimationStart(Animation animation) {
				Log.debug("onAnimationStart");
			}
		});
		
		button.startAnimation(rotateAnim);

	}
	
	private void startCountDownTimer(final Context context, long secUntilFinished) {
		Log.info("Start count down -> seconds = " + secUntilFinished);
		// A running timer is kept; the call does nothing, and onStart is not called again.
		if (timer != null)
			return;
		this.secUntilFinished = secUntilFinished;
		countDownFinished = false;

		if (callback != null) {
			callback.onStart(this);
		}

		timer = new CountDownTimer(this.secUntilFinished * 1000, 1000) {
			public void onTick(long millisUntilFinished) {
				if (!isTimerValid(context)) {
					cancelCountDownTimer();
					return;
				}
				CountDownLogic.this.secUntilFinished = millisUntilFinished / 1000;
				Date date = new Date(millisUntilFinished);
				// Formatting in UTC shows milliseconds left as minutes and seconds, so 210000
				// becomes "03:30" whatever the device zone.
				DateFormat formatter = new SimpleDateFormat("mm:ss", Locale.US);
				formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
				String dateFormatted = formatter.format(date);
				Log.info("-> count down: " + dateFormatted);
				if (callback != null) {
					callback.onTick(dateFormatted);
				}
			}

			public void onFinish() {
				Log.info("-> count down finished");
				CountDownLogic.this.secUntilFinished = 0;
				CountDownLogic.this.timer = null;
				// Clearing the saved start makes the next run begin a fresh countdown.
				clearData(context);
				if (callback != null) {
					callback.onFinished();
				}
			}
		}.start();
	}

	/**
	 * Get current time in millisecond
	 * @return Millisecond
	 */
	private static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * If countdown finished ?
	 * 
	 * @return true if finished
	 */
	public static boolean isCountDownFinished() {
		return countDownFinished;
	}

	private static boolean isTimerValid(Context context) {
		return readStartTime(context) != 0;
	}

	/**
	 * Only changes the stored value; a running or later timer ignores it.
	 */
	public void setDurationSec(int seconds){
		secUntilFinished = seconds;
	}
}
