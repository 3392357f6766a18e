/*
 * Keeps the game's talk history in three views: one log per role group, one inbox per player, and
 * a roster of players per group that is built once from the players' roles. addTalk routes each
 * entry by the speaker's role. Speakers outside the wolf, freemason and fox groups write only to
 * their own inbox, while members of those groups copy the entry into every member's inbox. An
 * addition notifies SaveManager only when there is no human viewer or the human may see it.
 * Players drain their inboxes through resetPlayerMessages or takeByType, and lastDay records when
 * each player sent OVER so that canSpeakToday can block further talk that day.
 */
package game.action;

import app.game.SaveManager;
import app.roles.Game;
import stats.ListMap;
import werewolf.agent.PlayerAgent;
import werewolf.agent.WerewolfAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 会話ログを保有するクラス.
 */
public class TalkLog {

	/**
	 * 編成を参照するプレイヤーリスト.
	 */
	private final List<WerewolfAgent> players;
	/**
	 * グループ単位で保持している会話ログ.
	 */
	private final ListMap<RoleGroup, List<GameAction>> messagesByGroup;
	/**
	 * 各プレイヤーが保持しているログ.
	 */
	private final ListMap<WerewolfAgent, List<GameAction>> messagesByPlayer;
	/**
	 * グループ単位に参照するリスト. 主に伝達に使用する.
	 */
	private final ListMap<RoleGroup, List<WerewolfAgent>> playersByGroup;
	/**
	 * 各プレイヤーが発言を終えた日.
	 */
	private final int[] lastDay;


	/**
	 * 引数で指定されたプレイヤーリストから自動的にルームを分類して初期化する.
	 * @param players	プレイヤーリスト
	 */
	public TalkLog(List<WerewolfAgent> players) {
		this.players = players;
		messagesByGroup = new ListMap<RoleGroup, List<GameAction>>();
		messagesByPlayer = new ListMap<WerewolfAgent, List<GameAction>>();
		playersByGroup = new ListMap<RoleGroup, List<WerewolfAgent>>();
		// Every group gets an empty log and an empty roster up front, so a later get with any
		// RoleGroup finds a list.
		for (RoleGroup group: RoleGroup.values()) {
			messagesByGroup.put(group, new ArrayList<GameAction>());
			playersByGroup.put(group, new ArrayList<WerewolfAgent>());
		}
		for (WerewolfAgent player: players) {
			messagesByPlayer.put(player, new ArrayList<GameAction>());
			// fromRole places FANATIC in GROUPW here, so fanatics receive wolf talk in their inbox
			// even though addTalk routes their own speech as NONEW; fromRole never returns NONEW,
			// so that roster stays empty.
			RoleGroup group = RoleGroup.fromRole(player.getRole());
			playersByGroup.get(group).add(player);
		}

		// Slots follow the index order of players, and starting at -1 lets every player speak on
		// day index 0, because canSpeakToday needs lastDay to be below the current day.
		lastDay = new int[players.size()];
		for (int i = 0; i < lastDay.length; i++) {
			lastDay[i] = -1;
		}
	}
	/**
	 * 会話ログを返す.
	 * @return	会話ログ
	 */
	public ListMap<RoleGroup, List<GameAction>> getMessagesByGroup() {
		return messagesByGroup;
	}
	/**
	 * 指定されたプレイヤーのログをリセットして、それ以前のログを返す.
	 * @param player	プレイヤー
	 * @return	更新前のログ
	 */
	public synchronized List<GameAction> resetPlayerMessages(WerewolfAgent player) {
		// The old list is swapped out, so entries added afterwards go into the new list while the
		// caller keeps the old one.
		return messagesByPlayer.put(player, new ArrayList<GameAction>());
	}

	/**
	 * 指定されたプレイヤーのログから指定種別のものを取り出して返す.
	 * @param player	プレイヤー
	 * @param actionType	種別
	 * @return	取り出したログ
	 */
	public synchronized List<GameAction> takeByType(WerewolfAgent player, ActionType actionType) {
		List<GameAction> messages = messagesByPlayer.get(player);
		List<GameAction> result = new ArrayList<>();
		// Matching entries keep their inbox order in the result, and removeAll then drops them,
		// leaving entries of other types in place; an unregistered player has no inbox, so
		// messages is null.
		for (GameAction message : messages) {
			if (message.getType().equals(actionType)) {
				result.add(message);
			}
		}
		messages.removeAll(result);
		return result;
	}

	/**
	 * 発言が許可されているか判定する.
	 * @param player	発言をするプレイヤー
	 * @return	発言が許可されている場合はtrue, そうでない場合はfalse.
	 */
	public boolean canSpeakToday(WerewolfAgent player) {
		int index = this.players.indexOf(player);
		// Example: after OVER on day 2, lastDay is 2, so this returns false for the rest of day 2
		// and true from day 3; an unknown player gets index -1 and the array access throws.
		return lastDay[index] < Game.getInstance().getDayIndex();
	}

