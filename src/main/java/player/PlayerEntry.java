/*
 * Carries one stored player's data between the player screens. The traits are public fields and
 * are read back through getters named after the five traits.
 */
package player;

/**
 * A stored player: name, first-person word, row id in ptable (-1 = not stored yet) and the five
 * traits in Personality.TRAIT_KEYS order.
 */
public class PlayerEntry {
	public String name;
	public String first;
	public int id;
	public double active, enthusiasm, lazyness, niceness, spirit;

	public PlayerEntry(String name, String first, int id, double active,
			double enthusiasm, double lazyness, double niceness, double spirit) {
		this.name = name;
		this.first = first;
		this.id = id;
		this.active = active;
		this.enthusiasm = enthusiasm;
		this.lazyness = lazyness;
		this.niceness = niceness;
		this.spirit = spirit;
	}

	/**
	 * A copy for "新規作成": id -1, so that the editor inserts a new player.
	 */
	public PlayerEntry(PlayerEntry source) {
		// The name and every trait are kept; only the id changes.
		this(source.name, source.first, -1, source.active, source.enthusiasm,
				source.lazyness, source.niceness, source.spirit);
	}

	/**
	 * Each getter returns one field in order: openness is active, conscientiousness is enthusiasm,
	 * extraversion is lazyness, agreeableness is niceness and neuroticism is spirit.
	 */
	public double getOpenness() {
		return active;
	}

	public double getConscientiousness() {
		return enthusiasm;
	}

	public double getExtraversion() {
		return lazyness;
	}

	public double getAgreeableness() {
		return niceness;
	}

	public double getNeuroticism() {
		return spirit;
	}
}
