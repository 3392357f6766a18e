/*
 * Runs the real game loop under Robolectric through the game screen (TalkActivity) and checks what
 * the screen shows and sends. open() sets up the Game singleton and builds the screen, which
 * starts a background thread; the tests find that thread by scanning every thread's stack for the
 * method playGame. Human turns are answered in order: wait until the talkkind spinner's adapter
 * has changed since the last answer (counted in offers), pick a kind, press send, then press 送信 in
 * the dialog. endLoop must run after each test: it stops and joins the loop, resets the
 * singletons, and fails on any exception another thread threw.
 */
package com.alvotec.dadw.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.alvotec.dadw.R;
import com.alvotec.dadw.ui.log.GameLogActivity;

import app.game.SaveManager;
import app.game.log.EventBus;
import app.roles.Game;
import game.action.Role;
import stats.ListMap;
import werewolf.agent.ActionQueue;
import werewolf.agent.MessageType;
import werewolf.agent.Personality;
import werewolf.agent.Player;
import werewolf.agent.WerewolfAgent;

/** The game loop as the game screen starts, shows, answers and leaves it. */
@RunWith(RobolectricTestRunner.class)
public class GameLoopTest {
	/**
	 * Filled from whatever thread throws, including the game loop, while the test thread reads it,
	 * so the list must be thread-safe.
	 */
	private final List<Throwable> uncaught = new CopyOnWriteArrayList<>();
	/**
	 * The handler that was installed before the test; endLoop puts it back.
	 */
	private Thread.UncaughtExceptionHandler saved;
	/** Option lists the talkkind spinner has been given so far. */
	private int offers;
	/** The last turn answered, and its day. */
	private MessageType asked;
	private int askedDay;
	/**
	 * Value of offers at the last answer; -1 so that a turn already on the spinner when offers is
	 * still 0 counts as unanswered.
	 */
	private int answered = -1;

	/**
	 * An exception on the loop thread would never reach JUnit, so it is collected here and
	 * reported in endLoop.
	 */
	@Before
	public void catchUncaught() {
		saved = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
	}

	@After
	public void endLoop() throws InterruptedException {
		// stopGame comes first so that a loop blocked waiting for the human can end; the old
		// handler is restored only after the join, so a late throw is still caught.
		Game.getInstance().stopGame();
		Thread loop = threadIn("playGame");
		if (loop != null)
			loop.join(30000);
		Thread.setDefaultUncaughtExceptionHandler(saved);
		// Singletons are reset after the join, so a still-running loop never sees a half-reset
		// game; the assertion comes last so that cleanup runs even when it fails.
		Game.getInstance().reset();
		EventBus.getInstance().clear();
		assertTrue(uncaught.toString(), uncaught.isEmpty());
	}

	/** The threads whose stacks run through the named method. */
	private static List<Thread> threadsIn(String method) {
		List<Thread> found = new ArrayList<>();
		// A snapshot of all live threads; contains() keeps a thread that shows the method twice in
		// its stack from being listed twice.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement s : e.getValue())
				if (s.getMethodName().equals(method) && !found.contains(e.getKey()))
					found.add(e.getKey());
		return found;
	}

