/*
 * Turns a subject, verb and object into Japanese text. QUESTION builds a prompt that asks about
 * whichever single part is Target.WHO or TalkAction.DO, while NONE states the sentence through the
 * verb's compose. Each prompt builder borrows a StringBuilder from the shared pool and hands it
 * back when converting it to a String.
 */
package game.action;

import stats.StringBuilderPool;

public enum Question implements Labeled {
	
	QUESTION ("質問") {
		@Override
		public String ask(Object subject, TalkAction verb, Object object) {
			return buildPrompt(subject, verb, object);
		}
	},
	
	NONE ("") {
		@Override
		public String ask(Object subject, TalkAction verb, Object object) {
			return verb.compose(subject, object);
		}
	},
	
	;
	
	private final String label;
	
	private Question (String label) {
		this.label = label;
	}
	
	@Override
	public String getLabel() {
		return this.label;
	}
	
	public abstract String ask(Object subject, TalkAction verb, Object object);
	
	/**
	 * Exactly one part must be the unknown. WHO as subject asks who acts on the object, DO as verb
	 * asks for an opinion, and WHO as object asks whom the subject acts on; for example, subject
	 * WHO with verb VOTE and a player object gives an object prompt.
	 */
	public final String buildPrompt(Object subject, TalkAction verb, Object object) {
		boolean s = (subject==Target.WHO);
		boolean v = (verb==TalkAction.DO);
		boolean o = (object==Target.WHO);
		if (s && !v && !o) {
			return this.buildObjectPrompt(verb, object);
		} else if (v && !s && !o) {
			return this.buildThinkPrompt(subject, object);
		} else if (o && !s && !v) {
			return this.buildSubjectPrompt(subject, verb);
		}
		// No unknown part, or more than one, falls through to null, which ask then returns to its
		// caller.
		return null;
	}
	
	/**
	 * Used when the object is unknown: it asks whom the subject acts on with the verb.
	 */
	public final String buildSubjectPrompt(Object subject, TalkAction verb) {
		StringBuilder builder = StringBuilderPool.getInstance().acquire()
		.append(subject).append("は誰を").append(verb.getLabel()).append("か?");
		return StringBuilderPool.getInstance().toStringAndRelease(builder);
	}
	
	public final String buildObjectPrompt(TalkAction verb, Object object) {
		StringBuilder builder = StringBuilderPool.getInstance().acquire()
		.append("誰が").append(object).append("を").append(verb.getLabel()).append("か?");
		return StringBuilderPool.getInstance().toStringAndRelease(builder);
	}
	
	public final String buildThinkPrompt(Object subject, Object object) {
		StringBuilder builder = StringBuilderPool.getInstance().acquire()
		.append(subject).append("は").append(object).append("をどう思いますか?");
		return StringBuilderPool.getInstance().toStringAndRelease(builder);
	}

}
