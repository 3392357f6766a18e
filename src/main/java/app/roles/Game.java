/*
 * Runs a werewolf game from one shared instance: setup checks role counts, binds agents to players
 * and assigns roles, then playGame alternates night and day phases until checkWinner names a camp.
 * Setup must run validateRoleCounts, then setPlayerRoles, then assignRoles, then setMyPlayer,
 * which is the order restoreSettings repeats from savedState, because each step reads fields the
 * one before it filled. In each phase the session prompts the living agents. The synchronized
 * request methods record votes, divinations, guards and attacks on tally boards, which runDay and
 * runVote reset and count around each session flush. Deaths are gathered into a player-to-cause
 * map and applied by eliminate, which updates the alive lists, the turn log and the engine state.
 */
package app.roles;

import android.graphics.Color;
import app.game.Palette;
import app.game.PaletteColor;
import app.game.SaveManager;
import app.game.log.EventBus;
import app.game.log.LogEntry;
import com.alvotec.dadw.ui.game.RoleType;
import game.action.ActionLog;
import game.action.ActionType;
import game.action.Camp;
import game.action.Cause;
import game.action.Colour;
import game.action.GameAction;
import game.action.Query;
import game.action.Role;
import game.action.RoleGroup;
import game.action.Target;
import game.action.TalkAction;
import game.action.TalkLog;
import game.action.Turn;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import session.Prompt;
import session.Session;
import stats.IntList;
import stats.ListMap;
import stats.StringBuilderPool;
import stats.WeightedStats;
import werewolf.agent.ActionQueue;
import werewolf.agent.Player;
import werewolf.agent.PlayerAgent;
import werewolf.agent.WerewolfAgent;

/**
 * The only instance is INSTANCE; the private constructor calls reset, so every per-game reference
 * starts null until the setup methods fill it.
 */
public class Game {
	public static final Game INSTANCE = new Game();

	/**
	 * 初日犠牲者
	 */
	private WerewolfAgent bitten;
	/**
	 * Holds NONE first, then every role with a nonzero count in enum declaration order, then
	 * VICTIM if it is not already present; indexOfRole reports positions in this list and returns
	 * -1 for a role that is absent.
	 */
	private List<Role> roleOrder;
	/**
	 * View of the agent whose player id was given to setMyPlayer; it is null when no agent
	 * matches, and the methods that use it check for null first.
	 */
	private PlayerAgent humanView;
	/**
	 * Maximum number of vote rounds in runVote before a tie is broken by findWinner; configure
	 * caps it at 10.
	 */
	private int voteLimit = 4;
	/**
	 * Maps player id to an RGB int and is built in initializeRound; getColor falls back to opaque
	 * black for ids missing from it or when it is null.
	 */
	private ListMap<Integer, Integer> colors;
	/**
	 * Set only by computeSpare and cleared by reset.
	 */
	private int spareCount;
	/**
	 * Shared game-action log: day talk is gated by canAct, and votes, eliminations and the final
	 * results are submitted here.
	 */
	private ActionLog eventLog;

	/**
	 * Talk log for group and whisper lines: night talk is gated by canSpeakToday, and the attack
	 * entries and the fox list for immoralists go here.
	 */
	private TalkLog notifier;
	/**
	 * 投票の履歴
	 */
	private RoundHistory voteHistory;
	/**
	 * Per-day death causes plus the attack and guard records; replayEvents replaces the whole
	 * object with the one it is given.
	 */
	private app.roles.ActionLog turnLog;
	/**
	 * ゲームの状態
	 */
	private GameEngine state;
	/**
	 * ゲーム開始時のプレイヤーの役職
	 */
	private ListMap<WerewolfAgent, Role> playerRoles;
	/**
	 * ゲーム開始時のプレイヤーとエージェント
	 */
	private ListMap<Player, WerewolfAgent> agentPlayers;
	/**
	 * ゲーム開始時のプレイヤーと名前
	 */
	private List<String> playerNames;
	/**
	 * 生存しているエージェントのリスト
	 */
	private List<WerewolfAgent> playerList;
	/**
	 * 生存しているプレイヤーのリスト
	 */
	private List<Player> aliveAgents;
	/**
	 * 割り当て数が1以上の役職のリスト
	 */
	private List<Role> presentRoles;
	/**
	 * 最後に処刑されたプレイヤー
	 */
	private Player lastExecuted;
	/**
	 * True when the last attack landed: runDay sets it when the target was not guarded and was not
	 * a fox, and runNight always sets it. getAttackTarget reports the attack target only while
	 * this is false.
	 */
	private boolean attackable;
	/**
	 * 経過日数。夜の排除時に1加算される
	 */
	private int dayIndex;
	/**
	 * 背徳者が配役に含まれるかどうか
	 */
	private boolean immoralistPresent;
	/**
	 * The three vote tallies and the attack statistics are rebuilt in initializeRound; voteBoard
	 * is reset for each vote round, and the others are reset at the start of each night.
	 */
	private VoteTally voteBoard;
	private VoteTally divineBoard;
	private VoteTally guardBoard;
	private PairStatistics attackBoard;

	/**
	 * Pseudo-player used as the sender of the final GM info and checked by findPlayer before any
	 * real player.
	 */
	private Player gmAgent = new Player("$GM", "GM", -1);
	/**
	 * ゲーム開始時の役職ごとの割り当て数
	 */
	private EnumMap<Role, Integer> roleCounts = null;
	/**
	 * 人狼のパターンごとの出現確率
	 */
	private ListMap<IntList, Double> probabilities = null;
	/**
	 * Sum of all role counts, recomputed from zero by validateRoleCounts; assignRoles requires
	 * exactly this many agents.
	 */
	private int playerCount = 0;
	/**
	 * Derived from the alive count by updateDayCount and cleared by replayEvents and reset.
	 */
	private int dayCount;
	public int getDayCount() {
		return dayCount;
	}

	private int timeLimit = 4;

	public int indexOfRole(Role role) {
		return roleOrder.indexOf(role);
	}

	/**
	 * Number of talk rounds in each night phase, and also in each day phase of runVote; configure
	 * raises any value below 5 to 5.
	 */
	private int nightTalkCount = 10;
	private boolean openInfo = false;

	public boolean isOpenInfo() {
		return openInfo;
	}

	private Session session = null;
	private int myPlayerId = -1;
	private String chatTitle = "";

	public void setChatTitle(String title) {
		chatTitle = title;
	}

	public String getChatTitle() {
		return chatTitle;
	}

	/**
	 * Keeps the inputs of validateRoleCounts, setPlayerRoles and setMyPlayer so that
	 * restoreSettings can rebuild the same setup.
	 */
	Assignment savedState = new Assignment();

	public static Game getInstance() {
		return INSTANCE;
	}

	public StringBuilder getTurnBuffer() {
		return turnLog.toCsv();
	}

	public Player getLastExecuted() {
		return lastExecuted;
	}

