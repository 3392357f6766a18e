package stats;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Pool of resources for low GC/copy creation of Strings with the StringBuilder.
 */
public class StringBuilderPool {
    /**
     * The single shared pool. The private constructor prevents any other instance.
     */
    public static final StringBuilderPool instance = new StringBuilderPool();

    private final Deque<StringBuilder> pool;

    private StringBuilderPool() {
        pool = new ArrayDeque<StringBuilder>();
    }

    /**
     * @return an instance of the singleton pool
     */
    public static final StringBuilderPool getInstance() {
        return instance;
    }

    /**
     * Resets the this pool, freeing all StringBuilders.
     */
    public final synchronized void reset() {
        // Drops the pooled builders. Builders already acquired stay usable and can still be
        // released.
        pool.clear();
    }

    /**
     * Allocates a StringBuilder from the pool of free resources.
     *
     * @return a ready StringBuilder
     */
    public final synchronized StringBuilder acquire() {
        StringBuilder sb;
        // Reuses the most recently released builder. A new one is made when the pool is empty, so
        // this never blocks and never returns null.
        if (pool.isEmpty()) {
            sb = new StringBuilder();
        } else {
            sb = pool.pop();
        }
        return sb;
    }

    /**
     * Returns a StringBuilder to the pool.
     *
     * @param sb the builder to free for future reuse
     */
    public final synchronized void release(StringBuilder sb) {
        // Clearing before pooling means acquire always hands out an empty builder. The pool has no
        // size limit, and releasing the same builder twice stores it twice.
        sb.setLength(0);
        pool.push(sb);
    }

    /**
     * Returns the current String value of the StringBuilder and returns it to
     * the pool.
     *
     * @param sb the StringBuilder to serialize to a String
     * @return a String representation of the builder
     */
    public final String toStringAndRelease(StringBuilder sb) {
        // The string must be taken first, because release empties the builder.
        String toReturn = sb.toString();
        release(sb);
        return toReturn;
    }

}
