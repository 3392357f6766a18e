package app.inputlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvotec.dadw.R;

import java.util.List;

public class InputItemAdapter extends ArrayAdapter<SettingItem> {
	private final LayoutInflater inflater;

	public InputItemAdapter(Context c, int id, List<SettingItem> rl) {
		super(c, id, rl);
		inflater = LayoutInflater.from(c);
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		SettingItem item = getItem(position);
		InputItemHolder holder;
		// Only a new row inflates the layout and looks up its two TextViews; recycled rows reuse
		// the holder kept in the tag.
		if (cv == null) {
			cv = inflater.inflate(R.layout.inputitem, null);
			TextView key = (TextView) cv.findViewById(R.id.key);
			TextView val = (TextView) cv.findViewById(R.id.value);
			holder = new InputItemHolder(key, val);
			cv.setTag(holder);
		} else
			holder = (InputItemHolder) cv.getTag();
		// Both texts are set on every call, so a recycled row never shows the values of its
		// previous item.
		holder.keyView.setText(item.getTitle());
		holder.valueView.setText(item.getValue());
		return cv;
	}
}
