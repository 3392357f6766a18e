// Stand-in for the ad SDK's (nend) network.BaseAdLoader. No ad server is called: fetchAd answers
// from the JSON file that the system property "ad.stub.response" names (-Dad.stub.response=PATH);
// without it, it acts as a network that has no ad to give and fails.
package network;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import ad.video.VideoAdStorage;
import model.VideoAd;
import util.NetRequest;

public abstract class BaseAdLoader
{
	/** System property: path of a JSON file holding the ad server's answer. */
	public static final String RESPONSE_PROPERTY = "ad.stub.response";

	protected final WeakReference<Context> contextWeakReference;
	protected final VideoAdStorage storage = new VideoAdStorage();
	/** When the last fetchAd started. */
	protected long startTime;

	public BaseAdLoader(Context context)
	{
		contextWeakReference = new WeakReference<>(context);
	}

	public abstract AdRequest.Builder<?> createRequest(int spotId, String apiKey, String mediationName);

	protected <V extends VideoAd> V fetchAd(int spotId, String apiKey, String userId, String mediationName,
			NetRequest.Parser<V> parser) throws IOException, JSONException
	{
		startTime = System.currentTimeMillis();
		String path = System.getProperty(RESPONSE_PROPERTY);
		if(path == null)
		{
			throw new IOException("No ad to give (" + RESPONSE_PROPERTY + " is not set)");
		}
		return parser.parse(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
	}

	public abstract static class ResponseParser<T> implements NetRequest.Parser<T>
	{
	}
}
