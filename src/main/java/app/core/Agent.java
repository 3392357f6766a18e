/*
 * Calls one seat answers; Session runs them on worker threads, with updateBeliefs ahead of each
 * flush's other calls.
 */
package app.core;

/**
 * 1つの席の行動. ゲームの進行から呼ばれる.
 */
public interface Agent {
	/** 夜が明ける前に、翌日の発言を用意する. */
	void startDay();

	void whisper(int index);

	void talk(int index);

	void vote();

	void divine();

	void medium();

	void guard();

	void attack();

	/** 死んだ後の観戦. */
	void watch();

	void updateBeliefs();
}
