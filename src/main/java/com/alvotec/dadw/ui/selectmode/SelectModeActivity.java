/*
 * Lets the user choose which player they will control before a game starts, or choose none. On
 * each resume, reloadPlayers fills the list from the Game singleton. Tapping a row or pressing the
 * submit button builds a summary of the game in a pooled StringBuilder: the first-day victim (or
 * random), the player count and the game description. It then shows a confirmation dialog. OK
 * records the controlled player in Game and opens TalkActivity.
 */
package com.alvotec.dadw.ui.selectmode;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotec.dadw.R;
import com.alvotec.dadw.ui.game.TalkActivity;

import app.game.SaveManager;

import java.util.ArrayList;
import java.util.List;

import app.roles.Game;

import werewolf.agent.Player;

import stats.StringBuilderPool;

import ui.history.BaseActivity;

import dialog.ActionCallback;
import dialog.AlertDialogBuilder;
import dialog.DialogSize;

import mode.ModeAdapter;

public class SelectModeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The list last returned by Game; row ids from onItemClick index into it.
	 */
	private List<Player>  players;
	private ModeAdapter adapter;

	/**
	 * Runs on every resume. players must stay in the same order as the adapter rows, because clicks
	 * index players by row id.
	 */
	public final void reloadPlayers() {
		this.players = Game.getInstance().getPlayers();

		// Clearing first keeps repeated resumes from stacking duplicate rows.
		adapter.clear();
		adapter.addAll(players);
	}

	@Override
	public void onClick(View v) {
		// Handles only the submit button, registered in onCreate, which starts the game without a
		// controlled player.
		final Game game = Game.getInstance();

		// The builder comes from a pool and must be released at the end of the method; toString
		// makes an immutable String, so the dialog text is unaffected by the release.
		StringBuilder s = StringBuilderPool.getInstance().acquire();
		s.append("操作しない\n");
		int playerCount = game.getPlayerCount();
		Player first = game.getBittenPlayer();
		s.append("初日犠牲者:");
		// A null bitten player means the first-day victim will be chosen at random.
		s.append(first == null ? "ランダム" : first.getName());
		s.append("\n");
		s.append("人数:" + playerCount);
		s.append(game.getDescription());

		new AlertDialogBuilder(this).setTitle("最終確認")
				.setMessage("以下の状態でゲームが始まります", DialogSize.SMALL)
				.setMessage(s.toString(), DialogSize.MEDIUM).
				addButton("OK", new ActionCallback() {
					@Override
					public void run() {
						// -1 is the "no controlled player" value; a row tap passes the player's id
						// instead.
						game.setMyPlayer(-1);
						openActivity(TalkActivity.class);
					}
				}).addButton("キャンセル", null).setStyle(2).show();

		StringBuilderPool.getInstance().release(s);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Uses the same generic list layout as the village screen and the plain player screen.
		setContentView(R.layout.outputnumber);
		registerScreen("プレイモード選択");
		SaveManager.registerToastKey("VMA");

		ListView list = findViewById(R.id.listView1);
		// The adapter starts empty and is filled by reloadPlayers in onResume, which runs after
		// onCreate.
		adapter = new ModeAdapter(this, R.layout.listview,
				new ArrayList<Player>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		Button button = findViewById(R.id.submit);
		button.setOnClickListener(this);
		button.setText(getString(R.string.gamestart));

		((TextView) findViewById(R.id.tittle)).setText("操作するプレイヤーの選択");
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, View view,
			int position, long index) {
		// The row id is used as an index into players, so it must equal the row's position in the
		// list loaded by reloadPlayers.
		final Player player = players.get((int) index);
		final Game game = Game.getInstance();
		StringBuilder s = StringBuilderPool.getInstance().acquire();
		s.append("操作プレイヤー:");
		s.append(player.getName());
		s.append("\n");
		int playerCount = game.getPlayerCount();
		Player first = game.getBittenPlayer();
		s.append("初日犠牲者:");
		s.append(first == null ? "ランダム" : first.getName());
		s.append("\n");
		s.append("人数:" + playerCount);
		s.append(game.getDescription());

		new AlertDialogBuilder(this).setTitle("最終確認")
				.setMessage("以下の状態でゲームが始まります", DialogSize.SMALL)
				.setMessage(s.toString(), DialogSize.MEDIUM).
				addButton("OK", new ActionCallback() {
					@Override
					public void run() {
						// Stores the player's own id, not the row position.
						game.setMyPlayer(player.getId());
						openActivity(TalkActivity.class);
					}
				}).addButton("キャンセル", null).setStyle(2).show();

		StringBuilderPool.getInstance().release(s);
	}

	@Override
	public void onResume() {
		super.onResume();
		reloadPlayers();
	}
}
