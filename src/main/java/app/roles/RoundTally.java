/*
 * Tallies each turn's actions into two parallel per-turn player lists, one for execute-type
 * actions and one for eliminations. A turn with more than one elimination target is marked as a
 * conflict. The counting methods weigh those conflicts against the fox and cat role counts from
 * the Game singleton. applyActions must be called for each GameAction to build this state, and all
 * queries read only what it has gathered. resolvedCount keeps the latest turn at which
 * availableCount reached foxLimit.
 */
package app.roles;

import game.action.Cause;
import game.action.GameAction;
import game.action.Query;
import game.action.Role;
import game.action.TalkAction;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import werewolf.agent.Player;

public class RoundTally {
	private int listCount;
	private final List<List<Player>> executeLists;
	private final List<List<Player>> eliminateLists;
	/**
	 * Role counts are read once at construction; later changes to them in Game are not seen.
	 */
	private final int foxLimit;
	private final int catLimit;
	private int cursedCount;
	private boolean hasTaken;
	private List<Player> protectedActions;
	private BitSet conflictSet;
	private BitSet catConflicts;
	private int resolvedCount;

	public RoundTally() {
		Game instance = Game.getInstance();
		listCount = 0;
		executeLists = new ArrayList<>();
		eliminateLists = new ArrayList<>();
		foxLimit = instance.getRoleCount(Role.FOX);
		catLimit = instance.getRoleCount(Role.CAT);
		cursedCount = 0;
		// With no foxes this starts true, so availableCount returns 0 at once.
		hasTaken = foxLimit == 0;
		protectedActions = new ArrayList<>();
		conflictSet = new BitSet();
		catConflicts = new BitSet();
		// -1 means no turn has been resolved yet; with no foxes it starts at 0.
		resolvedCount = foxLimit > 0 ? -1 : 0;
	}
	
	public int getCursedCount() {
		return cursedCount;
	}
	
	/**
	 * After any TAKE this is foxLimit. Otherwise it sums each eliminate list's targets beyond its
	 * first, caps the sum at foxLimit and subtracts the cats still uncursed. For example, lists of
	 * sizes 3 and 2 with foxLimit 2, catLimit 1 and no curses: 2 + 1 = 3, capped to 2, giving 1.
	 * The result can be negative.
	 */
	public int availableCount() {
		if (hasTaken)
			return foxLimit;
		
		int total = 0;
		for (List<Player> queries : eliminateLists)
			if (queries.size() > 1)
				total += queries.size() - 1;
		
		if (total > foxLimit)
			total = foxLimit;
		
		return total - (catLimit - cursedCount);
	}

	public int getResolvedCount() {
		return resolvedCount;
	}
	
	public List<List<Player>> getActionLists(TalkAction search) {
		if (search == TalkAction.ELIMINATE)
			return eliminateLists;
		if (search == TalkAction.EXECUTE)
			return executeLists;
		return null;
	}
	
	public List<Player> getActionsAt(TalkAction search, int idx) {
		if (search == TalkAction.ELIMINATE && listCount > idx)
			return eliminateLists.get(idx);
		if (search == TalkAction.EXECUTE && listCount > idx)
			return executeLists.get(idx);
		// An out-of-range index or another verb yields a fresh empty list, so additions to it are
		// not kept.
		return new ArrayList<Player>(1);
	}
	
	public BitSet getConflictSet() {
		return conflictSet;
	}
	
	public BitSet getEmptyIndices() {
		BitSet result = new BitSet();
		
		// Only eliminate lists are checked, so the set marks turns with no elimination target.
		for (int i = 0; i < eliminateLists.size(); ++i)
			if (eliminateLists.get(i).size() <= 0)
				result.set(i);
		
		return result;
	}

	public List<Player> getProtectedActions() {
		return protectedActions;
	}
	
	public boolean isContested(Player target, Cause commitment) {
		List<List<Player>> targetGroup;
		if (commitment == Cause.VOTED)
			targetGroup = executeLists;
		else
			targetGroup = eliminateLists;
		
		// The first group holding the target decides, even if the target appears in later turns.
		for (List<Player> group : targetGroup)
			if (group.contains(target))
				return group.size() > 1;
		return false;
	}
	