	/**
	 * Clamps the settings: for example configure(12, 20, 3, true) stores voteLimit 10, timeLimit
	 * 16 and nightTalkCount 5. Only voteLimit and timeLimit have an upper cap, and only
	 * nightTalkCount has a lower bound.
	 */
	public void configure(int voteLimit, int timeLimit, int nightTalkCount,
			boolean openInfo) {
		this.voteLimit = voteLimit >= 10 ? 10 : voteLimit;
		this.timeLimit = timeLimit >= 16 ? 16 : timeLimit;
		this.nightTalkCount = nightTalkCount <= 5 ? 5 : nightTalkCount;
		this.openInfo = openInfo;
	}

	public int getSpareCount() {
		return spareCount;
	}

	/**
	 * Werewolves and fanatics get the latest attack target from the turn log; every other role
	 * gets null.
	 */
	public Player getWolfTarget(WerewolfAgent agent) {
		if (agent.getRole() == Role.WEREWOLF || agent.getRole() == Role.FANATIC) {
			return turnLog.getLastPlainAction();
		}
		return null;
	}

	/**
	 * Returns the last target this hunter guarded, taken from the end of its list in the turn
	 * log's target map, or null when the hunter has no entry.
	 */
	public Player getGuardTarget(WerewolfAgent agent) {
		if (agent.getRole() == Role.HUNTER) {
			List<Player> guards = turnLog.getTargetMap().get(agent.getSelf());
			if (guards == null) {
				return null;
			}
			return guards.get(guards.size() - 1);
		}
		return null;
	}

	public PlayerAgent getHumanView() {
		return humanView;
	}

	/**
	 * Works only after validateRoleCounts succeeds, because it unboxes counts for VILLAGER, HUNTER
	 * and MEDIUM; validation stores a 0 for any role missing from the input map, so these lookups
	 * are never null then.
	 */
	public boolean hasMajorityMedium() {
		return roleCounts.get(Role.VILLAGER) + roleCounts.get(Role.HUNTER) > roleCounts
				.get(Role.MEDIUM);
	}

	/**
	 * Adds up the trust values that every living agent except the human's own gives each player,
	 * then divides each sum by one less than the number of players found. For example, with five
	 * players in means each sum is divided by 4. humanView must be set, because it supplies the
	 * excluded player and computes the published scores.
	 */
	public void publishProbabilities() {
		PlayerAgent self = Game.getInstance().getHumanView();
		ListMap<Player, Double> means = new ListMap<>();
		for (WerewolfAgent agent : playerList) {
			if (self.getSelfTarget().equals(agent.getSelf())) {
				continue;
			}
			ListMap<Player, Double> trusts = agent.getTrust();
			for (int i = 0; i < trusts.size(); i++) {
				Player player = trusts.keyAt(i);
				double val = trusts.valueAt(i);
				int index = means.indexOfKey(player);
				// The first value seen for a player is stored as it is; later values are added to
				// the stored value and written back under the same key, so the map size does not
				// change.
				if (index < 0) {
					means.put(player, val);
				} else {
					player = means.keyAt(index);
					val = means.valueAt(index) + val;
					means.put(player, val);
				}
			}
		}
		for (int i = 0; i < means.size(); i++) {
			Player player = means.keyAt(i);
			double val = means.valueAt(i);
			means.put(player, val / (means.size() - 1));
		}
		List<LogEntry> data = self.computeScores(means);
		EventBus.getInstance().publish(data);
	}

	/**
	 * Publishes one ATTACK entry covering every recorded attack, then one GUARD entry per hunter
	 * with all of that hunter's guards, then the engine's result list.
	 */
	public void publishActionHistory() {
		EventBus bus = EventBus.getInstance();
		List<LogEntry> entries = new ArrayList<>();
		GameAction attacks = GameAction.attackAll(turnLog.getPlainActions());
		entries.add(new LogEntry(RoleType.ATTACK, attacks));
		ListMap<Player, List<Player>> guards = turnLog.getTargetMap();
		for (int i = 0; i < guards.size(); i++) {
			entries.add(new LogEntry(RoleType.GUARD,
					GameAction.guardAll(guards.keyAt(i), guards.valueAt(i))));
		}
		entries.addAll(state.buildResultList());
		bus.publishActions(entries);
	}

	/**
	 * Applies one batch of deaths. A night batch first advances dayIndex, so night deaths are
	 * logged under the new day. Each victim is removed from playerList and aliveAgents and
	 * deactivated. The human is shown the cause of their own death. Last, the engine state and the
	 * day count are refreshed from the new alive count.
	 */
	private void eliminate(ListMap<Player, Cause> actions, TalkAction action) {
		if (action == TalkAction.ELIMINATE) {
			// 夜の排除時に日数を加算する
			dayIndex += 1;
		}
		// An empty batch, such as a night where the attack was guarded, submits no action but
		// still updates the state and the day count.
		if (actions.size() > 0) {
			eventLog.submit(GameAction.eliminateOrExecute(actions, action));
		}
		for (int i = 0; i < actions.size(); i++) {
			Player key = actions.keyAt(i);
			Cause cause = actions.valueAt(i);
			turnLog.addEntry(dayIndex, cause, key);
			for (Iterator<WerewolfAgent> iterator = playerList.iterator(); iterator
					.hasNext();) {
				WerewolfAgent agent = iterator.next();
				if (!agent.getSelf().equals(key)) {
					continue;
				}
				iterator.remove();
				agent.deactivate();
				if (humanView != null
						&& agent.getSelf().equals(humanView.getSelfTarget())) {
					SaveManager.showMessage(cause.getDescription());
				}
				break;
			}
			aliveAgents.remove(key);
		}
		state.update();
		updateDayCount(action);
	}

	/**
	 * Once the human's agent is dead, the human is sent WATCH prompts so they can follow phases
	 * they can no longer act in.
	 */
	private void watchNight(int index) {
		if (humanView != null && !humanView.isAlive()) {
			session.request(humanView.getPlayer(), Prompt.WATCH, index);
		}
	}

	private void endHumanTurn() {
		if (humanView != null) {
			humanView.resetWatch();
		}
	}

	/**
	 * Computes how many executions can still happen: for example, 9 alive after an execution gives
	 * (9-2)/2 = 3, and 9 alive after a night gives (9-1)/2 = 4. Integer division drops the odd
	 * remainder.
	 */
	public void updateDayCount(TalkAction action) {
		int limit = aliveAgents.size();
		if (action == TalkAction.EXECUTE) {
			limit -= 2;
		} else {
			limit -= 1;
		}
		dayCount = limit / 2;
	}

