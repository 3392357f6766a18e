/*
 * Enumerates judgement colours with labels, and blend combines two of them into one.
 */
package game.action;

public enum Colour implements Labeled {
	
	WHITE("白"), BLACK("黒"), GREY("灰"), PANDA("パンダ"), NONE("");
	
	private final String label;
	
	private Colour (String label) {
		this.label = label;
	}
	
	@Override
	public String getLabel() {
		return this.label;
	}
	
	/**
	 * NONE wins over everything, then PANDA; GREY gives way to the other colour, so GREY with
	 * BLACK gives BLACK, while WHITE with BLACK gives PANDA.
	 */
	public Colour blend(Colour col) {
		if (this==NONE || col==NONE) return NONE;
		if (this==PANDA || col==PANDA) return PANDA;
		if (this==col) return col;
		if (this==GREY) return col;
		if (col==GREY) return this;
		
		return PANDA;
	}

}
