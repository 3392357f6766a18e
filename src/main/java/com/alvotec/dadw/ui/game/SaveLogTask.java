package com.alvotec.dadw.ui.game;

import android.os.AsyncTask;

import app.game.SaveManager;

/**
 * Saves the log off the UI thread behind a progress dialog, then leaves the game.
 */
public class SaveLogTask extends AsyncTask<Void, Integer, Void> {
	private String logText;
	private GameTalkActivity activity;

	public SaveLogTask(GameTalkActivity activity, String logText) {
		this.activity = activity;
		this.logText = logText;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Log files are named by their slot alone: listSlotFiles("") numbers them 0..n-1, skipping
		// other files (character sets), so the new log takes the slot after the last one.
		SaveManager.write(SaveManager.listSlotFiles("").size(), logText);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		SaveManager.dismiss();
		// Runs on the UI thread only after the write has finished.
		activity.saveAndExit();
	}

	@Override
	protected void onPreExecute() {
		SaveManager.showProgressDialog(activity, "セーブ中");
	}

}
