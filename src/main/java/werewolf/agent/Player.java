/*
 * Holds one seat's name, first-person alias and seat number, all fixed at construction. getIndex
 * and getId both return that same number.
 */
package werewolf.agent;

/**
 * 席ごとに1つだけ作られるプレイヤーの名前と番号.
 * 同じ席は同じインスタンスなので、等価は同一性で比べる.
 */
public class Player {
	private final String name;
	private final String alias;
	private final int id;

	/**
	 * @param alias 一人称 (私, 僕など)
	 */
	public Player(String name, String alias, int id) {
		this.name = name;
		this.alias = alias;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public int getId() {
		return id;
	}

	public int getIndex() {
		return id;
	}

	/** ログには名前で書かれ、名前で読み戻される. */
	@Override
	public String toString() {
		return name;
	}
}
