/*
 * The constructor reads the VAST document once and fills the final fields. Each lookup walks the
 * document again from the root through findInlineAd, findCreatives, findLinearCreative or
 * findCompanion. Those helpers record problems in errorTracker, which keeps only the first code it
 * receives. The static helpers substitute known bracket macros in tracking URLs, strip the others
 * and validate ad type names.
 */
package app.vast;

import android.os.Build;
import android.text.TextUtils;

import xml.XmlDocument;
import xml.XmlNode;

import org.json.JSONException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses VAST 3.0 XML ad responses.<br>
 * Only the single InLine ad, its first linear creative and its first companion are read.<br>
 * The class also replaces macros in the tracking URLs.
 */
public class VastAd
{
	/**
	 * parseAdType accepts names that match these constants exactly, so "vast" is rejected.
	 */
	public enum AdType
	{
		VAST,
		MRAID
	}

	/**
	 * Names are compared in lowercase with the event attribute, so PAUSE matches event="pause".
	 */
	public enum TrackingEvent
	{
		PAUSE,
		SKIP,
		COMPLETE,
		PROGRESS
	}

	/**
	 * Each constant becomes a macro such as "[ERRORCODE]". These are also the only macros
	 * stripUnknownMacros keeps.
	 */
	public enum MacroType
	{
		TIMESPENTVIEWING,
		ERRORCODE
	}

	/**
	 * Both AdType values are listed, so the contains check in parseAdType accepts every name that
	 * valueOf resolves.
	 */
	static final ArrayList<AdType> supportedAdTypes = new ArrayList<AdType>()
	{{
		add(AdType.VAST);
		add(AdType.MRAID);
	}};

	public final String adTitle;
	public final String description;
	public final String advertiser;
	public final String iconClickThrough;
	public final String companionClickThrough;
	public final String companionClickTracking;
	public final String companionTrackingUrl;
	public final String clickThroughUrl;
	public final String iframeResource;
	public final String clickTrackingUrl;
	public final String mediaFileUrl;
	public final String impressionUrl;
	public final String errorUrl;
	public final String completeTrackingUrl;
	public final String pauseTrackingUrl;
	public final String skipTrackingUrl;
	public final String progressTrackingUrl;

	/**
	 * Both offsets are in seconds, or -1 when absent or unparseable.
	 */
	public final int skipOffset;
	public final int progressOffset;

	public ErrorTracker errorTracker = new ErrorTracker();

	public VastAd(String xmlAds)
	{
		// The document is returned even when parsing or the version check failed, so the lookups
		// below still run and add codes that are ignored after the first.
		XmlDocument doc = parseResponse(xmlAds);

		// Only the first error code is kept, so the lookup order matters
		mediaFileUrl = findMediaFileUrl(doc);
		iconClickThrough = findIconClickThrough(doc);
		clickThroughUrl = findClickThroughUrl(doc);
		companionClickThrough = findCompanionClickThrough(doc);
		iframeResource = findIframeResource(doc);
		progressOffset = findProgressOffset(doc);
		skipOffset = findSkipOffset(doc);
		adTitle = findAdTitle(doc);
		advertiser = findAdvertiser(doc);
		description = findDescription(doc);

		// The tracking lookups return null when no event matches, whereas the other string fields
		// default to "".
		errorUrl = findErrorUrl(doc);
		impressionUrl = findImpressionUrl(doc);
		pauseTrackingUrl = findTrackingUrl(doc, TrackingEvent.PAUSE);
		skipTrackingUrl = findTrackingUrl(doc, TrackingEvent.SKIP);
		completeTrackingUrl = findTrackingUrl(doc, TrackingEvent.COMPLETE);
		progressTrackingUrl = findTrackingUrl(doc, TrackingEvent.PROGRESS);
		clickTrackingUrl = findClickTracking(doc);
		companionClickTracking = findCompanionClickTracking(doc);
		companionTrackingUrl = findCompanionTrackingUrl(doc);

		onParsed();
	}

	private String findCompanionClickTracking(XmlDocument doc)
	{
		XmlNode node = findCompanion(doc);
		return node != null ? node.getChildText("CompanionClickTracking") : "";
	}

	/**
	 * Only the creative with sequence="1" is used. If it has no Linear, GENERAL_LINEAR_ERROR is
	 * recorded and the later GENERAL_WRAPPER_ERROR is then ignored.
	 */
	private XmlNode findLinearCreative(XmlDocument doc)
	{
		for(XmlNode creative : findCreatives(doc))
		{
			String sequence = creative.getAttribute("sequence");
			if("1".equals(sequence))
			{
				List<XmlNode> linears = creative.findNodes("Linear");
				if(!linears.isEmpty())
				{
					return linears.get(0);
				}
				errorTracker.setErrorCodeOnce(VastErrorCode.GENERAL_LINEAR_ERROR);
				break;
			}
		}
		// This line is reached after the break above, and also when no creative has sequence 1.
		errorTracker.setErrorCodeOnce(VastErrorCode.GENERAL_WRAPPER_ERROR);
		return null;
	}

