package sequences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

class SequenceConversions {

    /**
     * Drains the sequence into c in iteration order and returns that same c; duplicates stay only
     * if c keeps them. A once-only sequence can be passed here just once.
     */
    public static final <T, C extends Collection<? super T>> C toCollection(final Sequence<? extends T> $this$toCollection, final C c) {
        Intrinsics.checkNotNullParameter($this$toCollection, "$this$toCollection");
        Intrinsics.checkNotNullParameter(c, "destination");
        Iterator<? extends T> iterator = $this$toCollection.iterator();
        while (iterator.hasNext()) {
            final T next = iterator.next();
            c.add(next);
        }
        return c;
    }

    public static <T> List<T> toList(final Sequence<? extends T> $this$toList) {
        Intrinsics.checkNotNullParameter($this$toList, "$this$toList");
        // The elements are gathered into a fresh ArrayList first, and the result of
        // optimizeReadOnlyList is returned as is.
        return (List<T>) kotlin.collections.CollectionsKt.optimizeReadOnlyList(toMutableList($this$toList));
    }

    public static final <T> List<T> toMutableList(final Sequence<? extends T> $this$toMutableList) {
        Intrinsics.checkNotNullParameter($this$toMutableList, "$this$toMutableList");
        return toCollection($this$toMutableList, new ArrayList<T>());
    }

}