	/**
	 * Builds the per-game logs and boards from the agents in agentPlayers order, so aliveAgents
	 * follows that order. Colors are assigned by that same index, which relies on assignRoles
	 * having checked that the agent count equals playerCount.
	 */
	private void initializeRound() {
		aliveAgents = new ArrayList<>(playerCount);
		List<WerewolfAgent> agents = agentPlayers.values;
		eventLog = new ActionLog(agents);
		turnLog = new app.roles.ActionLog(playerCount);
		notifier = new TalkLog(agents);
		voteHistory = new RoundHistory(playerCount);
		for (WerewolfAgent agent : agents) {
			aliveAgents.add(agent.getSelf());
		}
		state = new GameEngine();
		voteBoard = new VoteTally(aliveAgents);
		divineBoard = new VoteTally(aliveAgents);
		attackBoard = new PairStatistics(aliveAgents);
		guardBoard = new VoteTally(aliveAgents);
		Palette palette = new Palette(playerCount);
		// The palette is optimized for 500 iterations per player before its colors are read.
		palette.optimize(playerCount * 500);
		PaletteColor[] allocated = palette.getColors();
		colors = new ListMap<>();
		for (int i = 0; i < playerCount; i++) {
			colors.put(aliveAgents.get(i).getId(), allocated[i].toRgb());
		}
	}

	/**
	 * Synchronized because agents record choices on the shared boards. A seer's choice is counted,
	 * and the seer immediately gets the colour of the target's real role. Any other role gets null
	 * and a message.
	 */
	public synchronized GameAction requestDivine(WerewolfAgent agent, Player target) {
		if (agent.getRole() == Role.SEER) {
			divineBoard.addVote(agent.getSelf(), target);
			return GameAction.gmInfoIs(target,
					agentPlayers.get(target).getRole().getColour());
		} else {
			SaveManager.showMessage("占い師以外の役職が占いの要求をしました"
					+ agent.getName() + "→" + target);
			return null;
		}
	}

	/**
	 * Counts a guard only when the caller is a hunter; anything else only produces a message.
	 */
	public synchronized void requestGuard(WerewolfAgent agent, Player target) {
		if (agent.getRole() == Role.HUNTER) {
			guardBoard.addVote(agent.getSelf(), target);
		} else {
			SaveManager.showMessage("狩人以外の役職が護衛の要求をしました"
					+ agent.getName() + "→" + target);
		}
	}

	/**
	 * Counts a vote from any caller with no role check; eligibility comes from which agents
	 * runVote asks.
	 */
	public synchronized void requestVote(WerewolfAgent agent, Player target) {
		voteBoard.addVote(agent.getSelf(), target);
	}

	/**
	 * Adds a weighted attack choice only when a werewolf picks a living non-werewolf; a non-wolf
	 * caller, a wolf target or a dead target is rejected with a message and recorded nowhere.
	 */
	public synchronized void requestAttack(WerewolfAgent agent, Player target,
			double weight) {
		if (agent.getRole() != Role.WEREWOLF) {
			SaveManager.showMessage("人狼以外の役職が襲撃の要求をしました"
					+ agent.getName() + "→" + target);
			return;
		}
		if (agentPlayers.get(target).getRole() == Role.WEREWOLF) {
			SaveManager.showMessage("人狼が人狼の襲撃を要求をしました"
					+ agent.getName() + "→" + target);
			System.out.println("attack wolf");
			return;
		} else {
			if (!aliveAgents.contains(target)) {
				SaveManager.showMessage("人狼が死者の襲撃を要求をしました"
						+ agent.getName() + "→" + target);
				System.out.println("attack dead");
				return;
			} else {
				attackBoard.addTransition(agent.getSelf(), target, weight);
			}
		}
	}

	public List<Player> getExcluded() {
		return state.getFreemasonMembers();
	}

	/**
	 * Reports the colour of the role of lastExecuted; runDay sends the medium prompt only when
	 * dayIndex is above 0.
	 */
	public synchronized GameAction requestMedium(WerewolfAgent agent) {
		Player target = lastExecuted;
		if (agent.getRole() == Role.MEDIUM) {
			return GameAction.gmInfoIs(target,
					agentPlayers.get(target).getRole().getColour());
		} else {
			SaveManager.showMessage("霊能者師以外の役職が霊能の要求をしました"
					+ agent.getName() + "→" + target);
			return null;
		}
	}

	/**
	 * Runs one night in a fixed order: reset the boards, hold the whisper rounds, ask each ability
	 * role, resolve the attack and its side effects, collect the deaths, send END prompts, and
	 * eliminate. Deaths are only gathered in votes until eliminate, so agents still see the
	 * victims alive during the END prompts.
	 */
	public void runDay() {
		ListMap<Player, Cause> votes = new ListMap<>();
		divineBoard.reset(aliveAgents);
		attackBoard.reset(aliveAgents);
		guardBoard.reset(aliveAgents);
		state.update();
		state.settleCatState();
		int k;
		for (k = 0; k < nightTalkCount; k++) {
			session.beginPhase("発言（夜）", k, nightTalkCount);
			for (int i = 0; i < playerList.size(); i++) {
				WerewolfAgent agent = playerList.get(i);
				if (notifier.canSpeakToday(agent)) {
					session.request(agent, Prompt.WHISPER, k);
				}
			}
			watchNight(k);
			session.flush();
		}
		endHumanTurn();
		session.announce("能力実行1/2");
		// Only seers, hunters and werewolves are asked every night, and mediums only after the
		// first day; every other role skips this step.
		for (int i = 0; i < playerList.size(); i++) {
			WerewolfAgent agent = playerList.get(i);
			Session session;
			Prompt prompt;
			switch (agent.getRole()) {
			case SEER:
				session = this.session;
				prompt = Prompt.DIVINE;
				break;
			case MEDIUM:
				if (dayIndex > 0) {
					session = this.session;
					prompt = Prompt.SENCE;
				} else {
					continue;
				}
				break;
			case HUNTER:
				session = this.session;
				prompt = Prompt.GUARD;
				break;
			case WEREWOLF:
				session = this.session;
				prompt = Prompt.ATTACK;
				break;
			default:
				continue;
			}
			session.ask(agent, prompt);
		}
		watchNight(0);
		session.flush();
		divineBoard.countVotes();
		attackBoard.accumulate();
		guardBoard.countVotes();
		// The attack target is recorded in the turn log and the wolf talk log before guards are
		// checked, so a blocked attack still shows up there.
		Player attacked = attackBoard.selectMostVisited();
		turnLog.addAction(attacked, guardBoard.copyPairs());
		notifier.addWerewolfEntry(GameAction.attackAction(attacked));
		WerewolfAgent agent = agentPlayers.get(attacked);
		Role role = agent == null ? null : agent.getRole();
		// The attack fails when any hunter guarded the target or the target is a fox. On failure
		// attacked becomes null and nobody dies from the bite.
		attackable = !guardBoard.hasVote(attacked) && role != Role.FOX;
		if (!attackable) {
			attacked = null;
		}
		if (attacked != null) {
			votes.put(attacked, Cause.BITTEN);
			// A bitten cat takes one of the wolves that attacked it, sampled from the attack
			// board, and that wolf dies with cause COUNTER.
			if (role == Role.CAT) {
				Player select = attackBoard.sampleMatching(attacked);
				if (select == null) {
					SaveManager.showMessage("猫又を襲撃した人狼がいないのに猫又が襲撃されました");
				} else {
					votes.put(select, Cause.COUNTER);
				}
			}
		}
		// Every divined player who is a fox dies that night with cause MELTED.
		for (Player target : divineBoard.getNodes()) {
			WerewolfAgent w = agentPlayers.get(target);
			if (w.getRole() == Role.FOX) {
				votes.put(target, Cause.MELTED);
			}
		}
		// Immoralists are added last, so that findMiscreants sees every fox already marked to die.
		if (immoralistPresent) {
			List<Player> guiltPeople = findMiscreants(votes.keys);
			for (Player victim : guiltPeople) {
				votes.put(victim, Cause.TAKEN);
			}
		}
		state.update();
		session.announce("能力実行2/2");
		for (k = 0; k < playerList.size(); k++) {
			WerewolfAgent agent2 = playerList.get(k);
			session.ask(agent2, Prompt.END);
		}
		watchNight(0);
		session.flush();
		eliminate(votes, TalkAction.ELIMINATE);
		endHumanTurn();
	}

