/*
 * Pairs a PlayerStatus with two scores, the player's own and the others'; all three are fixed once
 * built and are only read afterwards.
 */
package app.roles;

/**
 * 解析画面の順位: 自分の評価と周りの評価.
 */
public class ScoredPlayer {
	private final PlayerStatus status;
	private final double ownScore;
	private final double othersScore;

	public ScoredPlayer(PlayerStatus status, double ownScore, double othersScore) {
		this.status = status;
		this.ownScore = ownScore;
		this.othersScore = othersScore;
	}

	public PlayerStatus getStatus() {
		return status;
	}

	public double getOwnScore() {
		return ownScore;
	}

	public double getOthersScore() {
		return othersScore;
	}
}
