/*
 * Records one player's medium results as an ordered player-to-colour list, with running black and
 * white counts. Entries are added in order by position, each target at most once, and getState
 * reports GREY for a player with no entry.
 */
package app.roles;

import werewolf.agent.Player;
import game.action.Colour;
import stats.ListMap;
import stats.StringBuilderPool;

public class MediumLog {

	private int blackCount;
	private int whiteCount;
	private final Player player;
	private final ListMap<Player, Colour> states;

	public MediumLog(Player player) {
		this.player = player;
		states = new ListMap<>();
	}

	public int getBlackCount() {
		return blackCount;
	}

	public void reset() {
		Game game = Game.getInstance();
		game.getDayIndex();
	}

	public Player getPlayer() {
		return player;
	}

	public Colour getStateAt(int index) {
		return states.valueAt(index);
	}

	public Colour getState(Player target) {
		int index = states.indexOfKey(target);
		return index < 0 ? Colour.GREY : states.valueAt(index);
	}

	public int getCount() {
		return states.size();
	}

	public Player getPlayerAt(int index) {
		return states.keyAt(index);
	}

	/**
	 * A duplicate target is ignored, and so is a position not past the current size: with two
	 * entries, position 3 appends (2 <= 2) but position 2 does nothing.
	 */
	public void addEntry(int position, Player target, Colour result) {
		if (states.containsKey(target)) {
			return;
		}
		if (states.size() <= position - 1) {
			states.append(target, result);
			// Any colour other than BLACK, GREY included, adds to the white count.
			if (result == Colour.BLACK) {
				++blackCount;
			} else {
				++whiteCount;
			}
			return;
		}
	}

	@Override
	public String toString() {
		StringBuilderPool pool = StringBuilderPool.getInstance();
		StringBuilder sb = pool.acquire();
		sb.append(player);
		sb.append("[");
		for (int i = 0; i < states.size(); i++) {
			sb.append(String.valueOf(states.keyAt(i)) + "(" + String.valueOf(states.valueAt(i)) + ")");
			sb.append(",");
		}
		sb.append("]");
		return pool.toStringAndRelease(sb);
	}
}