	/**
	 * Gives werewolves and fanatics the last attack target only when that attack failed; after a
	 * successful attack, and for every other role, it returns null.
	 */
	public Player getAttackTarget(WerewolfAgent agent) {
		if (!attackable
				&& (agent.getRole() == Role.WEREWOLF || agent.getRole() == Role.FANATIC)) {
			return turnLog.getLastPlainAction();
		} else {
			return null;
		}
	}

	/**
	 * Immoralists die only when no fox in playerList survives. If any fox is missing from deaths
	 * the result is empty; otherwise the result holds every immoralist not already in deaths. For
	 * example, with one fox in deaths and one immoralist alive, the immoralist is returned.
	 */
	public List<Player> findMiscreants(List<Player> deaths) {
		List<Player> ids = new ArrayList<>();
		for (int i = 0; i < playerList.size(); i++) {
			WerewolfAgent agent = playerList.get(i);
			if (agent.getRole() == Role.FOX && !deaths.contains(agent.getSelf())) {
				return ids;
			}
		}
		for (int i = 0; i < playerList.size(); i++) {
			WerewolfAgent agent = playerList.get(i);
			if (agent.getRole() == Role.IMMORALIST
					&& !deaths.contains(agent.getSelf())) {
				ids.add(agent.getSelf());
			}
		}
		return ids;
	}

	/**
	 * Runs one day: talk rounds gated by the event log, then vote rounds until a single leader
	 * appears or voteLimit is reached. Then the execution and its side effects go through
	 * eliminate. Afterwards lastExecuted is set for the next medium query, and the trust matrix
	 * records the round.
	 */
	public void runVote() {
		ListMap<Player, Cause> votes = new ListMap<>();
		state.update();
		for (int k = 0; k < nightTalkCount; k++) {
			session.beginPhase("発言（昼）", k, nightTalkCount);
			for (int i = 0; i < playerList.size(); i++) {
				WerewolfAgent agent = playerList.get(i);
				if (eventLog.canAct(agent)) {
					session.request(agent, Prompt.TALK, k);
				}
			}
			watchNight(k);
			session.flush();
			state.update();
		}
		endHumanTurn();
		Player winner;
		for (int j = 0;; j++) {
			voteBoard.reset(aliveAgents);
			session.beginPhase("投票", j, voteLimit);
			for (int i = 0; i < playerList.size(); i++) {
				WerewolfAgent agent = playerList.get(i);
				session.ask(agent, Prompt.VOTE);
			}
			watchNight(0);
			session.flush();
			voteBoard.countVotes();
			// A tied round keeps looping. Each tied round goes into the vote history with no
			// winner, and the final round goes in with its winner.
			winner = voteBoard.findUniqueWinner();
			eventLog.submit(GameAction.voteInfo(voteBoard.rankedByVotes()));
			if (winner != null) {
				break;
			}
			// With voteLimit 4, rounds 0 to 3 run; if round 3 is still tied, findWinner settles
			// it.
			if (j + 1 >= voteLimit) {
				winner = voteBoard.findWinner();
				break;
			}
			voteHistory.addRound(voteBoard.copyPairs(), null);
		}
		voteHistory.addRound(voteBoard.copyPairs(), winner);
		endHumanTurn();
		// 処刑
		votes.put(winner, Cause.VOTED);
		WerewolfAgent w = agentPlayers.get(winner);
		// An executed cat takes a random living player who is not already dying; the winner is
		// already in votes, so it is never picked.
		if (w.getRole() == Role.CAT) {
			while (true) {
				Player player = aliveAgents.get(WeightedStats
						.nextRandom(aliveAgents.size()));
				if (!votes.keys.contains(player)) {
					votes.put(player, Cause.CURSED);
					break;
				}
			}
		}
		if (immoralistPresent) {
			List<Player> guiltPeople = findMiscreants(votes.keys);
			for (Player victim : guiltPeople) {
				votes.put(victim, Cause.TAKEN);
			}
		}
		eliminate(votes, TalkAction.EXECUTE);
		lastExecuted = winner;
		state.getTrustMatrix().recordRound();
		state.clearLinks();
	}

	public void computeSpare() {
		// Example: 3 outsiders, seer log count 2, medium log count 5, one seer and one medium give 3 -
		// (2+5-1-1-2) = 0.
		spareCount = countOutsiders()
				- (getSeerLogCount() + getMediumLogCount()
						- getRoleCount(Role.SEER) - getRoleCount(Role.MEDIUM) - 2);
	}

