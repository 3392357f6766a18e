/*
 * Enumerates roles, each with a full label and a one-character label. From each role it also
 * derives whether the role counts as human, its colour (black only for WEREWOLF), and the camp it
 * wins with.
 */
package game.action;

public enum Role implements Labeled {
	
	VILLAGER("村人", "村"),
	SEER("占い師", "占"),
	MEDIUM("霊能者", "霊"),
	HUNTER("狩人", "狩"),
	FREEMASON("共有者", "共"),
	CAT("猫又", "猫"),
	
	WEREWOLF("人狼", "狼"),
	LUNATIC("狂人", "狂"),
	FANATIC("狂信者", "信"),
	
	FOX("妖狐", "狐"),
	IMMORALIST("背徳者", "背"),
	
	VICTIM("初日犠牲者", "初"),
	
	NONE("なし", ""),
	
	;
	
	/**
	 * Lists the twelve roles from VILLAGER to VICTIM in declaration order; NONE has no entry, so
	 * index i matches ordinal i only up to VICTIM.
	 */
	public static final String[] descriptions = {
		"VILLAGER(村人)",
		"SEER(占い師)",
		"MEDIUM(霊能者)",
		"HUNTER(狩人)",
		"FREEMASON(共有者)",
		"CAT(猫又)",
		"WEREWOLF(人狼)",
		"LUNATIC(狂人)",
		"FANATIC(狂信者)",
		"FOX(妖狐)",
		"IMMORALIST(背徳者)",
		"VICTIM(初日犠牲者)",
	};
	
	private final String label;
	
	private final String shortLabel;
	
	private Role(String label, String shortLabel) {
		this.label = label;
		this.shortLabel = shortLabel;
	}
	
	@Override
	public String getLabel() {
		return this.label;
	}
	
	/**
	 * CAT, WEREWOLF and FOX are the only roles reported as non-human, so LUNATIC and FANATIC count
	 * as human.
	 */
	public boolean isHuman() {
		return (this!=CAT && this!=WEREWOLF && this!=FOX);
	}
	
	/**
	 * Only WEREWOLF is BLACK; every other role, FOX included, is WHITE.
	 */
	public Colour getColour() {
		return this==WEREWOLF? Colour.BLACK: Colour.WHITE;
	}
	
	/**
	 * Any role not listed on the wolf or fox side, including VICTIM and NONE, falls into the human
	 * camp.
	 */
	public Camp getCamp() {
		if (this==WEREWOLF || this==LUNATIC || this==FANATIC) return Camp.GWOLF;
		if (this==FOX || this==IMMORALIST) return Camp.GFOX;
		return Camp.GHUMAN;
	}
	
	public String getShortLabel() {
		return shortLabel;
	}
	
}
