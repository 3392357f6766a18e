/*
 * Lists saved villages (role setups) from the database and refreshes them on each resume. Tapping
 * a village sets the chat title and checks its role counts with Game; a valid setup opens player
 * selection. A long press shows the village's nonzero role counts and offers to edit it or to copy
 * it into a new village. Either choice stores role counts in the database before the village
 * editor opens. Submit clears the stored counts and opens the editor for a blank village.
 */
package com.alvotec.dadw.ui.selectvillage;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotec.dadw.R;
import com.alvotec.dadw.ui.inputvillage.MakeVillageActivity;
import com.alvotec.dadw.ui.selectplayer.SelectPlayerActivity;

import village.VillageAdapter;
import village.CharaInfo;

import app.game.GameDatabase;
import app.game.SaveManager;

import java.util.ArrayList;
import java.util.List;

import app.roles.Game;

import stats.StringBuilderPool;

import ui.history.BaseActivity;

import dialog.ActionCallback;
import dialog.AlertDialogBuilder;
import dialog.DialogSize;

public class SelectVillageActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private VillageAdapter adapter;
	/**
	 * Reloaded on every resume; row ids index into it.
	 */
	private List<CharaInfo>  villages;

	public final void reloadVillages() {
		// A database connection is opened for each use and closed once it is done.
		GameDatabase db = new GameDatabase();
		villages = db.getAllCharas();

		adapter.clear();
		adapter.addAll(villages);
		db.close();
	}

	@Override
	public void onClick(View v) {
		GameDatabase db = new GameDatabase();
		// Clears the stored counts so the editor starts from an empty village.
		db.resetRoleCounts();
		db.close();
		openActivity(MakeVillageActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outputnumber);
		registerScreen("村選択画面");

		SaveManager.registerToastKey("SVA");
		ListView list = findViewById(R.id.listView1);
		list.setOnItemLongClickListener(this);
		list.setOnItemClickListener(this);
		adapter = new VillageAdapter(this, R.layout.listview,
				new ArrayList<CharaInfo>());
		list.setAdapter(adapter);

		TextView textView = findViewById(R.id.tittle);
		textView.setText("遊ぶ村の選択");

		((Button) findViewById(R.id.submit)).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id is used as an index into villages, so it must match the order loaded by
		// reloadVillages.
		CharaInfo info = villages.get((int) id);
		Game game = Game.getInstance();
		// The title is set before validation, so it stays set even when the village is rejected.
		game.setChatTitle(info.name);
		if (game.validateRoleCounts(info.roleCounts)) {
			openActivity(SelectPlayerActivity.class);
		} else {
			SaveManager.showMessage("実行不可能な配役が選択されました");
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		final CharaInfo info = villages.get((int) id);

		StringBuilder sb = StringBuilderPool.getInstance().acquire();
		boolean first = true;
		// Only nonzero counts are listed, with a full-width space between entries; counts 2, 0 and
		// 1 produce two entries.
		for (int i = 0; i < info.roleCounts.size(); i++) {
			int count = info.roleCounts.valueAt(i);
			if (count > 0) {
				if (first)
					first = false;
				else
					sb.append("　");

				sb.append(info.roleCounts.keyAt(i));
				sb.append(":");
				sb.append(count);
			}
		}

		new AlertDialogBuilder(this).setTitle("操作の選択").setMessage(info.name,
				DialogSize.LARGE)
				.setMessage(sb.toString(), DialogSize.MEDIUM)
				.addButton("編集", new ActionCallback() {
					@Override
					public void run() {
						GameDatabase db = new GameDatabase();
						// Edit stores this village's own CharaInfo for the editor to load.
						db.saveRoleCounts(info);
						db.close();
						openActivity(MakeVillageActivity.class);
					}
				})
				.addButton("新規作成", new ActionCallback() {
					@Override
					public void run() {
						GameDatabase db = new GameDatabase();
						// New stores a copy built from info rather than info itself.
						db.saveRoleCounts(new CharaInfo(info));
						db.close();
						openActivity(MakeVillageActivity.class);
					}
				}).setStyle(2).addButton("キャンセル",
						null).setStyle(1).show();
		StringBuilderPool.getInstance().release(sb);
		// Returning true consumes the long press, so the list does not also report a normal item
		// click.
		return true;
	}


	@Override
	public void onResume() {
		super.onResume();
		reloadVillages();
	}
}
