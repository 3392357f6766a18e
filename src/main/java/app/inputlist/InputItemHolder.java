/*
 * Keeps one row's two text views so recycled rows skip findViewById.
 */
package app.inputlist;

import android.widget.TextView;

public class InputItemHolder {
	public final TextView keyView;
	public final TextView valueView;

	public InputItemHolder(TextView key, TextView val) {
		keyView = key;
		valueView = val;
	}
}
