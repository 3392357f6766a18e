/*
 * Records game actions per player in three forms: per-turn maps from victim to cause, a flat list
 * of acting players, and per-actor lists of targets. Data enters through parseLine, which reads
 * comma-separated "turn,player,field" lines, or directly through addEntry and addAction. toCsv
 * writes all three forms back out as comma-separated lines.
 */
package app.roles;

import game.action.Cause;
import game.action.TalkAction;
import game.action.Target;
import java.util.ArrayList;
import java.util.List;
import stats.ListMap;
import werewolf.agent.Player;

public class ActionLog {
	private final int bucketSize;
	private final List<ListMap<Player, Cause>> entries;
	private final List<Player> plainActions;
	private final ListMap<Player, List<Player>> targetMap;
	private final ListMap<Player, List<Player>> reverseMap;

	public ActionLog(int reserve) {
		// Initial capacity for the plain-action list and for target lists made by addAction; a
		// reserve of 10 gives 7.
		bucketSize = reserve / 2 + 2;
		entries = new ArrayList<>(reserve);
		plainActions = new ArrayList<>(bucketSize);
		targetMap = new ListMap<>(4);
		reverseMap = new ListMap<>(4);
	}
	
	public List<Player> getPlainActions() {
		return plainActions;
	}

	public StringBuilder toCsv() {
		StringBuilder result = new StringBuilder();
		ListMap<Player, Cause> snapshot;
		// Death entries are written as "turn,player,cause", where the turn is the entry's index in
		// the list.
		for (int turn = 0; turn < entries.size(); ++turn) {
			snapshot = entries.get(turn);
			for (int i = 0; i < snapshot.size(); ++i)
				result.append(turn).append(",").append(snapshot.keyAt(i))
						.append(",").append(snapshot.valueAt(i)).append("\n");
		}
		
		// Here the first column is the action's position in the list, not a turn, and the third
		// column is always ATTACK.
		for (int i = 0; i < plainActions.size(); ++i)
			result.append(i).append(",").append(plainActions.get(i)).append(",")
					.append(TalkAction.ATTACK).append("\n");
		for (int i = 0; i < targetMap.size(); ++i) {
			Player actor = targetMap.keyAt(i);
			List<Player> targets = targetMap.valueAt(i);
			// The first column is the target's position within this actor's list.
			for (int tIdx = 0; tIdx < targets.size(); ++tIdx) {
				result.append(tIdx).append(",").append(actor).append(",")
						.append(targets.get(tIdx)).append("\n");
			}
		}
		return result;
	}
	
	public ListMap<Player, List<Player>> getTargetMap() {
		return targetMap;
	}

	/**
	 * Throws IndexOutOfBoundsException when no plain action has been recorded.
	 */
	public Player getLastPlainAction() {
		return plainActions.get(plainActions.size() - 1);
	}

	public List<ListMap<Player, Cause>> getEntries() {
		return entries;
	}

	public void addEntry(int turn, Cause cause, Player victim) {
		// Pads with empty maps so the turn index exists; on an empty log, turn 3 adds four maps
		// (indices 0 to 3).
		while (entries.size() <= turn)
			entries.add(new ListMap<>(2));
		entries.get(turn).put(victim, cause);
	}

	/**
	 * Expects at least three fields, else ArrayIndexOutOfBoundsException; the third field's
	 * classification picks the branch.
	 */
	public void parseLine(String line) {
		Game g = Game.getInstance();
		String[] parts = line.split(",");
		
		Target type = Target.classify(parts[2]);
		switch (type) {
		case AGENT:
			Player target = g.findPlayer(parts[2]),
					actor = g.findPlayer(parts[1]);
			// the turn field is only validated here
			Integer.parseInt(parts[0]);
			
			List<Player> targets;
			if (!targetMap.containsKey(actor)) {
				targetMap.put(actor, new ArrayList<Player>());
				reverseMap.put(actor, new ArrayList<Player>());
			}
			targets = targetMap.get(actor);
			targets.add(target);
			break;
		case DEAD:
			// Throws IllegalArgumentException if the third field names no Cause constant.
			Cause cause = Cause.valueOf(parts[2]);
			Player victim = g.findPlayer(parts[1]);
			addEntry(Integer.parseInt(parts[0]), cause, victim);
			break;
		default:
			Player agent = g.findPlayer(parts[1]);
			plainActions.add(agent);
			break;
		}
	}

	public void addAction(Player attacker, ListMap<Player, Player> items) {
		// The attacker is appended even when items is null.
		plainActions.add(attacker);
		if (items != null) {
			List<Player> targets;
			for (int i = 0; i < items.size(); ++i) {
				Player actor = items.keyAt(i);
				if (targetMap.containsKey(actor))
					targets = targetMap.get(actor);
				else {
					targets = new ArrayList<>(bucketSize);
					targetMap.put(actor, targets);
				}
				// Each key of items gains its paired value, and a missing list is created with
				// bucketSize capacity.
				targets.add(items.valueAt(i));
			}
		}
	}
}
