/*
 * Checks the home screen's banner retry policy. The banner view counts its loads in loadCount, and
 * each load posts a "no ad" callback to the main looper. The test reads the activity's listener
 * from the view's private field, so it can also report an ad or a click by hand.
 */
package ui.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import com.alvotec.dadw.R;
import com.alvotec.dadw.ui.activity.MainActivity;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

/** The home screen's nend banner; every load of the stand-in reports that no ad came. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    @Test
    public void failedLoadIsRetriedThreeTimesUntilAnAdComesOrAClick() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NendAdView adView = activity.findViewById(R.id.nend);
        NendAdListener listener = ReflectionHelpers.getField(adView, "listener");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        // The opened home screen's load and three retries, then it stops.
        looper.idle();
        // 4 loads: the one started when the view attached to its window, then three retries.
        assertEquals(4, adView.loadCount);

        // Two failures, then an ad comes: the following failures get their three retries again.
        activity.reloadAd();
        // Each task runs one failure, which triggers one retry; the expected count is 7 before
        // onReceiveAd.
        looper.runOneTask();
        looper.runOneTask();
        listener.onReceiveAd(adView);
        looper.idle();
        // Once an ad has come, the later failures get three fresh retries: loads 8 to 10.
        assertEquals(10, adView.loadCount);

        listener.onClick(adView);
        // A click starts exactly one new load.
        assertEquals(11, adView.loadCount);
    }
}
