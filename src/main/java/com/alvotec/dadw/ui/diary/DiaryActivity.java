/*
 * Shows the stored role statistics in a list and lets the user wipe them. onCreate reads the list
 * once from a short-lived GameDatabase and hands the adapter a copy of it. The reset button opens
 * a confirmation dialog; its OK callback clears the stats through a new database handle, shows a
 * message and leaves the screen.
 */
package com.alvotec.dadw.ui.diary;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ui.history.BaseActivity;

import com.alvotec.dadw.R;

import app.game.GameDatabase;
import app.game.SaveManager;

import dialog.ActionCallback;
import dialog.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import record.RoleStats;
import record.RoleStatsAdapter;

public class DiaryActivity extends BaseActivity implements View.OnClickListener {
	private RoleStatsAdapter adapter;
	private List<RoleStats> records;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inputnumber);
		registerScreen("戦績画面");
		SaveManager.registerToastKey("DA");

		ListView listView = findViewById(R.id.listView1);

		GameDatabase db = new GameDatabase();
		records = db.getRoleStatsList();
		// The handle is closed straight after the read, so the screen keeps no database open while
		// it is shown.
		db.close();

		// The adapter gets its own copy of records, so the two lists can change independently.
		adapter = new RoleStatsAdapter(this, R.layout.listview, new ArrayList<>(records));
		listView.setAdapter(adapter);

		Button button = findViewById(R.id.submit);
		button.setOnClickListener(this);
		button.setText("リセット");

		((TextView) findViewById(R.id.tittle)).setText("戦績");
	}

	@Override
	public void onClick(View v) {
		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		builder.setTitle("戦績をリセットしてよいですか").addButton("OK", new ActionCallback() {
			@Override
			public void run() {
				GameDatabase db = new GameDatabase();
				// A separate handle is opened here because the one from onCreate is already
				// closed.
				db.resetStats();
				db.close();
				SaveManager.showMessage("戦績をリセットしました");
				// Leaving the screen means the list, which still shows the old data, never has to
				// be rebuilt after the reset.
				DiaryActivity.this.navigateBack();
			}

		}).addButton("キャンセル", null).setStyle(2).show();
	}

}