	public void replayEvents(List<GameAction> events,
			ListMap<RoleGroup, List<GameAction>> byGroup,
			app.roles.ActionLog turnLog) {
		// Tracks, for each role group, the position to resume from on the next day's pass, so each
		// group's list is read only once overall.
		ListMap<RoleGroup, Integer> groupIndices = new ListMap<>();
		for (RoleGroup group : RoleGroup.values()) {
			groupIndices.put(group, 0);
		}
		dayIndex = 0;
		int eventIndex = 0;
		int passStart = -1;
		// Replays one day per pass, so events and group actions must be sorted by ascending day
		// starting at 0. From day 1 on, passStart holds the event position from before the pass, and a day
		// that consumes no event ends the replay. Day 0 always runs its group actions, even with
		// no events.
		while (passStart < eventIndex) {
			SaveManager.prepare(dayIndex);
			if (dayIndex > 0) {
				passStart = eventIndex;
			}
			for (; eventIndex < events.size(); eventIndex++) {
				GameAction event = events.get(eventIndex);
				if (dayIndex != event.getDay()) {
					break;
				}
				// Events from known players go to that agent's view of the log; any other sender,
				// such as the GM, is submitted globally.
				WerewolfAgent agent = agentPlayers.get(event.getPlayer());
				if (agent != null) {
					eventLog.submitFor(agent, event);
				} else {
					eventLog.submit(event);
				}
			}
			// On day 1 and later, a pass that consumed no event stops the replay before that day's
			// group actions.
			if (passStart == eventIndex) {
				break;
			}
			state.update();
			for (int i = 0; i < byGroup.size(); i++) {
				RoleGroup group = byGroup.keyAt(i);
				List<GameAction> actions = byGroup.valueAt(i);
				int index = groupIndices.get(group);
				// A group's resume position moves only when an action from a later day is found;
				// the scan starts again from there on the next pass.
				for (int j = index; j < actions.size(); j++) {
					GameAction action = actions.get(j);
					if (dayIndex != action.getDay()) {
						groupIndices.put(group, j);
						break;
					}
					WerewolfAgent agent = agentPlayers.get(action.getPlayer());
					if (agent != null) {
						notifier.addTalk(agent, action);
					} else if (action.getType() == ActionType.ATTACK) {
						notifier.addWerewolfEntry(action);
					} else {
						notifier.addToNoneGroup(action);
					}
				}
			}
			dayIndex++;
		}
		// Only aliveAgents is pruned from the supplied death records; playerList and agent
		// activity are left as they were.
		for (ListMap<Player, Cause> deaths : turnLog.getEntries()) {
			for (Player player : deaths.keys) {
				aliveAgents.remove(player);
			}
		}
		this.turnLog = turnLog;
		dayCount = 0;
	}

	/**
	 * When several agents share the id, the last one wins; when none match, humanView becomes null
	 * while myPlayerId still keeps the index.
	 */
	public void setMyPlayer(int index) {
		savedState.index = index;
		myPlayerId = index;
		WerewolfAgent found = null;
		for (WerewolfAgent agent : agentPlayers.values) {
			if (agent.getSelf().getId() == index) {
				found = agent;
			}
		}
		humanView = found != null
				? PlayerAgent.forPlayer(found)
				: null;
	}

	public int getMyPlayerId() {
		return myPlayerId;
	}

	public List<Player> getCatPlayers() {
		return state.getCatState().getPlayers();
	}

	public int getCatPlayerCount() {
		return state.getCatState().getPlayerCount();
	}

	public int countLinks(Player player) {
		return state.getLinks(player).size();
	}

	public List<Turn> getEvents(Player player) {
		return state.getActiveLinks(player);
	}

	public Turn getLink(Player player) {
		return state.getLink(player);
	}

	/**
	 * Builds a one-line summary from a pooled builder. The execution count is (playerCount-2)/2,
	 * so 9 players give 3. The role-missing flag reads なし when a victim slot exists and あり
	 * otherwise. Roles are shown by label when openInfo is set, otherwise by their enum name.
	 */
	public String getDescription() {
		StringBuilderPool stringPool = StringBuilderPool.getInstance();
		StringBuilder description = stringPool.acquire();
		int playerCount = getPlayerCount();
		int victimCount = getRoleCount(Role.VICTIM);
		description.append(" 人外:" + countOutsiders());
		description.append(" 吊り数:" + (playerCount - 2) / 2);
		description.append(" 役欠け" + (victimCount > 0 ? "なし" : "あり") + "\n");
		boolean openInfo = getInstance().isOpenInfo();
		for (Role role : getPresentRoles()) {
			description.append(" ");
			description.append(openInfo ? role.getLabel() : role);
			description.append(getRoleCount(role));
		}
		return stringPool.toStringAndRelease(description);
	}

	public List<String> getPlayerNames() {
		return playerNames;
	}

	private Game() {
		reset();
	}

	/**
	 * Clears only per-game state. The configure settings, the role counts, the probabilities,
	 * playerCount, presentRoles, roleOrder, humanView and session all survive.
	 */
	public void reset() {
		playerRoles = null;
		agentPlayers = null;
		playerNames = null;
		playerList = null;
		aliveAgents = null;
		lastExecuted = null;
		attackable = false;
		dayIndex = 0;
		eventLog = null;
		notifier = null;
		voteHistory = null;
		turnLog = null;
		state = null;
		voteBoard = null;
		divineBoard = null;
		attackBoard = null;
		guardBoard = null;
		bitten = null;
		myPlayerId = -1;
		colors = null;
		dayCount = 0;
		spareCount = 0;
		StringBuilderPool.getInstance().reset();
	}

	public ListMap<IntList, Double> getProbabilities() {
		return probabilities;
	}

	public int getVoteLimit() {
		return voteLimit;
	}

	public TrustMatrix getTrustMatrix() {
		return state.getTrustMatrix();
	}

	public List<WolfEstimator> getLogs() {
		return state.getPairs();
	}

	public ListMap<Player, MediumLog> getDetails() {
		return state.getMediumMap();
	}

	public ListMap<Player, Guard> getHunterGuards() {
		return state.getHunterGuards();
	}

	public ListMap<Player, PlayerStatus> getNightRecords() {
		return state.getPlayerStates();
	}

	public void recordResult(WerewolfAgent agent, GameAction action) {
		if (action != null && agent != null) {
			// Only the first query of the action is matched, so the action must hold at least one
			// entry.
			Query query = action.getEntries().get(0);
			state.removeLinks(agent.getSelf(), query);
		}
	}

	public String getSessionInfo() {
		return session == null ? ""
				: session.getInfo();
	}

	public double getProbabilityOf(Player player) {
		return state.getScore(player, getAliveCount());
	}

	public void publishResults() {
		state.publishResults();
	}

	public void publishTalkInfo() {
		state.publishTalkInfo();
	}

	/**
	 * Counts only active agents, and with no open session returns NONE without counting. With no
	 * wolves left, foxes win if any survive, otherwise the village wins. When non-fox, non-wolf
	 * players are no more than the wolves, foxes win if alive, otherwise the wolves win. For
	 * example, 2 wolves, 2 others and no fox gives GWOLF.
	 */
	public Camp checkWinner() {
		if (session == null) {
			return Camp.NONE;
		}
		List<WerewolfAgent> players = agentPlayers.values;
		int wolves = 0;
		int control = 0;
		int fox = 0;
		for (int j = 0; j < players.size(); j++) {
			WerewolfAgent player = players.get(j);
			if (player.getActive()) {
				if (player.getRole() == Role.WEREWOLF) {
					wolves++;
				} else if (player.getRole() == Role.FOX) {
					fox++;
				} else {
					control++;
				}
			}
		}
		if (wolves <= 0) {
			if (fox > 0) {
				SaveManager.showMessage("妖狐陣営の勝利です");
				return Camp.GFOX;
			} else {
				SaveManager.showMessage("村人陣営の勝利です");
				return Camp.GHUMAN;
			}
		} else if (control <= wolves) {
			if (fox > 0) {
				SaveManager.showMessage("妖狐陣営の勝利です");
				return Camp.GFOX;
			} else {
				SaveManager.showMessage("人狼陣営の勝利です");
				return Camp.GWOLF;
			}
		}
		return Camp.NONE;
	}

