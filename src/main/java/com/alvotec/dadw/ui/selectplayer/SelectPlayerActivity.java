/*
 * Builds the roster for a game from saved player records. Records are loaded into a Plot list, and
 * the user toggles each one; when the together setting is on, a range can be toggled at once
 * through two spinners. Submit turns each selected Plot into a WerewolfAgent with a sequential id
 * and its role. If the count matches what Game needs, roles are assigned and mode selection opens.
 * Otherwise, a dialog offers to trim the roster or fill it with generated or saved character names
 * first. players is the master list that the adapter, the range spinners and TogetherListener all
 * work from.
 */
package com.alvotec.dadw.ui.selectplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.alvotec.dadw.R;
import com.alvotec.dadw.ui.selectmode.SelectModeActivity;

import player.Plot;
import player.PlotAdapter;
import player.TogetherListener;

import app.game.GameDatabase;
import app.game.GuestNames;
import app.game.SaveManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.roles.Game;

import game.action.Role;

import werewolf.agent.Personality;
import werewolf.agent.Player;
import werewolf.agent.WerewolfAgent;

import stats.ListMap;

import ui.history.BaseActivity;
import ui.history.ItemAdapter;
import ui.history.LabeledValue;

import dialog.ActionCallback;
import dialog.AlertDialogBuilder;
import dialog.DialogSize;

public class SelectPlayerActivity extends  BaseActivity implements View.OnClickListener {
	private PlotAdapter adapter;
	/**
	 * Master list; the adapter is only ever handed copies, so clearing the adapter leaves this
	 * list intact.
	 */
	private List<Plot>  players;

	/**
	 * Counts the plots whose selected flag is set; with 3 of 5 selected it returns 3. onCreate
	 * uses it to seed Plot.updateSelectedCount.
	 */
	public int countSelected() {
		int count = 0;
		for (Plot plot : players) {

			if (plot.selected)
				count++;
		}
		return count;
	}

	/**
	 * pos indexes players directly, in record order.
	 */
	public boolean isSelected(int pos) {
		return players.get(pos).selected;
	}

	/**
	 * Opens mode selection only if assignRoles returns true; otherwise the screen stays.
	 */
	public void startGame(ListMap<WerewolfAgent, Role> agents) {
		// Called directly when the count matches, or from a dialog callback after the roster has
		// been trimmed or filled.
		Game game = Game.getInstance();
		game.setPlayerRoles(agents);
		if (game.assignRoles())
			openActivity(SelectModeActivity.class);
	}

	public final void refreshAdapter() {
		// Rebuilds the rows from a fresh copy of players, so selection flags changed on players
		// show up in the list.
		adapter.clear();
		adapter.addAll(new ArrayList<Plot>(players));
	}

