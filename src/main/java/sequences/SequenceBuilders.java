package sequences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

import java.util.Iterator;

class SequenceBuilders {

    public static <T> Sequence<T> asSequence(final Iterator<? extends T> $this$asSequence) {
        Intrinsics.checkNotNullParameter($this$asSequence, "$this$asSequence");
        // The anonymous sequence returns the same iterator on every call, so it is wrapped to fail
        // on a second iteration instead of yielding an exhausted iterator.
        return constrainOnce(new Sequence<T>() {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) $this$asSequence;
            }
        });
    }

    public static final <T> Sequence<T> constrainOnce(Sequence<? extends T> constrainOnce) {
        Intrinsics.checkNotNullParameter(constrainOnce, "$this$constrainOnce");
        Sequence sequence = constrainOnce;
        // A sequence that is already a OnceSequence is returned as is, so repeated calls never
        // stack wrappers.
        if (!(sequence instanceof OnceSequence)) {
            sequence = new OnceSequence(sequence);
        }
        return (Sequence<T>) sequence;
    }

}
