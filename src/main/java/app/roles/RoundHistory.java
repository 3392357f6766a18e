package app.roles;

import java.util.ArrayList;
import java.util.List;
import stats.ListMap;
import werewolf.agent.Player;

/**
 * Records the vote history across all rounds for all
 * players.  Tracks the vote for each voting round,
 * and the winner of each day.
 */
public class RoundHistory {

    private final List<List<ListMap<Player, Player>>> rounds;
    private final List<Player> winners;

    /**
     * Initialize the history for the given number of rounds.
     *
     * @param numberOfRounds Expected number of rounds; half of it sizes the lists.
     */
    public RoundHistory(int numberOfRounds) {
        rounds = new ArrayList<>(numberOfRounds / 2);
        winners = new ArrayList<>(numberOfRounds / 2);
    }

    /**
     * Get the voting pairs for the round game.
     *
     * @param round Round number (greater than 0.)
     * @return The pairs of players for each vote that day/night.
     */
    public List<ListMap<Player, Player>> getRound(int round) {
        // Day numbers start at 1. An out-of-range day gets a fresh empty list that is not stored,
        // so adding to it records nothing.
        return (round <= 0 || rounds.size() < round) ? 
                (new ArrayList<ListMap<Player, Player>>(1)) : 
                (rounds.get(round - 1));
    }

    /**
     * Adds the vote pairs for the round game.
     *
     * @param votePairs  The pairs of players voting.
     * @param winner     The player who won the vote, or null.
     * @return True if there was a winner, otherwise false.
     */
    public boolean addRound(ListMap<Player, Player> votePairs, Player winner) {
        Game game = Game.getInstance();
        // Day d is stored at index d-1 to match getRound(d). getDayIndex() must be at least 1, or
        // get(-1) throws.
        int dayIndex = game.getDayIndex() - 1;
        // Skipped days are padded with empty lists so that indexes stay aligned with days.
        while (rounds.size() <= dayIndex) {
            rounds.add(new ArrayList<ListMap<Player, Player>>(game.getVoteLimit()));
        }
        rounds.get(dayIndex).add(votePairs);
        if (winner == null) {
            return false;
        }
        // Winners are appended only when non-null, so their positions need not line up with days.
        winners.add(winner);
        return true;
    }

}