	@Override
	public void onClick(View v) {
		ListMap<WerewolfAgent, Role> agents = new ListMap<WerewolfAgent, Role>();
		// i counts only selected plots, so ids run 0..n-1 with no gaps; selecting plots 0, 2 and 5
		// gives ids 0, 1 and 2.
		int i = 0;
		for (Plot plot : players) {
			if (plot.selected) {
				WerewolfAgent player = new WerewolfAgent(new Player(plot.name, plot.first,
						i), new Personality(plot.active, plot.enthusiasm, plot.lazyness, plot.niceness, plot.spirit));
				agents.put(player, plot.getRole());
				i++;
			}
		}
		Game game = Game.getInstance();
		int selected = agents.size();
		// Positive means too many players were selected, negative means too few.
		int difference = selected - game.getPlayerCount();
		if (difference == 0) {
			startGame(agents);
		} else {
			final AlertDialogBuilder dialog = new AlertDialogBuilder(this);
			ActionCallback callback = null;
			if (difference > 0) {
				dialog.setMessage(difference + "人多いです。自動で人数を減らしてよいですか?",
						DialogSize.LARGE);
				callback = new ActionCallback() {
					@Override
					public void run() {
						GuestNames.resizeList(agents, game.getPlayerCount());
						startGame(agents);
					}
				};
			} else {
				// Negated so the message shows a positive number; 4 selected for a 6-player game
				// shows 2.
				difference = -difference;
				dialog.setMessage(difference + "人少ないです。足りない分を自動で補ってよいですか?",
						DialogSize.LARGE);
				final List<LabeledValue<Integer>> items = new ArrayList<LabeledValue<Integer>>();
				// Values 0 to 3 are fixed choices, and saved character sets take value index+4.
				// Any choice of 4 or more therefore names a set; the third slot file (index 2)
				// gets value 6.
				items.add(new LabeledValue(0, "システム"));
				items.add(new LabeledValue(3, "男性名＋女性名"));
				items.add(new LabeledValue(1, "男性名"));
				items.add(new LabeledValue(2, "女性名"));
				List<String> slots = SaveManager.listSlotFiles("charaset");
				// Each saved character set: the first line is its title, the rest are comma-separated names
				for (int index = 0; index < slots.size(); index++) {
					String name = slots.get(index);
					try {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(SaveManager.getContext()
										.openFileInput(name)));
						String title = reader.readLine();

						String line;

						int listSize = 0;
						while ((line = reader.readLine()) != null) {
							// Blank lines are skipped; lines "a,b" and "c" count 3 names, shown as
							// title(3).
							if (line.length() > 0) {
								listSize += line.split(",").length;
							}
						}
						reader.close();
						items.add(new LabeledValue(index + 4, title + "("
								+ listSize + ")"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				final ItemAdapter<Integer> adapter = new ItemAdapter<Integer>(this, items);

				final Spinner spinner = new Spinner(this);
				spinner.setAdapter(adapter);

				dialog.setMessage("キャラセットの選択", DialogSize.MEDIUM);
				dialog.setView(spinner);
				callback = new ActionCallback() {
					@Override
					public void run() {
						// The cast expects the selected item to be the Integer value of a
						// LabeledValue.
						int choice = (Integer) spinner.getSelectedItem();
						// 0 only trims or pads through resizeList, 4 and up fills from a saved
						// set, and 1 to 3 use the built-in name lists.
						if (choice == 0)
							GuestNames.resizeList(agents, game.getPlayerCount());
						else if (choice >= 4) {
							GuestNames.fillGuests(agents, choice, game.getPlayerCount());
						} else {
							GuestNames.syncLanguage(choice, SelectPlayerActivity.this, agents, game.getPlayerCount());
						}
						startGame(agents);
					}
				};
			}
			// Cancel has no callback, so the built agents are discarded and the screen stays as it
			// was.
			dialog.setTitle("人数の調整").addButton("OK", callback).addButton("キャンセル",
					null).setStyle(2).show();
		}
}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameDatabase db = new GameDatabase();
		players = Plot.fromRecords(db.getAllPlayers());
		db.close();
		// The range layout needs at least one record, because the "to" spinner is set to the last
		// index, players.size() - 1.
		boolean rangeSelection = db.isTogether() && players.size() > 0;
		int layoutId = rangeSelection ? R.layout.selectplayer : R.layout.outputnumber;
		// If building the range layout fails, the together setting is turned off in the database
		// and the screen closes; failures with the plain layout are rethrown.
		try {

			setContentView(layoutId);
			registerScreen("プレーヤー選択画面");
			SaveManager.registerTextView("SPA-TEXT", findViewById(R.id.tittle));
			SaveManager.registerToastKey("SPA");
			ListView list = findViewById(R.id.listView1);
			adapter = new PlotAdapter(this, R.layout.listview,
					new ArrayList<Plot>(players));
			list.setAdapter(adapter);

			Button button = findViewById(R.id.submit);
			button.setText(R.string.roleplayer);
			button.setOnClickListener(this);

			refreshAdapter();
			// Stores this activity in a static field on Plot and seeds the selected count shown
			// elsewhere.
			Plot.activity = this;
			Plot.updateSelectedCount(countSelected());

			if (rangeSelection) {
				Spinner from = findViewById(R.id.from);
				Spinner to = findViewById(R.id.to);
				Button together = findViewById(R.id.together);
				from.setAdapter(new ItemAdapter(this, ItemAdapter.createNumberedItems(players)));
				to.setAdapter(new ItemAdapter(this, ItemAdapter.createNumberedItems(players)));
				from.setOnItemSelectedListener(null);
				to.setOnItemSelectedListener(null);
				// Both spinners start at the full range; with 5 records, from is 0 and to is 4.
				// The listener is attached only after these selections are made.
				from.setSelection(0);
				to.setSelection(players.size() - 1);
				TogetherListener listener = new TogetherListener(this, from, to, together, players);
				from.setOnItemSelectedListener(listener);
				to.setOnItemSelectedListener(listener);
				together.setOnClickListener(listener);
			}

		} catch (Exception ex) {
			if (rangeSelection) {
				SaveManager.showMessage("まとめて選択機能は使えません。");
				GameDatabase edb = new GameDatabase();
				edb.disableTogether();
				edb.close();
				navigateBack();
			} else
				throw ex;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshAdapter();
	}


    /**
     * Both ends are inclusive indices into players: from 1 to 3 sets three plots, and from greater
     * than to changes nothing.
     */
    public void setSelectedRange(int from, int to, boolean together) {
        for (int i = from; i <= to; i++) {
            players.get(i).selected = together;
        }
    }
}
