// Stand-in for the ad SDK's (nend video) ad.video.EventTracker, its tracking pings: no ad server is called, the ping only goes to Android's log.
package ad.video;

import android.content.Context;
import android.util.Log;

public class EventTracker
{
	public enum EventType
	{
		ERROR
	}

	public void track(Context context, String url, EventType type)
	{
		Log.d("EventTracker", type + ": " + url);
	}
}
