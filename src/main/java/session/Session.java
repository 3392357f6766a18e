/*
 * Queues requests to seats during the game and runs them in batches on a fixed thread pool.
 * request wraps each Prompt in a Callable that calls the matching Agent method and records the
 * acting seat. flush first runs updateBeliefs once for each recorded seat and waits for all of
 * them, then runs the queued requests and waits again, reporting progress to SaveManager after
 * each call. open must come before any flush or close, since the pool is made there.
 */
package session;

import app.core.Agent;
import app.game.SaveManager;
import app.roles.Game;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import werewolf.agent.PlayerAgent;
import werewolf.agent.WerewolfAgent;

/**
 * ゲームの進行中、席への要求をためておき、flushでまとめて実行する.
 * 人間の席への要求はPlayerAgentに渡す.
 */
public class Session {
	private final int threads;
	/**
	 * Requests waiting for the next flush, in the order they were made; playerCount only sets its
	 * starting capacity.
	 */
	private final List<Callable<Void>> tasks;
	/**
	 * Seats that get updateBeliefs on the next flush; as a set it keeps each seat once, even with
	 * several requests, in first-request order.
	 */
	private final Set<Agent> agents = new LinkedHashSet<>();
	private ExecutorService workers;
	/**
	 * The last text given to announce; it is empty until the first call.
	 */
	private String info = "";

	public Session(int threads, int playerCount) {
		this.threads = threads;
		tasks = new ArrayList<>(playerCount);
	}

	public void open() {
		workers = Executors.newFixedThreadPool(threads);
	}

	/**
	 * 実行中の要求には割り込み、まだ始まっていない要求は取り消す.
	 * 待っているflushはその時点で例外で抜ける.
	 */
	public void close() {
		// shutdownNow returns the queued tasks, which are the Futures that submit made, so the
		// cast holds.
		for (Runnable waiting : workers.shutdownNow()) {
			((Future<?>) waiting).cancel(false);
		}
	}

	/**
	 * @param step 0から数える
	 */
	public void beginPhase(String label, int step, int steps) {
		// A label L with step 0 of 3 shows "L 1/3".
		announce(label + " " + (step + 1) + "/" + steps);
	}

	public void announce(String text) {
		info = text;
		SaveManager.showTextOn("TA-STATE", text);
	}

	/**
	 * 初日の夜の発言が終わり、能力の実行に移る.
	 */
	public void endTalk() {
		announce("能力実行1/2");
	}

	public void request(WerewolfAgent player, final Prompt prompt, final int index) {
		PlayerAgent human = Game.getInstance().getHumanView();
		// A null human view sends every request to the WerewolfAgent itself.
		final Agent agent = human != null && human.isSamePlayer(player) ? human : player;
		// A WATCH request doesn't record its seat, so a seat that only watches gets no
		// updateBeliefs on flush.
		if (prompt != Prompt.WATCH) {
			agents.add(agent);
		}
		// Only WHISPER and TALK read index; the others ignore it.
		tasks.add(new Callable<Void>() {
			@Override
			public Void call() {
				switch (prompt) {
				case WHISPER:
					agent.whisper(index);
					break;
				case TALK:
					agent.talk(index);
					break;
				case WATCH:
					agent.watch();
					break;
				case DIVINE:
					agent.divine();
					break;
				case SENCE:
					agent.medium();
					break;
				case GUARD:
					agent.guard();
					break;
				case ATTACK:
					agent.attack();
					break;
				case VOTE:
					agent.vote();
					break;
				case END:
					agent.startDay();
					break;
				}
				return null;
			}
		});
	}

	public void ask(WerewolfAgent player, Prompt prompt) {
		// For prompts that take no number; index is 0.
		request(player, prompt, 0);
	}

	/**
	 * 行動する席の推測を更新してから、ためた要求を実行し、すべて終わるまで待つ.
	 */
	public void flush() {
		List<Callable<Void>> updates = new ArrayList<>();
		for (final Agent agent : agents) {
			updates.add(new Callable<Void>() {
				@Override
				public Void call() {
					agent.updateBeliefs();
					return null;
				}
			});
		}
		agents.clear();
		// Progress moves one step per call: with 3 seats and 5 requests the total is 8, the
		// updates count 1 to 3 and the requests 4 to 8.
		int total = updates.size() + tasks.size();
		// run waits for every update before it returns, so no request starts until all seats have
		// updated.
		int done = run(updates, 0, total);
		// The list is copied and emptied before the calls run, so each request runs once and the
		// next flush starts empty.
		List<Callable<Void>> current = new ArrayList<>(tasks);
		tasks.clear();
		run(current, done, total);
		SaveManager.registerCompletedProgress();
	}

	private int run(List<Callable<Void>> calls, int done, int total) {
		try {
			List<Future<Void>> futures = new ArrayList<>();
			for (Callable<Void> call : calls) {
				// All calls are submitted before any wait, so they run side by side, up to the
				// pool's thread count.
				futures.add(workers.submit(call));
			}
			for (Future<Void> future : futures) {
				// Waits in submission order, so progress is counted as each one is seen done, not
				// in the order they finish.
				future.get();
				SaveManager.registerProgress(++done, total);
			}
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		} catch (ExecutionException e) {
			// A failing call's own exception is rethrown as the cause, and the rest of that batch
			// is then not waited for.
			throw new RuntimeException(e.getCause());
		}
		return done;
	}

	public String getInfo() {
		return info;
	}
}
