/*
 * Plain holder for role counts, each agent's role, and an index, starting as null and -1.
 */
package app.roles;

import game.action.Role;
import java.util.Map;
import stats.ListMap;
import werewolf.agent.WerewolfAgent;

public class Assignment {

    public Map<Role, Integer> roleCounts = null;
    public ListMap<WerewolfAgent, Role> playerRoles = null;
    public int index = -1;
}
