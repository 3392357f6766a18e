/*
 * Parses one fixed VAST inline ad into VastAd and checks every extracted field, the conversion of
 * time offsets to seconds, and the error codes for broken or unsupported responses. The vast
 * helper builds the same ad under a given version attribute, so a test can vary only that or patch
 * one value with replace.
 */
package app.vast;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VastAdTest
{
	private static String vast(String version)
	{
		// The Error URL holds two macros, and the media file URL sits in CDATA with spaces that
		// getText trims.
		return "<VAST version=\"" + version + "\"><Ad id=\"1\"><InLine><AdSystem>s</AdSystem><AdTitle>Title</AdTitle>"
				+ "<Description>Desc</Description><Advertiser>Adv</Advertiser>"
				+ "<Error>http://t/e?c=[ERRORCODE]&amp;r=[CACHEBUSTING]</Error><Impression>http://t/imp</Impression>"
				+ "<Creatives><Creative sequence=\"1\"><Linear skipoffset=\"00:00:05\"><Duration>00:00:30</Duration>"
				+ "<TrackingEvents><Tracking event=\"pause\">http://t/p</Tracking>"
				+ "<Tracking event=\"progress\" offset=\"00:00:10\">http://t/g</Tracking>"
				+ "<Tracking event=\"skip\">http://t/s</Tracking><Tracking event=\"complete\">http://t/c</Tracking>"
				+ "</TrackingEvents><VideoClicks><ClickThrough>http://t/ct</ClickThrough>"
				+ "<ClickTracking>http://t/ck</ClickTracking></VideoClicks>"
				+ "<MediaFiles><MediaFile type=\"video/mp4\"><![CDATA[ http://t/v.mp4 ]]></MediaFile></MediaFiles>"
				+ "<Icons><Icon><IconClicks><IconClickThrough>http://t/i</IconClickThrough></IconClicks></Icon></Icons>"
				+ "</Linear></Creative><Creative><CompanionAds><Companion><IFrameResource>http://t/f</IFrameResource>"
				+ "<TrackingEvents><Tracking event=\"creativeView\">http://t/cv</Tracking></TrackingEvents>"
				+ "<CompanionClickThrough>http://t/cc</CompanionClickThrough>"
				+ "<CompanionClickTracking>http://t/cck</CompanionClickTracking>"
				+ "</Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>";
	}

	@Test
	public void parsesTheInlineAd()
	{
		VastAd ad = new VastAd(vast("3.0"));
		assertEquals(VastErrorCode.NONE, ad.errorTracker.getErrorCode());
		// Offsets come out as seconds: skipoffset 00:00:05 gives 5 and the progress offset
		// 00:00:10 gives 10.
		assertEquals(Arrays.asList("Title", "Adv", "Desc", "http://t/imp", "http://t/v.mp4", 5, 10, "http://t/p",
						"http://t/g", "http://t/s", "http://t/c", "http://t/ct", "http://t/ck", "http://t/i",
						"http://t/f", "http://t/cv", "http://t/cc", "http://t/cck"),
				Arrays.asList(ad.adTitle, ad.advertiser, ad.description, ad.impressionUrl, ad.mediaFileUrl,
						ad.skipOffset, ad.progressOffset, ad.pauseTrackingUrl, ad.progressTrackingUrl,
						ad.skipTrackingUrl, ad.completeTrackingUrl, ad.clickThroughUrl, ad.clickTrackingUrl,
						ad.iconClickThrough, ad.iframeResource, ad.companionTrackingUrl, ad.companionClickThrough,
						ad.companionClickTracking));
	}

	@Test
	public void anOffsetThatIsNotATimeCountsAsNone()
	{
		// A percentage skipoffset yields -1, while the untouched progress offset still reads 10.
		VastAd ad = new VastAd(vast("3.0").replace("00:00:05", "25%"));
		assertEquals(Arrays.asList(-1, 10), Arrays.asList(ad.skipOffset, ad.progressOffset));
	}

	@Test
	public void reportsABrokenOrUnsupportedResponseWithItsCode()
	{
		// Truncated XML that fails to parse is reported as a schema validation error.
		assertEquals(VastErrorCode.VAST_SCHEMA_VALIDATION_ERROR, new VastAd("<VAST version=\"3.0\"><Ad>").errorTracker.getErrorCode());

		VastAd ad = new VastAd(vast("2.0"));
		// Version 2.0 parses but is refused because of its version.
		assertEquals(VastErrorCode.VAST_VERSION_OF_RESPONSE_NOT_SUPPORTED, ad.errorTracker.getErrorCode());
		// The error URL goes to the tracker with the code filled in and the unknown macro dropped.
		ErrorTracker.sendErrorEvent(RuntimeEnvironment.getApplication(), ad.errorUrl, ad.errorTracker.getErrorCode());
		// The logged URL shows &amp; decoded to & and 102 as the value sent for
		// VAST_VERSION_OF_RESPONSE_NOT_SUPPORTED.
		assertEquals("ERROR: http://t/e?c=102&r=", ShadowLog.getLogsForTag("EventTracker").get(0).msg);
	}
}
