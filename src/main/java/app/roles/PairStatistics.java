/*
 * Tallies how often each player is a transition target and picks one of them. addTransition stores
 * a target and a weight per source, and accumulate folds these into per-target counts and weight
 * sums. selectMostVisited reads those totals and breaks count ties by sum. sampleMatching draws at
 * random among the sources of one target, and reset empties all four maps.
 */
package app.roles;

import java.util.ArrayList;
import java.util.List;
import stats.ListMap;
import stats.WeightedStats;
import werewolf.agent.Player;

public class PairStatistics {

    private final ListMap<Player, Player> pairs;
    private final ListMap<Player, Double> weights;
    /**
     * counts and sums are keyed by target and keep growing over repeated accumulate calls until
     * reset is called.
     */
    private final ListMap<Player, Integer> counts;
    private final ListMap<Player, Double> sums;

    public PairStatistics(List<Player> players) {
        this.pairs = new ListMap<Player, Player>(players.size());
        this.weights = new ListMap<Player, Double>(players.size());
        this.counts = new ListMap<Player, Integer>(players.size());
        this.sums = new ListMap<Player, Double>(players.size());
    }

    // Ties on count are broken by the accumulated weight.
    private Player findBestCandidate() {
        // sums is read at the same index as counts, which relies on accumulate writing both for
        // the same key together. Because the comparisons are strict, the earlier entry wins an
        // exact tie on both count and sum.
        Player best = null;
        double bestSum = 0.0;
        int bestScore = 0;

        for (int i = 0; i < this.counts.size(); ++i) {
            int score = this.counts.valueAt(i).intValue();
            if (best == null || bestScore < score || (bestScore == score && bestSum < this.sums.valueAt(i).doubleValue())) {
                best = this.counts.keyAt(i);
                bestSum = this.sums.valueAt(i).doubleValue();
                bestScore = score;
            }
        }

        return best;
    }

    public void accumulate() {
        // Walks the stored targets and reads each weight at the same index, so pairs and weights
        // must stay aligned. addTransition writes both under one source key.
        List<Player> keys = this.pairs.values;

        for (int i = 0; i < keys.size(); ++i) {
            Player key = keys.get(i);

            if (!this.counts.containsKey(key)) {
                this.counts.put(key, 1);
                this.sums.put(key, this.weights.valueAt(i));
            } else {
                this.counts.put(key, this.counts.get(key).intValue() + 1);
                this.sums.put(key, this.sums.get(key).doubleValue() + this.weights.valueAt(i).doubleValue());
            }
        }
    }

    public void reset(List<Player> players) {
        this.pairs.clear();
        this.weights.clear();
        this.counts.clear();
        this.sums.clear();
    }

    public Player sampleMatching(Player value) {
        List<Player> matches = new ArrayList<Player>();

        for (int i = 0; i < this.pairs.size(); ++i) {
            if (this.pairs.valueAt(i).equals(value)) {
                matches.add(this.pairs.keyAt(i));
            }
        }

        int candidateCount = matches.size();
        if (candidateCount > 0) {
            // The result of nextRandom is used as an index into matches. When no source is mapped
            // to value, the method returns null.
            return matches.get(WeightedStats.nextRandom(candidateCount));
        }

        return null;
    }

    public Player selectMostVisited() {
        Player best = null;
        int maxCount = 0;
        boolean unique = false;

        for (int i = 0; i < this.counts.size(); ++i) {
            int count = this.counts.valueAt(i).intValue();

            // Example: counts A=2, B=2, C=1 leave unique false, so findBestCandidate decides. With
            // no counts at all, best stays null and the fallback returns null too.
            if (best == null || maxCount < count) {
                best = this.counts.keyAt(i);
                maxCount = count;
                unique = true;
            } else if (maxCount == count) {
                unique = false;
            }
        }

        return unique ? best : this.findBestCandidate();
    }

    public void addTransition(Player source, Player target, double weight) {
        this.pairs.put(source, target);
        this.weights.put(source, weight);
    }
}
