package stats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Utility functions for weighted lists of any object.
 */
public class WeightedStats {

    /**
     * The shared state for all static methods: one Random and the sort switch.
     */
    public static final WeightedStats instance = new WeightedStats();

    private final Random random;
    private boolean insertionSortEnabled;

    /**
     * Static class that implements utility functions and behavior for weighted lists of any object.
     */
    private WeightedStats() {
        random = new Random();
        insertionSortEnabled = false;
    }

    /**
     * Poisson probability, with mean 1, of the squared distance of `lambda` from 1.
     *
     * @param lambda the input value
     * @return the weight
     */
    private static double poissonWeight(double lambda) {
        // Poisson probability, with mean 1, at the squared distance truncated to int. Example:
        // lambda 3 gives distance 4, so e^-1/4! ≈ 0.0153. Lambda 1 gives e^-1 ≈ 0.368.
        return poissonPmf(1, (int) square(lambda - 1.0));
    }

    /**
     * Sort the entries by the values.
     *
     * @param ascending whether the first entries are the smallest
     */
    public static <T> void sortByValue(ListMap<T, Double> map, boolean ascending) {
        // The shell sort runs when the flag is set, otherwise quicksort. Neither sort keeps the
        // order of equal values.
        if (instance.insertionSortEnabled) {
            shellSort(map, ascending);
        } else if (ascending) {
            quickSortAscending(map, 0, map.size() - 1);
        } else {
            quickSortDescending(map, 0, map.size() - 1);
        }
    }

    /**
     * Sorts the keys of the list by their values descending.
     *
     * @return the sorted list, where the most heavily weighted objects are first
     */
    public static <K> List<K> keysByWeightDesc(ListMap<K, Double> map) {
        List<K> sorted = new ArrayList<K>();

        List<Map.Entry<K, Double>> entries = map.toEntryList();

        // Sorts by descending weight. Collections.sort is stable, so ties keep their map order.
        Collections.sort(entries, new Comparator<Map.Entry<K, Double>>() {

            @Override
            public int compare(Map.Entry<K, Double> entry1, Map.Entry<K, Double> entry2) {
                if (entry1.getValue() < entry2.getValue()) {
                    return 1;
                }
                if (entry1.getValue() > entry2.getValue()) {
                    return -1;
                }
                return 0;
            }
        });

        for (Map.Entry<K, Double> entry : entries) {
            // Keys with zero or negative weight are left out, so the result can be shorter than
            // the map.
            if (entry.getValue() > 0) {
                sorted.add(entry.getKey());
            }
        }

        return sorted;
    }


    public static double square(double d) {
        return d * d;
    }


    /**
     * Sorts the keys and values of the map in place by value.
     *
     * @param map the map to sort
     * @param ascending whether the first entries are the smallest
     */
    private static <T> void shellSort(ListMap<T, Double> map, boolean ascending) {
        // Works directly on the map's lists. Every move of a value must be matched by the same
        // move of its key.
        List<T> keys = map.keys;
        List<Double> values = map.values;
        int i;
        int inc;

        // Start with the first increment of 1, 4, 13, ... whose ninefold reaches the size.
        inc = 1;
        // Example: size 100 gives gaps 13, 4, 1, since 9*13 = 117 is the first to reach 100.
        while (9 * inc < map.size()) {
            inc = 3 * inc + 1;
        }

        if (ascending) {
            // Shell sort, ascending.
            while (inc > 0) {
                for (i = inc; i < map.size(); i++) {
                    // Gapped insertion: larger values shift one gap to the right until the slot
                    // for test is found.
                    final double test = values.get(i);
                    double val = values.get(i - inc);
                    if (val > test) {
                        T tmpKey = keys.get(i);

                        int passIndex = i;
                        do {
                            values.set(passIndex, val);
                            keys.set(passIndex, keys.get(passIndex - inc));
                            passIndex -= inc;
                            // The guard stops passIndex - inc from going negative once the chain
                            // reaches the front.
                            if (passIndex >= inc) {
                                val = values.get(passIndex - inc);
                            }
                        } while (passIndex >= inc && val > test);
                        // Places the value and key that were set aside into the opened slot.
                        values.set(passIndex, test);
                        keys.set(passIndex, tmpKey);
                    }
                }
                inc /= 3;
            }
        } else {
            // Shell sort, descending.
            while (inc > 0) {
                for (i = inc; i < map.size(); i++) {
                    final double test = values.get(i);
                    double val = values.get(i - inc);
                    if (val < test) {
                        T tmpKey = keys.get(i);

                        int passIndex = i;
                        do {
                            values.set(passIndex, val);
                            keys.set(passIndex, keys.get(passIndex - inc));
                            passIndex -= inc;
                            if (passIndex >= inc) {
                                val = values.get(passIndex - inc);
                            }
                        } while (passIndex >= inc && val < test);
                        values.set(passIndex, test);
                        keys.set(passIndex, tmpKey);
                    }
                }
                inc /= 3;
            }

        }
    }

