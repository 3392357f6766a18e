/*
 * Checks that LogWriter sends each complete line to the Android log under its tag, holds an
 * unfinished line across writes until flush, and drops empty lines.
 */
package app.logging;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LogWriterTest
{
	private static List<String> logged()
	{
		return ShadowLog.getLogsForTag("LW").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	@Test
	public void writesEachLineToTheLog() throws Exception
	{
		LogWriter writer = new LogWriter("LW");
		writer.write("one\ntwo\n\nthr");
		writer.write("ee");
		// "thr" and "ee" stay buffered until flush joins them into "three".
		assertEquals(Arrays.asList("one", "two"), logged());
		writer.flush();
		assertEquals(Arrays.asList("one", "two", "three"), logged());
	}
}