	private String findMediaFileUrl(XmlDocument doc)
	{
		XmlNode node = findLinearCreative(doc);
		String mediaUrl = "";

		if(node != null)
		{
			// The first MediaFile is taken whatever its type or size attributes.
			List<XmlNode> mediaFiles = node.findNodes("MediaFiles/MediaFile");
			if(!mediaFiles.isEmpty())
			{
				mediaUrl = mediaFiles.get(0).getText();
			}
			else
			{
				errorTracker.setErrorCodeOnce(VastErrorCode.FILE_NOT_FOUND);
			}
		}

		// This also covers a missing linear node or blank MediaFile text, but the code is kept
		// only if none was recorded earlier.
		if(TextUtils.isEmpty(mediaUrl))
		{
			errorTracker.setErrorCodeOnce(VastErrorCode.CANNOT_FIND_MEDIAFILE);
		}

		return mediaUrl;
	}

	private int findProgressOffset(XmlDocument doc)
	{
		XmlNode node = findLinearCreative(doc);
		if(node != null)
		{
			List<XmlNode> trackingEvents = node.findNodes("TrackingEvents/Tracking");

			for(XmlNode tracking : trackingEvents)
			{
				String trackingEvent = tracking.getAttribute("event");
				// Only the first "progress" event counts. A percentage offset such as "50%" gives
				// -1.
				if("progress".equals(trackingEvent))
				{
					String offset = tracking.getAttribute("offset");
					return parseOffset(offset);
				}
			}
		}
		return -1;
	}

	private String findDescription(XmlDocument doc)
	{
		XmlNode node = findInlineAd(doc);

		String description = "";
		if(node != null)
		{
			List<XmlNode> descriptions = node.findNodes("Description");

			if(!descriptions.isEmpty())
			{
				description = descriptions.get(0).getText();
			}
		}

		// TextUtils.isEmpty treats null as empty, so a null text is returned as "".
		return !TextUtils.isEmpty(description) ? description : "";
	}

	private String findTrackingUrl(XmlDocument doc, TrackingEvent trackingEvent)
	{
		XmlNode node = findLinearCreative(doc);
		String trackingUrl = null;

		if(node != null)
		{
			List<XmlNode> trackingEvents = node.findNodes("TrackingEvents/Tracking");

			for(XmlNode event : trackingEvents)
			{
				String eventName = event.getAttribute("event");
				// Locale.ROOT keeps the lowercase form independent of the device locale. The
				// comparison is case-sensitive.
				if(trackingEvent.toString().toLowerCase(Locale.ROOT).equals(eventName))
				{
					trackingUrl = event.getText();
					break;
				}
			}
		}
		return trackingUrl;
	}

	private static String toMacro(MacroType macroType)
	{
		return "[" + macroType.toString() + "]";
	}

	public static String replaceMacro(MacroType macroType, String trackingUrl, String macroValue)
	{
		// With an empty URL or value, the input is returned unchanged and nothing is stripped.
		// With value "405", "e?c=[ERRORCODE]&t=[TIMESTAMP]" becomes "e?c=405&t=".
		if(!TextUtils.isEmpty(trackingUrl) && !TextUtils.isEmpty(macroValue))
		{
			String url = trackingUrl.replace(toMacro(macroType), macroValue);
			return stripUnknownMacros(url);
		}
		return trackingUrl;
	}

	public static String stripUnknownMacros(String trackingUrl)
	{
		if(!TextUtils.isEmpty(trackingUrl))
		{
			// The reluctant ".+?" matches each bracket pair separately. The matcher keeps scanning
			// the original string, and replace removes every occurrence of an unknown macro. Known
			// macros stay in place for a later replaceMacro call.
			Pattern p = Pattern.compile("\\[.+?]");
			Matcher m = p.matcher(trackingUrl);
			while(m.find())
			{
				String macroToStrip = m.group();

				if(!knownMacros().contains(macroToStrip))
				{
					trackingUrl = trackingUrl.replace(macroToStrip, "");
				}
			}
		}
		return trackingUrl;
	}

	private static List<String> knownMacros()
	{
		List<String> macros = new ArrayList<>();
		for(MacroType macroType : MacroType.values())
		{
			macros.add(toMacro(macroType));
		}
		return macros;
	}

