package sequences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class OnceSequence<T> implements Sequence<T> {
    private final AtomicReference<Sequence<T>> source;

    public OnceSequence(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        this.source = new AtomicReference<>((Sequence<T>) sequence);
    }

    // The wrapped sequence is handed out once; any later call fails.
    @Override
    public Iterator<T> iterator() {
        // getAndSet is atomic, so even concurrent callers get the wrapped sequence at most once
        // between them; every later call sees null.
        Sequence sequence = this.source.getAndSet(null);
        if (sequence == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        return sequence.iterator();
    }
}
