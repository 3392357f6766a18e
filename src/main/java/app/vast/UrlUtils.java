package app.vast;

import android.webkit.URLUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.net.BaseText;
import app.net.ErrorReporter;

public class UrlUtils extends BaseText
{
	public static String sanitize(String url)
	{
		return BaseText.clean(url);
	}

	public static String[] extractUrls(String urlString)
	{
		// Matches http or https URLs only when followed by a double quote or "&quot", which are
		// stripped below; unquoted URLs are never found.
		String regex = "http(s?)://(\\w|:|%|#|\\$|&|\\?|\\(|\\)|~|\\.|=|\\+|-|/)+(&quot|\")";
		Matcher m = Pattern.compile(regex).matcher(urlString);

		List<String> matches = new ArrayList<>();

		while(m.find())
		{
			String url = m.group().replace("\"", "");
			url = url.replace("&quot", "");

			if(URLUtil.isValidUrl(url))
			{
				matches.add(url);
			}
			else
			{
				// Invalid matches are logged and dropped, so the result may be shorter than the
				// number of matches.
				ErrorReporter.info("Invalid URL: " + url);
			}
		}

		return matches.toArray(new String[]{});
	}
}
