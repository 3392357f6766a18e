/*
 * Fills each list row with a SettingItem's title and value. A fresh row is inflated once, and its
 * two text views are cached in an InputItemHolder set as the row's tag; recycled rows reuse that
 * holder.
 */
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

	public InputItemAdapter(Context context, int resource, List<SettingItem> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SettingItem item = getItem(position);
		InputItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.inputitem, null);
			TextView key = convertView.findViewById(R.id.key);
			TextView val = convertView.findViewById(R.id.value);
			holder = new InputItemHolder(key, val);
			convertView.setTag(holder);
		} else
			holder = (InputItemHolder) convertView.getTag();
		// Both texts are set on every call, because a recycled row still shows the item it held
		// before.
		holder.keyView.setText(item.getTitle());
		holder.valueView.setText(item.getValue());
		return convertView;
	}
}
