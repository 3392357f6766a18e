package app.roles;

import java.util.List;
import stats.ListMap;
import stats.WeightedStats;
import werewolf.agent.Player;

/**
 * Tracks vote pairs and their tallied counts for the
 * day/night election phase.
 */
public class VoteTally {

    private final ListMap<Player, Player> ballots;
    private final ListMap<Player, Integer> tally;
    private List<Player> players;

    /**
     * Initializes the tally for a set of players.
     *
     * @param players the players participating in the vote
     */
    public VoteTally(List<Player> players) {
        ballots = new ListMap<>(players.size());
        tally = new ListMap<>(players.size());
        this.players = players;
    }

    /**
     * Returns all candidate nodes in the tally.
     *
     * @return the list of candidate players
     */
    public List<Player> getNodes() {
        return tally.keys;
    }

    /**
     * Checks whether a player has received a vote.
     *
     * @param player the player to check
     * @return true if the player has at least one vote
     */
    public boolean hasVote(Player player) {
        try {
            return tally.containsKey(player);
        } catch (Exception e) {
            System.out.println("voted error" + players
                    + " " + tally + " " + player);
            return false;
        }
    }

    /**
     * Records a vote from one player against a candidate.
     *
     * @param from the voter
     * @param to   the candidate
     */
    public void addVote(Player from, Player to) {
        // Only ballots change here; the tally stays as it is until countVotes runs.
        ballots.put(from, to);
    }

    /**
     * Returns a copy of all recorded vote pairs.
     *
     * @return a copy of the ballot list map
     */
    public ListMap<Player, Player> copyPairs() {
        return new ListMap<>(ballots);
    }

    /**
     * Tallies all recorded votes, accumulating counts per candidate.
     */
    public void countVotes() {
        // Counts add onto the existing tally, so calling this again without reset counts every
        // ballot twice.
        List<Player> votes = ballots.values;
        for (int i = 0; i < votes.size(); i++) {
            Player voted = votes.get(i);
            if (!tally.containsKey(voted)) {
                tally.put(voted, 1);
            } else {
                tally.put(voted, tally.get(voted) + 1);
            }
        }
    }

    /**
     * Clears all votes and resets the player set.
     *
     * @param players the new set of players for the next vote
     */
    public void reset(List<Player> players) {
        ballots.clear();
        tally.clear();
        this.players = players;
    }

    /**
     * Returns the candidate with the highest unique tally.
     *
     * @return the winner, or null if there is a tie
     */
    public Player findUniqueWinner() {
        Player winner = null;
        int maxVotes = 0;
        boolean unique = true;
        for (int i = 0; i < tally.size(); i++) {
            int value = tally.valueAt(i);
            // A strictly higher count restores uniqueness, and a tie at the current maximum clears
            // it. Example: 3, 3, 4 gives the 4, and 2, 3, 3 gives null. An empty tally also gives
            // null.
            if (winner == null || maxVotes < value) {
                unique = true;
                winner = tally.keyAt(i);
                maxVotes = value;
            } else if (maxVotes == value) {
                unique = false;
            }
        }
        return unique ? winner : null;
    }

    /**
     * Returns the candidate with the highest tally, breaking ties by coin flip.
     *
     * @return the winner
     */
    public Player findWinner() {
        Player winner = null;
        int maxVotes = 0;
        for (int i = 0; i < tally.size(); i++) {
            int value = tally.valueAt(i);
            // Each tied candidate replaces the leader with chance 1/2, which favours later ties.
            // With three tied, the odds are 1/4, 1/4 and 1/2. An empty tally gives null.
            if (winner == null || maxVotes < value
                    || (maxVotes == value && WeightedStats.nextUniform() < 0.5)) {
                winner = tally.keyAt(i);
                maxVotes = value;
            }
        }
        return winner;
    }

    /**
     * Returns the ballots with each voter paired with the number of
     * votes it received, sorted by descending count.
     *
     * @return the counted voters mapped to the candidates they voted for
     */
    public ListMap<CountedNode, Player> rankedByVotes() {
        ListMap<CountedNode, Player> rank = new ListMap<>(ballots.size());
        for (int i = 0; i < ballots.size(); i++) {
            // The key is the voter, and count is the votes that voter received, or 0 if none.
            // countVotes must run first, or every count is 0.
            Player voter = ballots.keyAt(i);
            int count = tally.containsKey(voter) ? tally.get(voter) : 0;
            rank.append(new CountedNode(voter, count), ballots.valueAt(i));
            // This insertion step uses strict <, so earlier ballots stay ahead of later ones with
            // equal counts.
            for (int k = rank.size() - 2; k >= 0 && rank.keyAt(k).count < count; k--) {
                rank.swap(k, k + 1);
            }
        }
        return rank;
    }

}
