// Stand-in for the ad SDK's (nend video) callback.Callbacks: only AdCallback, as ad/video/*.kt call it.
package callback;

public class Callbacks
{
	public interface AdCallback<T>
	{
		void onSuccess(T result);

		void onError(Throwable error);
	}
}