	/**
	 * Suspends the action queue and opens a session. Immoralists are told who the foxes are. The
	 * first night with a victim uses runNight, and one without uses runDay. Votes and nights then
	 * alternate, with a win check after each, until a camp is decided. At the end the result and a
	 * GM summary of all roles are submitted and the session is closed; only stopGame lifts the
	 * queue suspension.
	 */
	public Camp playGame() {
		dayIndex = 0;
		Camp camp = Camp.NONE;
		ActionQueue.getInstance().setSuspended(true);
		session = new Session(timeLimit, playerCount);
		session.open();
		updateDayCount(TalkAction.EXECUTE);
		if (getRoleCount(Role.IMMORALIST) > 0) {
			List<Player> values = new ArrayList<>();
			for (WerewolfAgent agent : agentPlayers.values) {
				if (agent.getRole() == Role.FOX) {
					values.add(agent.getSelf());
				}
			}
			GameAction foxes = GameAction.foxes(values);
			notifier.addToNoneGroup(foxes);
		}
		if (bitten != null) {
			runNight();
		} else {
			runDay();
		}
		camp = checkWinner();
		if (camp == Camp.NONE) {
			do {
				SaveManager.prepare(dayIndex);
				runVote();
				camp = checkWinner();
				if (camp != Camp.NONE) {
					break;
				}
				runDay();
				camp = checkWinner();
			} while (camp == Camp.NONE);
		}
		eventLog.submit(GameAction.winnerInfo(camp));
		GameAction gmInfo = new GameAction(gmAgent, ActionType.GMINFO,
				dayIndex, 1.0);
		// For each death, the GM info lists the player's role and then the cause with the index of
		// its turn-log entry as the day; it then lists the roles of the players still in
		// playerList.
		List<ListMap<Player, Cause>> history = turnLog.getEntries();
		for (int i = 0; i < history.size(); i++) {
			ListMap<Player, Cause> round = history.get(i);
			for (int j = 0; j < round.size(); j++) {
				Player victim = round.keyAt(j);
				WerewolfAgent agent = agentPlayers.get(victim);
				gmInfo.addEntry(new Query(new NodeLabel(agent), TalkAction.IS,
						agent.getRole()));
				gmInfo.addEntry(new Query(round.valueAt(j), TalkAction.DAY,
						Integer.valueOf(i)));
			}
		}
		for (WerewolfAgent agent : playerList) {
			gmInfo.addEntry(new Query(new NodeLabel(agent), TalkAction.IS, agent
					.getRole()));
		}
		eventLog.submit(gmInfo);
		session.close();
		session = null;
		return camp;
	}

	/**
	 * The field is cleared before closing, so isSessionOpen already reads false while the old
	 * session shuts down.
	 */
	public void stopGame() {
		Session current = session;
		if (current != null) {
			session = null;
			ActionQueue.getInstance().setSuspended(false);
			current.close();
		}
	}

	/**
	 * Replays the saved setup in its required order. Unspecified roles are drawn again at random,
	 * so the assignment can differ from the earlier one.
	 */
	public void restoreSettings() {
		validateRoleCounts(savedState.roleCounts);
		setPlayerRoles(savedState.playerRoles);
		assignRoles();
		setMyPlayer(savedState.index);
	}

	public int getNightTalkCount() {
		return nightTalkCount;
	}

	public ListMap<Player, SeerLog> getReports() {
		return state.getSeerMap();
	}

	public int getDeadMediumCount() {
		return state.getDeadMediumCount();
	}

	/**
	 * Without a human view only names are returned. Otherwise each label is the known role, or
	 * VICTIM for the bitten player, then a wolf or fox mark from the human's knowledge, then the
	 * human's own seer result, then the name, then in brackets the results from the seer map
	 * entries from index 1 on.
	 */
	public ListMap<Player, String> describeAgents(List<Player> players) {
		ListMap<Player, String> results = new ListMap<>();
		if (humanView == null) {
			for (Player player : players) {
				results.put(player, player.getName());
			}
			return results;
		}
		ListMap<Player, PlayerStatus> statusMap = state.getPlayerStates();
		List<Player> wolfTargets = humanView.getClaimedPlayers();
		List<Player> foxTargets = humanView.getFoxes();
		Player bittenPlayer = bitten == null ? null : bitten.getSelf();
		StringBuilderPool stringPool = StringBuilderPool.getInstance();
		ListMap<Player, SeerLog> seenMap = state.getSeerMap();
		SeerLog logs = seenMap.get(humanView.getSelfTarget());
		boolean isSeer = logs != null;
		for (Player player : players) {
			PlayerStatus status = statusMap.get(player);
			if (status == null) {
				results.put(player, player.getName());
				continue;
			}
			StringBuilder builder = stringPool.acquire();
			builder.append("[");
			Role role;
			if (status.getRole() != Role.NONE) {
				role = status.getRole();
				builder.append(role.getShortLabel());
			} else {
				if (status.getPlayer().equals(bittenPlayer)) {
					role = Role.VICTIM;
					builder.append(role.getShortLabel());
				}
			}
			if (wolfTargets != null && wolfTargets.contains(status.getPlayer())) {
				builder.append("/");
				builder.append(Role.WEREWOLF.getShortLabel());
			} else {
				if (foxTargets != null && foxTargets.contains(status.getPlayer())) {
					builder.append("/");
					builder.append(Role.FOX.getShortLabel());
				}
			}
			builder.append("]");
			if (isSeer) {
				Colour colour = logs.getResultFor(player);
				if (colour == Colour.BLACK) {
					builder.append("●");
				} else if (colour == Colour.WHITE) {
					builder.append("○");
				}
			}
			builder.append(player.getName());
			builder.append("(");
			for (int i = 1; i < seenMap.size(); i++) {
				Colour color = seenMap.valueAt(i).getResultFor(player);
				if (color == Colour.BLACK) {
					builder.append("●");
				} else if (color == Colour.WHITE) {
					builder.append("○");
				}
			}
			builder.append(")");
			results.put(player, stringPool.toStringAndRelease(builder));
		}
		return results;
	}

