/*
 * Scores one pairing of a seer log and a medium log, either possibly null, against the game's
 * night records. updateProbabilities walks every record, sets a wolf probability from the role's
 * ordinal and the logs, blends the colour evidence and tallies blacks, whites and deaths. It then
 * derives wolf bounds and runs consistency checks: a failed pairing gets weight 0, a passing one a
 * weight that falls with the white count and a shared ratio for undecided players. applyTables can
 * afterwards overwrite probabilities from table rows.
 */
package app.roles;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import werewolf.agent.Player;
import game.action.Cause;
import game.action.Colour;
import game.action.Role;
import stats.ListMap;

public class WolfEstimator {

	private double weight;

	/**
	 * Wolves not yet matched to a known black; getCandidate yields the candidate only once this
	 * reaches zero or below.
	 */
	private int remaining;
	private int minWolves;
	private int maxWolves;
	private Player candidate;
	private final SeerLog seerLog;
	private final MediumLog mediumLog;
	private final int ownIndex;
	private final int pairIndex;
	private final ListMap<Player, Double> probabilities;
	private final List<Player> undecided;
	/**
	 * With both logs absent, a failed pass keeps its probabilities and weight instead of being
	 * zeroed.
	 */
	private final boolean noLogs;

	public WolfEstimator(SeerLog seer, MediumLog medium, int seerIdx, int mediumIdx) {
		seerLog = seer;
		mediumLog = medium;
		ownIndex = seerIdx;
		pairIndex = mediumIdx;
		probabilities = new ListMap<>();
		undecided = new ArrayList<>();
		noLogs = (seer == null && medium == null);
	}

	/**
	 * Share of undecided players left after the minimum wolf count, floored at 0: five undecided
	 * with minWolves 2 gives 0.6.
	 */
	private final double clampedRatio(int count) {
		double ratio = (count - minWolves) / (double) count;
		return ratio < 0.0 ? 0.0 : ratio;
	}

	public Player getCandidate() {
		return remaining <= 0 ? candidate : null;
	}

	public double getWeight() {
		return weight;
	}

	public ListMap<Player, Double> getProbabilities() {
		return probabilities;
	}

	public int getPairIndex() {
		return pairIndex;
	}

	public int getOwnIndex() {
		return ownIndex;
	}

