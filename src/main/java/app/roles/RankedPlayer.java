package app.roles;

import werewolf.agent.Player;

/**
 * Holds the priority given to a player entry.
 */
public class RankedPlayer {
    private final int priority;
    
    /**
     * Only priority is stored; the player is not kept here.
     */
    public RankedPlayer(Player player, int priority) {
        this.priority = priority;
    }
    
    public int getPriority() {
        return priority;
    }
}
