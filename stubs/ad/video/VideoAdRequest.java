// Stand-in for the ad SDK's (nend video) ad.video.VideoAdRequest: no ad server is called (see
// network.BaseAdLoader.fetchAd), so the request's values go nowhere.
package ad.video;

import network.AdRequest;

public class VideoAdRequest
{
	public static class Builder extends AdRequest.Builder<Builder>
	{
		public Builder setSpotId(int spotId)
		{
			return this;
		}

		public Builder setApiKey(String apiKey)
		{
			return this;
		}

		public Builder setMediationName(String mediationName)
		{
			return this;
		}
	}
}
