/*
 * Sends info and warning messages to Android's log, all under the one ErrorReporter tag.
 */
package app.net;

import android.util.Log;

/**
 * Writes the ad pieces' notes to Android's log.
 */
public class ErrorReporter
{
	private static final String TAG = "ErrorReporter";

	public static void info(String message)
	{
		Log.i(TAG, message);
	}

	public static void warn(String message)
	{
		Log.w(TAG, message);
	}
}
