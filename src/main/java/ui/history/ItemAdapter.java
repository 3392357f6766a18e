/*
 * List adapter whose rows show a LabeledValue's label, while callers get the wrapped value back
 * through getItem. Static factory methods build the labeled lists for each kind of choice:
 * players, day numbers, ratios, labeled keys, int lists and plot entries. setItems swaps the list
 * and redraws.
 */
package ui.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvotec.dadw.R;
import app.roles.Game;
import game.action.Labeled;
import stats.IntList;
import stats.ListMap;
import werewolf.agent.Player;

import player.PlayerEntry;
import player.Plot;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class ItemAdapter<T> extends BaseAdapter {
    private LayoutInflater inflater;
    private List<LabeledValue<T>> items;

    public ItemAdapter(Context context, List<LabeledValue<T>> items) {
        inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0; setItems stores its argument as
        // given.
        this.items = items == null ? new ArrayList<LabeledValue<T>>() : items;
    }

    public static List<LabeledValue<Player>> createLabeledItems(List<Player> players) {
        List<LabeledValue<Player>> items = new ArrayList<LabeledValue<Player>>();
        // Each player's label is looked up by player in the map that describeAgents builds for the
        // whole list.
        ListMap<Player, String> nickNames = Game.getInstance().describeAgents(players);
        for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            String nickName = nickNames.get(player);
            items.add(new LabeledValue<Player>(player, nickName));
        }
        return items;
    }

    public static List<LabeledValue<Integer>> createIntegerItems(List<Integer> choices) {
        List<LabeledValue<Integer>> items = new ArrayList<LabeledValue<Integer>>();
        for (int i = 0; i < choices.size(); i++) {
            int choice = choices.get(i);
            // Negative choices are labeled 全日; others use the number itself, so 3 shows as 3.
            items.add(choice >= 0 ? new LabeledValue<Integer>(choice)
                    : new LabeledValue<Integer>(choice, "全日"));

        }
        return items;
    }

    public static List<LabeledValue<Double>> createPercentItems() {
        List<LabeledValue<Double>> items = new ArrayList<LabeledValue<Double>>();
        // Counts j from 10 down to 0, giving 11 items from 1.0 to 0.0. Multiplying by 0.1 can give
        // values such as 0.30000000000000004 for j = 3, whose label is still 0.3.
        for (int j = 10; 0 <= j; j--) {
            double percent = j * 0.1;
            String label = String.format("%1.1f", percent);
            items.add(new LabeledValue<Double>(percent, label));
        }
        return items;
    }

    public static <S extends Labeled> List<LabeledValue<S>> wrapKeyItems(List<S> keys) {
        boolean openInfo = Game.getInstance().isOpenInfo();
        List<LabeledValue<S>> items = new ArrayList<LabeledValue<S>>();
        for (int i = 0; i < keys.size(); i++) {
            S key = keys.get(i);
            // The info flag is read once per call. When it is set, the key's own getLabel text is
            // shown; otherwise its toString is used.
            items.add(openInfo ? new LabeledValue<S>(key, key.getLabel()) : new LabeledValue<S>(key));
        }
        return items;
    }

    public static List<LabeledValue<IntList>> wrapItems(List<IntList> lists) {
        List<LabeledValue<IntList>> list = new ArrayList<LabeledValue<IntList>>();
        for (int i = 0; i < lists.size(); i++) {
            IntList key = lists.get(i);
            list.add(new LabeledValue<IntList>(key));
        }
        return list;
    }

    public static List<LabeledValue<Integer>> createNumberedItems(List<Plot> plots) {
        List<LabeledValue<Integer>> items = new ArrayList<LabeledValue<Integer>>();
        for (int i = 0; i < plots.size(); i++) {
            PlayerEntry entry = plots.get(i);
            // Each plot is read through its PlayerEntry fields, keyed by id and shown as id(name);
            // for example, id 5 named X shows as 5(X).
            items.add(new LabeledValue<Integer>(entry.id, entry.id + "(" + entry.name + ")"));
        }
        return items;
    }

    public void setItems(List<LabeledValue<T>> items) {
        // リストを差し替えて再描画する
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // Returns the wrapped value, not the LabeledValue, so a selection handler receives T
        // directly.
        return items.get(position).getValue();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LabeledValue<T> item = items.get(position);

        ViewHolder holder;
        // A recycled row keeps its ViewHolder in the view tag, so inflation and the TextView
        // lookup happen only for new rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.data, null);
            holder = new ViewHolder();

            holder.text = convertView.findViewById(R.id.datatext);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(item.getLabel());
        return convertView;
    }
}