    /**
     * Normalizes the given counts to sum to 1.0 and stores them in-place as the
     * densities.
     *
     * @param map the counts to normalize
     */
    public static <T> void normalize(final ListMap<T, Double> map) {
        // If the total is zero or negative, every weight becomes 1/size (four entries become 0.25
        // each). An empty map stays empty. Otherwise, for example, 2 and 6 become 0.25 and 0.75.
        double sum = 0.0;
        List<Double> weights = map.values;
        for (int j = 0; j < weights.size(); j++) {
            sum += weights.get(j);
        }
        if (sum <= 0.0) {
            if (map.size() > 0) {
                for (int j = 0; j < weights.size(); j++) {
                    weights.set(j, 1.0 / weights.size());
                }
            }
        } else {
            // keySet returns a fresh copy, so put inside this loop does not disturb the iteration.
            for (T key : map.keySet()) {
                map.put(key, map.get(key) / sum);
            }
        }
    }

    /**
     * Cost of the split at indexMid between two adjacent bins.
     *
     * @param weightA the first weight sum.
     * @param weightB the second weight sum.
     * @param indexBegin the start index.
     * @param indexMid the target middle index.
     * @param indexEnd the end index.
     * @return the cost of splitting.
     */
    private static double splitCost(double weightA, double weightB, int indexBegin, int indexMid, int indexEnd) {
        // Squared weight per length of each bin, minus the same for their union. Example: weights
        // 1 and 3 of length 1 each give 1 + 9 - 16/2 = 2. The cost is 0 when both bins have the
        // same weight per index.
        return square(weightA) / (indexMid - indexBegin)
                + square(weightB) / (indexEnd - indexMid)
                - square(weightA + weightB) / (indexEnd - indexBegin);
    }

    /**
     * Picks a cutoff index from the borders of the optimal bins, or -1 if no weight is positive.
     */
    public static int cutoffIndex(List<Double> weights, int maxLen, int minLen) {
        // optimalBins sorts weights in place, so the returned index refers to the ascending order.
        // pruneTo passes a copy for this reason.
        final ListMap<Integer, Double> bins = optimalBins(weights);
        if (bins == null) {
            return -1;
        }
        // The keys hold the non-positive indexes first, then the borders in the order they were
        // merged away. Counting from the end picks the borders removed last.
        final List<Integer> binBorders = bins.keys;
        final List<Double> binWeights = bins.values;
        int zeroBins = 1;
        for (int i = 0; i < binWeights.size(); i++) {
            if (binWeights.get(i) > 0.0) {
                zeroBins += 1;
            }
        }
        if (zeroBins < maxLen) {
            maxLen = zeroBins;
        }
        if (maxLen <= minLen) {
            minLen = maxLen - 1;
        }
        // Slot 0 stays 0 and is left out of the sort, so only slots 1 to maxLen-1 end up
        // ascending.
        final int[] significantBorders = new int[maxLen];
        for (int i = 1; i < maxLen; i++) {
            significantBorders[i] = binBorders.get(binBorders.size() - i);
        }
        Arrays.sort(significantBorders, 1, maxLen);
        // With no positive split cost (all positive weights equal, or a single one) maxLen is 1 and
        // only slot 0 exists: nothing is cut.
        return weights.size() - significantBorders[Math.min(maxLen - minLen, maxLen - 1)];

    }

