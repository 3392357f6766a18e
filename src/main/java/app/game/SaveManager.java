/*
 * Saves a game from the shared Game model to a numbered private file, and restores a game by
 * replaying that file into the model. It also keeps the numbered "charaset" files numbered without
 * gaps. Progress, messages, list updates and listener events are posted to the main thread through
 * one Handler, so those tasks run in the order they were posted. All state sits in the single
 * instance, and setContext must be called before any method that opens files, because each of them
 * goes through that context. save chains the parts: it picks the slot, clears the UI hooks,
 * replays the file through Load and rewrites it through write.
 */
package app.game;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import charaset.CastInfo;
import app.game.log.EventBus;
import app.game.log.GameListener;
import app.game.log.LogEntry;
import app.roles.Game;
import game.action.ActionLog;
import game.action.GameAction;
import game.action.Role;
import game.action.RoleGroup;
import game.action.TalkLog;
import stats.ListMap;
import stats.StringBuilderPool;
import ui.history.ItemAdapter;
import werewolf.agent.Player;
import werewolf.agent.PlayerAgent;
import werewolf.agent.Personality;
import werewolf.agent.WerewolfAgent;

public class SaveManager
{
	public static final SaveManager instance = new SaveManager();
	/**
	 * Holds the latest progress update; setProgressBar posts it again, so a bar attached after the
	 * update still shows it.
	 */
	private Runnable       progressTask;
	
	/**
	 * Key from the latest registerToastKey or registerTextView call; showMessage sends its text
	 * there.
	 */
	private String           currentKey = "";
	/**
	 * Name of the file that Load reads, set through setSaveSlot; save uses the slot number as the
	 * name.
	 */
	private String           saveSlot   = "";
	private Context          context    = null;
	private final Set<String> toastKeys  = new HashSet<String>();
	
	private final Map<String, TextView> textViews   = new HashMap<String, TextView>();
	private ProgressBar       progressBar = null;
	private GameListener      listener    = null;
	/**
	 * Bound to the main looper, so every task given to runOnUi runs on the UI thread, in the order
	 * posted.
	 */
	private final Handler     handler    = new Handler(Looper.getMainLooper());
	private ProgressDialog    progressDialog = null;
	private ItemAdapter<Integer> dataSource = null;
	
