package app.roles;

import werewolf.agent.Player;

/**
 * A player paired with a vote count for use in ranking.
 */
public class CountedNode {

    /** The player being counted. */
    public final Player node;
    /** The number of votes received. */
    public final int count;

    /**
     * Creates a counted node.
     *
     * @param node  the player
     * @param count the vote count
     */
    public CountedNode(Player node, int count) {
        this.node = node;
        this.count = count;
    }

    @Override
    public String toString() {
        // Prints the player's string form followed by the count in brackets.
        return node + "[" + count + "]";
    }
}
