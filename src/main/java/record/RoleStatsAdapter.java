/*
 * Shows each RoleStats as two lines in the TextView rows that ArrayAdapter builds.
 */
package record;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 戦績の行: 役職と対戦数、勝ち数、負け数
 */
public class RoleStatsAdapter extends ArrayAdapter<RoleStats> {
	public RoleStatsAdapter(Context context, int resource, List<RoleStats> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		RoleStats stats = getItem(position);
		// For example, description D with 10 games, 6 wins and 4 losses shows "D" and then " 10戦
		// 6勝 4敗" on the next line.
		view.setText(stats.description + "\n " + stats.sum + "戦 " + stats.win + "勝 " + stats.lose + "敗");
		return view;
	}
}