    /**
     * Joint probability of our particular result, given the aggregate
     * distribution.
     *
     * @param seerCount the first count
     * @param fakeSeers the first component
     * @param mediumCount the second count
     * @param fakeMediums the second component
     * @param villagerCount the third count
     * @param fakeVillagers the third component
     * @return the probability
     */
    private static double stateProbability(final int seerCount, final int fakeSeers, final int mediumCount, final int fakeMediums, final int villagerCount, final int fakeVillagers) {
        // Each count acts as the Poisson mean and its component as the observed value. Example:
        // mean 2, value 1 gives 2e^-2 ≈ 0.271.
        double seerProb = 0.0;
        double mediumProb = 0.0;
        double villagerProb = 0.0;
        if (seerCount != 0) {
            seerProb = poissonPmf(seerCount, fakeSeers) * poissonWeight(fakeSeers - seerCount);
        }
        if (mediumCount != 0) {
            // Weighted 0.6 when the component is 0 or equals mediumCount, otherwise 0.3.
            mediumProb = poissonPmf(mediumCount, fakeMediums) * ((fakeMediums != 0 && fakeMediums != mediumCount) ? 0.3 : 0.6);
        }
        // Multiplying by villagerCount makes this term 0 when villagerCount is 0.
        villagerProb = poissonPmf(villagerCount, fakeVillagers) * villagerCount;
        double prob = seerProb + mediumProb + villagerProb;
        if (seerCount != 0 && mediumCount != 0) {
            prob *= poissonWeight(fakeSeers - fakeMediums);
        }
        return prob;
    }


    /**
     * Find total probability weight of a given configuration result.
     *
     * @param configuration the configuration
     * @param seerCount the first count
     * @param mediumCount the second count
     * @param villagerCount the third count
     * @return the probability weight
     */
    private static double configurationProbability(final IntList configuration, final int seerCount, final int mediumCount, final int villagerCount) {
        // Putting anything into a part whose count is zero makes the configuration impossible, so
        // its weight is 0.
        if (seerCount == 0 && configuration.get(0) > 0) {
            return 0.0;
        }
        if (mediumCount == 0 && configuration.get(1) > 0) {
            return 0.0;
        }
        if (villagerCount == 0 && configuration.get(2) > 0) {
            return 0.0;
        }
        //prevents "divide by zero" errors.
        double divisor = expectedLossTerm(configuration, seerCount, mediumCount, villagerCount);
        // The loss can be Double.MAX_VALUE, which drives the weight to about zero.
        if (divisor <= 0.0) {
            divisor = 1.0;
        }
        return Math.pow(expectedEntropyTerm(configuration, seerCount, mediumCount, villagerCount) / divisor * stateProbability(seerCount, configuration.get(0), mediumCount, configuration.get(1), villagerCount, configuration.get(2)), 1);
    }

