// Stand-in for the ad SDK's (nend) util.EventTracker, its analytics events: they only go to Android's log.
package util;

import android.util.Log;

public class EventTracker
{
	public static void track(String name, Object value)
	{
		Log.d("EventTracker", name + ": " + value);
	}
}
