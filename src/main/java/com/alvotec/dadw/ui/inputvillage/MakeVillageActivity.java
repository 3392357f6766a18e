/*
 * Edits village role counts: row 0 holds the village name and each later row i holds the count for
 * the Role at position i-1 in Role.values(). Submit checks the name and requires every count to be
 * an integer of 0 or more. It then asks Game to validate the role mix and inserts or updates a
 * vtable row. The random button asks RoleDistributor for counts for a chosen player total and
 * writes them into the rows. Edits go into the shared items, and refreshList redraws the list from
 * a copy of them.
 */
package com.alvotec.dadw.ui.inputvillage;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvotec.dadw.R;
import app.game.GameDatabase;
import app.game.SaveManager;
import app.inputlist.InputItemAdapter;
import app.inputlist.SettingItem;
import app.roles.Game;
import app.roles.RoleDistributor;
import game.action.Role;
import stats.ListMap;
import stats.WeightedStats;
import ui.history.BaseActivity;
import ui.history.ItemAdapter;
import ui.history.LabeledValue;

import dialog.ActionCallback;
import dialog.AlertDialogBuilder;
import dialog.DialogSize;
import dialog.NameSanitizer;
import dialog.NotIntegerException;
import dialog.RangeException;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class MakeVillageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private InputItemAdapter adapter;
	private List<SettingItem> items;

	/**
	 * Clears the adapter and adds a fresh copy of items, so values changed in place on the
	 * SettingItem objects show up.
	 */
	public final void refreshList() {
		adapter.clear();
		adapter.addAll(new ArrayList<SettingItem>(items));
	}

	@Override
	public void onClick(View v) {
		final ContentValues values=new ContentValues();
		final SettingItem nameItem=items.get(0);
		String msg;
		if(nameItem.getValue().length()>0){
			values.put("name",nameItem.getValue());
		} else {
			msg="村の名前を入力してください";
			SaveManager.showMessage(msg);
			return;
		}
		final GameDatabase db=new GameDatabase();
		final ListMap<Role,Integer> map=new ListMap<>();
		// i walks the rows from 1 while k trails it by one, so row 1 pairs with the first Role and
		// its count goes to vtableColumns[2].
		for(int i=1,k=0;i<items.size();i++,k++){
			final int count;
			final SettingItem countItem=items.get(i);
			try{
				// Text that is not an integer, or is below 0, throws and aborts the whole save.
				count=NameSanitizer.parseIntAtLeast(countItem.getValue(),0);
				// 役職の列は項目の位置の1つ後ろ
				values.put(db.vtableColumns[i+1],count);
				map.put(Role.values()[k],count);
			}catch(Exception e){
				// Closed here because this return skips the later close.
				db.close();
				msg="数字に変換できません";
				SaveManager.showMessage(msg);
				return;
			}
		}
		// When the role mix is rejected, the method returns without saving and shows no message of
		// its own.
		if(!Game.getInstance().validateRoleCounts(map)){
			db.close();
			return;
		}
		final int id=db.getRoleCountId();
		final boolean saved;
		// A negative id means no stored village yet, so a row is inserted; otherwise that row is
		// updated. onCreate uses the same test for the title.
		if(id<0){
			saved=db.insertRecord("vtable", values);
		}else{
			saved=db.updateRecord("vtable", values, id);
		}
		db.close();
		if(saved){
			msg="登録しました";
			SaveManager.showMessage(msg);
			navigateBack();
		}else{
			msg="登録に失敗しました";
			SaveManager.showMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inputvillage);
		registerScreen("村作成画面");
		SaveManager.registerToastKey("MVA");
		final ListView listview=findViewById(R.id.listView1);
		final GameDatabase db=new GameDatabase();
		items=db.getRoleCountList();
		final int id=db.getRoleCountId();
		db.close();
		adapter=new InputItemAdapter(MakeVillageActivity.this,R.layout.listview,new ArrayList<>(items));
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		final Button submit=findViewById(R.id.submit);
		submit.setOnClickListener(this);
		final TextView titleText=findViewById(R.id.tittle);
		if(id<0){
			titleText.setText("村作成");
		}else{
			titleText.setText("村編集");
		}
		final Spinner countSpinner=findViewById(R.id.kazu);
		final List<LabeledValue<Integer>> list=new ArrayList<>();
		final ItemAdapter<Integer> countAdapter=new ItemAdapter<>(this,list);
		// Totals offered run from 4 to 30 players inclusive.
		for(int i=4;i<=30;i++){
			list.add(new LabeledValue(Integer.valueOf(i)));
		}
		countSpinner.setAdapter(countAdapter);
		final CheckBox attachBox=findViewById(R.id.yakukake);
		final Button randomButton=findViewById(R.id.random);
		randomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				int count=(Integer)countSpinner.getSelectedItem();
				final boolean attachPrefer=attachBox.isChecked();
				// The flag can only be true above 6 players, and then only when the uniform draw
				// is under 0.5.
				final boolean coinFlip=count>6&&WeightedStats.nextUniform()<0.5;
				final EnumMap<Role,Integer> result=new RoleDistributor().buildRoleCounts(
						count,
						attachPrefer,
						coinFlip,
						""
						);
				final Role[] roles=Role.values();
				// Every count row is overwritten: a role absent from the result map is set to "0",
				// so no old count survives a randomize.
				for(int i=1;i<items.size();i++){
						final Integer roleCount=result.get(roles[i-1]);
						if(roleCount==null){
							items.get(i).setValue("0");
						}else {
							items.get(i).setValue(Integer.toString(roleCount));
						}
				}
				refreshList();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		final SettingItem item=items.get((int)id);
		final boolean stringOnly;
		// Only row 0 takes free text; every other row must be an integer of 0 or more.
		if(id==0){
			stringOnly=true;
		} else {
			stringOnly=false;
		}
		final String info;
		if(stringOnly){
			info="他と被らない文字列を入力してください";
		} else {
			info="0以上の整数を入力してください";
		}
		final EditText edt=new EditText(this);
		edt.setText(item.getValue());
		new AlertDialogBuilder(this)
			.setTitle(item.getTitle())
			.setMessage(info, DialogSize.MEDIUM)
			.setView(edt)
			.addButton("決定",new ActionCallback(){
				public void run(){
					// Line breaks are stripped. The check result is discarded and the text is
					// stored, then parsed again on submit.
					String str=edt.getText().toString().replace("\n","");
					try{
						if(!stringOnly){
							NameSanitizer.parseIntAtLeast(str,0);
						}
					} catch(NotIntegerException e){
						SaveManager.showMessage("整数に変換できませんでした");
						return;
					} catch( RangeException e){
						SaveManager.showMessage("0以上の数字を入力してください");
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
		// Redraws the list whenever the screen returns to the front.
		refreshList();
	}

}
