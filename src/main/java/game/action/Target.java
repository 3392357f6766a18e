/*
 * Classifies a name from talk into a kind of target and resolves it to the matching game object.
 * classify tests the name in a fixed order: the game master's name, then the constant names of
 * Colour, Camp, Role, Cause and Target, then the player list. resolve uses that kind to fetch the
 * agent or convert the name with valueOf. Both read the singleton Game.
 */
package game.action;

import app.roles.Game;
import java.util.List;

public enum Target implements Labeled {

	/** ゲームマスター */
	GAMEMASTER("GM"),

	/** 個人 */
	AGENT("エージェント"),

	/**
	 * 役職
	 */
	ROLE("役職"),
	
	/**
	 * 色
	 */
	COLOUR("色"),

	/**
	 * 陣営
	 */
	GROUP("グループ"),
	
	/** 死亡 */
	DEAD("死亡"),

	/** 自分自身 */
	I("私"),

	/** 隠匿 */
	HIDDEN("潜伏"),

	/** カミングアウト */
	CO("CO"),

	/** すべて */
	ANYONE("全員"),
	
	/** わからない */
	WHO("誰"),
	
	NONE("なし")

	;

	private final String label;

	private Target(String label) {
		this.label = label;
	}

	/**
	 * Returns the name itself when nothing matches, so a caller may get back a String, a player,
	 * an enum constant or a Target.
	 */
	public static Object resolve(String name) {
		Object resolved = name;
		Game game = Game.getInstance();
		Target target = Target.classify(name);
		switch (target) {
		case GAMEMASTER:
			resolved = game.getGmAgent();
			break;
		case AGENT:
			resolved = game.findPlayer(name);
			break;
		case ROLE:
			// valueOf receives the same constant name that classify just matched in this enum.
			resolved = Role.valueOf(name);
			break;
		case COLOUR:
			resolved = Colour.valueOf(name);
			break;
		case GROUP:
			resolved = Camp.valueOf(name);
			break;
		case DEAD:
			resolved = Cause.valueOf(name);
			break;
		case HIDDEN:
		case I:
		case CO:
		case ANYONE:
		case WHO:
			resolved = target;
			break;
		default:
			break;
		}
		return resolved;
	}
	
	/**
	 * The order settles clashes: NONE is a constant of Colour, Camp, Role, Cause and Target, so it
	 * is classified as COLOUR. For the same reason, a player whose name equals any constant is
	 * never classified as AGENT.
	 */
	public static Target classify(String name) {
		Game game = Game.getInstance();

		// GM
		if (name.equals(game.getGmName())) {
			return GAMEMASTER;
		};
		
		// 色
		for (Colour color : Colour.values()) {
			if (color.toString().equals(name)) {
				return COLOUR;
			}
		}
		
		// グループ
		for (Camp group : Camp.values()) {
			if (group.toString().equals(name)) {
				return GROUP;
			}
		};
		
		// 役職
		for (Role role : Role.values()) {
			if (role.toString().equals(name)) {
				return ROLE;
			}
		};

		// 死亡
		for (Cause cause : Cause.values()) {
			if (cause.toString().equals(name)) {
				return DEAD;
			}
		};

		// その他ターゲット
		for (Target target : Target.values()) {
			if (target.toString().equals(name)) {
				return target;
			}
		};

		// エージェント
		List<String> playerNames = game.getPlayerNames();
		if (playerNames != null && playerNames.contains(name)) {
			return AGENT;
		}

		// NONE marks an unknown name, and resolve then returns the string unchanged.
		return NONE;
	}

	@Override
	public String getLabel() {
		return label;
	}
}
