/*
 * Lists the numbered log files in app-private storage, renumbering them 0, 1, 2 and so on and
 * labeling each with its first line. Tapping a log opens a menu to replay, rename, delete, report
 * or mark it for a swap. Once a log is marked, selectedItem holds its number and the next tap
 * offers to exchange it with the tapped log or insert it at that position. A long press replays
 * the log directly. The button deletes every numeric file. Each rename, delete or swap ends with
 * loadLogs, which rebuilds items and the adapter.
 */
package com.alvotec.dadw.ui.log;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.game.SaveManager;

import com.alvotec.dadw.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stats.StringBuilderPool;

import ui.history.BaseActivity;
import ui.history.ItemAdapter;
import ui.history.LabeledValue;

import dialog.ActionCallback;
import dialog.AlertDialogBuilder;
import dialog.DialogSize;
import dialog.NameSanitizer;

/**
 * ログ一覧を表すActivity
 *
 */
public class LogActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener{
	/**
	 * Rebuilt by each loadLogs, where entry i holds file number i.
	 */
	private List<LabeledValue<Integer>> items;
	private ItemAdapter<Integer> adapter;
	/**
	 * -1 when no swap is pending; otherwise the number of the log marked with 入れ替え.
	 */
	private long selectedItem;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inputnumber);
		registerScreen("ログ選択画面");
		SaveManager.registerToastKey("LA");

		//リストに各セーブファイルを割り当てる
		ListView list=findViewById(R.id.listView1);
		// Starts empty and is filled by loadLogs in onResume.
		list.setAdapter(adapter=new ItemAdapter<Integer>(this, new ArrayList<LabeledValue<Integer>>()));
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);

		Button button=findViewById(R.id.submit);
		button.setOnClickListener(this);
		button.setText("ログをすべて削除");

		selectedItem=-1;
	}

	/* (非 Javadoc)
	 * @see ui.history.BaseActivity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume renumbers the files and picks up changes made on other
		// screens.
		loadLogs();
	}

	public void loadLogs() {
		items=new ArrayList<>();

		List<Integer> files=new ArrayList<>();
		String[] fileNames=fileList();
		for(int i=0;i<fileNames.length;i++){
			try{
				int j=Integer.parseInt(fileNames[i]);
				files.add(j);
			}catch(Exception e){
				//ログファイルに無関係なリソースがあれば無視する
			}
		}

		// Sorting lets gaps be closed in order. With files 0, 2 and 5, index 1 holds 2, which is
		// renamed to 1, and index 2 holds 5, which is renamed to 2.
		Collections.sort(files);

		for(int i=0;i<files.size();i++){
			//ギャップを詰める
			if(files.get(i) != i){
				getFileStreamPath(files.get(i).toString()).renameTo(getFileStreamPath(Integer.toString(i)));
				files.set(i,i);
			}

			//ログ名のみ取得
			String name;
			try {
				// Only the first line, the log name, is read here.
				BufferedReader in = new BufferedReader(new InputStreamReader(openFileInput(files.get(i).toString())));
				name = in.readLine();
				in.close();
			} catch (Exception e) {
				// An unreadable file is still listed, so list positions stay aligned with file
				// numbers.
				name="ファイルの読み込みができません";
			}
			items.add(new LabeledValue<>(i,name));
		}
		adapter.setItems(items);
		((TextView)findViewById(R.id.tittle)).setText(selectedItem<0?"ログ選択":selectedItem + getString(R.string.exchangetittle));
	}

	@Override
	public void onClick(View v) {
		new AlertDialogBuilder(this).setTitle("ログをすべて削除してよいですか")
			.addButton("削除", new ActionCallback() {

				@Override
				public void run() {
					String[] fileNames = fileList();
					boolean deleted=true;
					// Only numerically named files are deleted. deleted becomes false if any delete
					// fails.
					for(String fileName : fileNames){
						try{
							Integer.parseInt(fileName);
							// The &= keeps deleted false once any delete has failed.
							deleted&=getFileStreamPath(fileName).delete();
						}catch(Exception e){
							//ログファイルに無関係なリソースがあれば無視する
						}
					}

					SaveManager.showMessage(deleted?"ログを削除しました":"削除中にエラーが発生しました");
					// After deleting everything, the screen goes back instead of reloading.
					navigateBack();
				}
			}).addButton("キャンセル", null).setStyle(2).show();
	}

	/**
	 * id is used as both the list index and the file name. This only works because loadLogs
	 * keeps the files numbered contiguously.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
		final LabeledValue<Integer> item=items.get((int)id);

		AlertDialogBuilder dialog;
		final EditText text;
		text=new EditText(this);
		// Prefilled with the current name, and read only by the rename action.
		text.setText(item.getLabel());
		if(selectedItem<0){
			dialog = new AlertDialogBuilder(this).setTitle("操作の選択")
			.setView(text)
			.addButton("ログ再生", new ActionCallback() {
				@Override
				public void run() {
					SaveManager.setSaveSlot(items.get((int)id).getValue().toString());
					openActivity(GameLogActivity.class);
				}
			})
			.addButton("名前変更", new ActionCallback() {
				@Override
				public void run() {
					// The sanitized name replaces the first line, and the following lines are
					// copied unchanged, each ending in a newline.
					String name = NameSanitizer.sanitize(text.getText().toString());
					boolean renamed=true;
					try {
						String fileName=Long.toString(id);
						BufferedReader in = new BufferedReader(new InputStreamReader(openFileInput(fileName)));

						StringBuilder out=StringBuilderPool.getInstance().acquire();
						out.append(name).append("\n");
						in.readLine();
						while(true){
							String line = in.readLine();
							if(line==null)break;
							out.append(line).append("\n");
						}
						in.close();

						// MODE_PRIVATE overwrites the file with the rebuilt contents.
						PrintWriter wr = new PrintWriter(openFileOutput(fileName, Context.MODE_PRIVATE));
						wr.print(out.toString());
						StringBuilderPool.getInstance().release(out);
						wr.close();
					} catch (Exception e) {
						e.printStackTrace();
						renamed=false;
					}
					SaveManager.showMessage(renamed?name+"に名前を変更しました":"名前変更中にエラーが発生しました");
					loadLogs();
				}
			})
			.addButton("入れ替え", new ActionCallback() {
				@Override
				public void run() {
					// This only records the log, and the next tap takes the swap branch below.
					selectedItem=id;
					loadLogs();
				}
			})
			.addButton("削除", new ActionCallback() {
				@Override
				public void run() {
					getFileStreamPath(Long.toString(id)).delete();
					// Higher-numbered files shift down by one to keep numbering contiguous.
					// Deleting 1 from 0..3 renames 2 to 1 and then 3 to 2.
					for(int i=(int)id+1;i<items.size();i++){
						getFileStreamPath(Long.toString(i)).renameTo(getFileStreamPath(Long.toString(i-1)));
						items.get(i).setValue(i-1);
					}
					SaveManager.showMessage(items.get((int)id) +"を削除しました");
					loadLogs();
				}
			})
			.addButton("不具合報告", new ActionCallback() {
				@Override
				public void run() {
					sendLog(Long.toString(id));
				}
			})
			.addButton("キャンセル", null)
			.setStyle(2);
		}else{
			//複数選択時
			dialog = new AlertDialogBuilder(this).setTitle("入れ替え")
			.setMessage(selectedItem+":"+items.get((int)selectedItem).getLabel(), DialogSize.MEDIUM)
			.setMessage("⇔"+id+":"+item.getLabel(),DialogSize.MEDIUM)
			.setMessage("入れ替える方法を選択してください", DialogSize.MEDIUM)
			.addButton("交換", new ActionCallback() {
				@Override
				public void run() {
					String sourceName=Long.toString(selectedItem);
					String targetName=Long.toString(id);
					// Three renames through "temp" swap two numbers. Swapping 1 and 4 moves 1 to
					// temp, then 4 to 1, then temp to 4.
					getFileStreamPath(sourceName).renameTo(getFileStreamPath("temp"));
					getFileStreamPath(targetName).renameTo(getFileStreamPath(sourceName));
					getFileStreamPath("temp").renameTo(getFileStreamPath(targetName));
					selectedItem=-1;
					loadLogs();
				}
			})
			.addButton("挿入", new ActionCallback() {
				@Override
				public void run() {
					// The marked file is parked as "temp" so its number is free for the shift.
					getFileStreamPath(Long.toString(selectedItem)).renameTo(getFileStreamPath("temp"));
					// The selected log is moved to position id and the logs in between shift
					// toward the gap. With selected 1 and target 3: 2 becomes 1, 3 becomes 2, then
					// temp becomes 3.
					if(selectedItem<id){
						for(long l=selectedItem;l<id;l++){
							getFileStreamPath(Long.toString(l+1)).renameTo(getFileStreamPath(Long.toString(l)));
						}
					}else{
						// With selected 3 and target 1, 2 becomes 3 and 1 becomes 2, then temp
						// becomes 1.
						for(long l=selectedItem;l>id;l--){
							getFileStreamPath(Long.toString(l-1)).renameTo(getFileStreamPath(Long.toString(l)));
						}
					}
					getFileStreamPath("temp").renameTo(getFileStreamPath(Long.toString(id)));
					// Resetting to -1 makes the next tap show the normal menu again.
					selectedItem=-1;
					loadLogs();
				}
			})
			.addButton("中止する", new ActionCallback() {
				@Override
				public void run() {
					selectedItem=-1;
					loadLogs();
				}
			})
			.addButton("キャンセル", null);
		}
		dialog
		.setStyle(2)
		.setStyle(2)
		.show();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A long press skips the menu and replays the tapped log.
		SaveManager.setSaveSlot(items.get((int)id).getValue().toString());
		openActivity(GameLogActivity.class);
		return true;
	}
}
