/*
 * Lists the saved players read from GameDatabase. From the list the user can edit a player, start
 * a new player from one, delete one, or reorder the list by swapping or moving two entries.
 * exchangeSourceId switches taps between two modes: at -1 a tap shows the player's five
 * personality values with a menu, and otherwise it picks the target for a swap or move against the
 * remembered source. refreshList reloads entries and the title after each change and on each
 * resume. The editor is opened with nothing passed to it, after the chosen entry has been stored
 * through savePlayerInfo.
 */
package com.alvotec.dadw.ui.outputplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotec.dadw.R;
import com.alvotec.dadw.ui.inputplayer.MakePlayerActivity;

import player.PlayerAdapter;
import player.PlayerEntry;

import app.game.GameDatabase;
import app.game.SaveManager;

import java.util.ArrayList;
import java.util.List;

import stats.StringBuilderPool;

import ui.history.BaseActivity;

import werewolf.agent.Personality;

import dialog.ActionCallback;
import dialog.AlertDialogBuilder;
import dialog.DialogSize;

public class ViewPlayerActivity extends BaseActivity
    implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener
  {
  private PlayerAdapter	adapter;
  /**
   * Filled from getAllPlayers together with the adapter; click handlers index it by item id.
   */
  private List<PlayerEntry> entries;
  /**
   * -1 means normal mode; any other value is the item id of the chosen swap or move source.
   */
  private long		exchangeSourceId;


  @Override
  protected void onCreate(Bundle savedInstanceState)
    {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.outputnumber);
    registerScreen("プレーヤー　一覧画面");

    SaveManager.registerToastKey("VPA");

    // Every new instance starts outside exchange mode, because the value is not kept in
    // savedInstanceState.
    exchangeSourceId = -1;
    adapter = new PlayerAdapter(this, R.layout.listview, new ArrayList<>());

    ListView	listView = findViewById(R.id.listView1);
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
    // Shows the plain title in normal mode, or the source id followed by the exchangetittle text,
    // such as "5" plus that text when the source is 5.
    text.setText((exchangeSourceId < 0)?getString(R.string.viewtittle):(exchangeSourceId + getString(R.string.exchangetittle)));


    GameDatabase gd = new GameDatabase();
    entries = gd.getAllPlayers();
    adapter.clear();
    adapter.addAll(entries);
    gd.close();
    }


  @Override
  public void onClick(final View v)
    {
    // 新規作成
    GameDatabase gd = new GameDatabase();
    // The editor is opened only after resetPlayerInfo, whereas the dialog's edit paths store an
    // entry with savePlayerInfo first.
    gd.resetPlayerInfo();
    gd.close();
    openActivity(MakePlayerActivity.class);
    }


  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
    // The item id is used directly as an index into entries.
    final PlayerEntry entry = entries.get((int) id);
    if (exchangeSourceId < 0)
      {
      StringBuilder builder = StringBuilderPool.getInstance().acquire();
      // Writes the five trait values as label:value pairs separated by spaces, using TRAIT_LABELS
      // indices 0 to 4 in the same order as the getters.
      builder.append(Personality.TRAIT_LABELS[0]).append(":").append(entry.getOpenness()).append(" ")
         .append(Personality.TRAIT_LABELS[1]).append(":").append(entry.getConscientiousness()).append(" ")
         .append(Personality.TRAIT_LABELS[2]).append(":").append(entry.getExtraversion()).append(" ")
         .append(Personality.TRAIT_LABELS[3]).append(":").append(entry.getAgreeableness()).append(" ")
         .append(Personality.TRAIT_LABELS[4]).append(":").append(entry.getNeuroticism());
      new AlertDialogBuilder(this)
      .setTitle(entry.name)
      .setMessage(builder.toString(), DialogSize.MEDIUM)
      .addButton("編集", new ActionCallback() { @Override public void run() {
        GameDatabase gd = new GameDatabase();
        // Unlike the village screen, edit passes the entry captured when the dialog opened instead
        // of reading entries again.
        gd.savePlayerInfo(entry);
        gd.close();
        openActivity(MakePlayerActivity.class);
        }})
      .addButton("新規作成", new ActionCallback() { @Override public void run() {
        GameDatabase gd = new GameDatabase();
        // A new PlayerEntry built from the tapped one is stored, so the editor starts from its
        // values.
        gd.savePlayerInfo(new PlayerEntry(entry));
        gd.close();
        openActivity(MakePlayerActivity.class);
        }})
      .addButton("入れ替え", new ActionCallback() { @Override public void run() {
        // Only records the source and reloads so the title shows it; the next tap goes to the swap
        // or move branch.
        exchangeSourceId = id;
        refreshList();
        }})
      .addButton("削除", new ActionCallback() { @Override public void run() {
        GameDatabase gd = new GameDatabase();
        // Deletes from the "ptable" table by item id, shows a message based on the boolean result,
        // and reloads the list either way.
        SaveManager.showMessage(gd.deleteRecord("ptable", (int) id)?"削除しました":"削除できませんでした");
        gd.close();
        refreshList();
        }})
      .addButton("キャンセル", null)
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
      .setMessage("⇔" + id + ":" + entry.name, DialogSize.MEDIUM)
      .setMessage("入れ替える方法を選択してください", DialogSize.MEDIUM)
      .addButton("交換", new ActionCallback() { @Override public void run() {
        GameDatabase gd = new GameDatabase();
        gd.swapPlayers((int) exchangeSourceId, (int) id);
        gd.close();
        // After the swap, the screen goes back to normal mode and reloads to show the new order.
        exchangeSourceId = -1;
        refreshList();
        }})
      .addButton("挿入", new ActionCallback() { @Override public void run() {
        GameDatabase gd = new GameDatabase();
        // A move, unlike a swap, uses the source and target ids in that order, so their order
        // matters.
        gd.movePlayer((int) exchangeSourceId, (int) id);
        gd.close();
        exchangeSourceId = -1;
        refreshList();
        }})
      .addButton("中止する", new ActionCallback() { @Override public void run() {
        // Aborting leaves the database as it is; the cancel button passes no callback and so
        // leaves exchange mode set.
        exchangeSourceId = -1;
        refreshList();
        }})
      .addButton("キャンセル", null)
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