	/**
	 * ゲームの設定が正しいか確認する
	 */
	public boolean validateRoleCounts(Map<Role, Integer> roleMap) {
		// Checks a role-count map and on success fills roleCounts, presentRoles, roleOrder and the
		// pattern probabilities; on failure it shows one message and returns false. The input map
		// is changed: every role except NONE that was missing gets a 0 entry.
		String errorMessage = null;
		savedState.roleCounts = roleMap;
		playerCount = 0;
		boolean hasFox = false;
		int humanCount = 0;
		int otherCount = 0;
		presentRoles = new ArrayList<>();
		roleOrder = new ArrayList<>();
		boolean hasWolf = false;
		boolean hasImmoralist = false;
		for (Role role : Role.values()) {
			if (role == Role.NONE) {
				continue;
			}
			Integer value;
			if (roleMap.containsKey(role)) {
				value = roleMap.get(role);
			} else {
				value = 0;
				roleMap.put(role, value);
			}
			// A negative count or more than one victim stops the loop at once, leaving playerCount
			// partly summed and that error kept ahead of the later checks.
			if (value < 0) {
				errorMessage = "0以上の数字を入力してください" + role + " " + value;
				break;
			} else if (role == Role.VICTIM && value > 1) {
				errorMessage = "初日犠牲者は1より大きくできません" + role + " " + value;
				break;
			}
			playerCount += value;
			if (role.getCamp() == Camp.GHUMAN) {
				humanCount += value;
			} else {
				otherCount += value;
			}
			if (role == Role.WEREWOLF && value > 0) {
				hasWolf = true;
			}
			if (role == Role.IMMORALIST && value > 0) {
				hasImmoralist = true;
			}
			if (role == Role.FOX && value > 0) {
				hasFox = true;
			}
		}
		if (errorMessage != null) {
			// 入力値のエラーはそのまま通知する
		} else if (playerCount < 4) {
			errorMessage = "人数は4人以上必要です";
		} else if (!hasWolf) {
			errorMessage = "人狼は１人以上必要です";
		} else if (hasImmoralist && !hasFox) {
			errorMessage = "妖狐がいないと背徳者は存在できません";
		} else {
			// immoralistPresent is updated only when the basic checks pass, so a failed call keeps
			// the previous value.
			if (hasImmoralist) {
				immoralistPresent = true;
			} else {
				immoralistPresent = false;
			}
			// The village camp must strictly outnumber everyone else; a tie fails.
			if (humanCount > otherCount) {
				roleCounts = new EnumMap<>(roleMap);
				for (Role role : roleCounts.keySet()) {
					if (roleCounts.get(role) > 0) {
						presentRoles.add(role);
					}
				}
				roleOrder.add(Role.NONE);
				roleOrder.addAll(presentRoles);
				if (!roleOrder.contains(Role.VICTIM)) {
					roleOrder.add(Role.VICTIM);
				}
				// For example, 2 werewolves, 1 lunatic, 1 seer, 1 medium, 1 hunter and 3 villagers
				// give 9 players, wolfCount 3 and villagerCount 9-3-1-1-0 = 4. That becomes 3
				// after one slot is removed, a slot taken from seers or mediums only when no
				// villager slot is left.
				int wolfCount = getRoleCount(Role.WEREWOLF)
						+ getRoleCount(Role.LUNATIC)
						+ getRoleCount(Role.FANATIC);
				int seerCount = getRoleCount(Role.SEER);
				int mediumCount = getRoleCount(Role.MEDIUM);
				int foxSideCount = getRoleCount(Role.FOX)
						+ getRoleCount(Role.IMMORALIST);
				int villagerCount = getPlayerCount() - wolfCount - seerCount
						- mediumCount - foxSideCount;
				if (villagerCount > 0) {
					villagerCount -= 1;
				} else if (seerCount > mediumCount) {
					seerCount -= 1;
				} else {
					mediumCount -= 1;
				}
				probabilities = WeightedStats.configurationDistribution(
						wolfCount, seerCount, mediumCount, villagerCount);
				// Enables insertion sort in WeightedStats only for games under 40 players.
				WeightedStats.setInsertionSortEnabled(playerCount < 40);
				return true;
			} else {
				errorMessage = "人外の数が多すぎます。 村陣営:" + humanCount + " 人外: "
						+ otherCount;
			}
		}
		SaveManager.showMessage(errorMessage);
		return false;
	}

	public int countOutsiders() {
		return roleCounts.get(Role.WEREWOLF) + roleCounts.get(Role.LUNATIC)
				+ roleCounts.get(Role.FANATIC) + roleCounts.get(Role.FOX)
				+ roleCounts.get(Role.IMMORALIST);
	}

	/**
	 * Registers the agents and their requested roles in input order. A name for which
	 * Target.classify returns anything but NONE stops the loop with a message, leaving the
	 * collections holding only the agents before it.
	 */
	public void setPlayerRoles(ListMap<WerewolfAgent, Role> playerRoles) {
		savedState.playerRoles = playerRoles;
		this.playerRoles = new ListMap<>(playerCount);
		agentPlayers = new ListMap<>(playerCount);
		playerNames = new ArrayList<>(playerCount);
		playerList = new ArrayList<>();
		for (int i = 0; i < playerRoles.size(); i++) {
			WerewolfAgent agent = playerRoles.keyAt(i);
			Role role = playerRoles.valueAt(i);
			if (Target.classify(agent.getName()) != Target.NONE) {
				SaveManager.showMessage("重複した名前があります" + agent.getName());
				return;
			}
			this.playerRoles.append(agent, role);
			agentPlayers.append(agent.getSelf(), agent);
			playerNames.add(agent.getName());
			playerList.add(agent);
		}
	}

