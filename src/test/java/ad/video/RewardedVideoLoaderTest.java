/*
 * Robolectric tests for RewardedVideoLoader. The network answer is a JSON file named by a system
 * property, and a wrapped context blocks getCacheDir on a latch so the loader can be observed
 * while a load is in flight. Callbacks record their value and whether they ran on the main looper;
 * await sleeps and idles that looper until something arrives. The tests cover success and failure
 * delivery, the busy flags, overlapping loads and cancel.
 */
package ad.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import callback.Callbacks;
import model.RewardedVideoAd;
import network.BaseAdLoader;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoLoaderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The load waits at the storage (the cache directory) until the gate opens. */
	private final CountDownLatch gate = new CountDownLatch(1);
	private RewardedVideoLoader loader;
	/** What reached the callback, and whether on the main thread. */
	private Object result;
	/**
	 * Set on each delivery; a callback that runs on a worker thread leaves it false.
	 */
	private boolean onMain;

	private final Callbacks.AdCallback<RewardedVideoAd> callback = new Callbacks.AdCallback<RewardedVideoAd>()
	{
		@Override
		public void onSuccess(RewardedVideoAd ad)
		{
			deliver(ad);
		}

		@Override
		public void onError(Throwable error)
		{
			deliver(error);
		}
	};

	private void deliver(Object value)
	{
		// Checked inside the callback itself, so it records the thread that actually delivered.
		onMain = Looper.myLooper() == Looper.getMainLooper();
		result = value;
	}

	@Before
	public void setUp() throws IOException
	{
		File video = tmp.newFile("ad.mp4");
		// Three known bytes, compared later with the cached copy.
		Files.write(video.toPath(), new byte[]{1, 2, 3});
		File response = tmp.newFile("response.json");
		// The playback URL points at the local temp file, whose bytes the success test later finds
		// in the cache directory.
		Files.write(response.toPath(), ("{\"playbackUrl\": \"" + video.getPath() + "\"}").getBytes());
		System.setProperty(BaseAdLoader.RESPONSE_PROPERTY, response.getPath());

		loader = new RewardedVideoLoader(new ContextWrapper(RuntimeEnvironment.getApplication())
		{
			@Override
			public File getCacheDir()
			{
				try
				{
					gate.await();
				}
				catch(InterruptedException e)
				{
					throw new IllegalStateException(e);
				}
				return super.getCacheDir();
			}
		});
	}

	@After
	public void clearResponse()
	{
		// Cleared so that a later test expecting no answer sees none.
		System.clearProperty(BaseAdLoader.RESPONSE_PROPERTY);
	}

	/** Idles the main looper until the callback has run, for at most steps * 10 ms. */
	private Object await(int steps) throws InterruptedException
	{
		// Each sleep gives the background load time, and idling runs whatever it posted to the
		// main looper; a null return means nothing arrived within steps × 10 ms.
		for(int i = 0; i < steps && result == null; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Object value = result;
		// Reset so that the next await starts empty and does not return an earlier delivery.
		result = null;
		return value;
	}

	@Test
	public void cachesTheAdOrFailsToTheCallbackOnTheMainThread() throws Exception
	{
		loader.cacheVideoAd(1, "key", null, null, callback);
		// isBusy(false) is true while the load is parked at the gate; after delivery it turns
		// false while isBusy(true) stays true, as it also does after cancel.
		assertTrue(loader.isBusy(false));
		gate.countDown();
		RewardedVideoAd ad = (RewardedVideoAd) await(500);
		assertTrue(onMain);
		assertFalse(loader.isBusy(false));
		assertTrue(loader.isBusy(true));
		File dir = new File(ad.getCacheDirectoryPath());
		// The cached file keeps the source file's name and bytes.
		assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(dir, "ad.mp4").toPath()));
		loader.clearAdCache(ad);
		// Clearing removes the whole directory the ad reported.
		assertFalse(dir.exists());

		// With no answer set, the network has no ad to give.
		System.clearProperty(BaseAdLoader.RESPONSE_PROPERTY);
		loader.cacheVideoAd(1, "key", null, null, callback);
		// The failure arrives as an IOException, also on the main thread.
		assertTrue(await(500) instanceof IOException);
		assertTrue(onMain);
	}

	@Test
	public void loadsThatEndAtOnceStillReachTheirCallbacks() throws Exception
	{
		for(int i = 0; i < 30; i++)
		{
			// Uses the unwrapped application, so nothing blocks and each load can end almost at
			// once; thirty rounds check that no callback is lost.
			new RewardedVideoLoader(RuntimeEnvironment.getApplication()).cacheVideoAd(1, "key", null, null, callback);
			assertTrue("load " + i, await(100) instanceof RewardedVideoAd);
		}
	}

	@Test
	public void aLoadStartedMeanwhileDoesNotHoldBackTheFirstCallback() throws Exception
	{
		// The first load waits at the gate, the second at its own latch.
		CountDownLatch atGate = new CountDownLatch(1), second = new CountDownLatch(1);
		RewardedVideoLoader twice = new RewardedVideoLoader(new ContextWrapper(RuntimeEnvironment.getApplication())
		{
			@Override
			public File getCacheDir()
			{
				// Only the first call sees atGate at 1 and waits on gate; every later call waits
				// on second. Counting atGate down tells the test that the first load has reached
				// storage.
				CountDownLatch wait = atGate.getCount() == 1 ? gate : second;
				atGate.countDown();
				try
				{
					wait.await();
				}
				catch(InterruptedException e)
				{
					throw new IllegalStateException(e);
				}
				return super.getCacheDir();
			}
		});
		twice.cacheVideoAd(1, "key", null, null, callback);
		atGate.await();
		// Started only after the first load is parked, so the two loads overlap.
		twice.cacheVideoAd(1, "key", null, null, callback);
		gate.countDown();
		// The first result must come while the second load is still blocked.
		assertTrue(await(100) instanceof RewardedVideoAd);
		second.countDown();
		assertTrue(await(500) instanceof RewardedVideoAd);
	}

	@Test
	public void cancelDropsTheLoad() throws Exception
	{
		loader.cacheVideoAd(1, "key", null, null, callback);
		// Cancelled before the gate opens, so the load is still in flight when it is dropped.
		loader.cancel();
		assertFalse(loader.isBusy(false));
		assertTrue(loader.isBusy(true));
		gate.countDown();
		// 50 steps × 10 ms: half a second of idling must bring no callback.
		assertNull(await(50));
	}
}