	/**
	 * ログを追加する. グループに属さない役職の場合は本人のログにのみ追加される.
	 * 追加に応じて、各プレイヤーのログの更新とイベントの通知が行われる.
	 * @param player	追加をするプレイヤー
	 * @param entry		追加するログ
	 * @return	グループのプレイヤーに伝達された場合はtrue, そうでない場合はfalse.
	 */
	public synchronized boolean addTalk(WerewolfAgent player, GameAction entry) {
		Game game = Game.getInstance();
		// The day is stamped on the entry when it is stored, overwriting any earlier value.
		entry.setDay(game.getDayIndex());

		if (entry.getType() == ActionType.OVER) {
			lastDay[players.indexOf(player)] = game.getDayIndex();
		}

		RoleGroup group = RoleGroup.fromRoleWithoutFanatic(player.getRole());
		List<GameAction> log = messagesByGroup.get(group);
		// The group log is appended before the sender check below, so an entry rejected there
		// still stays in the group log.
		log.add(entry);

		PlayerAgent human = game.getHumanView();
		Role role = player.getRole();
		if (RoleGroup.fromRoleWithoutFanatic(role) == RoleGroup.NONEW) {
			List<GameAction> playerLog = messagesByPlayer.get(player);
			playerLog.add(entry);

			// Notification is skipped only when a human is viewing as a different player.
			if (human != null && !human.isSamePlayer(player)) {
				// この場合は表示をしない
			} else {
				int code = (role.getCamp() == Camp.GHUMAN) ? 5 : 6;
				SaveManager.notify(code, playerLog.size(), entry);
			}
			return false;
		}

		// Group speech is copied to other members only when the entry names the speaker as its
		// sender.
		if (!player.getSelf().equals(entry.getPlayer())) {
			SaveManager.showMessage("送信者情報が一致しません" + entry.getPlayer() + " " + player);
			return false;
		}

		group = RoleGroup.fromRole(player.getRole());
		// Delivery uses fromRole, so a fanatic in the wolf roster receives wolf speech.
		for (WerewolfAgent pl : playersByGroup.get(group)) {
			messagesByPlayer.get(pl).add(entry);
		}

		// 閲覧者がいない場合か、閲覧者が同じグループの場合のみ通知する
		if (human == null || group == RoleGroup.fromRole(human.getRole())) {
			int code;
			int entryNum;
			if (role == Role.WEREWOLF) {
				code = 2;
				entryNum = log.size();
			} else if (role == Role.FREEMASON) {
				code = 3;
				entryNum = log.size();
			} else if (role == Role.FOX) {
				code = 4;
				entryNum = log.size();
			} else {
				if (role.getCamp() == Camp.GHUMAN) {
					SaveManager.notify(5, log.size(), entry);
					return true;
				} else {
					SaveManager.notify(6, log.size(), entry);
					return true;
				}
			}
			SaveManager.notify(code, entryNum, entry);
		}

		return true;
	}

	/**
	 * 人狼グループのログに追加する.
	 * @param entry	追加するログ
	 */
	public synchronized void addWerewolfEntry(GameAction entry) {
		Game game = Game.getInstance();
		entry.setDay(game.getDayIndex());

		RoleGroup group = RoleGroup.GROUPW;
		// Only the GROUPW log receives this entry; no per-player inbox is touched.
		List<GameAction> entries = messagesByGroup.get(group);
		entries.add(entry);

		PlayerAgent human = game.getHumanView();
		// A human fanatic passes this check, because fromRole places FANATIC in GROUPW.
		if (human != null && group != RoleGroup.fromRole(human.getRole()))
			return;

		SaveManager.notify(2, entries.size(), entry);
	}

	/**
	 * グループRのログに追加し、背徳者のプレイヤーにも伝達する.
	 * @param entry	追加するログ
	 */
	public synchronized void addToNoneGroup(GameAction entry) {
		Game game = Game.getInstance();
		entry.setDay(game.getDayIndex());

		RoleGroup group = RoleGroup.NONER;

		List<GameAction> entries = messagesByGroup.get(group);
		entries.add(entry);

		PlayerAgent human = game.getHumanView();
		if (human == null || human.getRole() == Role.IMMORALIST) {
			SaveManager.notify(6, entries.size(), entry);
		}

		// Scans every inbox by position and appends the entry to each IMMORALIST player's inbox,
		// since no group roster holds those players together.
		for (int i = 0; i < messagesByPlayer.size(); i++) {
			WerewolfAgent agent = messagesByPlayer.keyAt(i);

			if (agent.getRole() == Role.IMMORALIST) {
				messagesByPlayer.valueAt(i).add(entry);
			}
		}
	}

}
