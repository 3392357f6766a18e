package game.action;

/**
 * ゲーム中における役職のグループ選別を行う.
 */
public enum RoleGroup {
	/** 人狼および狂信者のグループ. */
	GROUPW("狼"),
	/** 共鳴者のグループ. */
	GROUPM("共有"),
	/** 妖狐のグループ. */
	GROUPF("狐"),
	/** いずれのグループにも属さないグループR. */
	NONER("NR"),
	/** いずれのグループにも属さないグループW. */
	NONEW("NW"),
	;

	RoleGroup(String label) {
	}

	/**
	 * 役職からグループを選出する.
	 * @param role	役職
	 * @return	選出されたグループ. いずれにも属さない場合は{@link #NONER}が選出される.
	 */
	public static RoleGroup fromRole(final Role role) {
		// FANATIC joins GROUPW here, and every other ungrouped role falls to NONER. A null role
		// throws NullPointerException.
		switch (role) {
			case WEREWOLF:
			case FANATIC:
				return GROUPW;
			case FREEMASON:
				return GROUPM;
			case FOX:
				return GROUPF;
			default:
				return NONER;
		}
	}

	/**
	 * 役職からグループを選出する. 狂信者は人狼のグループに含めない.
	 * @param role	役職
	 * @return	選出されたグループ. いずれにも属さない場合は{@link #NONEW}が選出される.
	 */
	public static RoleGroup fromRoleWithoutFanatic(final Role role) {
		// FANATIC is left out here and falls to NONEW.
		switch (role) {
			case WEREWOLF:
				return GROUPW;
			case FREEMASON:
				return GROUPM;
			case FOX:
				return GROUPF;
			default:
				return NONEW;
		}
	}
}
