/*
 * Keeps the log rows and chooses which list the log screen shows. Rows from the game wait in
 * pending until flush moves them into rows. In LOG mode the shown list is rows itself, so flushed
 * rows appear at the next redraw. The button methods ask Game for a view, the publish methods set
 * the mode and swap in that list, and clearSelection swaps rows back.
 */
package app.game.log;

import java.util.ArrayList;
import java.util.List;

import app.game.SaveManager;
import app.roles.Game;
import game.action.ActionLog;
import game.action.Camp;
import game.action.GameAction;
import game.action.Query;
import game.action.TalkAction;

/**
 * ゲームとログ画面をつなぐ. The game's rows wait in a queue until the list shows them; the other
 * views of the list are the rows the game publishes when a button asks for them.
 */
public class EventBus {
	public static final EventBus instance = new EventBus();

	/** The views, as getMode() gives them: 0 is the log itself, any other is a sub-view. */
	public static final int LOG = 0, SUMMARY = 1, TALK = 2, ANALYSIS = 3, SEARCH = 4;

	/**
	 * Rows already moved out of pending; this is the list shown in LOG mode.
	 */
	private final List<LogEntry> rows = new ArrayList<LogEntry>();
	/**
	 * Rows received but not yet flushed; it is guarded by this object's lock.
	 */
	private final List<LogEntry> pending = new ArrayList<LogEntry>();
	/**
	 * The list handed to the adapter; it is the same object as rows while the mode is LOG.
	 */
	private List<LogEntry> shown = rows;
	private int mode = LOG;
	/** Set while a newly set-up game has not been shown yet. */
	private boolean newGame = true;

	public static EventBus getInstance() {
		return instance;
	}

	/**
	 * Shares the lock with flush and the clears, so a row is never lost between pending and rows.
	 */
	synchronized void add(LogEntry entry) {
		pending.add(entry);
	}

	/** A system message, e.g. the tutorial's, shown before the game's rows. */
	public void post(String text) {
		add(new LogEntry(text));
	}

	public synchronized int getPendingCount() {
		return pending.size();
	}

	public synchronized void flush() {
		rows.addAll(pending);
		pending.clear();
	}

	/** A replay starts over: the queued rows and the list are dropped. */
	public synchronized void clearPending() {
		// Unlike clear, this leaves the view and the newGame flag as they are.
		pending.clear();
		rows.clear();
	}

	/** Lets the list show the rows that came in so far. */
	public void refresh() {
		SaveManager.notifyComplete();
	}

	public synchronized void clear() {
		rows.clear();
		pending.clear();
		// Also puts the view back to the log, so shown doesn't keep a sub-view list from the old
		// game.
		clearSelection();
		newGame = true;
	}

	/**
	 * The winning camp, read from the GM's WIN row in the game's log; null while there is none.
	 */
	public Camp getWinner() {
		ActionLog log = Game.getInstance().getEventLog();
		if (log != null) {
			// Holds the log's own lock for the whole scan, for writers that lock it too; the first
			// WIN row naming a camp decides, and a WIN for NONE is passed over.
			synchronized (log) {
				for (GameAction action : log.getActions())
					for (Query query : action.getEntries())
						if (query.getVerb() == TalkAction.WIN && query.getSubject() != Camp.NONE)
							return (Camp) query.getSubject();
			}
		}
		return null;
	}

	/** Only a finished game has a log worth saving. */
	public boolean canSaveLog() {
		return getWinner() != null;
	}

	public boolean hasPendingLog() {
		return newGame;
	}

	/** The new game is shown: its list starts without the rows of a log seen before. */
	public synchronized void clearNotifications() {
		newGame = false;
		// pending is kept, so rows already queued for the new game still reach the list on the
		// next flush.
		rows.clear();
	}

	List<LogEntry> getEntries() {
		return shown;
	}

	public int getMode() {
		return mode;
	}

	private void show(int mode, List<LogEntry> entries) {
		this.mode = mode;
		shown = entries;
	}

	public void publish(List<LogEntry> entries) {
		show(ANALYSIS, entries);
	}

	public void publishActions(List<LogEntry> entries) {
		show(SUMMARY, entries);
	}

	public void postResults(List<LogEntry> entries) {
		show(SUMMARY, entries);
	}

	public void postTalkInfo(List<LogEntry> entries) {
		show(TALK, entries);
	}

	/** The search result; reload() shows it. */
	public void setEntries(List<LogEntry> entries) {
		// The mode stays as it was until reload, so reload must follow this.
		shown = entries;
	}

	public void reload() {
		mode = SEARCH;
	}

	/** Back to the log itself. */
	public void clearSelection() {
		show(LOG, rows);
	}

	/** One view back: from a search result to the talk view, from the others to the log. */
	public void goBack() {
		// Leaving a search asks Game for the talk view again instead of keeping an earlier list.
		if (mode == SEARCH)
			openTalk();
		else
			clearSelection();
	}

	/** 基本情報 of a replayed log: every result, the attacks and guards included. */
	public void showFullLog() {
		Game.getInstance().publishActionHistory();
	}

	/** 基本情報 during the game. */
	public void showSummary() {
		Game.getInstance().publishResults();
	}

	/** 発言情報 */
	public void openTalk() {
		Game.getInstance().publishTalkInfo();
	}

	/** 解析 */
	public void runAnalysis() {
		Game.getInstance().publishProbabilities();
	}

	/** The position in the log of the first row of that day. */
	public int indexOfDay(int day) {
		// This finds the first row of that day only while rows run in day order: days 1, 1, 2, 3
		// give index 2 for day 2, a later day gives the last index, and an empty log gives -1.
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).day >= day)
				return i;
		return rows.size() - 1;
	}
}