    /**
     * Sorts the weights and merges adjacent bins, lowest split cost first,
     * recording each removed border with its cost. Returns null if no weight
     * is positive.
     *
     * @param weights the weights to bin
     * @return the removed borders with their split costs
     */
    public static ListMap<Integer, Double> optimalBins(List<Double> weights) {
        double weightSum = 0.0;
        // Sorts the caller's list in place. Pass a copy to keep the original order.
        Collections.sort(weights);
        ListMap<Integer, Double> mergingBins = new ListMap<Integer, Double>(weights.size());

        List<Integer> splitIndexes = new ArrayList<Integer>(weights.size() + 1);

        int indexPlus = 0;
        // After sorting, non-positive weights sit at the front and form one bin from 0 to
        // indexPlus. Each positive weight starts as its own bin. Example: [0,0,1,2,4] gives
        // borders [0,2,3,4,5] and bin weights 0,1,2,4.
        while (indexPlus < weights.size() && weights.get(indexPlus) <= 0.0) {
            indexPlus++;
        }
        // An empty list, or one with no positive weight, gives null.
        if (indexPlus >= weights.size()) {
            return null;
        }

        if (indexPlus != 0) {
            splitIndexes.add(0);
        }
        // initilize splitIndexes
        for (int i = indexPlus; i <= weights.size(); i++) {
            splitIndexes.add(i);
        }

        // initialize entropy bins
        for (int i = 0; i < indexPlus; i++) {
            // Each non-positive index is recorded first with cost 0.0.
            mergingBins.append(i, 0.0);
        }
        double[] binWeights = new double[splitIndexes.size() - 1];
        // One cost per inner border: cost i sits between bin i and bin i+1.
        List<Double> splitCosts = new ArrayList<Double>(splitIndexes.size() - 2);

        // fill first bin
        for (weightSum = 0.0, indexPlus = splitIndexes.get(0); indexPlus < splitIndexes.get(1); indexPlus++) {
            weightSum += weights.get(indexPlus);
        }
        binWeights[0] = weightSum;

        double prevWeight = weightSum;
        // fill splitCosts and remainder of bins, starting at first split.
        for (int i = 1; i < splitIndexes.size() - 1; i++) {

            // fill bin 2...n and set splitCosts
            for (weightSum = 0, indexPlus = splitIndexes.get(i); indexPlus < splitIndexes.get(i + 1); indexPlus++) {
                weightSum += weights.get(indexPlus);
            }
            binWeights[i] = weightSum;
            // Example: with the bins above, the first cost is 0/2 + 1/1 - 1/3 ≈ 0.667.
            splitCosts.add(splitCost(prevWeight, weightSum, splitIndexes.get(i - 1), splitIndexes.get(i), splitIndexes.get(i + 1)));
            prevWeight = weightSum;
        }

        //remove splits and merge bins (from lowest cost).
        while (splitCosts.size() > 0) {
            int toMerge = 0;
            double minCost = splitCosts.get(0);
            for (int i = 1; i < splitCosts.size(); i++) {
                if (splitCosts.get(i) < minCost) {
                    minCost = splitCosts.get(i);
                    toMerge = i;
                }
            }
            double newWeightSum = binWeights[toMerge] + binWeights[toMerge + 1];
            // Left neighbor update
            if ((toMerge > 0) && (toMerge < splitIndexes.size() - 2)) {
                splitCosts.set(toMerge - 1, splitCost(binWeights[toMerge - 1], newWeightSum, splitIndexes.get(toMerge - 1), splitIndexes.get(toMerge), splitIndexes.get(toMerge + 2)));
            }
            // Right neighbor update. Note: costs have yet to be shifted yet.
            if ((toMerge >= 0) && (toMerge < splitIndexes.size() - 3)) {
                splitCosts.set(toMerge + 1, splitCost(newWeightSum, binWeights[toMerge + 2], splitIndexes.get(toMerge), splitIndexes.get(toMerge + 2), splitIndexes.get(toMerge + 3)));
            }
            //move elements in the binWeights array
            binWeights[toMerge] = newWeightSum;
            int maxLen = splitIndexes.size() - 1;
            // Shifts the later bins left by one. The last slot is never read again because the bin
            // count drops.
            for (int i = toMerge + 2; i < maxLen; i++) {
                binWeights[i - 1] = binWeights[i];
            }
            // Removing border toMerge+1 together with cost toMerge keeps cost i aligned between
            // bins i and i+1.
            mergingBins.append(splitIndexes.remove(toMerge + 1), splitCosts.remove(toMerge));
        }

        return mergingBins;
    }

    /**
     * Sorts the map by descending value and sets every weight from index
     * maxLen on to zero.
     *
     * @param map to change
     * @param maxLen length to keep
     */
    public static <T> void truncate(ListMap<T, Double> map, int maxLen) {
        // Reorders the map itself, then zeroes every weight from index maxLen on. Keys are kept.
        sortByValue(map, false);
        final List<Double> values = map.values;
        for (int i = map.size() - 1; i >= maxLen; i--) {
            values.set(i, 0.0);
        }
    }

    /**
     * Returns true if this method could process the list given the parameters.
     * Sets all entries to zero if outside of the cutoff index.
     *
     * @param weightMap the weights to prune
     * @param maxLen the maximum number of bins
     * @param minLen the minimum number of bins
     * @return whether this process could run based on the input and hyperparameters.
     */
    public static <T> boolean pruneTo(ListMap<T, Double> weightMap, int maxLen, int minLen) {
        // Works on a copy, so the in-place sort inside cutoffIndex does not reorder the map.
        List<Double> weights = weightMap.valueList();
        int cutoffIndex = cutoffIndex(weights, maxLen, minLen);
        if (cutoffIndex < 0) {
            return false;
        }
        truncate(weightMap, cutoffIndex);
        return true;
    }

    // //////////////////////////////////////////////////////
    // Helper Methods
    // //////////////////////////////////////////////////////
    public static double entropyOf(int num, int meanVal) {
        if (num == 0) {
            return 0.0;
        }
        // Example: num 1 with meanVal 1 gives p 0.5, which is 1 bit.
        return binaryEntropy((double) num / (double) (num + meanVal));
    }

    public static double binaryEntropy(double p) {
        // In bits. Example: p 0.25 gives 0.5 + 0.75*log2(4/3) ≈ 0.811. A p of exactly 0 or 1 gives
        // NaN.
        return (p * Math.log(1.0 / p) + (1.0 - p) * Math.log(1.0 / (1.0 - p))) / Math.log(2);
    }

