// Stand-in for the ad SDK's (nend video) model.RewardedVideoAd.
package model;

import org.json.JSONObject;

public class RewardedVideoAd extends VideoAd
{
	private RewardedVideoAd(JSONObject json)
	{
		super(json);
	}

	public static RewardedVideoAd create(JSONObject json)
	{
		return new RewardedVideoAd(json);
	}
}
