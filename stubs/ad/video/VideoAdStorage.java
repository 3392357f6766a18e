// Stand-in for the ad SDK's (nend video) ad.video.VideoAdStorage: keeps each ad's files in its own
// directory under the app's cache directory. There is no network: a video is copied from a file on
// this machine.
package ad.video;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import model.VideoAd;

public class VideoAdStorage
{
	public static final CacheDeleter cacheDeleter = new CacheDeleter();

	public static class CacheDeleter
	{
		/** Deletes the files in the ad's cache directory. */
		public void deleteCache(VideoAd ad)
		{
			File[] files = new File(ad.getCacheDirectoryPath()).listFiles();
			if(files != null)
			{
				for(File file : files)
				{
					file.delete();
				}
			}
		}
	}

	/** Deletes the directory with everything in it. */
	public void deleteDirectory(String path)
	{
		File[] files = new File(path).listFiles();
		if(files != null)
		{
			for(File file : files)
			{
				deleteDirectory(file.getPath());
			}
		}
		new File(path).delete();
	}

	/** Gives the ad a new, empty cache directory. */
	public <V extends VideoAd> V prepareVideo(V ad, Context context) throws IOException
	{
		File dir = Files.createTempDirectory(context.getCacheDir().toPath(), "video").toFile();
		ad.setCacheDirectoryPath(dir.getPath());
		return ad;
	}

	/** Copies the video that the playback URL names (a path or file: URL) into the ad's cache directory. */
	public <V extends VideoAd> V loadVideo(V ad, Context context) throws IOException
	{
		prepareVideo(ad, context);
		File video = new File(Uri.parse(ad.getPlaybackUrl()).getPath());
		Files.copy(video.toPath(), new File(ad.getCacheDirectoryPath(), video.getName()).toPath());
		return ad;
	}
}