	private static Thread threadIn(String method) {
		List<Thread> found = threadsIn(method);
		// The order of getAllStackTraces is not defined, so with several matching threads, which
		// one comes first is arbitrary.
		return found.isEmpty() ? null : found.get(0);
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, which Robolectric does not run by itself.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done holds (at most two minutes). */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Gives up after 120 s with a "timed out" failure; the 20 ms sleep lets the loop thread
		// move on between checks.
		long end = System.currentTimeMillis() + 120000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(20);
		}
		// One more pass runs UI tasks posted after the condition became true.
		idle();
	}

	/**
	 * Sets up six players as SelectVillage, SelectPlayer and SelectMode do (one first-night
	 * victim, P0 asks to be the seer) and opens the game screen with the given human seat.
	 */
	private ActivityController<TalkActivity> open(int seat) {
		Game game = Game.getInstance();
		game.configure(2, 2, 2, false);
		// These counts add up to 6, one role for each of the six seats made below.
		Map<Role, Integer> counts = new EnumMap<>(Role.class);
		counts.put(Role.VICTIM, 1);
		counts.put(Role.SEER, 1);
		counts.put(Role.MEDIUM, 1);
		counts.put(Role.HUNTER, 1);
		counts.put(Role.WEREWOLF, 2);
		assertTrue(game.validateRoleCounts(counts));
		ListMap<WerewolfAgent, Role> seats = new ListMap<>();
		// Seats P0 to P5 are numbered 0 to 5; only P0 asks for a role (SEER), the others take
		// NONE.
		for (int i = 0; i < 6; i++)
			seats.put(new WerewolfAgent(new Player("P" + i, "私", i), new Personality()),
					i == 0 ? Role.SEER : Role.NONE);
		game.setPlayerRoles(seats);
		assertTrue(game.assignRoles());
		// The tests pass -1 for a game with no human seat.
		game.setMyPlayer(seat);
		// setup() creates, starts and resumes the screen, and the screen starts the loop thread.
		ActivityController<TalkActivity> controller = Robolectric.buildActivity(TalkActivity.class).setup();
		// Each change of the responder adapter counts as one new option list on talkkind.
		ActionQueue.getInstance().responder.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				offers++;
			}
		});
		return controller;
	}

	private static <T extends View> T find(View view, Class<T> type, String text) {
		// Depth-first, so the first match in tree order wins; text is compared only when given,
		// and the cast assumes type is a TextView such as Button; gives null when nothing matches.
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString())))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Draws every row of the list; returns how many there are. */
	private static int rows(ListView list) {
		// Building each row with no recycled view makes every row render, so a row that fails to
		// build fails the test.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			assertNotNull(list.getAdapter().getView(i, null, list));
		return list.getAdapter().getCount();
	}

	private static View dialog() {
		// The root view of the dialog shown last, searched by find.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Waits for a turn not answered yet; false when the game has ended. */
	private boolean nextTurn(Spinner kind) throws InterruptedException {
		// Ready once there is an option list newer than the last one answered and the spinner
		// holds items, or once the session has closed.
		idleUntil(() -> (offers != answered && kind.getCount() > 0) || !Game.getInstance().isSessionOpen());
		return Game.getInstance().isSessionOpen();
	}

	/**
	 * Waits for the next turn offered to the human and answers it through the send button:
	 * a request's first target, else the list's last OVER/FINISH. Returns the chosen target.
	 */
	private Object answer(TalkActivity activity) throws InterruptedException {
		Spinner kind = (Spinner) activity.findViewById(R.id.talkkind);
		if (!nextTurn(kind))
			return null;
		// Marks this offer as taken, so the next call waits for a new one.
		answered = offers;
		// The last OVER or FINISH wins because the loop does not stop; e.g. [REQUEST_VOTE, OVER]
		// selects index 1, and [REQUEST_VOTE] keeps index 0.
		kind.setSelection(0);
		for (int i = 0; i < kind.getCount(); i++)
			if (kind.getItemAtPosition(i) == MessageType.OVER || kind.getItemAtPosition(i) == MessageType.FINISH)
				kind.setSelection(i);
		// Kept so the vote test can see which kind was sent and on which day.
		asked = (MessageType) kind.getSelectedItem();
		askedDay = Game.getInstance().getDayIndex();
		activity.findViewById(R.id.send).performClick();
		idle();
		// A kind with no target gives a dialog with no spinner, and chosen is then null; otherwise
		// the target is the spinner's default selection.
		Spinner target = find(dialog(), Spinner.class, null);
		Object chosen = target == null ? null : target.getSelectedItem();
		find(dialog(), Button.class, "送信").performClick();
		return chosen;
	}

	/** An AI-only game runs to a winner on the screen; its saved log replays in the log viewer, which starts no loop. */
	@Test
	public void aiOnlyGamePlaysToWinnerOnTheGameScreen() throws InterruptedException {
		// Seat -1: every seat is played by the AI.
		TalkActivity activity = open(-1).get();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		EventBus bus = EventBus.getInstance();
		// The loop thread leaving playGame means the game has finished.
		idleUntil(() -> threadIn("playGame") == null);
		assertNotNull(bus.getWinner());
		assertTrue(bus.canSaveLog());
		assertTrue(rows(list) > 10);
		// Writes the finished game's log to slot 0 and selects that slot so that GameLogActivity
		// reads it.
		SaveManager.write(0, "村");
		SaveManager.setSaveSlot("0");
		ListView replay = (ListView) Robolectric.buildActivity(GameLogActivity.class).setup().get().findViewById(R.id.listView1);
		idleUntil(() -> replay.getAdapter().getCount() > 10);
		// Opening the log viewer must not start a new loop thread.
		assertNull(threadIn("playGame"));
		assertFalse(Game.getInstance().isSessionOpen());
	}

	/** The human's turns are offered on talkkind, the game waits, and the answer sent is what the seat does. */
	@Test
	public void humanSeatIsAskedOnTheScreenAndDoesWhatItAnswers() throws InterruptedException {
		TalkActivity activity = open(0).get();
		Game game = Game.getInstance();
		// The key under which the human seat's vote is stored in the vote history.
		Player self = game.getHumanView().getSelfTarget();
		idleUntil(() -> ((Spinner) activity.findViewById(R.id.talkkind)).getCount() > 0);
		// While a turn is on the screen, the loop thread must be blocked in awaitResult.
		assertNotNull("the game waits for the human", threadIn("awaitResult"));
		Object voted = null;
		int voteDay = 0;
		// The 200-turn cap ends the test if the game never closes; answer returns null once it has
		// closed.
		for (int turn = 0; turn < 200 && game.isSessionOpen(); turn++) {
			Object chosen = answer(activity);
			// Only the first vote request is recorded, together with the day on which it was
			// asked.
			if (asked == MessageType.REQUEST_VOTE && voted == null) {
				voted = chosen;
				voteDay = askedDay;
			}
		}
		idleUntil(() -> threadIn("playGame") == null);
		assertNotNull(EventBus.getInstance().getWinner());
		assertNotNull("the human voted", voted);
		// Identity check: the first vote of that day's round must hold for the human seat the very
		// object chosen in the dialog.
		assertSame(voted, game.getVoteHistory().getRound(voteDay).get(0).get(self));
	}

	/** The screen starts one loop (a recreated screen none); 終了 in the exit dialog ends it quietly. */
	@Test
	public void theScreenStartsOneLoopAndLeavingEndsIt() throws InterruptedException {
		ActivityController<TalkActivity> controller = open(0);
		idleUntil(() -> ((Spinner) controller.get().findViewById(R.id.talkkind)).getCount() > 0);
		// Taken before recreate, so that the check below can tell the same thread from a new one.
		Thread loop = threadIn("playGame");
		assertNotNull(loop);
		TalkActivity activity = controller.recreate().get();
		idle();
		// After recreate the list must still hold only the first thread: the rebuilt screen
		// started no second loop.
		assertEquals(Collections.singletonList(loop), threadsIn("playGame"));
		// Back is pressed at most five times, until the dialog that offers 終了 is showing.
		for (int i = 0; i < 5 && (ShadowDialog.getLatestDialog() == null
				|| find(dialog(), Button.class, "終了") == null); i++) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			idle();
		}
		find(dialog(), Button.class, "終了").performClick();
		// The loop has to end after 終了; endLoop then checks that no exception was thrown on the
		// way.
		loop.join(30000);
		assertFalse(loop.isAlive());
		assertFalse(Game.getInstance().isSessionOpen());
	}

	/** 基本情報, 発言情報 and 解析 fill the list; the phase text and the progress follow the loop. */
	@Test
	public void theGameScreensViewsFollowTheLoop() throws InterruptedException {
		TalkActivity activity = open(0).get();
		// Plays at most 50 turns, until day 1 is reached.
		for (int turn = 0; turn < 50 && Game.getInstance().getDayIndex() < 1; turn++)
			answer(activity);
		// A pending turn means the session is still open and the views show a live game.
		assertTrue(nextTurn((Spinner) activity.findViewById(R.id.talkkind)));
		EventBus bus = EventBus.getInstance();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// Each pair is a button id and the EventBus mode that button must set.
		int[][] views = {{R.id.info, 1}, {R.id.talk, 2}, {R.id.analyze, 3}};
		for (int[] view : views) {
			activity.findViewById(view[0]).performClick();
			idle();
			assertEquals(view[1], bus.getMode());
			assertTrue(rows(list) > 0);
		}
		// The phase text must match the session info exactly, and that info must not be empty.
		assertEquals(Game.getInstance().getSessionInfo(), ((TextView) activity.findViewById(R.id.state)).getText().toString());
		assertFalse(Game.getInstance().getSessionInfo().isEmpty());
		assertTrue(((TextView) activity.findViewById(R.id.percent)).getText().toString().contains("%"));
		assertTrue(((ProgressBar) activity.findViewById(R.id.progressbar)).getMax() > 1);
	}
}
