/*
 * Enumerates causes of death, each with a short label, and getDescription turns a cause into a
 * full sentence about how a player died.
 */
package game.action;

public enum Cause implements Labeled {
	
	VOTED("投票"),
	BITTEN("襲撃"),
	MELTED("呪殺"),
	TAKEN("道連れ"),
	COUNTER("猫又に反撃"),
	CURSED("猫又に呪い殺"),
	NONE("");
	
	private final String label;
	
	private Cause(String label) {this.label=label;}

	@Override
	public String getLabel() {
		return label;
	}
	
	/**
	 * Most causes append the shared suffix, but MELTED and CURSED have their own endings, and NONE
	 * gives an empty string.
	 */
	public String getDescription() {
		String suffix = "されました";
		switch (this) {
		case VOTED:return "投票により処刑"+suffix;
		case BITTEN:return "人狼に襲撃"+suffix;
		case MELTED:return "占い師に占われました";
		case TAKEN:return "妖狐に道連れに"+suffix;
		case COUNTER:return "猫又に反撃"+suffix;
		case CURSED:return "猫又の呪いにかかりました";
		default:return "";
		}
	}

}
