/*
 * Mirrors EventBus's shown list in the log screen's list. onEvent only queues a row, onFinished
 * moves the queue into the log and reloads, and onChanged replaces the adapter's items with
 * whatever list EventBus shows now. A mode switch therefore appears only after an onChanged call.
 */
package app.game.log;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvotec.dadw.R;
import com.alvotec.dadw.ui.game.ColorView;
import com.alvotec.dadw.ui.game.GameTalkActivity;

/**
 * The log list's adapter and SaveManager's listener; SaveManager calls it on the main thread.
 */
public class GameListener extends ArrayAdapter<LogEntry> {
	private final LayoutInflater inflater;
	private final int rowLayout;

	public GameListener(GameTalkActivity context, int rowLayout) {
		super(context, rowLayout);
		this.rowLayout = rowLayout;
		inflater = LayoutInflater.from(context);
		// Fills the list at once with the current view, so a new screen shows what was already
		// flushed.
		onChanged();
	}

	/** A row from the game; it waits in EventBus's queue until onFinished. */
	public void onEvent(LogEntry entry) {
		EventBus.getInstance().add(entry);
	}

	/** The game waits or a load has ended: the waiting rows are shown. */
	public void onFinished() {
		EventBus.getInstance().flush();
		onChanged();
	}

	/** Shows EventBus's current view again. */
	public void onChanged() {
		// The list is rebuilt whole each time; the adapter holds its own copy, so later changes to
		// EventBus's lists appear only on the next call.
		clear();
		addAll(EventBus.getInstance().getEntries());
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		ViewHolder holder;
		// A new row looks up its views once and keeps them in its tag; a reused row takes them
		// from the tag.
		if (row == null) {
			row = inflater.inflate(rowLayout, parent, false);
			holder = new ViewHolder();
			holder.mark = row.findViewById(R.id.logmark);
			holder.symbol = row.findViewById(R.id.logsymbol);
			holder.title = row.findViewById(R.id.logtitle);
			holder.body = row.findViewById(R.id.logbody);
			row.setTag(holder);
		} else
			holder = (ViewHolder) row.getTag();
		LogEntry entry = getItem(position);
		// Every field is set on each bind, so a reused row shows nothing of its earlier entry.
		holder.mark.setColor(entry.markColor);
		holder.symbol.setText(entry.symbol);
		holder.symbol.setTextColor(entry.textColor);
		holder.symbol.setBackgroundColor(entry.fillColor);
		holder.title.setText(entry.title);
		holder.body.setText(entry.body);
		return row;
	}
}
