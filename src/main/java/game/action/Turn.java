/*
 * Pairs the player taking a turn with the query they raise, and classifies the query by which part
 * is left open. Static helpers draw a random kind or verb through WeightedStats.
 */
package game.action;

import stats.WeightedStats;
import werewolf.agent.Player;

public class Turn {
	
	private final Player player;
	
	private final Query query;
	
	private final int kind;
	
	public Turn(Player player, Query query) {
		this.player = player;
		this.query = query;
		// The kind is 1 for an unknown subject, 2 for a DO verb, 3 for an unknown object, and 0
		// otherwise. Earlier checks win, so a query with both a WHO subject and a DO verb is kind
		// 1.
		kind = query.getSubject()==Target.WHO?1:
			query.getVerb()==TalkAction.DO?2:
			query.getObject()==Target.WHO?3:
			0;
	}

	public Player getPlayer() {
		return player;
	}
	
	/**
	 * The cast assumes the object is a Player; a Target or any other value throws
	 * ClassCastException.
	 */
	public Player getObjectPlayer() {
		return (Player) query.getObject();
	}
	
	public Query getQuery() {
		return query;
	}
	
	public Player getSubjectPlayer() {
		return (Player) query.getSubject();
	}
	
	public int getKind() {
		return kind;
	}

	public TalkAction getVerb() {
		return query.getVerb();
	}
	
	/**
	 * If nextRandom(3) returns 0, 1 or 2, this gives 1, 2 or 3, the same range as the non-zero
	 * kinds.
	 */
	public static int randomIndex() {
		return 1+WeightedStats.nextRandom(3);
	}
	
	public static TalkAction randomVerb() {
		// Any result other than 0 or 1 falls through to VOTE.
		switch (WeightedStats.nextRandom(3)) {
		case 0: return TalkAction.TRUST;
		case 1: return TalkAction.DISTRUST;
		default: return TalkAction.VOTE;
		}
	}

}
