/*
 * Runs SaveManager.upgradeDatabase on a background thread while a progress dialog is shown.
 * Afterwards it dismisses the dialog, signals completion and refreshes the given screen on the UI
 * thread.
 */
package app.feedback;

import android.os.AsyncTask;

import app.game.SaveManager;
import com.alvotec.dadw.ui.game.GameTalkActivity;

/**
 * 過去ログを読み込むタスク。
 *
 */
public class LoadTask extends AsyncTask<Void, Void, Void>
{
	/** View */
	private final GameTalkActivity screen;
	
	public LoadTask(GameTalkActivity screen)
	{
		this.screen = screen;
	}
	
	@Override
	protected Void doInBackground(Void... params)
	{
		// Failures are caught here and shown as a message, so onPostExecute still runs and the
		// dialog is always dismissed.
		try
		{
			SaveManager.upgradeDatabase();
		}
		catch(Exception e)
		{
			SaveManager.showMessage("読み込みでエラーが起きました");
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void res)
	{
		SaveManager.dismiss();
		SaveManager.notifyComplete();
		SaveManager.runOnUi(new Runnable()
		{
			@Override
			public void run()
			{
				screen.refresh();
			}
		});
	}
	
	@Override
	protected void onPreExecute()
	{
		SaveManager.showProgressDialog(screen, "過去ログ");
	}
}
