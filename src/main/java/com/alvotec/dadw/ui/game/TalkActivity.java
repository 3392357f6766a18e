/*
 * Runs the main game screen. onCreate picks the portrait or landscape layout, registers its views
 * with SaveManager, makes a GameListener the log list's adapter, and hooks the talk spinner into
 * ActionQueue. When a fresh log is pending, it shows the player's name and role and starts the
 * game loop on a background thread. The back key is routed to showExitDialog. That method first
 * drains events queued in EventBus, and offers to quit only on a later press once the queue is
 * empty.
 */
package com.alvotec.dadw.ui.game;

import werewolf.agent.ActionQueue;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ui.history.ItemAdapter;
import ui.history.LabeledValue;

import com.alvotec.dadw.R;

import app.game.SaveManager;

import dialog.ActionCallback;
import dialog.AlertDialogBuilder;
import dialog.DialogSize;

import app.game.log.EventBus;
import app.game.log.GameListener;

import app.roles.Game;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stats.StringBuilderPool;

public class TalkActivity extends GameTalkActivity {
	/* 終了確認ダイアログを表示する */
	public void showExitDialog() {
		EventBus bus = EventBus.getInstance();
		/* イベントキューにたまっているイベントがある場合は, それを処理する */
		if (bus.getPendingCount() != 0) {
			// A back press while events are queued only advances the display; the user has to
			// press again to get the dialog.
			bus.flush();
			refresh();
			return;
		}

		AlertDialogBuilder alert;
		ActionCallback otherCallback;
		String otherLabel;
		if (bus.canSaveLog()) {
			final EditText input = new EditText(this);
			Calendar now = Calendar.getInstance();
			// AM_PM times 12 plus HOUR gives a 0..23 hour, so 3 PM becomes 1*12+3 = 15. Minutes
			// are not zero-padded, so 15:05 shows as 15:5.
			final int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1,
					day = now.get(Calendar.DAY_OF_MONTH), hour = now.get(Calendar.AM_PM) * 12
					+ now.get(Calendar.HOUR), minutes = now.get(Calendar.MINUTE);
			// This is only the default text; whatever is in the field when the save button is
			// pressed is what SaveLogTask receives.
			input.setText(Game.getInstance().getChatTitle() + "_" + year + "/" + month + "/" + day
					+ "_" + hour + ":" + minutes);
			alert = new AlertDialogBuilder(this).setTitle("ログを保存しますか")
					.setView(input)
					.addButton("保存して終了", new ActionCallback() {

						@Override
						public void run() {
							(new SaveLogTask(TalkActivity.this, input.getText().toString()))
									.execute();
						}
					});
			// The second button depends on the case: with a saveable log it exits without saving,
			// otherwise it restarts through saveAndGoToTalk.
			otherCallback = new ActionCallback() {

				@Override
				public void run() {
					saveAndExit();
				}
			};
			otherLabel = "保存せず終了";
		} else {
			alert = new AlertDialogBuilder(this).setTitle("終了しますか")
					.addButton("終了", new ActionCallback() {

						@Override
						public void run() {
							saveAndExit();
						}
					});
			otherCallback = new ActionCallback() {

				@Override
				public void run() {
					saveAndGoToTalk();
				}
			};
			otherLabel = "再試合";
		}
		alert.addButton(otherLabel, otherCallback)
				.addButton("キャンセル", null)
				.setStyle(2)
				.setStyle(1)
				.show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result;
		// Only the release of BACK is handled. Returning true keeps the event from reaching the
		// default back handling, which would otherwise close the screen without the dialog.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			showExitDialog();
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int orientation = getResources().getConfiguration().orientation;
		// The layout is chosen once per creation from the current orientation, so a rotation that
		// recreates the activity picks the other layout.
		int layoutId = orientation == Configuration.ORIENTATION_LANDSCAPE ? R.layout.activity_main2
				: R.layout.activity_main;
		setContentView(layoutId);
		registerScreen("ゲーム画面");

		Game game = Game.getInstance();
		// Views are registered with SaveManager under string keys so that code outside this
		// activity can update the percentage and state texts.
		SaveManager.registerTextView("TA-PER", findViewById(R.id.percent));
		TextView stateText = findViewById(R.id.state);
		SaveManager.registerTextView("TA-STATE", stateText);
		stateText.setText(game.getSessionInfo());
		SaveManager.registerToastKey("TA");
		SaveManager.setProgressBar(findViewById(R.id.progressbar));

		ListView listView = findViewById(R.id.listView1);
		listView.setOnItemLongClickListener(this);
		// The same GameListener is the list's adapter and SaveManager's listener, which is how
		// game output reaches the log list.
		gameController = new GameListener(this, R.layout.logrow);
		SaveManager.setListener(gameController);
		listView.setAdapter(gameController);

		/* 役職を表示名で出すか */
		useDisplayName = game.isOpenInfo();
		ActionQueue actionQueue = ActionQueue.getInstance();

		/* 発言の種類を設定 */
		Spinner talkkind = findViewById(R.id.talkkind);
		// The spinner's adapter is stored in ActionQueue.responder before runPendingTask, so it is
		// in place when queued tasks run.
		talkkind.setAdapter(actionQueue.responder = new ItemAdapter(this, null));

		actionQueue.runPendingTask();

		/* 発言ボタン */
		((Button) findViewById(R.id.talk)).setOnClickListener(this);

		/* データ解析ボタン */
		((Button) findViewById(R.id.analyze)).setOnClickListener(this);

		/* プレイヤー情報ボタン */
		((Button) findViewById(R.id.info)).setOnClickListener(this);

		/* 送信ボタン */
		((Button) findViewById(R.id.send)).setOnClickListener(this);

		/* 移動ボタン */
		((Button) findViewById(R.id.move)).setOnClickListener(this);

		// There is one entry per day from 0 up to and including the current day index; at day
		// index 2 the spinner offers 0, 1 and 2.
		List<LabeledValue> dayDataSource = new ArrayList<>();
		/* 0日目から当日までの日付を選択肢にする */
		for (int day = 0; day <= game.getDayIndex(); day++) {
			dayDataSource.add(new LabeledValue(Integer.valueOf(day)));
		}
		ItemAdapter dayAdapter = new ItemAdapter(this, dayDataSource);
		((Spinner) findViewById(R.id.day)).setAdapter(dayAdapter);
		SaveManager.setDataSource(dayAdapter);

		analyzer = game.getHumanView();

		EventBus bus = EventBus.getInstance();
		if (bus.hasPendingLog()) {
			// With no human view the info dialog is skipped, but notifications are still cleared
			// and the game may still start.
			if (analyzer != null) {
				StringBuilder builder = StringBuilderPool.getInstance().acquire();
				String nameHeader = "プレイヤー名:";
				builder.append(nameHeader + analyzer.getName() + "\n");
				nameHeader = "あなたの役職は";
				// useDisplayName chooses the role's label over the role object's own string form.
				builder.append(nameHeader + (useDisplayName ? (Object) analyzer.getRole().getLabel()
						: (Object) analyzer.getRole()) + "です");
				new AlertDialogBuilder(this).setTitle("プレイヤー情報")
						.setMessage(builder.toString(), DialogSize.LARGE)
						.addButton("OK", null)
						.setStyle(1)
						.show();
				// The message string was already built by toString, so the builder can go back to
				// the pool while the dialog is still showing.
				StringBuilderPool.getInstance().release(builder);
			}
			bus.clearNotifications();
			// A newly set-up game starts its loop once, off the UI thread; a recreated screen
			// finds the session open.
			if (!game.isSessionOpen()) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							game.playGame();
						} catch (RuntimeException e) {
							// stopGame ends a game half-way by closing the session under the loop.
							if (game.isSessionOpen()) {
								throw e;
							}
						}
						// This runs after a normal end or a swallowed stop, but not after a
						// rethrown exception.
						SaveManager.notifyComplete();
					}
				}).start();
			}
		}
	}
}
