package support.exceptions;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

import java.lang.reflect.Method;

public class ThrowableSuppressor {
	/**
	 * cause に exception を抑制された例外として追加する（addSuppressed が使える場合のみ）
	 */
	public void addSuppressed(Throwable cause, Throwable exception) {
		try {
			Intrinsics.checkParameterIsNotNull(cause, "cause");
			Intrinsics.checkParameterIsNotNull(exception, "exception");
			// Stays null when Throwable has no addSuppressed(Throwable), and the call then does
			// nothing.
			if (AddSuppressedMethod.addSuppressedMethod != null) {
				AddSuppressedMethod.addSuppressedMethod.invoke(cause, exception);
			}
		} catch (Throwable e) {
			// Null-check and reflection failures leave unchecked, with the original type kept.
			throw sneakyRethrow(e);
		}
	}

	public Random createDefault() {
		return new FallbackThreadLocalRandom();
	}

	private static final class AddSuppressedMethod {
		public static final Method addSuppressedMethod;

		static {
			new AddSuppressedMethod();
			// Runs once, on first use of addSuppressed, because the holder class initialises
			// lazily.
			Method[] throwableMethods = Throwable.class.getMethods();
			Method actualAddSuppressedMethod = null;
			for (Method it : throwableMethods) {
				// Matches only the overload whose single parameter is Throwable.
				if (Intrinsics.areEqual(it.getName(), "addSuppressed")
						&& Intrinsics.areEqual((Class) ArraysKt.singleOrNull(it.getParameterTypes()), Throwable.class)) {
					actualAddSuppressedMethod = it;
					break;
				}
			}
			addSuppressedMethod = actualAddSuppressedMethod;
			// getSuppressed is looked up but the result is not kept
			for (Method it : throwableMethods) {
				if (Intrinsics.areEqual(it.getName(), "getSuppressed")) {
					break;
				}
			}
		}
	}

	// rethrows any Throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable e) throws T {
		// The cast to T is erased and never checked. Callers write "throw" only to satisfy the
		// compiler, because this never returns.
		throw (T) e;
	}
}
