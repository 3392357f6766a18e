/*
 * Keeps a hunter's protected players in call order, refusing an entry when the list already holds
 * more entries than the given turn index.
 */
package app.roles;

import java.util.ArrayList;
import java.util.List;
import werewolf.agent.Player;

public class Guard {

    private final List<Player> guarded = new ArrayList<>();

    public Guard(Player player, int day) {
    }

    public void tick() {
        Game.getInstance().getDayIndex();
    }

    public List<Player> getMembers() {
        return guarded;
    }

    public void protect(int subDay, Player player) {
        // Example: with three players stored, turn 2 is refused and only reported to standard
        // error, while turn 3 is accepted.
        if (guarded.size() <= subDay) {
            guarded.add(player);
        } else {
            System.err.println("護衛結果が多すぎます");
        }
    }
}