    private static double poissonPmf(double mean, int val) {
        // The argument order is mean first, then value. A mean of 0 puts all probability on value
        // 0.
        if (mean == 0.0) {
            return ((val == 0) ? 1 : 0);
        }
        return (Math.exp(-mean) * inverseFactorial(val) * Math.pow(mean, val));
    }

    /**
     * calculates 1 / k!
     *
     * @param k the argument
     * @return 1.0 / k!
     */
    private static double inverseFactorial(int k) {
        double prod = 1;
        // A k of 1 or less gives 1.
        for (int i = 2; i <= k; i++) {
            prod /= i;
        }
        return prod;
    }

    public static <T> List<T> shrinkRandomly(List<T> list, int maxLen) {
        // Removes random elements from the given list itself and returns that same list.
        while (list.size() > maxLen) {
            list.remove(nextRandom(list.size()));
        }
        return list;
    }

    public static <T> void quickSortAscending(ListMap<T, Double> map, int low, int high) {
        int i = low, j = high;
        // low and high are inclusive, and high must be at least low. valueAt past the end gives
        // null, and unboxing it throws.
        double pivot = map.valueAt(low);
        while (i <= j) {
            while (i <= j && map.valueAt(i) < pivot) {
                i++;
            }
            while (i <= j && map.valueAt(j) > pivot) {
                j--;
            }

            if (i >= j) {
                break;
            }
            // swap moves the key with its value.
            map.swap(i++, j--);
        }

        if (low < --i) {
            quickSortAscending(map, low, i);
        }
        if (++j < high) {
            quickSortAscending(map, j, high);
        }
    }

    public static <T> void quickSortDescending(ListMap<T, Double> map, int low, int high) {
        int i = low, j = high;
        double pivot = map.valueAt(low);
        while (i <= j) {
            while (i <= j && map.valueAt(i) > pivot) {
                i++;
            }
            while (i <= j && map.valueAt(j) < pivot) {
                j--;
            }

            if (i >= j) {
                break;
            }
            map.swap(i++, j--);
        }

        if (low < --i) {
            quickSortDescending(map, low, i);
        }
        if (++j < high) {
            quickSortDescending(map, j, high);
        }
    }

    public static int nextRandom(int max) {
        // Returns 0 to max-1. Random.nextInt throws if max is not positive.
        return instance.random.nextInt(max);
    }

    public static int randomInRange(int min, int max) {
        // Both ends are inclusive. If min is not below max, the result is max.
        if(min >= max) {
            return max;
        }
        return nextRandom(max-min+1) + min;
    }

    public static double nextUniform() {
        // Uses Math.random, not the shared Random.
        return Math.random();
    }
  
    public static double nextUniformScaled(double scale) {
        return nextUniform() * scale;
    }
    

    public static <K> K pickWeighted(ListMap<K, Double> weightMap) {
        // This sort reorders the caller's map as a side effect.
        sortByValue(weightMap, true);
        List<Double> weights = weightMap.values;
        double total = 0.0;
        for (int i = 0; i < weights.size(); i++) {
            total += weights.get(i);
        }
        if (total < 0) {
            return null;
        }
        // Roulette selection. Example: weights 1 and 3 with draw 2.5 give 1.5 after the first
        // weight and a negative after the second, so the second key is picked. A total of 0 gives
        // null.
        double random = nextUniformScaled(total);
        K picked = null;
        for (int index = 0; index < weightMap.size(); index++) {
            random -= weightMap.valueAt(index);
            if (random < 0.0) {
                picked = weightMap.keyAt(index);
                break;
            }
        }
        return picked;
    }

    /**
     * Returns the key with the largest weight above zero, or null if there is none.
     *
     * @param map the weighted keys
     * @return the heaviest key
     */
    public static <K> K argMax(ListMap<K, Double> map) {
        K maxKey = null;
        // Starting at 0 means only positive weights count. On ties the earliest key wins.
        double max = 0.0;
        for (int i = 0; i < map.size(); i++) {
            K key = map.keyAt(i);
            double val = map.valueAt(i);
            if (max < val) {
                maxKey = key;
                max = val;
            }
        }
        return maxKey;
    }

