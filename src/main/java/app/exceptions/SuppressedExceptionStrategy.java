package app.exceptions;

import checks.NullChecks;
import support.exceptions.ThrowableSuppressor;

/**
 * cause に exception を抑制された例外として追加する。
 */
public class SuppressedExceptionStrategy extends ThrowableSuppressor
{
	@Override
	public void addSuppressed(Throwable cause, Throwable exception)
	{
		// Throwable.addSuppressed throws IllegalArgumentException when both arguments are the same
		// throwable.
		NullChecks.checkNotNull(cause, "cause");
		NullChecks.checkNotNull(exception, "exception");
		cause.addSuppressed(exception);
	}
}
