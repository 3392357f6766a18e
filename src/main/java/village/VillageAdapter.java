/*
 * Binds a list of CharaInfo villages to list rows, putting each village's name into the row's
 * text.
 */
package village;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 村一覧の行: 村の名前
 */
public class VillageAdapter extends ArrayAdapter<CharaInfo> {
	public VillageAdapter(Context context, int resource, List<CharaInfo> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast works only if the resource layout is itself a TextView.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).name);
		return view;
	}
}
