/*
 * Fetches a video ad for a spot, records the API response time, and then has storage either
 * prepare the video (when the ad has no playback URL) or load it. The loader holds one current
 * job. Subclasses store it with setJob before starting it, and cancel, isBusy and deliver read
 * that field. deliver waits for the job to complete, then switches to the main thread to call
 * onSuccess or onError.
 */
package ad.video

import android.content.Context
import android.text.TextUtils
import callback.Callbacks.AdCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.VideoAd
import network.AdRequest
import network.BaseAdLoader
import app.net.ErrorReporter
import util.EventTracker
import util.NetRequest

open class VideoAdLoader(context: Context?) : BaseAdLoader(context!!) {

    private var job: Job? = null

    override fun createRequest(
        spotId: Int,
        apiKey: String?,
        mediationName: String?
    ): AdRequest.Builder<*> {
        return VideoAdRequest.Builder()
            .setSpotId(spotId)
            .setApiKey(apiKey)
            .setMediationName(mediationName)
    }

    fun cancel() {
        // The job is cancelled only if it is still active, but the field is cleared either way.
        // Afterwards isBusy depends only on isPlaying.
        job?.takeIf { it.isActive }?.cancel()
        job = null
    }

    // Hands the result to the callback on the main thread once the loading job (by default the
    // one last set) has completed.
    fun <AD : VideoAd> deliver(result: Result<AD>, callback: AdCallback<AD?>, job: Job? = this.job) {
        // If the job is null, no handler is registered and the callback is never called.
        job?.invokeOnCompletion {
            GlobalScope.launch {
                withContext(Dispatchers.Main) {
                    result.onSuccess { callback.onSuccess(it) }
                        .onFailure { callback.onError(it) }
                }
            }
        }
    }

    protected fun setJob(job: Job?) {
        this.job = job
    }

    fun clearAdCache(ad: VideoAd) {
        // Only an ad with a cache directory path has a cache to remove. The cache deleter runs
        // before the directory itself is deleted.
        if (!TextUtils.isEmpty(ad.cacheDirectoryPath)) {
            VideoAdStorage.cacheDeleter.deleteCache(ad)
            storage.deleteDirectory(ad.cacheDirectoryPath)
        }
    }

    fun isBusy(isPlaying: Boolean): Boolean {
        // A load still running counts as busy; once it has completed, isPlaying decides.
        if (job?.isCompleted == false) {
            ErrorReporter.warn("Ex loading of NendAdNativeVideo is not completed yet.")
            return true
        } else if (isPlaying) {
            ErrorReporter.warn("NendAdVideo is playing.")
            return true
        }

        return false
    }

    protected suspend fun <V : VideoAd> cacheAd(
        spotId: Int,
        apiKey: String?,
        userId: String?,
        mediationName: String?,
        parser: NetRequest.Parser<V>?
    ): V {
        // If the context has been collected, this throws, and the caller's runCatching turns that
        // into onError.
        val context = contextWeakReference.get() ?: throw IllegalStateException("Context is null")

        val ad = fetchAd(spotId, apiKey, userId, mediationName, parser)

        val elapsedTime = System.currentTimeMillis() - startTime
        EventTracker.track("ApiResponseTimeEvent", elapsedTime)

        // An empty playbackUrl means the video is prepared; otherwise it is loaded.
        return if (TextUtils.isEmpty(ad.playbackUrl)) {
            storage.prepareVideo(ad, context)
        } else {
            storage.loadVideo(ad, context)
        }
    }
}
