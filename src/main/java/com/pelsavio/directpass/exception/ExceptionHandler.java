/*
 * Static helpers that print a stack trace and write Android error-log lines for a caught
 * exception, adding a code from ErrorConstant. The checked and unchecked handlers log fixed codes,
 * while the TrendException handlers read the code from the exception itself.
 */
package com.pelsavio.directpass.exception;

import android.util.Log;

public class ExceptionHandler
{
	private static String LOG_TAG = "ExceptionHandler";

	/**
	 * Default handling for checked Exception
	 */
	public static void handleCheckedException(Exception e)
	{
		e.printStackTrace();
		Log.e(LOG_TAG, "Error code: " + ErrorConstant.JAVA_CHECKED_EXCEPTION);
	}

	public static void handleCheckedException(String text, Exception e)
	{
		e.printStackTrace();
		Log.e(LOG_TAG, text);
		Log.e(LOG_TAG, "Error code: " + ErrorConstant.JAVA_CHECKED_EXCEPTION);
	}

	/**
	 * Default handling for Trend Exception.
	 */
	public static void handleTrendException(Exception e)
	{
		// When a cause exists, only the cause's stack trace is printed, not the wrapper's.
		if (e.getCause() != null) {
			e.getCause().printStackTrace();
		} else {
			e.printStackTrace();
		}
		if (e.getMessage() != null) {
			Log.e(LOG_TAG, e.getMessage());
		}

		if (e instanceof TrendException) {
			TrendException te = (TrendException) e;
			// Zero is the default for a TrendException built from a Throwable alone, and counts as
			// no code.
			if (te.getErrorConstant() != 0) {
				Log.e(LOG_TAG, "Error code: " + te.getErrorConstant());
			}
		} else {
			// Unlike the two-argument overload, this one flags input that is not a TrendException
			// with an extra line.
			Log.e(LOG_TAG, "Unknown Eexception!!!!");
		}
	}

	public static void handleTrendException(String text, Exception e)
	{
		if (e.getCause() != null) {
			e.getCause().printStackTrace();
		} else {
			e.printStackTrace();
		}
		Log.e(LOG_TAG, text);
		if (e.getMessage() != null) {
			Log.e(LOG_TAG, "Deeper message: " + e.getMessage());
		}

		// Only a TrendException carries an error code; other exception types log none.
		if (e instanceof TrendException) {
			TrendException te = (TrendException) e;
			if (te.getErrorConstant() != 0) {
				Log.e(LOG_TAG, "Error code: " + te.getErrorConstant());
			}
		}
	}

	/**
	 * Default handling for Unknown Exception.
	 */
	public static void handleUnCheckedException(Exception e)
	{
		e.printStackTrace();
		Log.e(LOG_TAG, "Undefined exception.");
		Log.e(LOG_TAG, "Error code: " + ErrorConstant.UNKNOWN_EXCEPTION);
	}
}
