package stats;

import java.util.Map;

/**
 * Generic 1:1 Key-Value tuple class.
 *
 * @param <L> the left-side type
 * @param <R> the right-side type
 */
public class Pair<L, R> implements Map.Entry<L, R> {

    /**
     * The key can be changed through replaceKey.
     */
    private L key;
    private R value;

    /**
     * Constructor.
     *
     * @param left the left key to pair with
     * @param right the right value to pair with
     */
    public Pair(L left, R right) {
        key = left;
        value = right;
    }

    /**
     * Replace the single key with another key.
     *
     * @param key the new key
     * @return the old key that was replaced
     */
    public L replaceKey(L key) {
        // Returns the replaced key, so a caller can swap keys in one call.
        L oldKey = this.key;
        this.key = key;
        return oldKey;
    }

    @Override
    public L getKey() {
        return key;
    }

    @Override
    public R getValue() {
        return value;
    }

    @Override
    public R setValue(R val) {
        // Changes only this pair. Pairs built by ListMap are not linked back to the map.
        R v = value;
        value = val;
        return v;
    }

    @Override
    public String toString() {
        return "[" + key + "," + value + "]";
    }
}
