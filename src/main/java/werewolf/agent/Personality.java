/*
 * Holds five personality trait values, drawn from WeightedStats.nextUniform by the no-argument
 * constructor or passed in directly. Copies and inverse forms (1 minus the trait) are computed
 * once in the constructor, and the getters return only those. The three public string arrays are
 * indexed in the same trait order as the constructor's arguments.
 */
package werewolf.agent;

import stats.WeightedStats;

/**
 * 性格特性を示すクラス
 *
 */
public class Personality {
	/**
	 * 特性の略記
	 */
	public static final String[] TRAIT_KEYS = {
			"oe","co","ex","ag","ne"
	};
	/**
	 * 特性の名前
	 */
	public static final String[] TRAIT_LABELS = {
			"好奇心","勤勉性","外向性","協調性","情緒不安定性"
	};
	/**
	 * 特性の説明文章
	 */
	public static final String[] ADVICE_TEXTS = {
		//ステータスの変化を説明する
		"高いほど質問が増えます","高いほど役職者の情報を重視します","高いほど発言数が多くなります",
				"高いほど周りの行動に合わせます","高いほど発言内容が変わります"	
	};

	/**
	 * Base values read only by toString; the getters return the copies declared at the end of the
	 * class.
	 */
	private final double openness,conscientiousness,extraversion,agreeableness,neuroticism;
	public Personality(){
		this(WeightedStats.nextUniform(),WeightedStats.nextUniform(),WeightedStats.nextUniform(),WeightedStats.nextUniform(),WeightedStats.nextUniform());
	}
	public Personality(double openness,double conscientiousness,
			double extraversion,double agreeableness,double neuroticism) {
		this.openness = openness;
		this.conscientiousness = conscientiousness;
		this.extraversion =extraversion;
		this.agreeableness =agreeableness;
		this.neuroticism = neuroticism;
		// Inverses exist only for conscientiousness, extraversion and agreeableness. For example,
		// agreeableness 0.3 gives inverseAgreeableness 0.7, and inputs in [0,1] keep each inverse
		// in [0,1].
		this.rawOpenness = this.openness;
		this.rawConscientiousness = this.conscientiousness;
		this.inverseConscientiousness = 1-this.conscientiousness;
		this.rawExtraversion = this.extraversion;
		this.inverseExtraversion = 1-this.extraversion;
		this.rawAgreeableness = this.agreeableness;
		this.agreeablenessValue = this.agreeableness;
		this.inverseAgreeableness = 1-this.agreeableness;
		this.rawNeuroticism = this.neuroticism;
		this.neuroticismValue = this.neuroticism;
	}
	/**
	 * @return agreeableness
	 */
	public final double getAgreeableness() {
		return rawAgreeableness;
	}
	/**
	 * @return conscientiousness
	 */
	public final double getConscientiousness() {
		return rawConscientiousness;
	}
	/**
	 * @return neuroticismValue
	 */
	public final double getNeuroticismValue() {
		return neuroticismValue;
	}
	/**
	 * @return extraversion
	 */
	public final double getExtraversion() {
		return rawExtraversion;
	}
	/**
	 * @return openness
	 */
	public final double getOpenness() {
		return rawOpenness;
	}
	/**
	 * @return neuroticism
	 */
	public final double getNeuroticism() {
		return rawNeuroticism;
	}
	/**
	 * @return inverseExtraversion
	 */
	public final double getInverseExtraversion() {
		return inverseExtraversion;
	}
	/**
	 * @return inverseConscientiousness
	 */
	public final double getInverseConscientiousness() {
		return inverseConscientiousness;
	}
	/**
	 * @return inverseAgreeableness
	 */
	public final double getInverseAgreeableness() {
		return inverseAgreeableness;
	}
	/**
	 * @return agreeablenessValue
	 */
	public final double getAgreeablenessValue() {
		return agreeablenessValue;
	}
	@Override
	public String toString() {
		// Comma-joined in constructor argument order, so the five values can be passed back to the
		// five-argument constructor in the same order.
		return openness+","+conscientiousness+","+extraversion+","+agreeableness+","+neuroticism;
	}
	/**
	 * Declared after the methods but, like all fields here, final and set once in the constructor.
	 */
	private final double rawOpenness,rawConscientiousness,inverseConscientiousness;
	private final double rawExtraversion,inverseExtraversion;
	private final double rawAgreeableness,agreeablenessValue,inverseAgreeableness;
	private final double rawNeuroticism,neuroticismValue;
}
