// Stand-in for the ad SDK's (nend) util.NetRequest: only its Parser, which turns the ad server's JSON answer into an ad.
package util;

import org.json.JSONObject;

public class NetRequest
{
	public interface Parser<T>
	{
		T parse(JSONObject json);
	}
}
