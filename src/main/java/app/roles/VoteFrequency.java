package app.roles;

import game.action.GameAction;
import game.action.Query;
import java.util.List;
import stats.ListMap;
import stats.WeightedStats;
import werewolf.agent.Player;

/**
 * Tracks how frequently each player receives votes in the current turn.
 */
public class VoteFrequency {

    private ListMap<Player, Player> history = new ListMap<>();
    private int lastTurn = -1;

    /**
     * Records a vote action, clearing history if the turn has advanced.
     *
     * @param action the vote game action
     */
    public void record(GameAction action) {
        Query q = action.getEntries().get(0);
        Player to = (Player) q.getObject();
        // A new turn drops all earlier votes, so only the latest turn's votes are counted.
        if (lastTurn != action.getTurn()) {
            lastTurn = action.getTurn();
            history.clear();
        }
        history.put(action.getPlayer(), to);
    }

    /**
     * Returns the squared fraction of votes a player receives.
     *
     * @param player the candidate target
     * @param total  the count to normalize against
     * @return the squared vote frequency
     */
    public double voteFrequency(Player player, int total) {
        int count = 0;
        // An empty history returns 0.0 whatever total is.
        if (history.size() == 0) {
            return 0.0;
        }
        List<Player> votes = history.values;
        for (int i = 0; i < votes.size(); i++) {
            if (votes.get(i).equals(player)) {
                count++;
            }
        }
        // total must be positive; with 0 the double division gives Infinity or NaN. Example: 2 of
        // 5 gives 0.4 squared, 0.16.
        return WeightedStats.square(count / (double) total);
    }

}
