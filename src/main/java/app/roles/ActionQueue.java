/*
 * Keeps one list of pending turns per player, held in a ListMap whose positions follow the
 * constructor's player order. enqueue routes a query either to its named subject or, for
 * Target.WHO, to every player except the source. lockPlayer empties a player's list and bars later
 * additions, and pickAction draws one pending turn at random.
 */
package app.roles;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import werewolf.agent.Player;
import game.action.Query;
import game.action.TalkAction;
import game.action.Target;
import game.action.Turn;
import stats.ListMap;
import stats.WeightedStats;

public class ActionQueue {

	/**
	 * Bit i marks the player at ListMap position i as locked. Bits are only ever set, so clearAll
	 * leaves locks in place.
	 */
	BitSet cleared = new BitSet();

	ListMap<Player, List<Turn>> actions;

	public ActionQueue(List<Player> players) {
		actions = new ListMap<Player, List<Turn>>();
		for (int i = 0; i < players.size(); i++) {
			final List<Turn> entry = new ArrayList<Turn>();
			actions.put(players.get(i), entry);
		}
	}

	/**
	 * Turns for a locked position are dropped without notice.
	 */
	private void addActionAt(int index, Player source, Query action) {
		List<Turn> turnList;
		if (!cleared.get(index)) {
			turnList = actions.valueAt(index);
			turnList.add(new Turn(source, action));
		}
	}

	public void lockPlayer(Player target) {
		int index = actions.indexOfKey(target);
		cleared.set(index);
		List<Turn> list = actions.valueAt(index);
		list.clear();
	}

	public List<Turn> getActions(Player player) {
		return actions.get(player);
	}

	public Turn pickAction(Player player) {
		List<Turn> list = actions.get(player);
		if (list.size() <= 0) {
			return null;
		}
		return list.get(WeightedStats.nextRandom(list.size()));
	}

	public void clearAll() {
		for (int i = 0; i < actions.size(); ++i) {
			actions.valueAt(i).clear();
		}
	}

	public void removeMatching(Player target, Query query) {
		int index = actions.indexOfKey(target);
		Iterator<Turn> lit = actions.valueAt(index).iterator();
		while (lit.hasNext()) {
			Turn turn = lit.next();
			Query q = turn.getQuery();
			Object subject = q.getSubject();
			TalkAction cmd = q.getVerb();
			Object dest = q.getObject();
			// Before matching, a WHO subject becomes null and any other subject becomes Target.I;
			// a DO verb and a WHO object also become null.
			subject = subject == Target.WHO ? null : Target.I;
			cmd = cmd == TalkAction.DO ? null : cmd;
			dest = dest == Target.WHO ? null : dest;
			if (query.matches((Target) subject, cmd, dest)) {
				lit.remove();
			}
		}
	}

	public void enqueue(Player source, Query action) {
		// Example: with four players and the source at position 1, the turn goes to positions 0, 2
		// and 3, less any locked ones.
		if (action.getSubject() == Target.WHO) {
			int exclude = actions.indexOfKey(source);
			for (int i = 0; i < actions.size(); i++) {
				if (i != exclude) {
					addActionAt(i, source, action);
				}
			}
		} else {
			addActionAt(actions.indexOfKey((Player) action.getSubject()), source, action);
		}
	}
}
