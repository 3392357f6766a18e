package sequences;

import java.util.Iterator;
import java.util.List;
import kotlin.sequences.Sequence;

/**
 * Public entry points; each method only forwards to the inherited helper that does the work.
 */
public final class SequencesKt extends SequenceConversions {

    public static <T> Sequence<T> asSequence(final Iterator<? extends T> asSequence) {
        return SequenceBuilders.asSequence(asSequence);
    }

    public static <T> List<T> toList(final Sequence<? extends T> list) {
        return SequenceConversions.toList(list);
    }

}
