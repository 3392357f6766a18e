package stats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map implementation backed by a list.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class ListMap<K, V> implements Map<K, V> {

    /**
     * Index i of keys pairs with index i of values. Both lists are public and WeightedStats edits
     * them directly, so every change must keep them the same length and aligned.
     */
    public List<K> keys;
    public List<V> values;

    /**
     * Creates an empty list map.
     */
    public ListMap() {
        this.keys = new ArrayList<K>();
        this.values = new ArrayList<V>();
    }

    /**
     * Creates an empty list map with a given capacity.
     *
     * @param capacity the initial capacity
     */
    public ListMap(int capacity) {
        this.keys = new ArrayList<K>(capacity);
        this.values = new ArrayList<V>(capacity);
    }

    /**
     * Creates a list map from an existing map.
     *
     * @param map the source map
     */
    public ListMap(Map<K, V> map) {
        keys = new ArrayList<K>(map.size());
        values = new ArrayList<V>(map.size());
        for (Map.Entry<K, V> entry : map.entrySet()) {
            keys.add(entry.getKey());
            values.add(entry.getValue());
        }
    }

    /**
     * Creates a list map from another list map.
     *
     * @param source the source list map
     */
    public ListMap(ListMap<K, V> source) {
        keys = new ArrayList<K>(source.size());
        values = new ArrayList<V>(source.size());
        for (int i = 0; i < source.size(); i++) {
            keys.add(source.keyAt(i));
            values.add(source.valueAt(i));
        }
    }

    /**
     * No check for an existing key, so the map can hold duplicate keys. get, put and remove then
     * see only the first occurrence.
     */
    public final void append(K key, V value) {
        keys.add(key);
        values.add(value);
    }

    /**
     * Removes an entry by index.
     *
     * @param index the index to remove
     * @return true if the entry was removed
     */
    public boolean removeAt(int index) {
        // Only the upper bound is checked here. A negative index reaches List.remove and throws.
        if (keys.size() <= index) {
            return false;
        }
        values.remove(index);
        keys.remove(index);
        return true;
    }

    /**
     * Converts the map entries to a list of pairs.
     *
     * @return the entry list
     */
    public List<Map.Entry<K, V>> toEntryList() {
        List<Entry<K, V>> entries = new ArrayList<Entry<K, V>>();
        for (int i = 0; i < keys.size(); i++) {
            entries.add(new Pair<K, V>(keys.get(i), values.get(i)));
        }
        return entries;
    }

    @Override
    public void clear() {
        keys.clear();
        values.clear();
    }

    @Override
    public final boolean containsKey(Object key) {
        return keys.contains(key);
    }

    @Override
    public final boolean containsValue(Object value) {
        return values.contains(value);
    }

    /**
     * Removes and returns the first entry.
     *
     * @return the first entry, or null if empty
     */
    public final Pair<K, V> pollFirst() {
        // Removing at index 0 shifts every remaining entry. An empty map gives null.
        return size() <= 0 ? null : new Pair<K, V>(keys.remove(0), values.remove(0));
    }

    /**
     * Returns the key at an index.
     *
     * @param i the index
     * @return the key, or null
     */
    public final K keyAt(int i) {
        // An index out of range on either side gives null instead of throwing. For a Double map,
        // unboxing that null throws.
        return keys.size() <= i || i < 0 ? null : keys.get(i);
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        // Builds new pairs on each call, so setValue on an entry here does not change the map.
        Set<Entry<K, V>> set = new HashSet<Entry<K, V>>();
        for (int i = 0; i < keys.size(); i++) {
            set.add(new Pair<K, V>(keys.get(i), values.get(i)));
        }
        return set;
    }

    /**
     * Returns the value at an index.
     *
     * @param i the index
     * @return the value, or null
     */
    public final V valueAt(int i) {
        return values.size() <= i || i < 0 ? null : values.get(i);
    }

    public final int indexOfKey(K key) {
        return keys.indexOf(key);
    }

    @Override
    public final V get(Object key) {
        // indexOf compares with equals, so a key of another type is simply not found.
        int i = keys.indexOf(key);
        if (i < 0) {
            return null;
        }
        return values.get(i);
    }

    /**
     * Key and value move together so the pairs stay aligned. The indexes are not range-checked
     * here.
     */
    public final void swap(int index1, int index2) {
        K oldKey = keys.get(index1);
        V oldValue = values.get(index1);

        keys.set(index1, keys.get(index2));
        keys.set(index2, oldKey);

        values.set(index1, values.get(index2));
        values.set(index2, oldValue);
    }

    /**
     * Returns a copy of the value list.
     *
     * @return the values
     */
    public final List<V> valueList() {
        return new ArrayList<V>(values);
    }

    @Override
    public final boolean isEmpty() {
        return keys.size() <= 0;
    }

    @Override
    public Set<K> keySet() {
        // This is a copy, so duplicate keys collapse and insertion order is lost.
        return new HashSet<K>(keys);
    }

    @Override
    public final V put(K key, V value) {
        // This is a linear search. An existing key keeps its position and only its value changes.
        // A new key goes to the end.
        int i = keys.indexOf(key);
        V oldValue;
        if (i < 0) {
            keys.add(key);
            values.add(value);
            oldValue = null;
        } else {
            oldValue = values.get(i);
            values.set(i, value);
        }
        return oldValue;
    }

    @Override
    public final void putAll(Map<? extends K, ? extends V> m) {
        // Each put scans all keys, so the cost grows with the product of the two sizes.
        for (K k : m.keySet()) {
            put(k, m.get(k));
        }
    }

    @Override
    public final V remove(Object o) {
        V oldVal;
        int i;
        if ((i = keys.indexOf(o)) < 0) {
            return null;
        }
        // Removes at the same index in both lists to keep them paired.
        oldVal = values.remove(i);
        keys.remove(i);
        return oldVal;
    }

    @Override
    public final int size() {
        return keys.size();
    }

    @Override
    public String toString() {
        // Example: keys a,b with values 1,2 print as "[a,1][b,2]".
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < keys.size(); i++) {
            sb.append("[" + keys.get(i) + "," + values.get(i) + "]");
        }
        return sb.toString();
    }

    @Override
    public Collection<V> values() {
        return new ArrayList<V>(values);
    }
}
