/*
 * Enumerates the camps a role can belong to, each with a display label; NONE has an empty label.
 */
package game.action;

public enum Camp implements Labeled {
	
	GHUMAN("村人陣営"), GWOLF("人狼陣営"), GFOX("妖狐陣営"), NONE("");
	
	private final String label;
	
	private Camp(String label) {this.label=label;}

	@Override
	public String getLabel() {
		return label;
	}
	

}