	/**
	 * A record that reaches the end of roleCheck without a continue sets inconsistent. That
	 * happens through break roleCheck or the default colour branch. WHITE, BLACK and GREY results
	 * and missing logs continue instead.
	 */
	public void updateProbabilities() {
		Game game = Game.getInstance();
		RoundTally tally = game.getVoteState();
		ListMap<Player, PlayerStatus> statuses = game.getNightRecords();
		undecided.clear();
		candidate = null;
		int totalWolves = game.getRoleCount(Role.WEREWOLF);
		int wolfAllies = game.getRoleCount(Role.LUNATIC) + game.getRoleCount(Role.FANATIC);
		int foxOrImm = game.getRoleCount(Role.FOX) + game.getRoleCount(Role.IMMORALIST);
		int immOrWolf = game.getRoleCount(Role.IMMORALIST) + wolfAllies;
		int seerCandidates = game.getRoleCount(Role.SEER);
		int medCandidates = game.getRoleCount(Role.MEDIUM);
		// Log counts beyond the claimed role count plus one; three seer logs with one seer role
		// gives 1.
		int seerBlacks = game.getSeerLogCount() - seerCandidates - 1;
		int medBlacks = game.getMediumLogCount() - medCandidates - 1;
		int foxCount = game.getRoleCount(Role.FOX) > 0 ? 1 : 0;
		int corrupted = 0;
		int knownBlacks = 0;
		int meltedCount = 0;
		int wolfDeaths = 0;
		int whiteCount = 0;
		boolean inconsistent = false;
		int deadBlacks = 0;
		for (int k = 0; k < statuses.size(); k++) {
			PlayerStatus status = statuses.valueAt(k);
			Colour causeColour = Colour.GREY;
			Player target = status.getPlayer();
			Cause cause = status.getCause();
			// records that leave this block instead of continuing mark the estimate as inconsistent
			roleCheck: {
				Colour result = Colour.GREY;
				boolean unresolved = false;
				boolean foxCheck = false;
				// switches on the role's ordinal
				switch (status.getRole().ordinal()) {
				// Ordinal 1 is checked against the seer log: its own seer is white with
				// probability 1, while any other claimant gets 0 and may be forced black.
				case 1: {
					if (seerLog == null) {
						probabilities.put(target, 0.0);
						continue;
					}
					if (target.equals(seerLog.getSeer())) {
						probabilities.put(target, 1.0);
						result = Colour.WHITE;
						break;
					}
					probabilities.put(target, 0.0);
					if (cause != Cause.NONE) {
						corrupted++;
					}
					// && binds tighter than ||, so this counts bitten claimants, those the seer
					// called white, and voted ones the medium called white.
					if (cause == Cause.BITTEN || seerLog != null && seerLog.getResultFor(target) == Colour.WHITE
							|| cause == Cause.VOTED && mediumLog != null
									&& mediumLog.getState(target) == Colour.WHITE) {
						whiteCount++;
					}
					if (seerCandidates < 2 && immOrWolf <= 0) {
						result = Colour.BLACK;
						foxCheck = foxCount != 0;
					}
					break;
				}
				case 2:
					if (mediumLog == null) {
						probabilities.put(target, 0.0);
						continue;
					}
					if (target.equals(mediumLog.getPlayer())) {
						probabilities.put(target, 1.0);
						result = Colour.WHITE;
						break;
					}
					probabilities.put(target, 0.0);
					if (cause != Cause.NONE) {
						corrupted++;
					}
					if (cause == Cause.BITTEN || seerLog != null && seerLog.getResultFor(target) == Colour.WHITE
							|| cause == Cause.VOTED && mediumLog != null
									&& mediumLog.getState(target) == Colour.WHITE) {
						whiteCount++;
					}
					if (medCandidates >= 2 || immOrWolf > 0) {
						break;
					}
					result = Colour.BLACK;
					break;
				// A negative estimate leaves the block, which marks the pass inconsistent.
				case 5: {
					double estimate = game.getCatState().probability(target, seerLog);
					if (estimate < 0.0) {
						probabilities.put(target, 0.0);
						break roleCheck;
					}
					probabilities.put(target, estimate);
					if (estimate >= 1.0) {
						result = Colour.WHITE;
					}
					break;
				}
				case 3: {
					BitSet hunterSlots = tally.getEmptyIndices();
					if (tally.getResolvedCount() >= hunterSlots.length()) {
						unresolved = true;
						break;
					}
					// Hunter role count over guard list size, capped at 1; one hunter with one
					// guard gives 1.0 and a white result.
					double hunterRatio = (game.getRoleCount(Role.HUNTER) / (double) game.getHunterGuards().size());
					if (hunterRatio >= 1) {
						if (game.getRoleCount(Role.HUNTER) == 1) {
							result = Colour.WHITE;
						}
						hunterRatio = 1;
					}
					probabilities.put(target, hunterRatio);
					break;
				}
				case 4:
					probabilities.put(target, 1.0);
					result = Colour.WHITE;
					break;
				default:
					unresolved = true;
				}
				Colour mediumState = mediumLog != null ? mediumLog.getState(target) : Colour.GREY;
				Colour seerState = seerLog != null ? seerLog.getResultFor(target) : Colour.GREY;
				// With a fox in play, a seer-white claimant who melted or was cursed is cleared to
				// white.
				if (foxCheck && seerState == Colour.WHITE && (cause == Cause.MELTED || cause == Cause.CURSED)) {
					result = Colour.WHITE;
				}
				switch (cause) {
				case NONE:
					break;
				case TAKEN:
					causeColour = Colour.WHITE;
					wolfDeaths = foxOrImm;
					break;
				case BITTEN:
					causeColour = Colour.WHITE;
					break;
				case MELTED:
					causeColour = Colour.WHITE;
					wolfDeaths++;
					meltedCount = 1;
					break;
				default:
					causeColour = status.isShielded() ? Colour.WHITE : causeColour;
				}
				// Own result, seer, medium and cause colours are combined in that order; only a
				// value outside WHITE, BLACK and GREY reaches the default branch.
				result = result.blend(seerState).blend(mediumState).blend(causeColour);
				switch (result) {
				case WHITE:
					if (unresolved) {
						probabilities.put(target, 1.0);
					}
					continue;
				case BLACK:
					// Only unresolved blacks count: a dead one adds to deadBlacks and is taken
					// back out of knownBlacks when the tally contests it, while a living one
					// becomes the candidate.
					if (unresolved) {
						probabilities.put(target, 0.0);
						knownBlacks++;
						if (cause != Cause.NONE) {
							deadBlacks++;
							if (tally.isContested(status.getPlayer(), status.getCause())) {
								knownBlacks--;
							}
							continue;
						}
						candidate = target;
					}
					continue;
				case GREY:
					if (unresolved) {
						undecided.add(target);
					}
					continue;
				default:
					if (unresolved) {
						undecided.add(target);
					}
					probabilities.put(target, 0.0);
					break;
				}
			}
			inconsistent = true;
		}
		int extraClaims = seerBlacks + medBlacks;
		int medAllowance = extraClaims - wolfAllies;
		// Example: three wolves, two extra log claims, one wolf ally and one known black leave 3 -
		// 1 - 1 = 1 remaining.
		remaining = totalWolves - (medAllowance < 0 ? 0 : medAllowance) - knownBlacks;
		// Melting counts once at most; the total is then capped at the fox and immoralist count,
		// or set to it when the available count equals the fox role count.
		wolfDeaths -= meltedCount != 0 ? 1 : 0;
		wolfDeaths = foxOrImm < wolfDeaths || tally.availableCount() == game.getRoleCount(Role.FOX) ? foxOrImm
				: wolfDeaths;
		int liars = wolfAllies + (foxOrImm - wolfDeaths);
		int maxUnknowns = extraClaims - liars;
		// The lower bound subtracts claims not covered by liars and the tally surplus; the upper
		// bound subtracts every extra claim and the cursed count.
		minWolves = totalWolves - (maxUnknowns < 0 ? 0 : maxUnknowns) - knownBlacks - tally.getSurplus();
		minWolves = minWolves < 0 ? 0 : minWolves;
		maxWolves = totalWolves - (extraClaims < 0 ? 0 : extraClaims) - knownBlacks - tally.getCursedCount();
		maxWolves = maxWolves < 0 ? 0 : maxWolves;
		if (!inconsistent && game.getRoleCount(Role.SEER) == 1 && seerLog != null
				&& seerLog.getConflictCount() < tally.getDeficit())
			inconsistent = true;
		if (!inconsistent && minWolves < 0)
			inconsistent = true;
		if (!inconsistent && minWolves <= 0 && corrupted >= extraClaims)
			inconsistent = true;
		if (!inconsistent && maxWolves > undecided.size())
			inconsistent = true;
		if (!inconsistent && whiteCount > liars)
			inconsistent = true;
		// Integer halving: with seven alive, (7 - 1) / 2 = 3 is compared with the wolves left
		// after medium blacks, adjusted by day and entry count.
		if (!inconsistent && mediumLog != null
				&& (game.getAliveCount() - 1) / 2 < game.getRoleCount(Role.WEREWOLF) - mediumLog.getBlackCount() - game.getDayIndex() + mediumLog.getCount())
			inconsistent = true;
		if (!inconsistent && deadBlacks >= game.getRoleCount(Role.WEREWOLF)) {
			inconsistent = true;
		}
		if (!inconsistent && seerLog != null) {
			for (Player protectedPlayer : tally.getProtectedActions()) {
				if (seerLog.getResultFor(protectedPlayer) == Colour.BLACK) {
					inconsistent = true;
					break;
				}
			}
		}
		if (inconsistent && !noLogs) {
			for (Player player : undecided) {
				probabilities.put(player, 0.0);
			}
			undecided.clear();
			weight = 0.0;
			return;
		}
		// Example: two whites give 1/3; with no seer log in a nine-player game it drops to 1/27.
		weight = 1.0 / (whiteCount + 1.0);
		if (seerLog == null) {
			weight *= 1.0 / game.getPlayerCount();
		}
		if (mediumLog == null) {
			weight *= 1.0 / game.getPlayerCount();
		}
		double ratio = clampedRatio(undecided.size());
		ratio = ratio < 0.0 ? 0.0 : ratio;
		for (Player player : undecided) {
			probabilities.put(player, ratio);
		}
	}

	/**
	 * Rows are picked by ownIndex and pairIndex, and entry i goes to the i-th key of the reports
	 * or details map.
	 */
	public void applyTables(double[][] seerTable, double[][] mediumTable) {
		Game game = Game.getInstance();
		List<Player> candidates = game.getReports().keys;
		List<Player> details = game.getDetails().keys;
		double[] seerRow = seerTable[ownIndex];
		// The loops stop above index 0, so position 0 keeps whatever updateProbabilities set.
		for (int i = candidates.size() - 1; i > 0; i--) {
			probabilities.put(candidates.get(i), seerRow[i]);
		}
		double[] mediumRow = mediumTable[pairIndex];
		for (int i = details.size() - 1; i > 0; i--) {
			probabilities.put(details.get(i), mediumRow[i]);
		}
	}
}
