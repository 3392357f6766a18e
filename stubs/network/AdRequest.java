// Stand-in for the ad SDK's (nend) network.AdRequest: only the base of its builders.
package network;

public class AdRequest
{
	public abstract static class Builder<B extends Builder<B>>
	{
	}
}
