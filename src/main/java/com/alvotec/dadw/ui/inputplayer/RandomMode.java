/*
 * Choices for the random button: each constant says whether the name, the parameters or both are
 * randomized, with its display label.
 */
package com.alvotec.dadw.ui.inputplayer;

public enum RandomMode {
	RANDOM_PARAM_NAME("名前＋パラメータ"),
	RANDOM_PARAM("パラメータ"),
	RANDOM_NAME("名前");
	final String label;
	RandomMode(String label){
		this.label=label;
	}
	public boolean randomizesName(){
		return this==RANDOM_NAME||this==RANDOM_PARAM_NAME;
	}
	public boolean randomizesParams(){
		return this==RANDOM_PARAM||this==RANDOM_PARAM_NAME;
	}
	public String getLabel(){
		return label;
	}
}
