package ad.video

import android.content.Context
import callback.Callbacks.AdCallback
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.RewardedVideoAd
import network.BaseAdLoader
import org.json.JSONObject
import util.EventTracker

/**
 * Rewarded Video Ad loader
 */
class RewardedVideoLoader(context: Context?) : VideoAdLoader(context) {

    private val parser = object : BaseAdLoader.ResponseParser<RewardedVideoAd>() {
        override fun parse(json: JSONObject): RewardedVideoAd {
            EventTracker.track("JsonResponseEvent", json)
            return RewardedVideoAd.create(json)
        }
    }

    /**
     * cache video ad info
     *
     * @param spotId      Spot ID
     * @param apiKey      API Key
     * @param userId      User ID
     * @param mediationName Name of mediation
     * @param callback    Callback for loading result
     */
    fun cacheVideoAd(
        spotId: Int,
        apiKey: String,
        userId: String?,
        mediationName: String?,
        callback: AdCallback<RewardedVideoAd?>
    ) {
        // The job is kept through setJob before it starts, so that cancel(), isBusy() and
        // deliver() act on this load even when it ends at once.
        val job = GlobalScope.launch(start = CoroutineStart.LAZY) {
            val result: Result<RewardedVideoAd> = withContext(Dispatchers.Default) {
                // runCatching turns any exception from fetching or caching into a failed Result,
                // so the callback's onError receives it.
                runCatching { cacheAd(spotId, apiKey, userId, mediationName, parser) }
            }

            // This only registers a completion handler; the callback runs once this job has
            // finished, even when a later load has replaced the job that was set.
            deliver(result, callback, coroutineContext[Job])
        }

        setJob(job)
        job.start()
    }

}
