/*
 * Lists the saved character sets read from GameDatabase. From the list the user can edit a set,
 * start a new set from one, delete one, or reorder the list by swapping or moving two entries. The
 * screen has two modes, held in exchangeSourceId: at -1 a tap opens the menu for that set, and
 * otherwise the tapped entry becomes the target of a swap or move against the remembered source.
 * refreshList reloads entries and rebuilds the title; it runs on every resume and after every
 * change. The editor is opened with nothing passed to it, after the chosen data has been written
 * through GameDatabase.
 */
package com.alvotec.dadw.ui.outputcharaset;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotec.dadw.R;
import com.alvotec.dadw.ui.inputcharaset.MakeCharaActivity;

import charaset.CastInfo;
import charaset.CharaAdapter;

import app.game.GameDatabase;
import app.game.SaveManager;

import java.util.ArrayList;
import java.util.List;

import stats.StringBuilderPool;

import ui.history.BaseActivity;

import dialog.ActionCallback;
import dialog.AlertDialogBuilder;
import dialog.DialogSize;

public class ViewCharaActivity extends BaseActivity
    implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener
  {
  private CharaAdapter	adapter;
  /**
   * Last list read by refreshList; click handlers index it by item id, and refreshList fills it
   * and the adapter from the same list so the two stay in step.
   */
  private List<CastInfo>	entries;
  /**
   * -1 means normal mode; any other value is the item id of the entry picked as the swap or move
   * source.
   */
  private long	exchangeSourceId;


  @Override
  protected void onCreate(Bundle savedInstanceState)
    {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.outputnumber);

    registerScreen("キャラセット一覧画面");

    SaveManager.registerToastKey("VCA");

    // Every new instance starts in normal mode, because the value is not kept in
    // savedInstanceState.
    exchangeSourceId = -1;

    ListView	listView = findViewById(R.id.listView1);
    adapter = new CharaAdapter(this, R.layout.listview, new ArrayList<>());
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
    // Reloading on each resume makes changes made in the editor show up when the user comes back.
    refreshList();
    }


  public final void refreshList()
    {
    TextView text = findViewById(R.id.tittle);
    StringBuilderPool pool = StringBuilderPool.getInstance();
    StringBuilder builder = pool.acquire();
    // In exchange mode the title is the source id followed by the exchangetittle text, so a source
    // of 3 gives "3" plus that text, then a newline.
    builder.append((exchangeSourceId < 0)?getString(R.string.viewtittle):(exchangeSourceId + getString(R.string.exchangetittle)))
      .append("\n");
    // This also returns builder to the pool, so builder must not be touched after this line.
    text.setText(pool.toStringAndRelease(builder));

    GameDatabase gd = new GameDatabase();
    entries = gd.getCastList();
    adapter.clear();
    adapter.addAll(entries);
    gd.close();
    }


  @Override
  public void onClick(final View v)
    {
    // 新規作成
    GameDatabase gd = new GameDatabase();
    // The editor is opened only after clearCast, whereas the dialog's edit paths write a cast with
    // saveCast first.
    gd.clearCast();
    gd.close();
    openActivity(MakeCharaActivity.class);
    }


  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, int position, final long id)
    {
    // The item id is used directly as an index into entries.
    final CastInfo cast = entries.get((int) id);
    AlertDialogBuilder dialog;
    if (exchangeSourceId < 0)
      {
      dialog = new AlertDialogBuilder(this)
      .setTitle(cast.name)
      .setMessage("登録数:" + Integer.toString(cast.count), DialogSize.MEDIUM)
      .addButton("編集", new ActionCallback() { @Override public void run() {
        // The entry is read again from entries when the button is tapped, not taken from the
        // captured cast.
        CastInfo castInfo = entries.get((int) id);
        GameDatabase gd = new GameDatabase();
        gd.saveCast(castInfo);
        gd.close();
        openActivity(MakeCharaActivity.class);
        }})
      .addButton("新規作成", new ActionCallback() { @Override public void run() {
        GameDatabase gd = new GameDatabase();
        // A new CastInfo built from the tapped set is saved, so the editor gets it as its starting
        // data.
        gd.saveCast(new CastInfo(cast));
        gd.close();
        openActivity(MakeCharaActivity.class);
        }})
      .addButton("入れ替え", new ActionCallback() { @Override public void run() {
        // Entering exchange mode only records the source; the refresh changes the title, and the
        // next tap goes to the else branch.
        exchangeSourceId = id;
        refreshList();
        }})
      .addButton("削除", new ActionCallback() { @Override public void run() {
        GameDatabase gd = new GameDatabase();
        // The message depends on the boolean that deleteCharasetFile returns, and the list is
        // reloaded either way.
        SaveManager.showMessage(gd.deleteCharasetFile((int) id)?"削除しました":"削除できませんでした");
        gd.close();
        refreshList();
        }})
      .addButton("キャンセル", null)
      .setStyle(2).setStyle(2).setStyle(1);
      }
    else
      {
      dialog = new AlertDialogBuilder(this)
      .setTitle("入れ替え")
      .setMessage(exchangeSourceId + ":" + entries.get((int) exchangeSourceId).name, DialogSize.MEDIUM)
      .setMessage("⇔" + id + ":" + cast.name, DialogSize.MEDIUM)
      .setMessage("入れ替える方法を選択してください", DialogSize.MEDIUM)
      .addButton("交換", new ActionCallback() { @Override public void run() {
        GameDatabase gd = new GameDatabase();
        gd.swapCharasetNames((int) exchangeSourceId, (int) id);
        gd.close();
        // After the swap, the screen goes back to normal mode and reloads to show the new order.
        exchangeSourceId = -1;
        refreshList();
        }})
      .addButton("挿入", new ActionCallback() { @Override public void run() {
        GameDatabase gd = new GameDatabase();
        gd.moveCharasetName((int) exchangeSourceId, (int) id);
        gd.close();
        exchangeSourceId = -1;
        refreshList();
        }})
      .addButton("中止する", new ActionCallback() { @Override public void run() {
        // Aborting leaves the database as it is and only leaves exchange mode; the cancel button
        // has no callback, so it keeps exchange mode.
        exchangeSourceId = -1;
        refreshList();
        }})
      .addButton("キャンセル", null)
      .setStyle(2).setStyle(2);
      }

    dialog.show();
    }


  @Override
  public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
    onItemClick(parent, view, position, id);
    // A long press behaves like a tap, and returning true marks the long click as consumed.
    return true;
    }

  }
