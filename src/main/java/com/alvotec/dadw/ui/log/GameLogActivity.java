/*
 * Shows a saved game log as a scrolling list, using a different layout in landscape. The list
 * adapter is a GameListener and the day spinner gets an ItemAdapter, and both are handed to
 * SaveManager. A LoadTask is then started to load the data. The talk, info and move buttons go to
 * the inherited click handler, and the mail button opens a report for the current save slot. Back
 * first steps out of any EventBus sub-mode before the screen closes.
 */
package com.alvotec.dadw.ui.log;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import app.game.SaveManager;
import app.game.log.EventBus;
import app.game.log.GameListener;
import app.feedback.LoadTask;

import com.alvotec.dadw.R;
import com.alvotec.dadw.ui.game.GameTalkActivity;

import ui.history.ItemAdapter;

/**
 * ゲームログを表すActivity
 *
 */
public class GameLogActivity extends GameTalkActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The orientation is read once at creation, so landscape uses activity_log2 and any other
		// orientation uses activity_log.
		int orientation=getResources().getConfiguration().orientation;
		setContentView(orientation==Configuration.ORIENTATION_LANDSCAPE?
				R.layout.activity_log2:R.layout.activity_log);
		registerScreen("ログ画面");
		SaveManager.registerToastKey("GA");

		ListView list=findViewById(R.id.listView1);
		list.setOnItemLongClickListener(this);
		// One GameListener instance is stored in the inherited gameController field, registered
		// with SaveManager and set as the list adapter.
		SaveManager.setListener(gameController=new GameListener(this, R.layout.logrow));
		list.setAdapter(gameController);

		((Button) findViewById(R.id.talk)).setOnClickListener(this);
		((Button) findViewById(R.id.info)).setOnClickListener(this);
		((Button) findViewById(R.id.move)).setOnClickListener(this);

		Spinner spinner=findViewById(R.id.day);
		// The spinner adapter starts with null items and is given to SaveManager as its data
		// source.
		ItemAdapter<Integer> adapter=new ItemAdapter<>(this, null);
		spinner.setAdapter(adapter);
		SaveManager.setDataSource(adapter);

		((Button) findViewById(R.id.mail)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The slot is whatever SaveManager holds when the button is pressed, which is the
				// slot set before this screen was opened.
				showReportDialog(SaveManager.getSaveSlot());
			}
		});

		// The task starts only after both adapters have been registered with SaveManager.
		new LoadTask(this).execute();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/* (非 Javadoc)
	 * @see com.alvotec.dadw.ui.game.GameTalkActivity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		EventBus bus=EventBus.getInstance();

		// Back is handled on key release. A non-zero mode (a sub-view) steps back and consumes the
		// key; mode 0 leaves the screen as normal.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP){
			if(bus.getMode()!=EventBus.LOG){
				bus.goBack();
				// refresh runs after goBack, so it sees the mode that goBack stepped back to.
				refresh();
				return true;
			}else{
				return super.dispatchKeyEvent(event);
			}
		}else{
			return super.dispatchKeyEvent(event);
		}
	}
}
