/*
 * Keeps the game's action record: every accepted GameAction goes into a full list and also into a
 * pending list, which drainPending hands off and resets. Each submission passes through accept,
 * which stamps the current day, checks the sender against the action's player and notifies
 * SaveManager before storing it. For each participant the log also tracks the last day an OVER was
 * accepted, which canAct reads. It also keeps a per-day count list in history, which submitFor
 * increments and recordHistory appends codes to.
 */
package game.action;

import java.util.ArrayList;
import java.util.List;

import app.game.SaveManager;
import app.roles.Game;
import stats.ListMap;
import werewolf.agent.Player;
import werewolf.agent.WerewolfAgent;

/**
 * ターンごとの全ての行動の履歴を記録
 */
public class ActionLog {

    /**
     * Every accepted action in acceptance order; accept passes the current size to
     * SaveManager.notify before appending, so the first action gets position 0.
     */
    private final List<GameAction> actions;
    /**
     * Actions accepted since the last drainPending; the list is replaced, not cleared, on each
     * drain.
     */
    private List<GameAction> pending;
    /**
     * Indexed like participants; holds the day index of each agent's last accepted OVER, or -1 if
     * there is none.
     */
    private final int[] lastActed;
    private final List<Integer> dayCounts;
    private final List<WerewolfAgent> participants;
    /**
     * Per player, a list indexed by day index that holds how many actions submitFor accepted that
     * day, padded with zeros for days without any.
     */
    private final ListMap<Player, List<Integer>> history;

    /**
     * コンストラクタ
     *
     * @param participants 参加エージェント
     */
    public ActionLog(List<WerewolfAgent> participants) {
        this.actions = new ArrayList<>();
        this.pending = new ArrayList<>();
        this.lastActed = new int[participants.size()];
        this.dayCounts = new ArrayList<>();
        this.participants = participants;
        dayCounts.add(0);
        dayCounts.add(0);
        // Starting at -1 lets canAct return true on day index 0, since -1 < 0.
        for (int i = 0; i < lastActed.length; ++i) {
            lastActed[i] = -1;
        }
        // Keys are the getSelf() value of each participant, the same Player that submitFor and
        // recordHistory look up again.
        history = new ListMap<>(participants.size());
        for (WerewolfAgent agent : participants) {
            history.put(agent.getSelf(), new ArrayList<Integer>());
        }
    }

    /**
     * Linear scan of actions that keeps those whose type equals the argument, in acceptance order.
     */
    private List<GameAction> actionsOfType(ActionType type) {
        List<GameAction> selected = new ArrayList<>();
        for (GameAction action : actions) {
            if (action.getType().equals(type)) {
                selected.add(action);
            }
        }
        return selected;
    }

    /**
     * Stamps the current day over any day the action held, then rejects the action if its speaker
     * is not from. notify gets 0 for a GM action and 1 for any other, plus the position the
     * action takes in actions.
     */
    private synchronized boolean accept(Player from, GameAction action) {

        Game game = Game.getInstance();
        action.setDay(game.getDayIndex());
        if (!action.getPlayer().equals(from)) {
            SaveManager.showMessage("送信者情報が一致しません" + action.getPlayer() + " " + from);
            return false;
        }
        if (action.getPlayer().equals(game.getGmAgent())) {
            SaveManager.notify(0, actions.size(), action);
        } else {
            SaveManager.notify(1, actions.size(), action);
        }
        actions.add(action);
        pending.add(action);
        return true;
    }

    /**
     * Maps the verb to a negative code: EXECUTE gives -2, TAKE gives -3, and ELIMINATE or any
     * other verb gives -1. The list is padded with zeros until today's slot exists, then the code
     * is appended after the last slot, so it does not replace a day's count. Example: on day index
     * 2 the list [1] becomes [1,0,0,-1].
     */
    public void recordHistory(Player player, TalkAction verb) {
        List<Integer> hist = history.get(player);
        int day = Game.getInstance().getDayIndex();
        int code = -1;
        if (verb == TalkAction.ELIMINATE) {
            code = -1;
        } else if (verb == TalkAction.EXECUTE) {
            code = -2;
        } else if (verb == TalkAction.TAKE) {
            code = -3;
        }
        while (hist.size() <= day) {
            hist.add(0);
        }
        hist.add(code);
    }

    public List<GameAction> getActions() {
        return this.actions;
    }

    /**
     * The target branch matches only the object of the first entry, so an action from trustAction
     * or distrust matches when its single entry names the target. Results keep acceptance order.
     */
    public synchronized List<GameAction> findActions(int day, Player speaker, Player target) {
        List<GameAction> matched = new ArrayList<>();
        // A day of -1 or a null speaker means no filter on that field. A non-null target limits the
        // search to TRUST actions aimed at that player.
        if (target != null) {
            for (GameAction act : actionsOfType(ActionType.TRUST)) {
                if (day != -1 && act.getDay() != day) {
                    continue;
                }
                if (speaker != null && !act.getPlayer().equals(speaker)) {
                    continue;
                }
                if (!act.getEntries().get(0).getObject().equals(target)) {
                    continue;
                }

                matched.add(act);
            }
        } else {
            for (GameAction act : this.actions) {
                if (day != -1 && act.getDay() != day) {
                    continue;
                }
                if (speaker != null && !act.getPlayer().equals(speaker)) {
                    continue;
                }
                matched.add(act);
            }
        }
        return matched;
    }

    public ListMap<Player, List<Integer>> getHistory() {
        return this.history;
    }

    /**
     * Gives the caller the current list and starts a fresh one; because this is synchronized like
     * accept, each action lands in exactly one drained batch.
     */
    public synchronized List<GameAction> drainPending() {
        List<GameAction> results = this.pending;
        this.pending = new ArrayList<>();
        return results;
    }

    /**
     * Compares today with the agent's last OVER day. An OVER accepted on day index 2 stores 2, so
     * canAct is false for the rest of day 2 (2 < 2 fails) and true again on day 3. An agent
     * missing from participants gives index -1 and an ArrayIndexOutOfBoundsException.
     */
    public boolean canAct(WerewolfAgent agent) {
        int index = participants.indexOf(agent);
        return lastActed[index] < Game.getInstance().getDayIndex();
    }

    /**
     * Uses the GM agent as sender, so accept takes the action only when its player is the GM
     * agent.
     */
    public boolean submit(GameAction action) {
        return accept(Game.getInstance().getGmAgent(), action);
    }

    public boolean submitFor(WerewolfAgent agent, GameAction action) {
        // A rejected action neither ends the agent's day nor counts.
        if (!accept(agent.getSelf(), action)) {
            return false;
        }
        // Only OVER ends the agent's day for canAct; other types leave lastActed unchanged.
        if (action.getType() == ActionType.OVER) {
            lastActed[participants.indexOf(agent)] = Game.getInstance().getDayIndex();
        }
        // Update the daily count
        List<Integer> hist = history.get(agent.getSelf());
        int day = Game.getInstance().getDayIndex();
        while (hist.size() <= day) {
            hist.add(0);
        }
        // Example: the first action on day index 3 with an empty list pads it to [0,0,0,0], then
        // sets it to [0,0,0,1].
        hist.set(day, hist.get(day) + 1);

        return true;
    }
}
