/*
 * Base Android screen for a running werewolf game: it refreshes the game log view and turns a
 * user's choice of message kind into a small input dialog whose answer is handed to the shared
 * ActionQueue. The send button in onClick reads the selected MessageType and dispatches it to one
 * show*Dialog method; each dialog builds its Spinners from the Game singleton's current state,
 * then calls one ActionQueue submit method from its send callback. Long-pressing a talk row opens
 * a search dialog that replaces the EventBus entries with matching log actions. The two save
 * methods record the result, then stop, reset and clear the shared game state before leaving the
 * screen.
 */
package com.alvotec.dadw.ui.game;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvotec.dadw.R;
import com.alvotec.dadw.ui.log.GameLogActivity;

import java.util.ArrayList;
import java.util.List;

import game.action.Colour;
import game.action.GameAction;
import game.action.Query;
import game.action.Role;
import game.action.TalkAction;
import game.action.Target;

import werewolf.agent.ActionQueue;
import werewolf.agent.MessageType;
import werewolf.agent.Player;
import werewolf.agent.PlayerAgent;

import dialog.ActionCallback;
import dialog.AlertDialogBuilder;
import dialog.DialogSize;

import app.effects.EffectPlayer;

import app.game.GameDatabase;
import app.game.SaveManager;

import ui.history.BaseActivity;
import ui.history.ItemAdapter;
import ui.history.LabeledValue;

import app.game.log.EventBus;
import app.game.log.GameListener;
import app.game.log.LogEntry;
import app.game.log.ViewHolder;

import app.roles.Game;
import app.roles.RoundTally;

import stats.IntList;
import stats.StringBuilderPool;
import stats.WeightedStats;

/**
 * ゲームの進行を表示するActivityの基底クラス.
 *
 */
