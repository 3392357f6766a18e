package app.vast;

import android.content.Context;

import ad.video.EventTracker;
import app.net.ErrorReporter;

/**
 * Creates Error Event Tracker Pings and Stores the Vast XML Error Code for the whole Videoplacement.
 *
 */
public class ErrorTracker
{
	private VastErrorCode errorCode = VastErrorCode.NONE;

	/**
	 * Tracks a VAST Error Event.
	 *
	 * @param context  Context
	 * @param errorUrl Tracking URL of the Error Event.
	 * @param codeIn   Error-Code described by the Vast Standard.
	 */
	public static void sendErrorEvent(Context context, String errorUrl, VastErrorCode codeIn)
	{
		// The code string is never empty, so unknown macros are always stripped; an empty errorUrl
		// is passed to the tracker unchanged.
		String url = VastAd.replaceMacro(VastAd.MacroType.ERRORCODE, errorUrl, Integer.toString(codeIn.getCode()));

		EventTracker tracker = new EventTracker();
		tracker.track(context, url, EventTracker.EventType.ERROR);
	}

	public VastErrorCode getErrorCode()
	{
		return errorCode;
	}

	/**
	 * Sets a error-code for the whole videoplacement once.
	 *
	 * @param codeIn error code described by the vast standard.
	 */
	public void setErrorCodeOnce(VastErrorCode codeIn)
	{
		// First code wins: later calls only log a warning, so the earliest detected failure is
		// reported. Passing NONE leaves the slot open.
		if(this.errorCode == VastErrorCode.NONE)
		{
			this.errorCode = codeIn;
			ErrorReporter.info("VAST Error Code: " + codeIn.getCode());
		}
		else
		{
			ErrorReporter.warn("Already set VAST Error Code.");
		}
	}
}
