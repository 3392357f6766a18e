// Stand-in for the ad SDK's (nend video) model.VideoAd: the ad read from the ad server's JSON answer.
package model;

import org.json.JSONObject;

public class VideoAd
{
	private final String playbackUrl;
	private String cacheDirectoryPath;

	protected VideoAd(JSONObject json)
	{
		playbackUrl = json.optString("playbackUrl", null);
	}

	public String getPlaybackUrl()
	{
		return playbackUrl;
	}

	public String getCacheDirectoryPath()
	{
		return cacheDirectoryPath;
	}

	/** Set by VideoAdStorage once the ad has its cache directory. */
	public void setCacheDirectoryPath(String cacheDirectoryPath)
	{
		this.cacheDirectoryPath = cacheDirectoryPath;
	}
}
