/*
 * Stances an agent can take toward a target.
 */
package werewolf.agent;

/**
 * 対象に対する態度を示す.
 */
public enum Attitude {
	ANSWER,
	QUESTION,
	ATTACK,
	VOTE,
	TRUST,
	DISTRUST,
	NONE;
}
