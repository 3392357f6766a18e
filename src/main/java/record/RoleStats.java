/*
 * Holds one role's fixed totals; sum is stored as given, not derived from win and lose.
 */
package record;

/**
 * One row of the diary: a role's description and its games, wins and losses.
 */
public class RoleStats {
	public final String description;
	public final int sum, win, lose;

	public RoleStats(String description, int sum, int win, int lose) {
		this.description = description;
		this.sum = sum;
		this.win = win;
		this.lose = lose;
	}
}
