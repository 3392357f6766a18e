/*
 * Randomly chooses an Attitude with odds proportional to weights built from a Personality. Two
 * EnumMaps hold the weights. The constructor fills both from agreeableness and extraversion, with
 * VOTE, ANSWER, QUESTION and ATTACK starting at zero. The setters later raise ANSWER, QUESTION and
 * VOTE in the primary table and ATTACK in the secondary one, and pickPrimary and pickSecondary
 * both draw through pickFrom.
 */
package werewolf.agent;

import java.util.EnumMap;
import java.util.Set;

import stats.WeightedStats;

public class AttitudeChooser {
	private final Personality personality;
	private final EnumMap<Attitude, Double> primaryWeights,secondaryWeights;

	public AttitudeChooser(final Personality personality) {
		this.primaryWeights = new EnumMap<>(Attitude.class);
		this.secondaryWeights = new EnumMap<>(Attitude.class);
		this.personality = personality;
		this.primaryWeights.put(Attitude.TRUST, personality.getAgreeablenessValue());
		this.primaryWeights.put(Attitude.DISTRUST, personality.getInverseAgreeableness());
		// NONE weighs five times inverse extraversion. For example, extraversion 0.2 gives NONE
		// 4.0, while TRUST plus DISTRUST sum to 1, so a quiet personality mostly picks NONE.
		this.primaryWeights.put(Attitude.NONE, personality.getInverseExtraversion()*5);
		this.primaryWeights.put(Attitude.VOTE, 0.);
		this.primaryWeights.put(Attitude.ANSWER, 0.);
		this.primaryWeights.put(Attitude.QUESTION, 0.);
		this.primaryWeights.put(Attitude.ATTACK, 0.);
		// The secondary table halves TRUST and DISTRUST but keeps NONE at full weight, so it leans
		// further toward NONE.
		this.secondaryWeights.put(Attitude.TRUST, personality.getAgreeablenessValue()*0.5);
		this.secondaryWeights.put(Attitude.DISTRUST, personality.getInverseAgreeableness()*0.5);
		this.secondaryWeights.put(Attitude.NONE, personality.getInverseExtraversion()*5);
		this.secondaryWeights.put(Attitude.VOTE, 0.);
		this.secondaryWeights.put(Attitude.ANSWER, 0.);
		this.secondaryWeights.put(Attitude.QUESTION, 0.);
		this.secondaryWeights.put(Attitude.ATTACK, 0.);
	}
	public Attitude pickPrimary() {
		return pickFrom(primaryWeights);
	}
	public Attitude pickSecondary() {
		return pickFrom(secondaryWeights);
	}
	/**
	 * 重みに比例した確率で態度を選ぶ
	 */
	public Attitude pickFrom(final EnumMap<Attitude, Double> currentWeights) {
		final Set<Attitude> set = currentWeights.keySet();
		double sum = 0;
		for (final Attitude intent : set) {
			sum += currentWeights.get(intent).doubleValue();
		}
		double pick = WeightedStats.nextUniformScaled(sum);
		// Keys are visited in Attitude declaration order, and the first one whose running total
		// reaches pick is returned. A pick of exactly 0 returns ANSWER even when its weight is 0,
		// because 0 <= 0.
		for (final Attitude intent : set) {
			pick -= currentWeights.get(intent).doubleValue();
			if (pick <= 0) return intent;
		}
		// Reached only when pick is still above zero after every weight has been subtracted.
		return Attitude.NONE;
	}
	public void setAnswerWeight(int answers) {
		// Scales with the number of pending answers, for example 3 answers at conscientiousness
		// 0.5 give 1.5.
		this.primaryWeights.put(Attitude.ANSWER, answers*personality.getConscientiousness());
	}
	public void setAttackWeight(int round) {
		this.secondaryWeights.put(Attitude.ATTACK, round*personality.getNeuroticismValue());
	}
	/**
	 * roundCount must be nonzero; round 3 of roundCount 5 gives 0.4 times openness.
	 */
	public void setQuestionWeight(int round, int roundCount) {
		this.primaryWeights.put(Attitude.QUESTION, ((roundCount-round)/(double)roundCount) * personality.getOpenness());
	}
	public void setVoteWeight(int round) {
		this.primaryWeights.put(Attitude.VOTE, round * personality.getNeuroticismValue());
	}
}
