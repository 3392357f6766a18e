/*
 * Wraps a PlayerEntry for the selection list, adding whether it is chosen and the wished role.
 * fromRecords builds the Plots from stored entries, and PlotAdapter and TogetherListener change
 * them. activity must be set before a check box is clicked, since the selected count is taken from
 * it.
 */
package player;

import com.alvotec.dadw.ui.selectplayer.SelectPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import app.game.SaveManager;
import game.action.Role;

/**
 * プレーヤー選択画面の行: 保存されたプレーヤーと、選択の有無、希望する役職(null = 希望なし)
 */
public class Plot extends PlayerEntry {
	/** 表示中のプレーヤー選択画面 */
	public static SelectPlayerActivity activity;
	public boolean selected;
	/**
	 * Written by PlotAdapter's spinner within this package.
	 */
	Role role;

	public Plot(PlayerEntry entry) {
		super(entry.name, entry.first, entry.id, entry.active, entry.enthusiasm,
				entry.lazyness, entry.niceness, entry.spirit);
	}

	public Role getRole() {
		return role;
	}

	public static List<Plot> fromRecords(List<PlayerEntry> entries) {
		List<Plot> plots = new ArrayList<Plot>();
		for (PlayerEntry entry : entries) {
			// Each Plot starts unselected with no role and copies the entry's values, so later
			// changes don't reach the entry.
			plots.add(new Plot(entry));
		}
		return plots;
	}

	/**
	 * 選択人数を画面のタイトル(SPA-TEXT)に表示する
	 */
	public static void updateSelectedCount(int count) {
		SaveManager.showTextOn("SPA-TEXT", "選択人数:" + count);
	}
}
