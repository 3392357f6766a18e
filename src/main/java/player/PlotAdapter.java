/*
 * Binds each Plot to a row with a check box for selection and a spinner for the wished role. The
 * spinner's items are a no-preference entry at position 0 followed by every Role except NONE, so a
 * role's spinner position is its index in roles plus 1.
 */
package player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.alvotec.dadw.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import game.action.Role;
import ui.history.ItemAdapter;
import ui.history.LabeledValue;

/**
 * プレーヤー選択の行: チェックで選択し、スピナーで希望する役職を選ぶ
 */
public class PlotAdapter extends ArrayAdapter<Plot> {
	private final LayoutInflater inflater;
	private final List<Role> roles = new ArrayList<Role>(Arrays.asList(Role.values()));
	private final List<LabeledValue<Role>> items;

	public PlotAdapter(Context context, int resource, List<Plot> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		// NONE is left out of the choices; null stands for no preference instead.
		roles.remove(Role.NONE);
		items = ItemAdapter.wrapKeyItems(roles);
		items.add(0, new LabeledValue<Role>(null, "希望なし"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The spinner gets its adapter only when the row is created; a reused row keeps it, as
			// every row has the same items.
			convertView = inflater.inflate(R.layout.plotitem, null);
			((Spinner) convertView.findViewById(R.id.plotrole)).setAdapter(new ItemAdapter<Role>(getContext(), items));
		}
		final Plot plot = getItem(position);
		CheckBox check = convertView.findViewById(R.id.plotcheck);
		// For example, id 3 named A shows "3(A)".
		check.setText(plot.id + "(" + plot.name + ")");
		check.setChecked(plot.selected);
		// The listeners are set again on each bind, so a reused row writes to its current Plot.
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plot.selected = ((CheckBox) v).isChecked();
				Plot.updateSelectedCount(Plot.activity.countSelected());
			}
		});
		Spinner spinner = convertView.findViewById(R.id.plotrole);
		// A null role gives indexOf -1, which lands on position 0, no preference; a role at index
		// 2 in roles lands on position 3.
		spinner.setSelection(roles.indexOf(plot.role) + 1);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The no-preference item stores null back into role.
				plot.role = (Role) parent.getItemAtPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		return convertView;
	}
}
