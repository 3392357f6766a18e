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
		// The new log takes the slot after the highest-numbered log file.
		int slot = 0;
		for (String name : activity.fileList()) {
			try {
				slot = Math.max(slot, Integer.parseInt(name) + 1);
			} catch (NumberFormatException e) {
				// Other files (character sets) are not logs, as in LogActivity.loadLogs.
			}
		}
		SaveManager.write(slot, logText);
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
