/*
 * Records one seer's results in order, each target once, alongside a per-day BitSet of conflicts
 * and a consistency flag recomputed on each accepted result. A conflict bit marks a day whose
 * elimination vote had more than one target and included the seer, or included a player the seer
 * called white. getConflicts re-checks the pending day set by updateDay and may clear the current
 * day's bit.
 */
package app.roles;

import java.util.BitSet;
import java.util.List;
import werewolf.agent.Player;
import app.game.SaveManager;
import game.action.Colour;
import game.action.Role;
import game.action.TalkAction;
import stats.ListMap;
import stats.StringBuilderPool;

public class SeerLog {

	private final Player seer;
	private final ListMap<Player, Colour> results;
	private final BitSet conflicts;
	private boolean consistent;
	private int pendingDay;
	private int blackCount;
	private int whiteCount;

	public SeerLog(Player seer) {
		this.seer = seer;
		results = new ListMap<>();
		consistent = false;
		conflicts = new BitSet();
		pendingDay = -1;
		blackCount = 0;
		whiteCount = 0;
	}

	public int getBlackCount() {
		return blackCount;
	}

	/**
	 * Counts night records with role NONE that this seer called BLACK.
	 */
	public int countBlackNonRole() {
		Game game = Game.getInstance();
		ListMap<Player, PlayerStatus> statuses = game.getNightRecords();
		List<PlayerStatus> entries = statuses.values;
		int count = 0;
		for (int i = 0; i < entries.size(); i++) {
			PlayerStatus status = entries.get(i);
			if (status.getRole() != Role.NONE) {
				continue;
			}
			if (getResultFor(status.getPlayer()) == Colour.BLACK) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The result at day - 1 decides whether bit day is cleared.
	 */
	public void clearConflict(List<Player> excluded, int day) {
		Player lastResult = results.keyAt(day - 1);
		if (lastResult != null && excluded.contains(lastResult)) {
			conflicts.clear(day);
		}
	}

	public void updateDay() {
		Game game = Game.getInstance();
		pendingDay = game.getDayIndex();
	}

	public boolean isConsistent() {
		return consistent;
	}

	public Player getSeer() {
		return seer;
	}

	public Colour getResult(int index) {
		return results.valueAt(index);
	}

	public Colour getResultFor(Player target) {
		int index = results.indexOfKey(target);
		return index < 0 ? Colour.GREY : results.valueAt(index);
	}

	public int getConflictCount() {
		return getConflicts().cardinality();
	}

	public BitSet getConflicts() {
		Game game = Game.getInstance();
		// pendingDay stays at -1 until updateDay runs, so no vote check happens before then.
		if (pendingDay >= 0) {
			RoundTally tally = game.getVoteState();
			List<Player> list = tally.getActionsAt(TalkAction.ELIMINATE, pendingDay);
			if (list.size() > 1 && list.contains(seer)) {
				conflicts.set(pendingDay);
			}
		}
		// Calling getConflicts or getConflictCount therefore changes the bits as well as reading
		// them.
		clearConflict(game.getExcluded(), game.getDayIndex());
		return conflicts;
	}

	public int getResultCount() {
		return results.size();
	}

	public Player getPlayerAt(int index) {
		return results.keyAt(index);
	}

	public void addResult(int index, Player target, Colour result) {
		if (results.containsKey(target)) {
			return;
		}
		// Results must arrive in order: with two stored results, index 2 or more appends, while
		// index 0 or 1 falls through to the error message.
		if (results.size() <= index) {
			results.append(target, result);
			Game game = Game.getInstance();
			// After appending, the new size serves as the day number, so the first result checks
			// day 1's elimination targets and may set bit 1.
			List<Player> voteTargets = game.getVoteState().getActionsAt(TalkAction.ELIMINATE, results.size());
			if (voteTargets.size() > 1 && voteTargets.contains(target) && result == Colour.WHITE) {
				conflicts.set(results.size());
			}
			// Recomputed from the whole game state, so it reflects the latest night records, not
			// only this result.
			consistent = game.getSpareCount() <= countBlackNonRole();
			if (result == Colour.BLACK) {
				blackCount++;
			} else {
				whiteCount++;
			}
			return;
		}
		SaveManager.showMessage("占い結果の入力が不正です");
	}

	@Override
	public String toString() {
		StringBuilderPool pool = StringBuilderPool.getInstance();
		StringBuilder sb = pool.acquire();
		sb.append(seer);
		sb.append("[");
		for (int i = 0; i < results.size(); i++) {
			sb.append(String.valueOf(results.keyAt(i)) + "(" + String.valueOf(results.valueAt(i)) + ")");
			sb.append(",");
		}
		sb.append("]");
		return pool.toStringAndRelease(sb);
	}
}
