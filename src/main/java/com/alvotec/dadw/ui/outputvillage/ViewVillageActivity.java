/*
 * Lists the saved villages read from GameDatabase, where each village is a name with a count for
 * each role. From the list the user can edit a village, start a new village from one, delete one,
 * or reorder the list by swapping or moving two entries. exchangeSourceId selects the mode: at -1
 * a tap shows the village's role counts with a menu, and otherwise it picks the target for a swap
 * or move against the remembered source. refreshList reloads entries and the title after each
 * change and on each resume. The editor is opened with nothing passed to it, after the chosen
 * village has been stored through saveRoleCounts.
 */
package com.alvotec.dadw.ui.outputvillage;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotec.dadw.R;
import com.alvotec.dadw.ui.inputvillage.MakeVillageActivity;

import village.VillageAdapter;
import village.CharaInfo;

import app.game.GameDatabase;
import app.game.SaveManager;

import java.util.ArrayList;
import java.util.List;

import stats.StringBuilderPool;

import ui.history.BaseActivity;

import dialog.ActionCallback;
import dialog.AlertDialogBuilder;
import dialog.DialogSize;

public class ViewVillageActivity extends BaseActivity
    implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener
  {
  private VillageAdapter adapter;
  /**
   * Filled from getAllCharas together with the adapter; click handlers index it by item id.
   */
  private List<CharaInfo> entries;
  /**
   * -1 means normal mode; any other value is the item id of the chosen swap or move source.
   */
  private long			exchangeSourceId;


  @Override
  protected void onCreate(Bundle savedInstanceState)
    {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.outputnumber);

    registerScreen("村一覧画面");

    SaveManager.registerToastKey("VVA");

    // Every new instance starts in normal mode, because the value is not kept in
    // savedInstanceState.
    exchangeSourceId = -1;

    ListView	listView = findViewById(R.id.listView1);
    adapter = new VillageAdapter(this, R.layout.listview, new ArrayList<>());
    listView.setAdapter(adapter);
    listView.setOnItemLongClickListener(this);
    listView.setOnItemClickListener(this);

    Button	button = findViewById(R.id.submit);
    button.setOnClickListener(this);
    }


  @Override
  public void onResume()
    {
    super.onResume();
    // Reloading on each resume shows what the editor saved once the user returns.
    refreshList();
    }


  public final void refreshList()
    {
    TextView text = findViewById(R.id.tittle);
    // Shows the plain title in normal mode, or the source id followed by the exchangetittle text.
    text.setText((exchangeSourceId < 0)?getString(R.string.viewtittle):(exchangeSourceId + getString(R.string.exchangetittle)));


    GameDatabase gd = new GameDatabase();
    entries = gd.getAllCharas();
    adapter.clear();
    adapter.addAll(entries);
    gd.close();
    }


  @Override
  public void onClick(final View v)
    {
    // 新規作成
    GameDatabase gd = new GameDatabase();
    // The editor is opened only after resetRoleCounts, whereas the dialog's paths store a village
    // with saveRoleCounts first.
    gd.resetRoleCounts();
    gd.close();
    openActivity(MakeVillageActivity.class);
    }


  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
    // The item id is used directly as an index into entries.
    final CharaInfo info = entries.get((int) id);
    if (exchangeSourceId < 0)
      {
      StringBuilder	builder = StringBuilderPool.getInstance().acquire();
      // only roles with a positive count are listed
      for (int idx = 0; idx < info.roleCounts.size(); idx++)
        {
        // For counts of 2 for one role and 0 for another, only the first is written, giving "
        // label:2"; a village with no positive counts gives an empty message.
        final int count = info.roleCounts.valueAt(idx);
        if (count > 0)
          builder.append(" ").append(info.roleCounts.keyAt(idx).getLabel()).append(":").append(count);
        }

      new AlertDialogBuilder(this)
      .setTitle(info.name)
      .setMessage(builder.toString(), DialogSize.MEDIUM)
      .addButton("編集", new ActionCallback() { @Override public void run() {
        // The village is read again from entries at tap time and passed on through saveRoleCounts.
        CharaInfo charaInfo = entries.get((int) id);
        GameDatabase gd = new GameDatabase();
        gd.saveRoleCounts(charaInfo);
        gd.close();
        openActivity(MakeVillageActivity.class);
      }}).addButton("新規作成", new ActionCallback() { @Override public void run() {
        GameDatabase gd = new GameDatabase();
        // A new CharaInfo built from the tapped village is stored, so the editor starts from its
        // counts.
        gd.saveRoleCounts(new CharaInfo(info));
        gd.close();
        openActivity(MakeVillageActivity.class);
      }}).addButton("入れ替え", new ActionCallback() { @Override public void run() {
        // Only records the source and reloads so the title shows it; the next tap goes to the swap
        // or move branch.
        exchangeSourceId = id;
        refreshList();
      }}).addButton("削除", new ActionCallback() { @Override public void run() {
        GameDatabase gd = new GameDatabase();
        // Deletes from the "vtable" table by item id, shows a message based on the boolean result,
        // and reloads the list either way.
        SaveManager.showMessage(gd.deleteRecord("vtable", (int) id)?"削除しました":"削除できませんでした");
        gd.close();
        refreshList();
      }}).addButton("キャンセル", null)
      .setStyle(2).setStyle(2).setStyle(1)
      .show();
      // The dialog already holds builder.toString(), so the builder can go back to the pool here.
      StringBuilderPool.getInstance().release(builder);
      }
    else
      {
      new AlertDialogBuilder(this)
      .setTitle("入れ替え")
      .setMessage(exchangeSourceId + ":" + entries.get((int) exchangeSourceId).name, DialogSize.MEDIUM)
      .setMessage("⇔" + id + ":" + info.name, DialogSize.MEDIUM)
      .setMessage("入れ替える方法を選択してください", DialogSize.MEDIUM)
      .addButton("交換", new ActionCallback() { @Override public void run() {
        GameDatabase gd = new GameDatabase();
        gd.swapCharas((int) exchangeSourceId, (int) id);
        gd.close();
        // After the swap, the screen goes back to normal mode and reloads to show the new order.
        exchangeSourceId = -1;
        refreshList();
      }}).addButton("挿入", new ActionCallback() { @Override public void run() {
        GameDatabase gd = new GameDatabase();
        // A move, unlike a swap, uses the source and target ids in that order, so their order
        // matters.
        gd.moveChara((int) exchangeSourceId, (int) id);
        gd.close();
        exchangeSourceId = -1;
        refreshList();
      }}).addButton("中止する", new ActionCallback() { @Override public void run() {
        // Aborting changes nothing in the database; the cancel button passes no callback and so
        // leaves exchange mode set.
        exchangeSourceId = -1;
        refreshList();
      }}).addButton("キャンセル", null)
      .setStyle(2).setStyle(2)
      .show();
      }
    }


  @Override
  public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
    onItemClick(parent, view, position, id);
    // A long press does the same as a tap, and returning true consumes the long click.
    return true;
    }

  }
