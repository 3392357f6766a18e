/*
 * Edits a character set. Item 0 holds the set's name, and each later item holds a comma-separated
 * group of player names. Tapping an item opens an edit dialog; the result is written back into
 * characters and the list is rebuilt through refreshList. Submit joins items 1 onward with
 * newlines and saves them under the current cast id.
 */
package com.alvotec.dadw.ui.inputcharaset;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ui.history.BaseActivity;

import app.inputlist.InputItemAdapter;
import app.inputlist.SettingItem;

import com.alvotec.dadw.R;

import app.game.GameDatabase;
import app.game.SaveManager;

import dialog.ActionCallback;
import dialog.AlertDialogBuilder;
import dialog.DialogSize;

import java.util.ArrayList;
import java.util.List;

import stats.StringBuilderPool;

public class MakeCharaActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private List<SettingItem> characters;
	private InputItemAdapter adapter;

	public final void refreshList() {
		adapter.clear();
		// characters must hold at least one item. A blank entry is appended only when the last one
		// has text, so one empty slot stays at the end; with 3 items the new title ends in 3.
		if (characters.get(characters.size() - 1).getValue().length() > 0) {
			characters.add(new SettingItem("プレイヤー名を入力" + characters.size(), ""));
		}

		// The adapter gets a copy, so characters stays the list that is edited and saved.
		adapter.addAll(new ArrayList<>(characters));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inputnumber);
		registerScreen("キャラセット編集画面");
		SaveManager.registerToastKey("MCA");

		ListView listView = findViewById(R.id.listView1);
		GameDatabase db = new GameDatabase();
		characters = db.getCastNameList();
		int castId = db.getCastId();
		db.close();

		adapter = new InputItemAdapter(this, R.layout.listview, new ArrayList<>(characters));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		((TextView) findViewById(R.id.tittle)).setText(castId < 0 ? "キャラセット作成" : "キャラセット編集");
		((Button) findViewById(R.id.submit)).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final SettingItem item = characters.get((int) id);
		// Id 0 is the set's name; it gets different prompt text and different cleanup.
		boolean isHead = id == 0;
		final EditText input = new EditText(this);
		input.setText(item.getValue());

		AlertDialogBuilder dialog = new AlertDialogBuilder(this)
				.setTitle(item.getTitle());
		dialog.setMessage(isHead ? "他と被らない文字列を入力してください" : "名前を改行か , 区切りで入力してください",
				DialogSize.MEDIUM).setView(input).addButton("決定", new ActionCallback() {
			@Override
			public void run() {
				String text = input.getText().toString();
				String target = isHead ? "\n" : "，";
				String replacement = isHead ? "" : ",";
				if (!isHead) {
					// 改行と読点をカンマに
					text = text.replace("\n", ",").replace("\u3001", ",");
				}

				// The name only loses its newlines. For other items, newlines, 、 and ， all become
				// ASCII commas, so "A\nB、C，D" becomes "A,B,C,D".
				text = text.replace(target, replacement);
				item.setValue(text);
				refreshList();
			}
		}).addButton("キャンセル", null).setStyle(2).show();
	}

	@Override
	public void onClick(View v) {
		SettingItem item = characters.get(0);
		// Saving is refused without a set name.
		if (item.getValue().length() <= 0) {
			SaveManager.showMessage("キャラセットの名前を入力してください");
			return;
		}

		StringBuilderPool pool = StringBuilderPool.getInstance();
		StringBuilder builder = pool.acquire();
		// Each item from index 1 is followed by a newline, the trailing blank slot included, so
		// "A,B", "C" and "" give "A,B\nC\n\n".
		for (int i = 1; i < characters.size(); i++) {
			builder.append(characters.get(i).getValue());
			builder.append('\n');
		}
		GameDatabase db = new GameDatabase();
		boolean saved = db.writeCharaSet(db.getCastId(), item.getValue(), pool.toStringAndRelease(builder));
		db.close();
		SaveManager.showMessage(saved ? "登録しました" : "登録に失敗しました");

		// On failure the screen stays open, so the edits are kept.
		if (saved) {
			navigateBack();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate too, so the adapter's initial contents are cleared and refilled here
		// with the blank slot added.
		refreshList();
	}

}