	/**
	 * needed is the number of cats still uncursed, and foxCap is foxLimit less one once a TAKE has
	 * happened. With fewer than two seers, foxCap is further capped at the number of conflict
	 * turns shared with the context's conflicts. The result is needed minus the conflicts beyond
	 * foxCap: needed 2, 3 conflicts and foxCap 1 give 0. It can also go negative.
	 */
	public int getRequiredVotes(SeerLog context) {
		int needed = catLimit - cursedCount;
		
		if (needed <= 0)
			return 0;
		
		int conflictCount = conflictSet.cardinality();
		int foxCap = foxLimit;
		
		if (foxCap > 0 && hasTaken)
			foxCap -= 1;
		
		int sharedConflictCount = 0;
		if (Game.getInstance().getRoleCount(Role.SEER) < 2) {
			
			if (context != null) {
				BitSet sharedConflicts = new BitSet();
				sharedConflicts.or(context.getConflicts());
				sharedConflicts.and(conflictSet);
				sharedConflictCount = sharedConflicts.cardinality();
				
				sharedConflicts.and(catConflicts);
				// catConflicts is a subset of conflictSet, so the counts differ exactly when a
				// cat-conflict turn is missing from the context's conflicts.
				if (sharedConflicts.cardinality() != catConflicts.cardinality())
					return -1;
			}
			
			if (foxCap > sharedConflictCount)
				foxCap = sharedConflictCount;
		}
		
		if (conflictCount < foxCap)
			return needed;
		return needed - (conflictCount - foxCap);
	}
	
	public int getSurplus() {
		if (catLimit - cursedCount <= 0)
			return 0;

		int conflictCount = conflictSet.cardinality(),
				foxCap = foxLimit;
		if (foxCap > 0 && hasTaken)
			foxCap -= 1;
		
		// Gives the conflicts in excess of foxCap, or 0 once every cat is cursed.
		if (conflictCount > foxCap)
			return conflictCount - foxCap;
		return 0;
	}
	
	public int getDeficit() {
		int foxCap = foxLimit;
		if (foxCap > 0 && hasTaken)
			foxCap -= 1;
		
		if (foxCap <= 0)
			return 0;
		
		int conflictCount = conflictSet.cardinality(),
				catCap = catLimit - cursedCount;
		
		// With foxLimit 2 after a take (foxCap 1), 3 conflicts and 1 uncursed cat, the deficit is
		// 2.
		if (conflictCount > catCap)
			return conflictCount - catCap;
		return 0;
	}
	
	public void applyActions(GameAction action) {
		int turn = action.getTurn();
		
		// Both lists grow together, so listCount matches their sizes and index turn always
		// exists.
		while (listCount <= turn) {
			executeLists.add(new ArrayList<>(2));
			eliminateLists.add(new ArrayList<>(2));
			listCount++;
		}
		
		boolean hasAttack = false, hasExecute = false;
		Query current = null;
		for (int i = 0; i < action.entryCount(); ++i) {
			current = action.getEntries().get(i);
			List<Player> valueList;
			switch (current.getVerb()) {
			case CURSE:
				executeLists.get(turn).add((Player) current.getObject());
				// Each curse lowers the uncursed-cat count used by every calculation above.
				cursedCount++;
				hasExecute = true;
				break;
			case TAKE:
				executeLists.get(turn).add((Player) current.getObject());
				hasTaken = true;
				hasAttack = true;
				break;
			case EXECUTE:
				valueList = executeLists.get(turn);
				Player target = (Player) current.getObject();
				if (valueList.size() > 0)
					target = valueList.set(0, target);
				valueList.add(target);
				break;
			case ELIMINATE:
				valueList = eliminateLists.get(turn);
				valueList.add((Player) current.getObject());
				if (valueList.size() > 1) {
					// Each further target in the same turn sets the same bit again.
					conflictSet.set(turn);
					Game g = Game.getInstance();
					if (g.getRoleCount(Role.CAT) > 0) {
						// with cats in play, only mark the turn when an excluded player is among the targets
						for (Player excluded : g.getExcluded()) 
							if (valueList.contains(excluded)) {
								catConflicts.set(turn);
								// The whole list is added each time, so protectedActions can hold
								// duplicates.
								protectedActions.addAll(valueList);
								break;
							}
						// This break leaves the switch, so the unconditional mark below runs only
						// when no cats are in play.
						break;
					}
					catConflicts.set(turn);
				}
				break;
			default:
				break;
			}
		}
		// hasExecute is set only by CURSE entries; when it combines with a take, every entry's
		// object is protected, eliminate targets included.
		if (hasAttack && hasExecute)
			for (int i = 0; i < action.entryCount(); ++i) {
				current = action.getEntries().get(i);
				protectedActions.add((Player) current.getObject());
			}
		else if (hasAttack)
			for (int i = 0; i < action.entryCount(); ++i) {
				current = action.getEntries().get(i);
				if (current.getVerb() == TalkAction.TAKE)
					protectedActions.add((Player) current.getObject());
			}
		else if (hasExecute)
			for (int i = 0; i < action.entryCount(); ++i) {
				current = action.getEntries().get(i);
				if (current.getVerb() == TalkAction.EXECUTE)
					protectedActions.add((Player) current.getObject());
			}
		else
			return;

		// After any take availableCount equals foxLimit, so a turn with a take always records its
		// turn here.
		if (availableCount() >= foxLimit) {
			resolvedCount = turn;
		}
	}
}