	/**
	 * Turns "HH:mm:ss" into seconds, "00:01:30" into 90; -1 for empty or malformed input, such as
	 * a percentage offset.
	 */
	static int parseOffset(String timeOffset)
	{
		if(!TextUtils.isEmpty(timeOffset))
		{
			// On API 26 and later, ISO_LOCAL_TIME also accepts "HH:mm" and fractional seconds. For
			// example, "00:00:05.500" gives 5, because toSecondOfDay drops the fraction.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				try
				{
					return LocalTime.parse(timeOffset, DateTimeFormatter.ISO_LOCAL_TIME).toSecondOfDay();
				}
				catch(DateTimeParseException e)
				{
					// -1 below, as on older versions.
				}
			}
			else
			{
				try
				{
					// Older versions read the fields back from a Calendar, so "01:00:05" gives
					// 3600 + 0 + 5 = 3605.
					SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
					Date date = dateFormat.parse(timeOffset);

					if(date != null)
					{
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);
						return cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + cal.get(Calendar.MINUTE) * 60 +
								cal.get(Calendar.SECOND);
					}
				}
				catch(ParseException e)
				{
					e.printStackTrace();
				}
			}
		}
		return -1;
	}

	private String findAdvertiser(XmlDocument doc)
	{
		XmlNode node = findInlineAd(doc);
		String advertiser = "";

		if(node != null)
		{
			List<XmlNode> nodes = node.findNodes("Advertiser");
			if(!nodes.isEmpty())
			{
				advertiser = nodes.get(0).getText();
			}
		}
		return !TextUtils.isEmpty(advertiser) ? advertiser : "";
	}

	private void onParsed()
	{
	}

	private String findClickThroughUrl(XmlDocument doc)
	{
		XmlNode node = findLinearCreative(doc);
		String clickThroughUrl = "";

		if(node != null)
		{
			clickThroughUrl = node.getChildText("VideoClicks/ClickThrough");
		}
		// The value is returned unchanged. An empty result only records a code.
		return requireNonEmpty(clickThroughUrl);
	}

	private String requireNonEmpty(String value)
	{
		if(TextUtils.isEmpty(value))
		{
			errorTracker.setErrorCodeOnce(VastErrorCode.NO_ADS_VAST_RESPONSE_AFTER_ONE_OR_MORE_WRAPPERS);
		}
		return value;
	}

	/**
	 * Both an unknown name and an unsupported type surface as JSONException with the same message.
	 */
	public static AdType parseAdType(String adType) throws JSONException
	{
		AdType requestedAdType;

		try
		{
			requestedAdType = AdType.valueOf(adType);
		}
		catch(IllegalArgumentException error)
		{
			throw new JSONException("Unknown adType " + adType + ".");

		}

		if(!supportedAdTypes.contains(requestedAdType))
		{
			throw new JSONException("Unknown adType " + adType + ".");
		}

		return requestedAdType;
	}

	private String findCompanionTrackingUrl(XmlDocument doc)
	{
		XmlNode node = findCompanion(doc);
		String url = "";

		if(node != null)
		{
			// The first Tracking node of the companion is taken whatever its event attribute.
			List<XmlNode> nodes = node.findNodes("TrackingEvents/Tracking");
			if(!nodes.isEmpty())
			{
				url = nodes.get(0).getText();
			}
		}
		return url;
	}

	private XmlDocument parseResponse(String vastXml)
	{
		XmlDocument doc = new XmlDocument(vastXml);

		if(doc.getParseResult() == XmlDocument.XmlException.NONE)
		{
			if(isVastVersionSupported(doc))
			{
				return doc;
			}

			errorTracker.setErrorCodeOnce(VastErrorCode.VAST_VERSION_OF_RESPONSE_NOT_SUPPORTED);
			return doc;
		}

		VastErrorCode code;
		// A parse failure maps SAX errors to schema validation and configuration errors to XML
		// parsing. Anything else becomes UNDEFINED_ERROR.
		switch(doc.getParseResult())
		{
			case SAX_EXCEPTION:
				code = VastErrorCode.VAST_SCHEMA_VALIDATION_ERROR;
				break;
			case PARSE_CONFIGURATION_EXCEPTION:
				code = VastErrorCode.XML_PARSING_ERROR;
				break;
			default:
				code = VastErrorCode.UNDEFINED_ERROR;
		}

		errorTracker.setErrorCodeOnce(code);
		return doc;
	}

	/**
	 * Exactly one Ad is required. Zero or several Ads, or an Ad without InLine, record NO_ADS.
	 * Several InLine nodes record WRAPPER_LIMIT_REACHED first.
	 */
	private XmlNode findInlineAd(XmlDocument doc)
	{
		List<XmlNode> ads = doc.findNodes("VAST/Ad");

		if(ads.size() == 1)
		{
			List<XmlNode> inlines = ads.get(0).findNodes("InLine");
			if(!inlines.isEmpty())
			{
				if(inlines.size() == 1)
				{
					return inlines.get(0);
				}
				errorTracker.setErrorCodeOnce(VastErrorCode.WRAPPER_LIMIT_REACHED);
			}
		}
		errorTracker.setErrorCodeOnce(VastErrorCode.NO_ADS_VAST_RESPONSE_AFTER_ONE_OR_MORE_WRAPPERS);
		return null;
	}

	private List<XmlNode> findCreatives(XmlDocument doc)
	{
		XmlNode node = findInlineAd(doc);

		if(node != null)
		{
			// An empty list is returned on failure, so the callers' loops simply do not run.
			List<XmlNode> creatives = node.findNodes("Creatives/Creative");

			if(!creatives.isEmpty())
			{
				return creatives;
			}
		}

		errorTracker.setErrorCodeOnce(VastErrorCode.NO_ADS_VAST_RESPONSE_AFTER_ONE_OR_MORE_WRAPPERS);
		return new ArrayList<>();
	}

	private String findCompanionClickThrough(XmlDocument doc)
	{
		XmlNode node = findCompanion(doc);
		return node != null ? node.getChildText("CompanionClickThrough") : "";
	}

	/**
	 * The first creative that has CompanionAds decides the result. If its first CompanionAds has
	 * no Companion, the search stops with an error. Having no CompanionAds anywhere returns null
	 * without a code.
	 */
	private XmlNode findCompanion(XmlDocument doc)
	{
		for(XmlNode creative : findCreatives(doc))
		{
			List<XmlNode> companionAds = creative.findNodes("CompanionAds");
			if(companionAds.isEmpty())
			{
				continue;
			}

			List<XmlNode> companions = companionAds.get(0).findNodes("Companion");
			if(!companions.isEmpty())
			{
				return companions.get(0);
			}
			else
			{
				errorTracker.setErrorCodeOnce(VastErrorCode.GENERAL_COMPANIONADS_ERROR);
				break;
			}
		}
		return null;
	}

	private String findIframeResource(XmlDocument doc)
	{
		XmlNode node = findCompanion(doc);
		return node != null ? node.getChildText("IFrameResource") : "";
	}

	private String findErrorUrl(XmlDocument doc)
	{
		XmlNode node = findInlineAd(doc);
		String url = "";

		if(node != null)
		{
			List<XmlNode> nodes = node.findNodes("Error");
			if(!nodes.isEmpty())
			{
				url = nodes.get(0).getText();
			}
		}
		return url;
	}

	private String findImpressionUrl(XmlDocument doc)
	{
		XmlNode node = findInlineAd(doc);
		String url = "";

		if(node != null)
		{
			List<XmlNode> nodes = node.findNodes("Impression");
			if(!nodes.isEmpty())
			{
				url = nodes.get(0).getText();
			}
		}
		return url;
	}

	private String findIconClickThrough(XmlDocument doc)
	{
		String iconClickThrough = "";
		XmlNode node = findLinearCreative(doc);

		if(node != null)
		{
			// Only the first Icon is read. A missing icon click-through also records a code
			// through requireNonEmpty.
			List<XmlNode> icons = node.findNodes("Icons/Icon");
			if(!icons.isEmpty())
			{
				iconClickThrough = icons.get(0).getChildText("IconClicks/IconClickThrough");
			}
		}
		return requireNonEmpty(iconClickThrough);
	}

	/**
	 * Only the exact string "3.0" passes, so "3" or "4.0" fail. A missing VAST root records
	 * UNDEFINED_ERROR before parseResponse can add its version code.
	 */
	private boolean isVastVersionSupported(XmlDocument doc)
	{
		List<XmlNode> vast = doc.findNodes("VAST");
		if(!vast.isEmpty())
		{
			String version = vast.get(0).getAttribute("version");
			return "3.0".equals(version);
		}

		errorTracker.setErrorCodeOnce(VastErrorCode.UNDEFINED_ERROR);
		return false;
	}

	/**
	 * Read from the skipoffset attribute of the Linear node; -1 when no linear creative exists.
	 */
	private int findSkipOffset(XmlDocument doc)
	{
		XmlNode node = findLinearCreative(doc);

		if(node != null)
		{
			// A missing attribute or a percentage value also yields -1 through parseOffset.
			String offset = node.getAttribute("skipoffset");
			return parseOffset(offset);
		}
		return -1;
	}

	private String findAdTitle(XmlDocument doc)
	{
		XmlNode node = findInlineAd(doc);
		String title = "";

		if(node != null)
		{
			List<XmlNode> titles = node.findNodes("AdTitle");
			if(!titles.isEmpty())
			{
				title = titles.get(0).getText();
			}
		}
		return !TextUtils.isEmpty(title) ? title : "";
	}

	private String findClickTracking(XmlDocument doc)
	{
		XmlNode node = findLinearCreative(doc);
		// "" is returned only when there is no linear node. Otherwise the result is whatever
		// getChildText gives.
		return node != null ? node.getChildText("VideoClicks/ClickTracking") : "";
	}
}
