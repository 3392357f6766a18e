/*
 * Finds URLs with a regular expression and tidies them by removing white space.
 */
package app.net;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers for URLs.
 */
public class BaseText
{
	private static final Pattern URL = Pattern.compile("https?://[\\w:%#$&?()~.=+\\-/]+");

	/**
	 * The first http or https URL in the text; null when there is none.
	 */
	public static String findUrl(String text)
	{
		Matcher m = URL.matcher(text);
		return m.find() ? m.group() : null;
	}

	/**
	 * The URL without its white space (blanks and line breaks, e.g. from an XML text).
	 */
	public static String clean(String url)
	{
		return url.replaceAll("\\s", "");
	}
}
