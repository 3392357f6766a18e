/*
 * Shows each Player's name in the rows that ArrayAdapter builds, colouring one row after a check
 * against Game.
 */
package mode;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import app.roles.Game;
import werewolf.agent.Player;

/**
 * プレイモード選択の行: プレイヤーの名前. 決まっている初日犠牲者は赤く表示する.
 */
public class ModeAdapter extends ArrayAdapter<Player> {
	private ColorStateList normal;

	public ModeAdapter(Context context, int resource, List<Player> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		// The first row's own colours are kept as the default, since a reused row may still be red
		// from another player.
		if (normal == null) {
			normal = view.getTextColors();
		}
		Player player = getItem(position);
		view.setText(player.getName());
		// The players are compared by identity; when Game has no bitten player, no row turns red.
		if (player == Game.getInstance().getBittenPlayer()) {
			view.setTextColor(Color.RED);
		} else {
			view.setTextColor(normal);
		}
		return view;
	}
}
