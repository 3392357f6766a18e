/*
 * Collects players with a priority in arrival order and, on each settle call, confirms the next
 * group of lowest-priority entries until the cat quota, less the cursed count from the shared vote
 * state, is reached. entries and players are filled in step, so an index in one names the same
 * player in the other, and settle relies on that. Players added after settling go to pending
 * instead. probability then spreads the votes still required, beyond those already confirmed,
 * evenly over players who are neither confirmed nor pending.
 */
package app.roles;

import werewolf.agent.Player;
import game.action.Role;
import java.util.ArrayList;
import java.util.List;

/**
 * Tracks ranked player entries and picks which of them are confirmed for the cat role.
 */
public class RoleAllocator {
    private final List<RankedPlayer> entries = new ArrayList<>();
    private final List<Player> players = new ArrayList<>();
    private final List<Player> confirmed = new ArrayList<>();
    private final List<Player> pending = new ArrayList<>();
    /**
     * Read once when the allocator is built, so the game's role counts must be set before
     * construction.
     */
    private final int catCount = Game.getInstance().getRoleCount(Role.CAT);
    private boolean settled = false;

    public void addEntry(Player entry, int priority) {
        entries.add(new RankedPlayer(entry, priority));
        players.add(entry);
        // Once settled, settle returns at once, so later arrivals are never confirmed and score 0
        // in probability.
        if (settled) pending.add(entry);
    }

    public double probability(Player player, SeerLog seerLog) {
        int needed = Game.getInstance().getVoteState().getRequiredVotes(seerLog);
        int confirmedCount = confirmed.size();
        if (needed < confirmedCount) return -1.0; // more confirmed players than required
        needed = needed - confirmedCount; // Adjusted total for possible players
        if (needed < 0) return -1.0;
        if (isConfirmed(player)) return 1.0; // player is already confirmed
        else if (isPending(player)) return 0.0; // player was added after settling
        else if (needed > 0) {
            int pendingCount = pending.size();
            int total = players.size();
            int possible = total - confirmedCount - pendingCount;
            // Example: 3 required votes, 1 confirmed, 6 players and 1 pending give 2 / 4 = 0.5.
            if (possible <= 0) return 0.0;
            else return (double) needed / possible;
        }
        else {
            return 0.0; // no more players needed
        }
    }

    public List<Player> getPlayers() {
        return players;
    }

    public boolean isPending(Player player) {
        return pending.contains(player);
    }

    public boolean isConfirmed(Player player) {
        return confirmed.contains(player);
    }
    
    public int getPlayerCount() {
        return players.size();
    }

    public void settle() {
        if (settled) return;
        RoundTally votes = Game.getInstance().getVoteState();
        int expectedCount = catCount - votes.getCursedCount();
        int electedCount = confirmed.size();
        int minPriority = Integer.MAX_VALUE;
        int tiedCount = 0;
        // Count the leading entries that share the lowest priority
        for (int i = electedCount;i < entries.size();i = i + 1) {
            RankedPlayer entry = entries.get(i);
            int priority = entry.getPriority();
            if (priority < minPriority) {
                minPriority = priority;
                tiedCount = 1;
            } else {
                if (priority != minPriority) break;
                tiedCount = tiedCount + 1;
            }
        }
        int firstConflict = votes.getConflictSet().nextSetBit(0);
        int result = electedCount + tiedCount;
        if (result <= expectedCount) {
            for (int j = 0;j < tiedCount;j = j + 1) {
                // Reads from players rather than entries because RankedPlayer keeps no player;
                // both lists share the same indexes.
                confirmed.add(players.get(j + electedCount));
            }
        }
        if (result >= expectedCount || (firstConflict > 0 && minPriority < firstConflict)) {
            settled = true;
        }
    }
}