    /**
     * Expected-loss factor of one component; zero when meanVal is zero.
     *
     * @param total the total of count and component
     * @param part the component
     * @return the factor
     */
    private static double fractionTerm(int total, int part, int meanVal, int secondMeanVal) {
        if (meanVal == 0) {
            return 0.0;
        }

        // Example: total 2, part 1, meanVal 1, second 1 gives prob 0.5 and ratio 0.5*3/2 =
        // 0.75, so 0.5*1.25 = 0.625.
        double prob = (double) part / (double) total;
        double temp = total * total;
        double ratio = meanVal;
        ratio /= meanVal + secondMeanVal;
        ratio = ratio * (temp - part) / (temp - total);
        prob *= (1.0 - prob + ratio);
        return prob;
    }

    /**
     * Returns (1 - part / total) raised to the power extraFactors + 1.
     *
     * @param total the total of count and component
     * @param extraFactors the exponent minus one
     * @return the term
     */
    private static double survivalTerm(int total, int part, int meanVal, int extraFactors) {
        double prob = 1.0 - (double) part / (double) total;
        double x = prob;
        // Runs extraFactors extra times, so the power is extraFactors+1. Example: 0.75 with
        // extraFactors 2 gives 0.421875. A negative extraFactors acts like 0.
        for (int i = 0; i < extraFactors; i++) {
            prob *= x;
        }
        return prob;
    }

    public static void setInsertionSortEnabled(boolean insertionSortEnabled) {
        // Changes the sort for every later sortByValue call on the shared instance.
        instance.insertionSortEnabled = insertionSortEnabled;
    }

    private static double expectedLossTerm(List<Integer> configuration, int seerCount, int mediumCount, int villagerCount) {
        double loss = 0.0;
        if (configuration.get(1) == 0) {
            loss = mediumCount;
        } else {
            loss += mediumCount * fractionTerm((mediumCount + configuration.get(1)), configuration.get(1), seerCount, configuration.get(0));
        }
        // Dividing here gives the second part's loss a quarter of the weight of the first part's.
        loss /= 4;

        if (configuration.get(0) == 0) {
            loss += seerCount;
        } else {
            loss += seerCount * fractionTerm((seerCount + configuration.get(0)), configuration.get(0), seerCount, configuration.get(0));
        }
        if (villagerCount == 0) {
            return loss;
        }
        if (configuration.get(2) == 0) {
            // A nonzero third count with an empty third part gives the largest loss.
            return Double.MAX_VALUE;
        }
        loss += fractionTerm((villagerCount + configuration.get(2)), configuration.get(2), seerCount, configuration.get(0));
        return loss + survivalTerm((villagerCount + configuration.get(2)), configuration.get(2), mediumCount, configuration.get(1)) / 4.0;
    }

    private static double expectedEntropyTerm(List<Integer> configuration, int seerCount, int mediumCount, int villagerCount) {
        // The first part counts four times. Any part with component 0 adds nothing, because
        // entropyOf returns 0 for it.
        return (configuration.get(0) + seerCount) * 4 * entropyOf(configuration.get(0), seerCount)
                + (configuration.get(1) + mediumCount) * entropyOf(configuration.get(1), mediumCount)
                + (configuration.get(2) + villagerCount) * entropyOf(configuration.get(2), villagerCount);
    }

    /**
     * Weighs every composition of totalPossible into three parts by its
     * configuration probability.
     *
     * @param totalPossible the sum to split
     * @param seerCount the first count
     * @param mediumCount the second count
     * @param villagerCount the third count
     * @return the compositions with their weights
     */
    public static ListMap<IntList, Double> configurationDistribution(int totalPossible, int seerCount, int mediumCount, int villagerCount) {
        ListMap<IntList, Double> configurations = new ListMap<IntList, Double>();
        // A sum n yields (n+1)(n+2)/2 compositions, for example 6 for n = 2.
        List<IntList> compositions = new Compositions(totalPossible, 3).getCompositions(); //all compositions into three parts
        for (IntList composition : compositions) {
            configurations.append(composition, configurationProbability(composition, seerCount, mediumCount, villagerCount));
        }
        return configurations;
    }

    /**
     * Tries to determine whether there are non-zero values in the map.
     *
     * @param weightMap the weights to test against
     * @return whether the map has positive weights
     */
    public static <K> boolean hasPositiveWeight(ListMap<K, Double> weightMap) {
        List<Double> weights = weightMap.values;
        for (int i = 0; i < weights.size(); i++) {
            // Zero and negative weights do not count, and an empty map gives false.
            if (weights.get(i) > 0.0) {
                return true;
            }
        }

        return false;
    }


}
