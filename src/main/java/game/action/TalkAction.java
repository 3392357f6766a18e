/*
 * Turns a speech act into a Japanese sentence. Each constant carries a short label returned by
 * getLabel and overrides compose to build text from a player and a target. Most constants write
 * the shared "player は target" prefix through appendPair and then add their own verb ending. A few
 * use the target or the player alone in another pattern, and SKIP, OVER, ERROR and NONE return
 * fixed text without reading either argument. The label and the composed ending differ for most
 * constants, so callers that need the sentence must call compose rather than getLabel.
 */
package game.action;

import stats.StringBuilderPool;

/**
 * 発話行為.
 */
public enum TalkAction implements Labeled {
	/**
	 * Example: a non-Labeled player whose text is A and a Labeled target labelled B give "AはBです";
	 * the suffix follows the target directly, with no を or に particle as in the endings below.
	 */
	IS("です") {
		@Override
		public String compose(Object player, Object target) {
			final StringBuilder sb = StringBuilderPool.getInstance().acquire();
			appendPair(player, target, sb);
			sb.append("です");
			return StringBuilderPool.getInstance().toStringAndRelease(sb);
		}
	},
	/**
	 * The label reads as an ongoing state, while compose writes the first-person "を信じます", so the
	 * label and the sentence cannot stand in for each other.
	 */
	TRUST("信じています") {
		@Override
		public String compose(Object player, Object target) {
			final StringBuilder sb = StringBuilderPool.getInstance().acquire();
			appendPair(player, target, sb);
			sb.append("を信じます");
			return StringBuilderPool.getInstance().toStringAndRelease(sb);
		}
	},
	DISTRUST("疑っています") {
		@Override
		public String compose(Object player, Object target) {
			final StringBuilder sb = StringBuilderPool.getInstance().acquire();
			appendPair(player, target, sb);
			sb.append("を疑います");
			return StringBuilderPool.getInstance().toStringAndRelease(sb);
		}
	},
	VOTE("投票します") {
		@Override
		public String compose(Object player, Object target) {
			final StringBuilder sb = StringBuilderPool.getInstance().acquire();
			appendPair(player, target, sb);
			sb.append("に投票します");
			return StringBuilderPool.getInstance().toStringAndRelease(sb);
		}
	},
	COMINGOUT("CO") {
		@Override
		public String compose(Object player, Object target) {
			final StringBuilder sb = StringBuilderPool.getInstance().acquire();
			appendPair(player, target, sb);
			sb.append("をCOします");
			return StringBuilderPool.getInstance().toStringAndRelease(sb);
		}
	},
	/**
	 * LIE shares the label "する" with DO, but ends with "をします" where DO ends with "をする", so the two
	 * constants differ only in their compose output.
	 */
	LIE("する") {
		@Override
		public String compose(Object player, Object target) {
			final StringBuilder sb = StringBuilderPool.getInstance().acquire();
			appendPair(player, target, sb);
			sb.append("をします");
			return StringBuilderPool.getInstance().toStringAndRelease(sb);
		}
	},
	PLAYER_COMINGOUT("人COする") {
		@Override
		public String compose(Object player, Object target) {
			final StringBuilder sb = StringBuilderPool.getInstance().acquire();
			// target must implement Labeled or the cast throws ClassCastException, while player is
			// appended as is with "人は" right after it; an Integer 2 and a target labelled L give
			// "2人はLをCOしたいです".
			sb.append(player).append("人は").append(((Labeled)target).getLabel()).append("をCOしたいです");
			return StringBuilderPool.getInstance().toStringAndRelease(sb);
		}
	},
	DIVINE("占う") {
		@Override
		public String compose(Object player, Object target) {
			final StringBuilder sb = StringBuilderPool.getInstance().acquire();
			appendPair(player, target, sb);
			sb.append("を占いました");
			return StringBuilderPool.getInstance().toStringAndRelease(sb);
		}
	},
	SENSE("霊視") {
		@Override
		public String compose(Object player, Object target) {
			final StringBuilder sb = StringBuilderPool.getInstance().acquire();
			appendPair(player, target, sb);
			sb.append("を霊視しました");
			return StringBuilderPool.getInstance().toStringAndRelease(sb);
		}
	},
	GUARD("護衛") {
		@Override
		public String compose(Object player, Object target) {
			final StringBuilder sb = StringBuilderPool.getInstance().acquire();
			appendPair(player, target, sb);
			sb.append("を護衛しました");
			return StringBuilderPool.getInstance().toStringAndRelease(sb);
		}
	},
	ATTACK("襲撃") {
		@Override
		public String compose(Object player, Object target) {
			final StringBuilder sb = StringBuilderPool.getInstance().acquire();
			appendPair(player, target, sb);
			sb.append("を襲撃します");
			return StringBuilderPool.getInstance().toStringAndRelease(sb);
		}
	},
	EXECUTE("処刑") {
		@Override
		public String compose(Object player, Object target) {
			final StringBuilder sb = StringBuilderPool.getInstance().acquire();
			// Only target is read here, so player may be anything, including null.
			sb.append(target).append("が処刑されました");
			return StringBuilderPool.getInstance().toStringAndRelease(sb);
		}
	},
	TAKE("道連れにする") {
		@Override
		public String compose(Object player, Object target) {
			final StringBuilder sb = StringBuilderPool.getInstance().acquire();
			appendPair(player, target, sb);
			sb.append("を道連れにしました");
			return StringBuilderPool.getInstance().toStringAndRelease(sb);
		}
	},
	CURSE("呪い殺す") {
		@Override
		public String compose(Object player, Object target) {
			final StringBuilder sb = StringBuilderPool.getInstance().acquire();
			appendPair(player, target, sb);
			sb.append("を呪い殺しました");
			return StringBuilderPool.getInstance().toStringAndRelease(sb);
		}
	},
	ELIMINATE("除外") {
		@Override
		public String compose(Object player, Object target) {
			final StringBuilder sb = StringBuilderPool.getInstance().acquire();
			sb.append(target).append("が無残な姿で発見されました");
			return StringBuilderPool.getInstance().toStringAndRelease(sb);
		}
	},
	PRETEND("騙る") {
		@Override
		public String compose(Object player, Object target) {
			final StringBuilder sb = StringBuilderPool.getInstance().acquire();
			appendPair(player, target, sb);
			sb.append("を騙ります");
			return StringBuilderPool.getInstance().toStringAndRelease(sb);
		}
	},
	PLAYER_PRETEND("人騙る") {
		@Override
		public String compose(Object player, Object target) {
			final StringBuilder sb = StringBuilderPool.getInstance().acquire();
			// Same argument rules as PLAYER_COMINGOUT: target must be Labeled and player is
			// appended as plain text.
			sb.append(player).append("人は").append(((Labeled)target).getLabel()).append("を騙りたいです");
			return StringBuilderPool.getInstance().toStringAndRelease(sb);
		}
	},
	DAY("日目") {
		@Override
		public String compose(Object player, Object target) {
			final StringBuilder sb = StringBuilderPool.getInstance().acquire();
			// The roles of the arguments are swapped: target gives the day number, appended as is,
			// and player must be Labeled and gives the action label; target 3 and a player
			// labelled L give "3日目にLされました".
			sb.append(target).append("日目に").append(((Labeled)player).getLabel()).append("されました");
			return StringBuilderPool.getInstance().toStringAndRelease(sb);
		}
	},
	ORDER("指令") {
		@Override
		public String compose(Object player, Object target) {
			final StringBuilder sb = StringBuilderPool.getInstance().acquire();
			appendPair(player, target, sb);
			sb.append("に指示します");
			return StringBuilderPool.getInstance().toStringAndRelease(sb);
		}
	},
	SKIP("待機") {
		@Override
		public String compose(Object player, Object target) {
			return "待機";
		}
	},
	OVER("以上") {
		@Override
		public String compose(Object player, Object target) {
			return "以上";
		}
	},
	WIN("勝利") {
		@Override
		public String compose(Object player, Object target) {
			final StringBuilder sb = StringBuilderPool.getInstance().acquire();
			// Only player is read, and it must be Labeled; target is ignored.
			sb.append(((Labeled)player).getLabel()).append("が勝利しました");
			return StringBuilderPool.getInstance().toStringAndRelease(sb);
		}
	},
	ASK("質問") {
		@Override
		public String compose(Object player, Object target) {
			final StringBuilder sb = StringBuilderPool.getInstance().acquire();
			appendPair(player, target, sb);
			sb.append("に質問します");
			return StringBuilderPool.getInstance().toStringAndRelease(sb);
		}
	},
	DO("する") {
		@Override
		public String compose(Object player, Object target) {
			final StringBuilder sb = StringBuilderPool.getInstance().acquire();
			appendPair(player, target, sb);
			sb.append("をする");
			return StringBuilderPool.getInstance().toStringAndRelease(sb);
		}
	},

	ERROR("エラー") {
		@Override
		public String compose(Object player, Object target) {
			return "エラー";
		}
	},
	NONE("なし") {
		@Override
		public String compose(Object player, Object target) {
			// Returns an empty string rather than the label "なし", so NONE produces no visible
			// sentence.
			return "";
		}
	};

	/**
	 * Fixed per constant and exposed only through getLabel; no compose body reads it.
	 */
	private final String label;

	TalkAction(String label) {
		this.label = label;
	}
	@Override
	public String getLabel() {
		return this.label;
	}

	public abstract String compose(Object player, Object target);

	/**
	 * Writes "playerはtarget" into sb. A Labeled argument contributes its label; anything else goes
	 * through StringBuilder.append(Object), which uses String.valueOf, so a null argument becomes
	 * "null" instead of throwing.
	 */
	protected void appendPair(Object player, Object target, StringBuilder sb) {
		if (player instanceof Labeled)
			sb.append(((Labeled)player).getLabel());
		else
			sb.append(player);

		sb.append("は");

		if (target instanceof Labeled)
			sb.append(((Labeled)target).getLabel());
		else
			sb.append(target);
	}
}
