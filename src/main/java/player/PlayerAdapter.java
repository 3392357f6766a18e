/*
 * Shows each PlayerEntry by its name field in the single-TextView rows that ArrayAdapter builds
 * from the resource.
 */
package player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * プレーヤー一覧の行: プレーヤーの名前
 */
public class PlayerAdapter extends ArrayAdapter<PlayerEntry> {
	public PlayerAdapter(Context context, int resource, List<PlayerEntry> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		// Replaces the text that ArrayAdapter set from the item's toString with the name.
		view.setText(getItem(position).name);
		return view;
	}
}