	/**
	 * Fails when the registered agent count differs from playerCount. Each role is first given to
	 * agents who asked for it, trimmed by shrinkRandomly against the role's count. A victim is
	 * chosen from those who asked, and the remaining slots are filled at random. Finally the
	 * actual counts must equal roleCounts before initializeRound builds the round.
	 */
	public boolean assignRoles() {
		bitten = null;
		List<WerewolfAgent> agents = agentPlayers.values;
		if (agents.size() != playerCount) {
			SaveManager.showMessage("人数が一致しません" + agents.size() + "/"
					+ playerCount);
			return false;
		}
		/*
		 * 1. プレイヤーごとに指定された役職を割り当てる 2. 余った役職をランダムに割り振る
		 */
		List<WerewolfAgent> possibleRoles = new ArrayList<>(agents);
		// Starts as the full count per role and drops as slots are filled, so it ends as the
		// number still to assign at random.
		ListMap<Role, Integer> usedRoles = new ListMap<>(roleCounts);
		boolean bittenAssigned = false;
		for (Role role : usedRoles.keys) {
			List<WerewolfAgent> specified = new ArrayList<>();
			for (int i = 0; i < this.playerRoles.size(); i++) {
				if (this.playerRoles.valueAt(i) == role) {
					specified.add(this.playerRoles.keyAt(i));
				}
			}
			// Only one agent who asked for VICTIM is kept. It takes the victim slot only when one
			// exists; otherwise it stays in bitten and gets a role below.
			if (role == Role.VICTIM && specified.size() > 0) {
				WeightedStats.shrinkRandomly(specified, 1);
				bitten = specified.get(0);
				/*
				 * 初日犠牲者の枠があるとき
				 */
				if (roleCounts.get(Role.VICTIM) > 0) {
					bitten.reset(Role.VICTIM);
					possibleRoles.remove(bitten);
					usedRoles.put(Role.VICTIM, 0);
					bittenAssigned = true;
				}
			} else {
				WeightedStats
						.shrinkRandomly(specified, roleCounts.get(role));
				for (WerewolfAgent agent : specified) {
					agent.reset(role);
					possibleRoles.remove(agent);
				}
				usedRoles.put(role,
						usedRoles.get(role) - specified.size());
			}
		}
		// A victim requester with no victim slot gets a random remaining role for which isHuman is
		// true; when no such slot is left, bitten is cleared.
		if (bitten != null && !bittenAssigned) {
			List<Role> reserved = new ArrayList<>(8);
			for (int i = 0; i < usedRoles.size(); i++) {
				Role role = usedRoles.keyAt(i);
				if (!role.isHuman() || usedRoles.valueAt(i) <= 0) {
					continue;
				}
				reserved.add(role);
			}
			if (reserved.size() > 0) {
				int index = WeightedStats.nextRandom(reserved.size());
				possibleRoles.remove(bitten);
				Role role = reserved.get(index);
				bitten.reset(role);
				usedRoles.put(role, usedRoles.get(role) - 1);
			} else {
				bitten = null;
			}
		}
		for (Role role : usedRoles.keys) {
			for (int l = 0; l < usedRoles.get(role); l++) {
				int index = WeightedStats.nextRandom(possibleRoles.size());
				possibleRoles.get(index).reset(role);
				possibleRoles.remove(index);
			}
			usedRoles.put(role, 0);
		}
		// Recounts the roles actually set on every agent and rebinds bitten to whoever holds
		// VICTIM, so the check below catches any leftover or overfilled slot.
		for (WerewolfAgent agent : agents) {
			usedRoles.put(agent.getRole(), usedRoles.get(agent.getRole()) + 1);
			if (agent.getRole() == Role.VICTIM) {
				bitten = agent;
			}
		}
		for (Role role : usedRoles.keys) {
			if (usedRoles.get(role).equals(roleCounts.get(role))) {
				continue;
			}
			String mes = "" + role + ":役職割り当て失敗" + roleCounts.get(role) + " "
					+ usedRoles.get(role);
			SaveManager.showMessage(mes);
			return false;
		}
		initializeRound();
		return true;
	}

	public RoleAllocator getCatState() {
		return state.getCatState();
	}

	public RoundTally getVoteState() {
		return state.getVoteState();
	}

	public List<Player> getEliminated() {
		return state.getVoteState().getActionsAt(TalkAction.ELIMINATE, getDayIndex());
	}

	public String getGmName() {
		return gmAgent.getName();
	}

	public Player getGmAgent() {
		return gmAgent;
	}

	public Player findPlayer(String name) {
		if (gmAgent.getName().equals(name)) {
			return gmAgent;
		}
		for (Player player : agentPlayers.keys) {
			if (player.getName().equals(name)) {
				return player;
			}
		}
		return null;
	}

	public List<Player> getPlayers() {
		return agentPlayers.keys;
	}

	public List<Player> getAlivePlayers() {
		return new ArrayList<>(aliveAgents);
	}

	public Player getBittenPlayer() {
		WerewolfAgent agent = bitten;
		if (agent != null) {
			return agent.getSelf();
		}
		return null;
	}

	public boolean isSessionOpen() {
		return session != null;
	}

	/**
	 * Any lookup failure, such as a player not in the game or no game set up, gives NONE.
	 */
	public Role getRoleOf(Player object) {
		try {
			return agentPlayers.get(object).getRole();
		} catch (Exception e) {
			return Role.NONE;
		}
	}

	public int getColor(int id) {
		try {
			return colors.get(id);
		} catch (Exception e) {
			// 色が割り当てられていないときは不透明な黒
			return Color.BLACK;
		}
	}

	public int getPlayerCount() {
		return playerCount;
	}

	public int getDayIndex() {
		return dayIndex;
	}

	public int getSeerLogCount() {
		return state.getSeerLogCount();
	}

	public int getAliveCount() {
		return aliveAgents.size();
	}

	public int getMediumLogCount() {
		return state.getMediumLogCount();
	}

	/**
	 * Valid only after a successful validateRoleCounts; before that roleCounts is null.
	 */
	public int getRoleCount(Role role) {
		return roleCounts.get(role);
	}

	/**
	 * Compares the number of villagers plus hunters with the number of seers; like
	 * hasMajorityMedium, it needs every count filled in.
	 */
	public boolean hasMajoritySeer() {
		return roleCounts.get(Role.VILLAGER) + roleCounts.get(Role.HUNTER) > roleCounts
				.get(Role.SEER);
	}

	public List<Role> getRoleOrder() {
		return roleOrder;
	}

	public List<Role> getPresentRoles() {
		return presentRoles;
	}

	public ActionLog getEventLog() {
		return eventLog;
	}

	public TalkLog getNotifier() {
		return notifier;
	}

	public RoundHistory getVoteHistory() {
		return voteHistory;
	}

	/**
	 * Runs the first night when a victim was chosen: the victim always dies as BITTEN and the
	 * attack counts as successful. Only seers act after the whisper rounds. Foxes who are divined
	 * melt, immoralists follow when no fox survives, and eliminate applies all deaths, which
	 * advances dayIndex.
	 */
	public void runNight() {
		/* 初日犠牲者 */
		ListMap<Player, Cause> votes = new ListMap<>();
		state.update();
		Player player = bitten.getSelf();
		votes.put(player, Cause.BITTEN);
		attackable = true;
		turnLog.addAction(player, null);
		int j;
		divineBoard.reset(aliveAgents);
		for (j = 0; j < nightTalkCount; j++) {
			session.beginPhase("発言（夜）", j, nightTalkCount);
			for (int i = 0; i < playerList.size(); i++) {
				WerewolfAgent agent = playerList.get(i);
				if (notifier.canSpeakToday(agent)) {
					session.request(agent, Prompt.WHISPER, j);
				}
			}
			session.flush();
		}
		session.endTalk();
		for (j = 0; j < playerList.size(); j++) {
			WerewolfAgent agent = playerList.get(j);
			Session session;
			Prompt prompt;
			switch (agent.getRole()) {
			case SEER:
				session = this.session;
				prompt = Prompt.DIVINE;
				break;
			default:
				continue;
			}
			session.ask(agent, prompt);
		}
		session.flush();
		divineBoard.countVotes();
		for (Player target : divineBoard.getNodes()) {
			WerewolfAgent w = agentPlayers.get(target);
			if (w.getRole() == Role.FOX) {
				votes.put(target, Cause.MELTED);
			}
		}
		if (immoralistPresent) {
			List<Player> guiltPeople = findMiscreants(votes.keys);
			for (Player victim : guiltPeople) {
				votes.put(victim, Cause.TAKEN);
			}
		}
		state.update();
		session.announce("能力実行2/2");
		for (j = 0; j < playerList.size(); j++) {
			WerewolfAgent agent = playerList.get(j);
			session.ask(agent, Prompt.END);
		}
		session.flush();
		eliminate(votes, TalkAction.ELIMINATE);
	}
}
