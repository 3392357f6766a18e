/*
 * Checks WeightedStats' sort and prune on ListMap weights, once with the static
 * setInsertionSortEnabled switch on and once with it off. The switch is static, so @After turns it
 * off again and later tests do not inherit it. Keys are "k" plus the original index, so a check
 * can trace each value back to its starting position.
 */
package stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class WeightedStatsTest {

    @After
    public void restoreSort() {
        WeightedStats.setInsertionSortEnabled(false);
    }

    /**
     * Appends in order, so key ki holds weights[i].
     */
    private static ListMap<String, Double> map(double... weights) {
        ListMap<String, Double> map = new ListMap<>();
        for (int i = 0; i < weights.length; i++) {
            map.append("k" + i, weights[i]);
        }
        return map;
    }

    @Test
    public void shellSortOrdersValuesAndMovesKeysWithThem() {
        WeightedStats.setInsertionSortEnabled(true);
        // Twelve distinct values; after the ascending sort, each key's index still finds its own
        // value, which shows that the keys moved with their values.
        double[] values = {0.3, 0.9, 0.1, 0.5, 0.7, 0.2, 0.8, 0.4, 0.6, 0.05, 0.95, 0.35};
        ListMap<String, Double> map = map(values);
        WeightedStats.sortByValue(map, true);
        for (int i = 0; i < map.size(); i++) {
            assertEquals(values[Integer.parseInt(map.keys.get(i).substring(1))], map.values.get(i), 0.0);
            if (i > 0) {
                assertTrue(map.values.get(i - 1) <= map.values.get(i));
            }
        }
        WeightedStats.sortByValue(map, false);
        for (int i = 1; i < map.size(); i++) {
            assertTrue(map.values.get(i - 1) >= map.values.get(i));
        }
    }

    @Test
    public void pruneZeroesTheSmallestWeightsUnderEitherSort() {
        // Sorted high to low the weights are 0.5, 0.45, 0.3, 0.03, 0.02, 0.01; with 3 kept, k1, k3
        // and k5 stay, and k0, k2 and k4 are zeroed, so their sum is 0.
        for (boolean shell : new boolean[] {true, false}) {
            WeightedStats.setInsertionSortEnabled(shell);
            ListMap<String, Double> map = map(0.01, 0.5, 0.02, 0.45, 0.03, 0.3);
            assertTrue(WeightedStats.pruneTo(map, 3, 1));
            assertEquals(0.5, map.get("k1"), 0.0);
            assertEquals(0.0, map.get("k0") + map.get("k2") + map.get("k4"), 0.0);
        }
        // maxLen not above minLen keeps the cut of minLen one below maxLen.
        ListMap<String, Double> tight = map(0.01, 0.5, 0.02, 0.45, 0.03, 0.3);
        // With 2 and 2, and with 2 and 1, the pruned values must come out the same.
        assertTrue(WeightedStats.pruneTo(tight, 2, 2));
        ListMap<String, Double> loose = map(0.01, 0.5, 0.02, 0.45, 0.03, 0.3);
        assertTrue(WeightedStats.pruneTo(loose, 2, 1));
        assertEquals(loose.values, tight.values);
    }

    @Test
    public void pruneHandlesUniformAndSinglePositiveWeights() {
        WeightedStats.setInsertionSortEnabled(true);
        // Four equal weights all stay listed even with 3 as the limit, so ties are not cut.
        ListMap<String, Double> uniform = map(0.25, 0.25, 0.25, 0.25);
        assertTrue(WeightedStats.pruneTo(uniform, 3, 1));
        assertEquals(4, WeightedStats.keysByWeightDesc(uniform).size());
        ListMap<String, Double> alone = map(0.4);
        assertTrue(WeightedStats.pruneTo(alone, 3, 1));
        assertEquals(0.4, alone.get("k0"), 0.0);
        // keysByWeightDesc lists only k1, so keys whose weight is zero are left out.
        ListMap<String, Double> single = map(0.0, 1.0, 0.0);
        assertTrue(WeightedStats.pruneTo(single, 3, 1));
        assertEquals(1.0, single.get("k1"), 0.0);
        assertEquals(Arrays.asList("k1"), WeightedStats.keysByWeightDesc(single));
        // With no positive weight at all, pruneTo reports false.
        ListMap<String, Double> none = map(0.0, 0.0);
        assertEquals(false, WeightedStats.pruneTo(none, 3, 1));
    }
}
