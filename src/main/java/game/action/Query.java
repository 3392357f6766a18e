/*
 * Holds a subject, verb and object statement plus a question type. It renders itself as text
 * through Question.ask and tests itself against a partial pattern in which null parts act as
 * wildcards.
 */
package game.action;

import stats.StringBuilderPool;
import werewolf.agent.Player;

public class Query {

	private final Question type;

	private final Object subject;

	private final TalkAction verb;

	private final Object object;

	/**
	 * With no type given the query is a plain statement, so ask goes through the verb's compose.
	 */
	public Query(Object s, TalkAction v, Object o) {
		this.type = Question.NONE;
		this.subject = s;
		this.verb = v;
		this.object = o;
	}

	public Query(Question type, Object s, TalkAction v, Object o) {
		this.type = type;
		this.subject = s;
		this.verb = v;
		this.object = o;
	}

	public Question getType() {
		return type;
	}

	/**
	 * Target.I is replaced by the asking player's name before rendering; any other subject passes
	 * through unchanged.
	 */
	public String ask(Player me) {
		if (subject == Target.I) {
			return type.ask(me.getName(), verb, object);
		}
		return type.ask(subject, verb, object);
	}

	public Object getObject() {
		return object;
	}

	public Object getSubject() {
		return subject;
	}

	public TalkAction getVerb() {
		return verb;
	}

	/**
	 * Compares parts by identity, not equals, so only the same instances match; for example,
	 * matches(null, v, null) checks only the verb.
	 */
	public boolean matches(Object s, TalkAction v, Object o) {
		if (s != null && subject != s) {
			return false;
		}
		else if (v != null && verb != v) {
			return false;
		}
		else if (o != null && object != o) {
			return false;
		}
		return true;
	}

	public String toString() {
		StringBuilder builder = StringBuilderPool.getInstance().acquire()
				.append(subject).append(" ")
				.append(verb).append(" ")
				.append(object);
		return StringBuilderPool.getInstance().toStringAndRelease(builder);
	}
	
}
