/*
 * Collects written characters and sends each completed line to Log.d under the given tag. Newlines
 * end a line and are not logged, and flush or close sends any partial line.
 */
package app.logging;

import android.util.Log;

import java.io.Writer;

/**
 * 書き込まれた文字列を１行毎に Log.d で出力する Writer。
 *
 */
@Deprecated
public class LogWriter extends Writer
{
	/** ログ */
	private StringBuilder buffer = new StringBuilder(128);
	/** タグ名 */
	private final String tag;
	
	public LogWriter(String tag)
	{
		this.tag = tag;
	}
	
	private void logBuffer()
	{
		// An empty buffer logs nothing, so blank lines and repeated flushes produce no output.
		if(buffer.length() > 0)
		{
			Log.d(tag, buffer.toString());
			buffer.delete(0, buffer.length());
		}
	}
	
	@Override
	public void close()
	{
		logBuffer();
	}
	
	@Override
	public void flush()
	{
		logBuffer();
	}
	
	@Override
	public void write(char[] cbuf, int off, int len)
	{
		for(int i = 0; i < len; i++)
		{
			char c = cbuf[off+i];
			if(c == '\n')
			{
				logBuffer();
			}
			else
			{
				buffer.append(c);
			}
		}
	}
}
