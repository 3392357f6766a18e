/*
 * Keeps one log row's views, found once and stored as the row's tag.
 */
package app.game.log;

import android.widget.TextView;

import com.alvotec.dadw.ui.game.ColorView;

/**
 * The views of one row of the log list; title shows the speaker's name.
 */
public class ViewHolder {
	public ColorView mark;
	public TextView symbol, title, body;
}
