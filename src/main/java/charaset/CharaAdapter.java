/*
 * Lists character sets one text line each, showing each set's name and the count stored in its
 * CastInfo.
 */
package charaset;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * キャラセット一覧の行: セットの名前と登録数
 */
public class CharaAdapter extends ArrayAdapter<CastInfo> {
	public CharaAdapter(Context context, int resource, List<CastInfo> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		CastInfo cast = getItem(position);
		// For example, a set named S with 12 names shows "S(12)"; the count is the one taken at
		// construction.
		view.setText(cast.name + "(" + cast.count + ")");
		return view;
	}
}
