/*
 * Handles the range spinners and the bulk button of the player selection screen. Spinner positions
 * index into players, so both must be in the same order. Picking in a spinner only relabels the
 * button; a click sets the range, redraws the list and updates the count.
 */
package player;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.alvotec.dadw.ui.selectplayer.SelectPlayerActivity;

import java.util.List;

/**
 * まとめて選択: fromからtoまでのプレーヤーを、fromと逆の選択状態にそろえる
 */
public class TogetherListener implements AdapterView.OnItemSelectedListener, View.OnClickListener {
	private final SelectPlayerActivity activity;
	private final Spinner from;
	private final Spinner to;
	private final Button together;
	private final List<Plot> players;

	public TogetherListener(SelectPlayerActivity activity, Spinner from, Spinner to, Button together,
			List<Plot> players) {
		this.activity = activity;
		this.from = from;
		this.to = to;
		this.together = together;
		this.players = players;
	}

	@Override
	public void onClick(View v) {
		activity.setSelectedRange(from.getSelectedItemPosition(), to.getSelectedItemPosition(),
				!players.get(from.getSelectedItemPosition()).selected);
		activity.refreshAdapter();
		Plot.updateSelectedCount(activity.countSelected());
		// The first player's state has just flipped, so the label is set again to match.
		relabel();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		relabel();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * ボタンの表示を、押したときの動作に合わせる
	 */
	private void relabel() {
		together.setText(players.get(from.getSelectedItemPosition()).selected ? "まとめて解除" : "まとめて選択");
	}
}
