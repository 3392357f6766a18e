package app.exceptions;

import kotlin.jvm.internal.Intrinsics;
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
		Intrinsics.checkNotNull(cause, "cause");
		Intrinsics.checkNotNull(exception, "exception");
		cause.addSuppressed(exception);
	}
}