	private final Runnable dismissTask = new Runnable () 
	{
		@Override
		public void run() 
		{
			if (progressDialog != null) 
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	};
	
	private final Runnable notifyTask = new Runnable () 
	{
		@Override
		public void run() 
		{
			final GameListener l = listener;
			if (l != null) 
			{
				l.onFinished();
			}
		}
	};

	SaveManager()
	{
	}
	
	/**
	 * removeKey runs first and clears the key from both collections, so a key goes to a toast or
	 * to a text view but never both, and the last registration wins.
	 */
	public static void registerToastKey(String key) 
	{
		removeKey(key);
		try 
		{
			instance.toastKeys.add(key);
			instance.currentKey = key;
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Registering a key that was a toast key turns it into a text-view key, because removeKey
	 * clears both collections first.
	 */
	public static void registerTextView(String key, TextView textView) 
	{
		removeKey(key);
		try 
		{
			instance.textViews.put(key, textView);
			instance.currentKey = key;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void write(int slot, String projectIdentifier) 
	{
		projectIdentifier = projectIdentifier.replace("\n", "");
		projectIdentifier = projectIdentifier.replace(",", ""); // ","は使ってはダメ
		
		PrintWriter pw = null;
		try 
		{
			pw = new PrintWriter(new OutputStreamWriter(instance.context.openFileOutput(Integer.toString(slot), Context.MODE_PRIVATE)));
			Game model = Game.getInstance();
			ActionLog eventLog = model.getEventLog();
			TalkLog talkLog = model.getNotifier();
			
			// [0] Write project identifier
			pw.println(projectIdentifier);
			
			// [1] Write players identifier
			pw.println("PLAYER");
			
			// Null when no human plays; only the matching player's row gets a fifth field, which
			// Load reads as params[4] for version 2.
			PlayerAgent human = model.getHumanView();
			
			for (Player p : model.getPlayers())
			{
				String data;
				if (human != null && human.getSelfTarget().equals(p))
				{
					data = p.getName() + "," + p.getIndex() + "," + model.getRoleOf(p) + "," + p.getAlias() + "," + human.getDisplayedRole();
				} else
				{
					data = p.getName() + "," + p.getIndex() + "," + model.getRoleOf(p) + "," + p.getAlias();
				}
				pw.println(data);
			}
			
			// [2] Write general talks
			pw.println("TALK");
			// Rows under TALK go into Load's record list; each group's messages then follow as a
			// header line naming the group, and after it that group's rows.
			for (GameAction deed : eventLog.getActions())
			{
				pw.println(deed.serialize());
			}
			
			for (int i = 0; i < talkLog.getMessagesByGroup().size(); i++)
			{
				List<GameAction> list = talkLog.getMessagesByGroup().valueAt(i);
				// Load turns this header back into a group with RoleGroup.valueOf, so unless the
				// key's text is a RoleGroup constant name, its rows are dropped on load.
				pw.println(talkLog.getMessagesByGroup().keyAt(i));
				 
				for (GameAction deed : list)
				{
					pw.println(deed.serialize());
				}
			}
			
			// [3] Write DEAD section
			pw.println("DEAD");
			// print adds no line break, so INFO lands on its own line only if the buffer text ends
			// with one.
			pw.print(model.getTurnBuffer().toString());
			
			// [4] Write version
			pw.println("INFO");
			
			PackageInfo pInfo = instance.getContext().getPackageManager().getPackageInfo(instance.getContext().getPackageName(), 0);
			pw.print("VERSION,");
			pw.println(pInfo.versionCode);
			
			pw.close();
			
		} catch (Exception e) 
		{
			showMessage("エラー：ログの保存に失敗しました");
			if (pw != null)
				pw.close();
			e.printStackTrace();
		}
	}

	public static void setListener(GameListener listener) 
	{
		instance.listener = listener;
	}

	public static void setContext(Context context) 
	{
		instance.context = context;
	}

	public static void setProgressBar(ProgressBar progress)
	{
		instance.progressBar = progress;
		SaveManager.runOnUi(instance.progressTask);
	}
	
	public static void setDataSource(ItemAdapter<Integer> dataSource)
	{
		instance.dataSource = dataSource;
	}
	
	public static void showProgressDialog(Context context, String message) 
	{
		instance.progressDialog = new ProgressDialog(context); 
		instance.progressDialog.setTitle(message);
		instance.progressDialog.setMessage("しばらくお待ちください"); 
		instance.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		instance.progressDialog.setCancelable(false);
		instance.progressDialog.show();
	}
	
	/**
	 * With these fields null, progress tasks, prepare and notify calls made afterwards skip their
	 * UI work, since each checks its field first.
	 */
	public static void resetState()
	{
		instance.progressBar = null;
		instance.listener    = null;
		instance.dataSource  = null;
	}
	
	/**
	 * With the progress bar, listener and data source cleared, progress and event tasks posted
	 * during replay do nothing. The slot is then rewritten with the current version code, unless
	 * it could not be read fully.
	 */
	public static void save(int index, int version)
	{
		SaveManager.setSaveSlot(Integer.toString(index));
		SaveManager.resetState();
		String projectIdentifier = Load(version);
		if (projectIdentifier != null)
			SaveManager.write(index, projectIdentifier);
	}
	
	public static void dismiss()
	{
		SaveManager.runOnUi(instance.dismissTask);
	}
	
	public static void swap(String fileA, String fileB)
	{
		// Swaps the two names through a third name, "temp". Each step is a plain rename, so a
		// failure part way through leaves the files under mixed names.
		String temp = "temp";
		rename(fileA, temp);
		rename(fileB, fileA);
		rename(temp,  fileB);
	}
	
	public static void prepare(int range) 
	{
		final ItemAdapter<Integer> adapter = instance.dataSource;
		if (adapter != null) 
		{
			// Refills only when the adapter holds at most range items. For example, range 3 with 2
			// items gives items 0 to 3, while 4 or more items are left alone.
			if (adapter.getCount() <= range) 
			{
				final List<Integer> tails = new ArrayList<Integer>();
				for (int turn = 0; turn <= range; turn++)
				{
					tails.add(turn);
				}

				SaveManager.runOnUi(new Runnable () 
				{
					@Override
					public void run() 
					{
						adapter.setItems(ItemAdapter.createIntegerItems(tails));
						EventBus.getInstance().refresh();
					}
				});
				
			}
		}
	}

	public static Context getContext() 
	{
		return instance.context;
	}

	public static String getSaveSlot()
	{
		return instance.saveSlot;
	}
	
	/**
	 * Returns the names prefix0 to prefixN-1 for the N files whose name contains the prefix and
	 * whose remainder parses as an integer, renaming those files to match.
	 */
	public static List<String> listSlotFiles(String fileNameWithoutSlot)
	{
		List<String> slotOnly   = new ArrayList<String>();
		String[] files = instance.context.fileList();
		
		List<Integer> suffixes = new ArrayList<Integer>();
		int slot = 0;
		for (String name : files)
		{
			if (name.contains(fileNameWithoutSlot))
			{
				int parsed;
				try 
				{
					parsed = Integer.parseInt(name.replace(fileNameWithoutSlot, ""));
				} catch (Exception e) 
				{
					continue;
				}
					
				suffixes.add(parsed);
				slotOnly.add(fileNameWithoutSlot + slot);
				slot++;
			}
		}
		
		// For example, files charaset2 and charaset5 give suffixes [2, 5] and names charaset0 and
		// charaset1; the loop below renames charaset2 to charaset0 and charaset5 to charaset1, and
		// files already named right stay put.
		Collections.sort(suffixes);
		
		// Renumber the slot files so that they are consecutive from 0
		slot = 0;
		for (String name : slotOnly)
		{
			String slotted = fileNameWithoutSlot + suffixes.get(slot);
			if (!slotted.equals(name))
			{
				rename(slotted, name);
			}
			slot++;
		}
		
		return slotOnly;
	}
	
	public static List<CastInfo> loadCharaSets()
	{
		List<CastInfo> results = new ArrayList<CastInfo>();
		
		List<String> slotOnly = listSlotFiles("charaset");
		
		StringBuilderPool pool = StringBuilderPool.getInstance();
		int id = 0;
		// id grows only after a file has been read, so the ids stay consecutive even when a
		// file fails.
		for (String s : slotOnly)
		{
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(instance.context.openFileInput(s))))
			{
				StringBuilder charaSet = pool.acquire();
				
				// The first line is the title; an empty file gets a fixed fallback title and an
				// empty body.
				String title = reader.readLine();
				if (title == null)
				{
					title = "ファイルの読み込みができませんでした";
				}
				
				while (true)
				{
					String line = reader.readLine();
					
					if (line == null)
						break;
					
					charaSet.append(line).append('\n');
				}
				
				reader.close();
				results.add(new CastInfo(title, id, pool.toStringAndRelease(charaSet)));
				id++;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		return results;
	}
	
	/**
	 * Reads the current saveSlot file line by line: a line with a comma is a data row for the last
	 * header, and any other line is a header. Reading stops at the first error, and whatever was
	 * read is still replayed.
	 */
	private static String Load(int version)
	{
		Game model = Game.getInstance();
		ListMap<WerewolfAgent, Role> assignList = new ListMap<WerewolfAgent, Role>();
		ListMap<Role, Integer> counts = new ListMap<Role, Integer>();
		List<GameAction> record = new ArrayList<GameAction>();
		ListMap<RoleGroup, List<GameAction>> customTalk = new ListMap<RoleGroup, List<GameAction>>();
		Role          lastPlayedRole        = Role.NONE;
		app.roles.ActionLog lastDays     = null;
		int           index          = -1;
		RoleGroup     group          = null;
		String        type           = null;
		String        projectIdentifier = null;
		
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(instance.context.openFileInput(instance.saveSlot))))
		{
			String line = reader.readLine();
			projectIdentifier = line;
			
			while (true) 
			{	
				line = reader.readLine();
				if (line == null)
				{
					reader.close();
					break;
				}
					
				if (line.indexOf(',') >= 0) 
				{
					// A row before any header leaves type null, so this throws and reading ends
					// through the catch, which makes the result null.
					if (type.equals("PLAYER")) 
					{
						// Read player
						String[] params = line.split(",");
						String name = params[0];
						int playerIndex = Integer.parseInt(params[1]);
						Role role = Role.valueOf(params[2]);
						String alias;
						
						// Only the human player's line carries the displayed role
						switch (version)
						{
							// Version 1 rows use a fixed alias and keep the displayed role in
							// params[3]; version 2 rows carry the alias in params[3] and the role
							// in params[4]; other versions get a null alias and no human index.
							case 1:
								alias = "私";
								if (params.length > 3)
								{
									index = playerIndex;
									lastPlayedRole = Role.valueOf(params[3]);
								}
								break;
								
							case 2:
								alias = params[3];
								if (params.length > 4)
								{
									index = playerIndex;
									lastPlayedRole = Role.valueOf(params[4]);
								}
								break;
								
							default:
								alias = null;
								break;
						}

						counts.put(role, counts.containsKey(role)? counts.get(role)+1 : 1);
						assignList.put(new WerewolfAgent(new Player(name, alias, playerIndex), new Personality()), role);
					} 
					else if (type.equals("INFO"))
					{
						// Version information
					}
					else if (type.equals("TALK"))
					{
						// Read talks
						record.add(GameAction.parse(line));
						
					} 
					else if (type.equals("DEAD"))
					{
						// Read lastdays
						lastDays.parseLine(line);
						
					}
					else 
					{
						// Rows under a header that is not a RoleGroup name leave group null and
						// are dropped.
						if (group != null) 
						{
							if (!customTalk.containsKey(group)) 
							{
								customTalk.put(group, new ArrayList<GameAction>());
							}
							customTalk.get(group).add(GameAction.parse(line));
						}
					}
				} 
				else 
				{
					if (line.equals("TALK")) 
					{
						// At the TALK header the players read so far become the game, and the log
						// for the DEAD rows is created, sized by the player count; a DEAD row read
						// without it ends reading through the catch.
						model.reset();
						model.validateRoleCounts(counts);
						model.setPlayerRoles(assignList);
						model.assignRoles();
						model.setMyPlayer(index);
						if (lastPlayedRole != Role.NONE)
						{
							model.getHumanView().setDisplayedRole(lastPlayedRole);
						}
						lastDays = new app.roles.ActionLog(assignList.size());
					}
					else
					{
						try 
						{
							// Headers that are not RoleGroup names make valueOf throw, and the
							// catch sets group to null.
							group = RoleGroup.valueOf(line);
						} 
						catch (Exception e) 
						{
							group = null;
						}
					}
					type = line;
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			projectIdentifier = null;
		}

		// The bus is cleared and flushed, then the records replay with player -1 selected; the
		// human index and the displayed role are set again after the replay.
		EventBus.getInstance().clearPending();
		EventBus.getInstance().flush();
		model.setMyPlayer(-1);
		model.replayEvents(record, customTalk, lastDays);
		model.setMyPlayer(index);
		if (lastPlayedRole != Role.NONE)
		{
			model.getHumanView().setDisplayedRole(lastPlayedRole);
		}
		
		// Null when the first line cannot be read or reading stopped on an error.
		return projectIdentifier;
	}
	
	public static void upgradeDatabase()
	{
		// Replays the current save slot in the version 2 format while a GameDatabase helper is
		// open, then closes the helper; the identifier that Load returns is not used.
		SQLiteOpenHelper database = new GameDatabase();
		Load(2);
		database.close();
	}
	
	public static void runOnUi(Runnable task) 
	{
		instance.handler.post(task);
	}
	
	public static void registerCompletedProgress() 
	{
		// Stored as progressTask, so a bar attached later through setProgressBar is also shown
		// full.
		instance.progressTask = new Runnable () 
		{
			@Override
			public void run() 
			{
				final ProgressBar progress = instance.progressBar;
				if (progress != null) 
				{
					progress.setMax(1);
					progress.setProgress(1);
				}
			}
		};
		SaveManager.runOnUi(instance.progressTask);
	}
	
	public static void registerProgress(int value, int max) 
	{
		final int aliveCount = Game.getInstance().getAliveCount();
		instance.progressTask = new Runnable () 
		{
			@Override
			public void run() 
			{
				final ProgressBar progress = instance.progressBar;
				if (progress != null) 
				{
					progress.setMax(max);
					progress.setProgress(value);
					// The percent uses double division and then truncates. For example, value 3
					// and max 4 with 5 players alive show "75% 5"; with max 0, value 0 gives 0 and
					// a positive value gives Integer.MAX_VALUE.
					showTextOn("TA-PER", (int)((double)value / (double)max * 100) + "% " + aliveCount);
				}
			}
		};
		SaveManager.runOnUi(instance.progressTask);
	}

	public static void showMessage(String message) 
	{
		showTextOn(instance.currentKey, message);
	}
	
	public static void showTextOn(final String key, final String text)
	{
		if (instance.toastKeys.contains(key))
		{
			SaveManager.runOnUi(new Runnable () {
				public void run() {
					Toast.makeText(instance.context, text, Toast.LENGTH_SHORT).show();
				}
			});
		} 
		else
		{
			final TextView textView = instance.textViews.get(key);
			if (textView != null)
			{
				SaveManager.runOnUi(new Runnable () {
					public void run() {
						textView.setText(text);
						textView.invalidate();
					}
				});
			}
		}
	}

	public static void setSaveSlot(String slot) 
	{
		instance.saveSlot = slot;
	}

	public static void notify(final int index, final int day, final GameAction talk) 
	{
		// Captured when notify is called, so a listener cleared or replaced before the task runs
		// still gets this event.
		final GameListener listener = instance.listener;
		SaveManager.runOnUi(new Runnable () 
		{
			@Override
			public void run()
			{
				if (listener != null) 
				{
					listener.onEvent(new LogEntry(index, day, talk));
				}
			}
		});
	}
	
	public static void notifyComplete() 
	{
		SaveManager.runOnUi(instance.notifyTask);
	}
	
	private static boolean removeKey(String key) 
	{
		if (instance.textViews.containsKey(key)) 
		{
			instance.textViews.remove(key);
		}
		
		if (instance.toastKeys.contains(key)) 
		{
			instance.toastKeys.remove(key);
		}
		
		return true;
	}

	public static boolean rename(String nameFrom, String nameTo) 
	{
		instance.context.getFileStreamPath(nameTo).exists();
		
		return instance.context.getFileStreamPath(nameFrom).renameTo(instance.context.getFileStreamPath(nameTo));
	}

	public static boolean writeCharaSet(int slot, final String projectName, String charaSet)
	{
		List<String> slotOnly = listSlotFiles("charaset");
		
		StringBuilderPool pool = StringBuilderPool.getInstance();
		StringBuilder    result = pool.acquire();
		String[] lines = charaSet.split("\n");
		List<String> doubleCheck = new ArrayList<String>();
		// A negative slot appends a new file: after listSlotFiles renumbers the files, the file
		// count is the next free number.
		if (slot < 0)
			slot = slotOnly.size();
		
		for (String line : lines)
		{
			String[] names = line.split(",");
			int count = 0;
			// Empty names and names already seen anywhere earlier in the set are dropped, and
			// lines left empty disappear. For example, "a,,b" then "b,c" become "a,b" and "c".
			for (String name : names)
			{
				if (!name.equals("") && !doubleCheck.contains(name))
				{
					if (count > 0)
						result.append(",");
					result.append(name);
					doubleCheck.add(name);
					count++;
				}
			}
			
			if (count > 0)
				result.append("\n");
		}
		
		PrintWriter pw = null;
		try 
		{
			pw = new PrintWriter(new OutputStreamWriter(instance.context.openFileOutput("charaset" + Integer.toString(slot), Context.MODE_PRIVATE)));
			
			// [0] Write project identifier
			pw.println(projectName);
			
			// A non-empty body already ends with a newline, so println leaves an empty last line
			// in the file.
			pw.println(pool.toStringAndRelease(result));
			pw.close();
		} 
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
}