public class GameTalkActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Agent that supplies the prepared talk actions shown before sending; when it is null, sending
	 * does nothing and analysis shows an error saying it is unavailable in computer-only play.
	 */
	protected PlayerAgent analyzer;
	/**
	 * Chooses between a MessageType's display label and its toString text in dialog titles and
	 * message previews.
	 */
	protected boolean useDisplayName;
	protected GameListener gameController;

	/**
	 * 画面の表示を更新する
	 */
	public void refresh() {
		// Every screen update goes through the listener, so onResume, onClick and the search
		// callback all redraw the same way.
		gameController.onChanged();
	}
	/**
	 * Asks whom the user trusts or distrusts, offering only living players other than the user,
	 * and submits the pair as a player pick.
	 */
	private void showTrustDialog(final MessageType type) {
		final Game game = Game.getInstance();
		List<Player> alives = game.getAlivePlayers();
		// The user's own player is removed so they cannot name themselves as a target.
		alives.remove(game.getHumanView().getSelfTarget());

		final Spinner targetSpiner = new Spinner(this);
		{
			List<LabeledValue<Player>> labeledItems = ItemAdapter.createLabeledItems(alives);
			ItemAdapter adapter = new ItemAdapter(this, labeledItems);
			targetSpiner.setAdapter(adapter);
		}
		final Spinner actionSpiner = new Spinner(this);
		{
			List<TalkAction> talkItems = new ArrayList<>();
			talkItems.add(TalkAction.TRUST);
			talkItems.add(TalkAction.DISTRUST);
			ItemAdapter adapter = new ItemAdapter(this, ItemAdapter.wrapKeyItems(talkItems));
			actionSpiner.setAdapter(adapter);
		}

		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
		dialogBuilder.setTitle("信頼/疑い先の選択")
				.setView(targetSpiner)
				.setView(actionSpiner)
				.addButton("送信", new ActionCallback() {
					@Override
					public void run() {
						ActionQueue queue = ActionQueue.getInstance();
						final Player selected = (Player) targetSpiner.getSelectedItem();
						TalkAction talkAction = (TalkAction) actionSpiner.getSelectedItem();
						queue.submitPlayerPick(type, selected, talkAction);
					}
				}).addButton("キャンセル", null)
				.setStyle(2)
				.show();
	}

	/**
	 * Used for ATTACK and REQUEST_ATTACK; it sends a target together with a desire strength taken
	 * from the shared percent list.
	 */
	private void showAttackDialog(final MessageType type) {
		final Game game = Game.getInstance();
		final Spinner targetSpiner = new Spinner(this);
		{
			List<Player> alives = game.getAlivePlayers();
			// Players the user's view already records as having claimed a role are left out of the
			// candidate list.
			alives.removeAll(game.getHumanView().getClaimedPlayers());
			List<LabeledValue<Player>> labeledItems = ItemAdapter.createLabeledItems(alives);
			ItemAdapter adapter = new ItemAdapter(this, labeledItems);
			targetSpiner.setAdapter(adapter);
		}
		final Spinner attackSpiner = new Spinner(this);
		attackSpiner.setAdapter(new ItemAdapter(this, ItemAdapter.createPercentItems()));
		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
		dialogBuilder.setTitle("ターゲットの選択")
				.setMessage(useDisplayName ? type.getLabel() : type.toString(), DialogSize.LARGE)
				.setView(targetSpiner)
				.setMessage("襲撃の希望の強さ(大きいほど襲撃しやすい)", DialogSize.MEDIUM)
				.setView(attackSpiner)
				.addButton("送信", new ActionCallback() {
					@Override
					public void run() {
						ActionQueue queue = ActionQueue.getInstance();
						final Player selected = (Player) targetSpiner.getSelectedItem();
						// The percent spinner yields its value as a Double, which unboxes straight
						// into the weight passed to submitTarget.
						double attack = (Double) attackSpiner.getSelectedItem();
						queue.submitTarget(type, selected, attack);
					}
				}).addButton("キャンセル", null)
				.setStyle(2)
				.show();
	}

	/**
	 * Offers exactly two choices, CO or HIDDEN, and submits the chosen Target through submitVote.
	 */
	private void showCoOrHiddenDialog(final MessageType type) {
		final Game game = Game.getInstance();
		final Spinner talkSpiner = new Spinner(this);
		{
			List<LabeledValue> list = new ArrayList<>();
			Target co = Target.CO;
			// Labels come from game.isOpenInfo() here, not from useDisplayName.
			list.add(new LabeledValue(co, game.isOpenInfo() ? co.getLabel() : co.toString()));
			Target hidden = Target.HIDDEN;
			list.add(new LabeledValue(hidden, game.isOpenInfo() ? hidden.getLabel() : hidden.toString()));
			ItemAdapter adapter = new ItemAdapter(this, list);
			talkSpiner.setAdapter(adapter);
		}
		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
		dialogBuilder.setTitle("自分がCOするか潜伏するかを選択")
				.setMessage("CO/潜伏", DialogSize.MEDIUM)
				.setView(talkSpiner)
				.addButton("送信", new ActionCallback() {
					@Override
					public void run() {
						ActionQueue queue = ActionQueue.getInstance();
						Target selected = (Target) talkSpiner.getSelectedItem();
						queue.submitVote(type, selected);
					}
				}).addButton("キャンセル", null)
				.setStyle(2)
				.show();
	}

	/**
	 * Lets the user pick how many freemasons should come out, along with a weight for that wish.
	 */
	private void showCoCountDialog(final MessageType type) {
		final Game game = Game.getInstance();

		final Spinner numberSpiner = new Spinner(this);
		{
			List<LabeledValue> values = new ArrayList<>();
			// Counts go from the freemason total down to 1, so a total of 2 gives [2, 1]; a total
			// of 0 leaves the spinner empty.
			for (int i = game.getRoleCount(Role.FREEMASON); i > 0; i--) {
				values.add(new LabeledValue(i));
			}
			ItemAdapter adapter = new ItemAdapter(this, values);
			numberSpiner.setAdapter(adapter);
		}
		final Spinner strengthSpiner = new Spinner(this);
		strengthSpiner.setAdapter(new ItemAdapter(this, ItemAdapter.createPercentItems()));
		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
		dialogBuilder.setTitle("希望する共有者のCO数を選択")
				.setMessage("COする人数", DialogSize.MEDIUM)
				.setView(numberSpiner)
				.setMessage("希望の強さ(大きいほどそのCO数になりやすい)", DialogSize.MEDIUM)
				.setView(strengthSpiner)
				.addButton("送信", new ActionCallback() {
					@Override
					public void run() {
						ActionQueue queue = ActionQueue.getInstance();
						final Integer selected = (Integer) numberSpiner.getSelectedItem();
						double strength = (Double) strengthSpiner.getSelectedItem();
						queue.submitNumber(type, selected, strength);
					}
				}).addButton("キャンセル", null)
				.setStyle(2)
				.show();
	}

	/**
	 * Corrects a previously reported guard target for one day; the day spinner controls both the
	 * candidate list and which earlier answer is preselected.
	 */
	private void showModifyGuardDialog(final MessageType type) {
		final Game game = Game.getInstance();
		final Spinner targetSpiner = new Spinner(this);
		// The adapter starts with no items and is refilled by the day listener each time a day is
		// picked.
		final ItemAdapter targetAdapter = new ItemAdapter(this, null);
		targetSpiner.setAdapter(targetAdapter);
		final GameAction previous = game.getHumanView().getLastAction();
		final Spinner daySpiner = new Spinner(this);
		{
			List<Integer> game_days = new ArrayList<>();
			// Days start at 0 when there is no first-night victim (the guard acts from night 0),
			// else at 1, as ActionQueue's offer and Request's entry positions expect.
			int day = game.getBittenPlayer() == null ? 0 : 1;
			for (; day < game.getDayIndex(); day++) {
				game_days.add(day);
				// The day list never grows longer than the previous action's entry count; for
				// example, with dayIndex 4, no bitten player and 2 entries, the days are [0, 1].
				if (previous != null && game_days.size() >= previous.entryCount()) {
					break;
				}
			}
			ItemAdapter adapter = new ItemAdapter(this, ItemAdapter.createIntegerItems(game_days));
			daySpiner.setAdapter(adapter);
		}
		// Selecting a day rebuilds the target list, removing the user and everyone executed or
		// eliminated on or before that day.
		daySpiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The day is read back from the label text of the selected row, not from the
				// adapter position.
				final int day = Integer.parseInt(((TextView) view).getText().toString());

				List<Player> list = new ArrayList<>(game.getPlayers());
				list.remove(game.getHumanView().getSelfTarget());
				RoundTally tally = game.getVoteState();
				for (int i = 0; i <= day; i++) {
					list.removeAll(tally.getActionsAt(TalkAction.EXECUTE, i));
					list.removeAll(tally.getActionsAt(TalkAction.ELIMINATE, i));
				}
				targetAdapter.setItems(ItemAdapter.createLabeledItems(list));
				// Entry position + 1 holds that day's earlier target, so with 2 entries only
				// position 0 (entry 1) gets a preselection; it is applied only if that player is
				// still in the list.
				if (previous != null && position + 1 < previous.entryCount()) {
					Player player = (Player) previous.getEntries().get(position + 1).getObject();
					int index = list.indexOf(player);
					if (index >= 0) {
						targetSpiner.setSelection(index);
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Selecting the first day fires the listener, which fills the target spinner before the
		// dialog is shown.
		daySpiner.setSelection(0);
		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
		dialogBuilder.setTitle("結果の修正")
				.setMessage(useDisplayName ? type.getLabel() : type.toString(), DialogSize.LARGE)
				.setView(daySpiner)
				.setView(targetSpiner)
				.addButton("送信", new ActionCallback() {
					@Override
					public void run() {
						ActionQueue queue = ActionQueue.getInstance();
						final Player selected = (Player) targetSpiner.getSelectedItem();
						// The day goes out with the player so the queue knows which day's result
						// is being replaced.
						int day = ((Integer) daySpiner.getSelectedItem());
						queue.submitTargetIndex(type, selected, day);
					}
				}).addButton("キャンセル", null)
				.setStyle(2)
				.show();
	}

	/**
	 * Builds a false seer or medium result: LIAR_SENSE can only name the most recently executed
	 * player, and LIAR_DIVINE can name any living player other than the user.
	 */
	private void showLiarSenseDialog(final MessageType type) {
		final Game game = Game.getInstance();
		ItemAdapter targetAdapter;
		if (type == MessageType.LIAR_SENSE) {
			Player p = game.getLastExecuted();
			// With nobody executed yet there is nothing to report, so a plain LIAR_MEDIUM message
			// is queued and no dialog opens.
			if (p == null) {
				ActionQueue.getInstance().submitSimple(MessageType.LIAR_MEDIUM);
				return;
			}
			List<Player> list = new ArrayList<>();
			list.add(p);
			targetAdapter = new ItemAdapter(this, ItemAdapter.createLabeledItems(list));
		} else {
			List<Player> list = game.getAlivePlayers();
			list.remove(game.getHumanView().getSelfTarget());
			targetAdapter = new ItemAdapter(this, ItemAdapter.createLabeledItems(list));
		}
		final Spinner targetSpiner = new Spinner(this);
		targetSpiner.setAdapter(targetAdapter);
		final Spinner talkSpiner = new Spinner(this);
		{
			List<Colour> list = new ArrayList<>();
			list.add(Colour.WHITE);
			list.add(Colour.BLACK);
			ItemAdapter adapter = new ItemAdapter(this, ItemAdapter.wrapKeyItems(list));
			talkSpiner.setAdapter(adapter);
		}
		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
		dialogBuilder.setTitle("偽の役職情報の選択")
				.setMessage(useDisplayName ? type.getLabel() : type.toString(), DialogSize.MEDIUM)
				.setView(targetSpiner)
				.setView(talkSpiner)
				.addButton("送信", new ActionCallback() {
					@Override
					public void run() {
						ActionQueue queue = ActionQueue.getInstance();
						final Player target = (Player) targetSpiner.getSelectedItem();
						Colour colour = (Colour) talkSpiner.getSelectedItem();
						queue.submitTargetDetail(type, target, colour);
					}
				}).addButton("キャンセル", null)
				.setStyle(2)
				.show();
	}

	/**
	 * Shows a preview of the text to be sent and waits for confirmation; the preview text depends
	 * on the message type.
	 */
	private void showSendMessageDialog(final MessageType type) {
		StringBuilder message = StringBuilderPool.getInstance().acquire();
		// DIVINE_ATTACKED previews the white result the analyzer builds, with one query per line.
		if (type == MessageType.DIVINE_ATTACKED) {
			GameAction action = analyzer.makeWhiteAction();
			List<Query> entries = action.getEntries();
			for (int i = 0; i < entries.size(); i++) {
				if (i > 0) {
					message.append("\n");
				}
				Query query = entries.get(i);
				message.append(useDisplayName ? query.ask(action.getPlayer()) : query);
			}
		} else if (type == MessageType.SKIP || type == MessageType.OVER
				|| type == MessageType.FINISH) {
			// These three types carry no content, so the preview is just the type's own name.
			message.append(useDisplayName ? type.getLabel() : type.toString());
		} else {
			// Every other type previews the analyzer's last prepared action, one query per line.
			GameAction action = analyzer.getLastAction();
			List<Query> entries = action.getEntries();
			for (int i = 0; i < entries.size(); i++) {
				if (i > 0) {
					message.append("\n");
				}
				Query query = entries.get(i);
				message.append(useDisplayName ? query.ask(action.getPlayer()) : query);
			}
		}

		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
		dialogBuilder.setTitle(useDisplayName ? type.getLabel() : type.toString())
				.setMessage("以下の内容を送信しますか", DialogSize.MEDIUM)
				.setMessage(message.toString(), DialogSize.LARGE)
				.addButton("送信", new ActionCallback() {
					@Override
					public void run() {
						ActionQueue queue = ActionQueue.getInstance();
						if (type == MessageType.DIVINE_ATTACKED) {
							// The target is entry 1 of the white action, and it is sent with a
							// WHITE colour.
							Player target = (Player) analyzer.makeWhiteAction().getEntries().get(1).getObject();
							queue.submitTargetDetail(type, target, Colour.WHITE);
						} else {
							queue.submitSimple(type);
						}
					}
				}).addButton("キャンセル", null)
				.setStyle(2)
				.show();
		// The message text has already become a String handed to the dialog, so the builder goes
		// back to the pool right after show returns.
		StringBuilderPool.getInstance().release(message);
	}

	/**
	 * Lets the user pick one fake-claim pattern out of the game's probability table, ordered from
	 * highest weight to lowest, and submits it with a weight.
	 */
	private void showPretendPatternDialog(final MessageType type) {
		final Game game = Game.getInstance();
		// Each IntList key is one pattern of counts, shown to the user as [seer, medium,
		// villager].
		List<IntList> patterns = WeightedStats.keysByWeightDesc(game.getProbabilities());

		final Spinner patternSpiner = new Spinner(this);
		{
			ItemAdapter adapter = new ItemAdapter(this, ItemAdapter.wrapItems(patterns));
			patternSpiner.setAdapter(adapter);
		}
		final Spinner strengthSpiner = new Spinner(this);
		strengthSpiner.setAdapter(new ItemAdapter(this, ItemAdapter.createPercentItems()));
		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
		dialogBuilder.setTitle("希望する騙りのパターンを選択")
				.setMessage("[占い師,霊能者,村人]の人数", DialogSize.MEDIUM)
				.setView(patternSpiner)
				.setMessage("騙りの希望の強さ(大きいほどその騙りのパターンになりやすい)", DialogSize.MEDIUM)
				.setView(strengthSpiner)
				.addButton("送信", new ActionCallback() {
					@Override
					public void run() {
						ActionQueue queue = ActionQueue.getInstance();
						final IntList selected = (IntList) patternSpiner.getSelectedItem();
						double strength = (Double) strengthSpiner.getSelectedItem();
						queue.submitList(type, selected, strength);
					}
				}).addButton("キャンセル", null)
				.setStyle(2)
				.show();

	}
	/**
	 * Builds a who, whom and what question in which exactly one part is left as "?".
	 */
	private void showQuestionDialog(final MessageType type) {
		final Game game = Game.getInstance();
		List<Player> alives = game.getAlivePlayers();
		alives.remove(game.getHumanView().getSelfTarget());

		List<LabeledValue<Player>> alivesWho = ItemAdapter.createLabeledItems(alives);
		// A "?" row holds a null value, so choosing it makes the spinner return null.
		alivesWho.add(new LabeledValue(null, "?"));
		// Unlike the speaker list, the target list is built from getAlivePlayers again without
		// removing the user.
		List<LabeledValue<Player>> allWho = ItemAdapter.createLabeledItems(game.getAlivePlayers());
		allWho.add(new LabeledValue(null, "?"));
		// Only TRUST, DISTRUST and VOTE can be asked about, plus a "?" row.
		List<LabeledValue> whoDos = new ArrayList<>();
		for (TalkAction talk : new TalkAction[]{TalkAction.TRUST, TalkAction.DISTRUST, TalkAction.VOTE}) {
			whoDos.add(new LabeledValue(talk, game.isOpenInfo() ? talk.getLabel() : talk.toString()));
		}
		whoDos.add(new LabeledValue(null, "?"));

		final Spinner selfSpiner = new Spinner(this);
		selfSpiner.setAdapter(new ItemAdapter(this, alivesWho));
		final Spinner targetSpiner = new Spinner(this);
		targetSpiner.setAdapter(new ItemAdapter(this, allWho));
		final Spinner doSpiner = new Spinner(this);
		doSpiner.setAdapter(new ItemAdapter(this, whoDos));

		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
		dialogBuilder.setTitle("?の部分を質問できます")
				.setMessage("誰が", DialogSize.MEDIUM)
				.setView(selfSpiner)
				.setMessage("誰を", DialogSize.MEDIUM)
				.setView(targetSpiner)
				.setMessage("どうするか", DialogSize.MEDIUM)
				.setView(doSpiner)
				.addButton("送信", new ActionCallback() {
					@Override
					public void run() {
						ActionQueue queue = ActionQueue.getInstance();
						Object source = selfSpiner.getSelectedItem();
						Object target = targetSpiner.getSelectedItem();
						TalkAction action = (TalkAction) doSpiner.getSelectedItem();
						// Each null choice counts once and is replaced by a placeholder:
						// Target.WHO for a player and TalkAction.DO for the action.
						int count = 0;
						if (source == null) {
							++count;
							source = Target.WHO;
						}
						if (target == null) {
							++count;
							target = Target.WHO;
						}
						if (action == null) {
							++count;
							action = TalkAction.DO;
						}
						// The question is sent only when exactly one part is "?"; for example,
						// speaker "?", action TRUST and a named target give count 1 and submit
						// (WHO, TRUST, target), while two "?" parts show a warning.
						if (count == 1) {
							queue.submitPick(type, source, action, target);
						} else {
							SaveManager.showMessage("?を１つだけ選択してください");
						}
					}
				}).addButton("キャンセル", null)
				.setStyle(2)
				.show();
	}

	/**
	 * Corrects earlier seer (MODIFY_DIVINE) or medium (MODIFY_SENSE) results, a player with a
	 * colour for each chosen day.
	 */
	private void showModifySenseDialog(final MessageType type) {
		final Game game = Game.getInstance();
		final Spinner targetSpiner = new Spinner(this);
		final ItemAdapter targetAdapter = new ItemAdapter(this, null);
		targetSpiner.setAdapter(targetAdapter);
		final Spinner talkSpiner = new Spinner(this);
		final List<Colour> colours = new ArrayList<>();
		colours.add(Colour.WHITE);
		colours.add(Colour.BLACK);
		{
			ItemAdapter adapter = new ItemAdapter(this, ItemAdapter.wrapKeyItems(colours));
			talkSpiner.setAdapter(adapter);
		}

		final GameAction previous = game.getHumanView().getLastAction();
		final Spinner daySpiner = new Spinner(this);
		{
			List<Integer> game_days = new ArrayList<>();
			// Medium results start on day 1 and seer results on day 0.
			int start = type == MessageType.MODIFY_SENSE ? 1 : 0;
			for (int day = start; day < game.getDayIndex(); day++) {
				game_days.add(day);
				// Each earlier day uses two entries, so the list stops once twice its size reaches
				// the entry count; 5 entries give three days.
				if (previous != null && game_days.size() * 2 >= previous.entryCount()) {
					break;
				}
			}
			ItemAdapter adapter = new ItemAdapter(this, ItemAdapter.createIntegerItems(game_days));
			daySpiner.setAdapter(adapter);
		}
		daySpiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				final int day = Integer.parseInt(((TextView) view).getText().toString());

				RoundTally tally = game.getVoteState();
				// For a seer, anyone not the user and not executed or eliminated through that day
				// can be chosen, and the earlier player and colour are restored when they can be
				// found.
				if (type == MessageType.MODIFY_DIVINE) {
					List<Player> list = new ArrayList<>(game.getPlayers());
					list.remove(game.getHumanView().getSelfTarget());
					for (int j = 0; j <= day; ++j) {
						list.removeAll(tally.getActionsAt(TalkAction.EXECUTE, j));
						list.removeAll(tally.getActionsAt(TalkAction.ELIMINATE, j));
					}
					targetAdapter.setItems(ItemAdapter.createLabeledItems(list));
					// Position reads entry (position + 1) * 2; with 5 entries only positions 0 and
					// 1 (entries 2 and 4) are preselected.
					if (previous != null && (position + 1) * 2 < previous.entryCount()) {
						Query talk = previous.getEntries().get((position + 1) * 2);
						Player player = (Player) talk.getSubject();
						Colour colour = (Colour) talk.getObject();
						int index = list.indexOf(player);
						int colourIndex = colours.indexOf(colour);
						if (index >= 0) {
							targetSpiner.setSelection(index);
							talkSpiner.setSelection(colourIndex);
						}
					}
				} else {
					List<Player> list = new ArrayList<>();
					// For a medium, the only choice is the first player executed on the chosen
					// day.
					Player executed = (Player) tally.getActionsAt(TalkAction.EXECUTE, day).get(0);
					list.add(executed);
					targetAdapter.setItems(ItemAdapter.createLabeledItems(list));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		daySpiner.setSelection(0);
		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
		dialogBuilder.setTitle("結果の修正")
				.setMessage(useDisplayName ? type.getLabel() : type.toString(), DialogSize.LARGE)
				.setView(daySpiner)
				.setView(targetSpiner)
				.setView(talkSpiner)
				.addButton("送信", new ActionCallback() {
					@Override
					public void run() {
						ActionQueue queue = ActionQueue.getInstance();
						final Player target = (Player) targetSpiner.getSelectedItem();
						Colour colour = (Colour) talkSpiner.getSelectedItem();
						int day = ((Integer) daySpiner.getSelectedItem());
						queue.submitTargetDetailIndex(type, target, colour, day);
					}
				}).addButton("キャンセル", null)
				.setStyle(2)
				.show();
	}
	/**
	 * Offers villager plus each of seer, medium, hunter and cat that exists in this game, and
	 * sends the pick with a weight for when it clashes with the computer's choice.
	 */
	private void showPretendRoleDialog(final MessageType type) {
		final Game game = Game.getInstance();
		final Spinner roleSpiner = new Spinner(this);
		{
			// VILLAGER is always offered, so the spinner is never empty.
			List<Role> list = new ArrayList<>();
			list.add(Role.VILLAGER);
			if (game.getRoleCount(Role.SEER) > 0) {
				list.add(Role.SEER);
			}
			if (game.getRoleCount(Role.MEDIUM) > 0) {
				list.add(Role.MEDIUM);
			}
			if (game.getRoleCount(Role.HUNTER) > 0) {
				list.add(Role.HUNTER);
			}
			game.getRoleCount(Role.FREEMASON);
			if (game.getRoleCount(Role.CAT) > 0) {
				list.add(Role.CAT);
			}
			ItemAdapter adapter = new ItemAdapter(this, ItemAdapter.wrapKeyItems(list));
			roleSpiner.setAdapter(adapter);
		}
		final Spinner strengthSpiner = new Spinner(this);
		strengthSpiner.setAdapter(new ItemAdapter(this, ItemAdapter.createPercentItems()));
		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
		dialogBuilder.setTitle("自分が騙りたい役職の選択")
				.setView(roleSpiner)
				.setMessage("騙りの希望の強さ(大きいほどコンピュータと希望が重なったときにコンピュータが変更しやすい)", DialogSize.MEDIUM)
				.setView(strengthSpiner)
				.addButton("送信", new ActionCallback() {
					@Override
					public void run() {
						ActionQueue queue = ActionQueue.getInstance();
						final Role selected = (Role) roleSpiner.getSelectedItem();
						double strength = (Double) strengthSpiner.getSelectedItem();
						queue.submitRoleValue(type, selected, strength);
					}
				}).addButton("キャンセル", null)
				.setStyle(2)
				.show();
	}

	/**
	 * Uses the same role list as showPretendRoleDialog but sends only the role, with no weight.
	 */
	private void showModifyRoleDialog(final MessageType type) {
		final Game game = Game.getInstance();
		final Spinner roleSpiner = new Spinner(this);
		{
			List<Role> list = new ArrayList<>();
			list.add(Role.VILLAGER);
			if (game.getRoleCount(Role.SEER) > 0) {
				list.add(Role.SEER);
			}
			if (game.getRoleCount(Role.MEDIUM) > 0) {
				list.add(Role.MEDIUM);
			}
			if (game.getRoleCount(Role.HUNTER) > 0) {
				list.add(Role.HUNTER);
			}
			game.getRoleCount(Role.FREEMASON);
			if (game.getRoleCount(Role.CAT) > 0) {
				list.add(Role.CAT);
			}
			ItemAdapter adapter = new ItemAdapter(this, ItemAdapter.wrapKeyItems(list));
			roleSpiner.setAdapter(adapter);
		}
		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
		dialogBuilder.setTitle("自分が騙りたい役職の選択")
				.setView(roleSpiner)
				.addButton("送信", new ActionCallback() {
					@Override
					public void run() {
						ActionQueue queue = ActionQueue.getInstance();
						final Role selected = (Role) roleSpiner.getSelectedItem();
						queue.submitRole(type, selected);
					}
				}).addButton("キャンセル", null)
				.setStyle(2)
				.show();
	}

	/**
	 * Shared single-target dialog for voting, request types and LIAR_GUARD: any living player
	 * except the user.
	 */
	private void showTargetDialog(final MessageType type) {
		final Game game = Game.getInstance();
		final Spinner targetSpiner = new Spinner(this);
		{
			List<Player> alives = game.getAlivePlayers();
			alives.remove(game.getHumanView().getSelfTarget());
			List<LabeledValue<Player>> list = ItemAdapter.createLabeledItems(alives);
			ItemAdapter adapter = new ItemAdapter(this, list);
			targetSpiner.setAdapter(adapter);
		}

		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
		dialogBuilder.setTitle("ターゲットの選択")
				.setMessage(useDisplayName ? type.getLabel() : type.toString(), DialogSize.LARGE)
				.setView(targetSpiner)
				.addButton("送信", new ActionCallback() {
					@Override
					public void run() {
						ActionQueue queue = ActionQueue.getInstance();
						final Player selected = (Player) targetSpiner.getSelectedItem();
						queue.submitPlayer(type, selected);
					}
				}).addButton("キャンセル", null)
				.setStyle(2)
				.show();
	}

	/**
	 * Records the result in GameDatabase, tears down the shared game state and goes to the home
	 * screen.
	 */
	protected void saveAndExit() {
		EventBus bus = EventBus.getInstance();
		Game game = Game.getInstance();
		// Without a human view there is no role to store, so no result is recorded.
		if (game.getHumanView() != null) {
			GameDatabase gameDb = new GameDatabase();
			gameDb.recordResult(game.getHumanView().getRole(), bus.getWinner());
			gameDb.close();
		}
		// Stop, reset and clear come before navigation so the next screen starts with an empty
		// game and log.
		game.stopGame();
		game.reset();
		bus.clear();
		goHome();
	}

	/**
	 * Performs the same teardown as saveAndExit, then restores the stored settings and opens
	 * TalkActivity for a new game.
	 */
	protected void saveAndGoToTalk() {
		EventBus bus = EventBus.getInstance();
		Game game = Game.getInstance();
		if (game.getHumanView() != null) {
			GameDatabase gameDb = new GameDatabase();
			gameDb.recordResult(game.getHumanView().getRole(), bus.getWinner());
			gameDb.close();
		}

		game.stopGame();
		game.reset();
		bus.clear();
		// Settings are restored only after reset and clear have run.
		game.restoreSettings();

		openActivity(TalkActivity.class);
	}

	/**
	 * Every click plays a sound first; unknown view ids return without redrawing.
	 */
	@Override
	public void onClick(View v) {
		EffectPlayer.getInstance().playClick();
		// The move button clears any selection and redraws, then scrolls the log to the first row
		// of the chosen day.
		if (v.getId() == R.id.move) {
			EventBus bus = EventBus.getInstance();
			bus.clearSelection();
			refresh();
			Spinner spinner = findViewById(R.id.day);
			int day = (Integer) spinner.getSelectedItem();
			ListView listView = findViewById(R.id.listView1);
			listView.setSelection(EventBus.getInstance().indexOfDay(day));
			SaveManager.showMessage(day + "日目に移動しました");
			return;
		} else if (v.getId() == R.id.info) {
			// The info button shows the full log on the log screen and a summary on other screens.
			if (this instanceof GameLogActivity) {
				EventBus.getInstance().showFullLog();
			} else {
				EventBus.getInstance().showSummary();
			}
		} else if (v.getId() == R.id.talk) {
			EventBus.getInstance().openTalk();
		} else if (v.getId() == R.id.send) {
			EventBus.getInstance().clearSelection();
			refresh();
			// With no analyzer there is no prepared content, so the click does nothing beyond the
			// redraw.
			if (analyzer == null) {
				return;
			}
			Spinner spinner = findViewById(R.id.talkkind);
			MessageType type = (MessageType) spinner.getSelectedItem();
			// Message types not listed in the switch are ignored, while a null selection shows the
			// "computer is thinking" error.
			if (type != null) {
				switch (type) {
					case MODIFY_GUARD:
						showModifyGuardDialog(type);
						break;
					case MODIFY_SENSE:
					case MODIFY_DIVINE:
						showModifySenseDialog(type);
						break;
					case LIAR_SENSE:
					case LIAR_DIVINE:
						showLiarSenseDialog(type);
						break;
					case LIAR_GUARD:
					case VOTE:
					case REQUEST_DIVINE:
					case REQUEST_VOTE:
					case REQUEST_GUARD:
						showTargetDialog(type);
						break;
					case DIVINE:
					case GUARD:
					case SENSE:
					case SKIP:
					case OVER:
					case FINISH:
					case FREEMASON:
					case CAT:
					case DIVINE_ATTACKED:
						showSendMessageDialog(type);
						break;
					case CO_FREEMASON_NUM:
						showCoCountDialog(type);
						break;
					case CO_OR_HIDDEN:
						showCoOrHiddenDialog(type);
						break;
					case ATTACK:
					case REQUEST_ATTACK:
						showAttackDialog(type);
						break;
					case PRETEND_ROLE:
						showPretendRoleDialog(type);
						break;
					case MODIFY_ROLE:
						showModifyRoleDialog(type);
						break;
					case PRETEND_PATTERN:
						showPretendPatternDialog(type);
						break;
					case TRUST:
						showTrustDialog(type);
						break;
					case QUESTION:
						showQuestionDialog(type);
						break;
				}
			} else {
				AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
				dialogBuilder.setTitle("エラー")
						.setMessage("コンピュータが考え中です。しばらくお待ちください", DialogSize.LARGE)
						.addButton("OK", null)
						.setStyle(1).show();
			}
			return;
		} else if (v.getId() == R.id.analyze) {
			// Analysis depends on the analyzer, so it is refused in computer-only play.
			if (analyzer == null) {
				AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
				dialogBuilder.setTitle("エラー")
						.setMessage("解析は自動で戦わせるときには利用できません", DialogSize.LARGE)
						.addButton("OK", null)
						.setStyle(1).show();
				return;
			} else {
				EventBus.getInstance().runAnalysis();
			}
		} else {
			// Only the info, talk and analyze branches reach the shared refresh below.
			return;
		}

		refresh();
	}

	/**
	 * Opens a search over talk entries by day and speaker; it works only in TALK mode with search
	 * enabled, and always consumes the long press.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final EventBus bus = EventBus.getInstance();
		final Player allPlayer = new Player("全て", "GM", -2);

		final int mode = bus.getMode();
		// The search setting is read from a new GameDatabase each time.
		final boolean searchEnabled = new GameDatabase().isSearchEnabled();
		if (mode == EventBus.TALK && searchEnabled) {
			try {
				// The speaker name comes from the row's ViewHolder title; any failure in here,
				// such as a row without that tag, shows the "cannot show search" message.
				String name = ((ViewHolder) view.getTag()).title.getText().toString();
				final Game game = Game.getInstance();
				// If no player matches that name, the "all" pseudo player with id -2 becomes the
				// default speaker.
				Player def = game.findPlayer(name);

				List<Player> players = new ArrayList<>(game.getPlayers());
				players.add(game.getGmAgent());
				players.add(allPlayer);
				if (def == null) {
					def = allPlayer;
				}
				int day = game.getDayIndex();
				List<Integer> days = new ArrayList<>();
				// Days 1 through dayIndex are listed, followed by -1 as the last item.
				for (int i = 1; i <= day; i++) {
					days.add(i);
				}
				days.add(-1);
				final Spinner daySpinner = new Spinner(this);
				daySpinner.setAdapter(new ItemAdapter(this, ItemAdapter.createIntegerItems(days)));
				// 末尾の-1を初期選択にする
				daySpinner.setSelection(day);

				final Spinner playerSpinner = new Spinner(this);
				playerSpinner.setAdapter(new ItemAdapter(this, ItemAdapter.createLabeledItems(players)));
				playerSpinner.setSelection(players.indexOf(def));

				TextView dayMessage = new TextView(this);
				TextView playerMessage = new TextView(this);
				dayMessage.setText("発話日");
				playerMessage.setText("発話者");

				AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
				dialogBuilder.setTitle("検索条件の選択")
						.setView(dayMessage)
						.setView(daySpinner)
						.setView(playerMessage)
						.setView(playerSpinner)
						.addButton("送信", new ActionCallback() {
							@Override
							public void run() {
								int day = (Integer) daySpinner.getSelectedItem();
								final Player player = (Player) playerSpinner.getSelectedItem();
								// Choosing the "all" player searches with a null speaker, so no
								// speaker filter is applied.
								final List<GameAction> entries = game.getEventLog().findActions(day, player.equals(allPlayer) ? null : player, null);
								List<LogEntry> items = new ArrayList<>();
								for (int i = 0; i < entries.size(); i++) {
									// Each found action becomes a LogEntry with type 1 and its
									// index in the result list.
									items.add(new LogEntry(1, i, entries.get(i)));
								}
								bus.setEntries(items);
								// The mode was captured when the dialog opened; the bus is
								// reloaded only if it was not already showing search results.
								if (mode != EventBus.SEARCH) {
									bus.reload();
								}
								GameTalkActivity.this.refresh();
							}
						}).addButton("キャンセル", null)
						.setStyle(2)
						.show();
			} catch (Exception e) {
				SaveManager.showMessage("検索画面は表示できません");
			}
		}
		return true;
	}

	/**
	 * Redraws whenever the screen comes back to the foreground, so changes made while it was
	 * hidden are shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}
}
