/*
 * Session.request maps each value to one Agent call: SENCE to medium and END to startDay.
 */
package session;

/**
 * 進行から席への要求.
 */
public enum Prompt {
	/** 夜の発言 (番号付き) */
	WHISPER,
	/** 昼の発言 (番号付き) */
	TALK,
	/** 死んだ人間の観戦 (番号付き) */
	WATCH,
	DIVINE,
	/** 霊能 */
	SENCE,
	GUARD,
	ATTACK,
	VOTE,
	/** 夜明け前に翌日の発言を用意する */
	END;
}
