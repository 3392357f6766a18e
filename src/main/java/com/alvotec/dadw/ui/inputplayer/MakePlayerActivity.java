/*
 * Edits one player record, which is loaded from GameDatabase, changed row by row in dialogs or by
 * the random button, and written to ptable on submit. The items list holds the working values.
 * Dialogs and the random button call setValue on its SettingItem objects and then refreshList.
 * Item 0 is the name, item 1 the first-person word, and items from 2 on are parameters that must
 * be numbers from 0 to 1.
 */
package com.alvotec.dadw.ui.inputplayer;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvotec.dadw.R;
import app.game.GameDatabase;
import app.game.GuestNames;
import app.game.Language;
import app.game.SaveManager;
import app.inputlist.InputItemAdapter;
import app.inputlist.SettingItem;
import ui.history.BaseActivity;
import ui.history.ItemAdapter;
import ui.history.LabeledValue;
import stats.WeightedStats;

import dialog.ActionCallback;
import dialog.AlertDialogBuilder;
import dialog.DialogSize;
import dialog.NameSanitizer;
import dialog.NotIntegerException;
import dialog.RangeException;

import java.util.ArrayList;
import java.util.List;

/**
 * プレイヤーデータベースの編集画面。<br>
 * <br>
 * プレイヤーのデータベースは第1ボックスに名前、第2ボックスに一人称、<br>
 * 第3ボックス以降にパラメータを持つ。
 */
public class MakePlayerActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

	private InputItemAdapter adapter;
	private List<SettingItem> items;
	
	/**
	 * Clears the adapter and adds a fresh copy of items, so edits made in place on the shared
	 * SettingItem objects appear in the list.
	 */
	public final void refreshList(){
		adapter.clear();
		adapter.addAll(new ArrayList<SettingItem>(items));
	}
	
	@Override
	public void onClick(View v) {
		// Checks fields in list order and returns at the first failure with a message, so nothing
		// is written unless every field passes.
		ContentValues values=new ContentValues();
		String msg;
		SettingItem item=items.get(0);
		if(item.getValue().length()>0){
			values.put("name",item.getValue());
		} else {
			msg="プレーヤーの名前を入力してください";
			SaveManager.showMessage(msg);
			return;
		}
		item=items.get(1);
		if(item.getValue().length()>0){
			values.put("first",item.getValue());
		} else {
			msg="一人称を入力してください";
			SaveManager.showMessage(msg);
			return;
		}
		GameDatabase db=new GameDatabase();
		for(int i=2;i<items.size();i++){
			item=items.get(i);
			// Any exception, whether the text is not a number or lies outside 0 to 1, aborts the
			// whole save.
			try {
				double val=NameSanitizer.parseDoubleInRange(item.getValue(),0,1);
				// パラメータの列は項目の位置の1つ後ろ
				values.put(db.ptableColumns[i+1],val);
			} catch (Exception e) {
				// Closed here because this return skips the close further down.
				db.close();
				msg="数字に変換できません";
				SaveManager.showMessage(msg);
				return;
			}
		}
		int id=db.getPlayerId();
		boolean saved;
		// A negative player id means no record exists yet, so a row is inserted; otherwise that
		// row is updated. onCreate uses the same test to pick the title.
		if(id<0){
			saved=db.insertRecord("ptable",values);
		} else {
			saved=db.updateRecord("ptable",values,id);
		}
		db.close();
		if(saved){
			msg="登録しました";
			SaveManager.showMessage(msg);
			// The screen is left only after a successful write; on failure the entered values stay
			// for another try.
			navigateBack();
		} else {
			msg="登録に失敗しました";
			SaveManager.showMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inputplayer);
		registerScreen("プレイヤー編集画面");
		SaveManager.registerToastKey("MPA");
		ListView listview=findViewById(R.id.listView1);
		GameDatabase db=new GameDatabase();
		items=db.getPlayerInfoList();
		int id=db.getPlayerId();
		db.close();
		adapter=new InputItemAdapter(this,R.layout.listview,new ArrayList<>(items));
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		
		TextView titleText=findViewById(R.id.tittle);
		if(id<0){
			titleText.setText("プレイヤー作成");
		} else {
			titleText.setText("プレーヤー編集");
		}
		final Button submit=findViewById(R.id.submit);
		submit.setOnClickListener(this);
		final Spinner modeSpinner=findViewById(R.id.rands);
		final Button randomButton=findViewById(R.id.random);
		final List<LabeledValue<RandomMode>> list=new ArrayList<>();
		ItemAdapter<RandomMode> adapter=new ItemAdapter<>(MakePlayerActivity.this,list);
		for(RandomMode mode:RandomMode.values()){
			list.add(new LabeledValue(mode,mode.getLabel()));
		}
		modeSpinner.setAdapter(adapter);
		randomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RandomMode mode=(RandomMode) modeSpinner.getSelectedItem();
				if(mode.randomizesName()){
					Language lang=Language.random();
					int nameRes =lang.getNameRes(3);
					int nameCount=lang.getCountRes(3);
					items.get(0).setValue(GuestNames.getStringAt(
							MakePlayerActivity.this,
							nameRes,
							nameCount
							)
					);
				}
				if(mode.randomizesParams()){
					// Only items 2 through 6 are filled, whatever the list size; a draw of 37
					// becomes the string "0.37".
					for(int i = 2; i < 7; i++){
						int n=WeightedStats.nextRandom(100);
						items.get(i).setValue(Double.toString(n/100.0));
					}
				}
				refreshList();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id){
		// The row id is used as the index into items and also picks the hint and check. Ids 0 and
		// 1 take free text, and the rest take a number from 0 to 1.
		final SettingItem item=items.get((int)id);
		final String info;
		final boolean stringOnly;
		if(id==0||id==1){
			stringOnly=true;
			if(id==0){
				info="他と被らない文字列を入力してください";
			} else {
				info="一人称を入力してください";
			}
		} else {
			stringOnly=false;
			info="0から1までの数字を入力してください";
		}
		final EditText edt=new EditText(this);
		edt.setText(item.getValue());
		new AlertDialogBuilder(this)
			.setTitle(item.getTitle())
			.setMessage(info, DialogSize.MEDIUM)
			.setView(edt)
			.addButton("決定",new ActionCallback() {
				public void run(){
					// Line breaks are removed before checking. The parsed number is discarded and
					// the text is stored, to be parsed again on submit.
					String str=edt.getText().toString().replace("\n","");
					try{
						if(!stringOnly){
							NameSanitizer.parseDoubleInRange(str,0,1);
						}
					} catch(NotIntegerException e){
						SaveManager.showMessage("数字に変換できませんでした");
						return;
					} catch( RangeException e){
						SaveManager.showMessage("0から1までの範囲外の数字が入力されました");
						return;
					}
					item.setValue(str);
					refreshList();
				}
			})
			.addButton("キャンセル",null)
			.setStyle(2)
			.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the list each time the screen comes back to the front.
		refreshList();
	}
}
