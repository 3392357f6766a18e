/*
 * Shows a screen of seven numbered settings and lets the user change each one through a dialog.
 * onCreate loads the SettingItem list from GameDatabase once and wires every row to onClick, which
 * opens the matching dialog for that row's list index. Each dialog's OK callback writes the new
 * string into the shared settings list, then calls saveSettings to write the whole list back and
 * refreshValues to redraw the value labels. Indices 0 to 6 are hard-coded in onCreate, onClick,
 * refreshValues and resetSettings, so the order of the loaded list must match the layout rows.
 */
package com.alvotec.dadw.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import dialog.ActionCallback;
import dialog.AlertDialogBuilder;
import dialog.DialogSize;
import dialog.NameSanitizer;
import dialog.NotIntegerException;
import dialog.RangeException;
import app.inputlist.SettingItem;
import app.game.GameDatabase;
import app.game.SaveManager;
import ui.history.BaseActivity;
import ui.history.ItemAdapter;
import ui.history.LabeledValue;

import com.alvotec.dadw.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings field is null until onCreate fills it, and every handler indexes it directly. It
 * must therefore hold at least seven entries, or get(6) throws.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    // 設定項目
    List<SettingItem> settings;

    /**
     * テキストで入力するダイアログを表示する。
     *
     * @param item 表示する項目
     */
    public void showEditDialog(final SettingItem item) {
        // 入力ようの EditText
        final EditText editText = new EditText(this);
        // 現在値をセットする
        editText.setText(item.getValue());

        // The field starts with the current value, and OK checks the text before anything changes.
        // Cancel passes a null callback, so the item is left as it was.
        new AlertDialogBuilder(this)
                .setTitle(item.getTitle())
                .setMessage("1以上の整数を入力してください", DialogSize.MEDIUM)
                .setView(editText)
                .addButton("OK", new ActionCallback() {
                    @Override
                    public void run() {
                        // 文字列を変換する
                        String str = editText.getText().toString().replace("\n", "");
                        // The parsed number is discarded; the call only validates. For "abc" the
                        // NotIntegerException branch runs, and for "0" the RangeException branch
                        // runs. Both show a message and return before setValue, so nothing is
                        // saved.
                        try {
                            // 変換できるか確認
                            NameSanitizer.parseIntAtLeast(str, 1);
                        } catch (NotIntegerException e) {
                            SaveManager.showMessage("整数に変換できませんでした");
                            return;
                        } catch (RangeException e) {
                            SaveManager.showMessage("1以上の数字を入力してください");
                            return;
                        }
                        // 文字列をセット
                        item.setValue(str);

                        // 設定を保存し、再描画
                        saveSettings();
                        refreshValues();
                    }
                })
                .addButton("キャンセル", null)
                .setStyle(2)
                .show();
    }

    /**
     * 有効・無効を選択するダイアログを表示する。
     *
     * @param item 選択項目
     * @param type 項目の番号
     */
    public void showToggleDialog(final SettingItem item, final int type) {
        // セレクタ
        final Spinner spinner = new Spinner(this);
        // 選択肢のリスト
        List<LabeledValue> values = new ArrayList<>();
        // Each spinner entry carries a Boolean value, with ON at position 0 and OFF at position 1.
        values.add(new LabeledValue(Boolean.TRUE, "ON"));
        values.add(new LabeledValue(Boolean.FALSE, "OFF"));

        spinner.setAdapter(new ItemAdapter(this, values));
        // 現在値をセットする
        if (item.getValue().equals("OFF")) {
            spinner.setSelection(1);
        }

        // 追加ビューはこれのみ
        List<View> views = new ArrayList<>();
        views.add(spinner);

        AlertDialogBuilder dialog = new AlertDialogBuilder(this);

        // Types 4 and 5 each set two explanatory messages. Type 3, and any other number, adds no
        // message.
        switch (type) {
            case 4:
                dialog.setMessage("発言情報の画面で長押しをすると発言の検索ができます。", DialogSize.MEDIUM);
                dialog.setMessage("(機種によってはONにすると強制終了します)", DialogSize.MEDIUM);
                break;
            case 5:
                dialog.setMessage("プレイヤーを複数まとめて選択できるようになります。", DialogSize.MEDIUM);
                dialog.setMessage("(機種によってはONにすると強制終了します)", DialogSize.MEDIUM);
                break;
        }
        dialog.setTitle(item.getTitle())
                .setView(spinner)
                .addButton("OK", new ActionCallback() {
                    @Override
                    public void run() {
                        try {
                            // The selected entry is cast to Boolean and mapped back to "ON" or
                            // "OFF". If the cast throws, an error message is shown and the item
                            // keeps its old value. The save and refresh below still run either
                            // way.
                            item.setValue(((Boolean) spinner.getSelectedItem()) ? "ON" : "OFF");
                        } catch (Exception e) {
                            e.printStackTrace();
                            SaveManager.showMessage("エラーが発生しました");
                        }
                        // 設定を保存し、再描画
                        saveSettings();
                        refreshValues();
                    }
                })
                .addButton("キャンセル", null)
                .setStyle(2)
                .show();
    }

    /**
     * レベルを入力するダイアログを表示する。
     *
     * @param item  選択項目
     * @param index 項目の番号
     */
    public void showLevelDialog(final SettingItem item, final int index) {
        // セレクタ
        final Spinner spinner = new Spinner(this);
        // 選択肢
        List<LabeledValue> values = new ArrayList<>();
        // The levels run from 1 to 5, and each one sits at spinner position level minus 1.
        values.add(new LabeledValue(1, "1(小さい)"));
        values.add(new LabeledValue(2, "2(少し小さい)"));
        values.add(new LabeledValue(3, "3(標準)"));
        values.add(new LabeledValue(4, "4(少し大きい)"));
        values.add(new LabeledValue(5, "5(大きい)"));

        spinner.setAdapter(new ItemAdapter(this, values));
        // 現在値をセットする
        spinner.setSelection(Integer.parseInt(item.getValue()) - 1);

        // 追加ビューはこれのみ
        List<View> views = new ArrayList<>();
        views.add(spinner);

        // ダイアログを表示
        new AlertDialogBuilder(this)
                .setTitle(item.getTitle())
                .setView(spinner)
                .addButton("OK", new ActionCallback() {
                    @Override
                    public void run() {
                        try {
                            // The selected Integer is unboxed and stored as its decimal string, so
                            // picking "4(少し大きい)" stores "4".
                            item.setValue(Integer.toString((int) spinner.getSelectedItem()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            SaveManager.showMessage("エラーが発生しました");
                        }
                        // 設定を保存し、再描画
                        saveSettings();
                        refreshValues();
                    }
                })
                .addButton("キャンセル", null)
                .setStyle(2)
                .show();
    }


    /**
     * 設定値を初期化する。
     */
    public void resetSettings() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);

        dialog.setTitle("初期化してよいですか")
                .setMessage("初期化できるのはこの画面で設定できる項目のみです。", DialogSize.MEDIUM)
                .setMessage("村、プレイヤー、キャラセットは初期化されません。", DialogSize.MEDIUM)
                .addButton("OK", new ActionCallback() {
                    @Override
                    public void run() {
                        // These are the default values for indices 0 to 6, in row order. They are
                        // written into the in-memory list and then persisted as a whole.
                        settings.get(0).setValue("4");
                        settings.get(1).setValue("10");
                        settings.get(2).setValue("4");
                        settings.get(3).setValue("ON");
                        settings.get(4).setValue("OFF");
                        settings.get(5).setValue("OFF");
                        settings.get(6).setValue("3");

                        saveSettings();
                        refreshValues();
                        SaveManager.showMessage("初期化しました");
                    }
                })
                .addButton("キャンセル", null)
                .setStyle(2)
                .show();
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to a fixed list index. The toggle and level dialogs also receive that
        // index as their type.
        switch (v.getId()) {
            case R.id.revote:
                showEditDialog(settings.get(0));
                break;
            case R.id.talknum:
                showEditDialog(settings.get(1));
                break;
            case R.id.thread:
                showEditDialog(settings.get(2));
                break;
            case R.id.japanese:
                showToggleDialog(settings.get(3), 3);
                break;
            case R.id.search:
                showToggleDialog(settings.get(4), 4);
                break;
            case R.id.together:
                showToggleDialog(settings.get(5), 5);
                break;
            case R.id.fontsize:
                showLevelDialog(settings.get(6), 6);
                break;
            // Among the views registered in onCreate, only the submit button has no case here, so
            // pressing it opens the reset confirmation.
            default:
                resetSettings();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 初期化処理
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        registerScreen("設定画面");
        SaveManager.registerToastKey("SA");

        GameDatabase db = new GameDatabase();
        // The list stays in memory after the database is closed, and all later edits happen on
        // this copy until saveSettings writes it back.
        settings = db.getSettingsList();
        db.close();

        // ボタン
        Button submitButton = findViewById(R.id.submit);
        // This button is handled by the default branch of onClick, which resets the settings.
        submitButton.setOnClickListener(this);

        // 題名
        TextView titleText = findViewById(R.id.tittle);
        titleText.setText("設定");

        // 各リスナーを設定
        ((LinearLayout) findViewById(R.id.revote)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.talknum)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.thread)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.japanese)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.search)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.together)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.fontsize)).setOnClickListener(this);

        ((TextView) findViewById(R.id.key1)).setText(settings.get(0).getTitle());
        ((TextView) findViewById(R.id.key2)).setText(settings.get(1).getTitle());
        ((TextView) findViewById(R.id.key3)).setText(settings.get(2).getTitle());
        ((TextView) findViewById(R.id.key4)).setText(settings.get(3).getTitle());
        ((TextView) findViewById(R.id.key5)).setText(settings.get(4).getTitle());
        ((TextView) findViewById(R.id.key6)).setText(settings.get(5).getTitle());
        ((TextView) findViewById(R.id.key7)).setText(settings.get(6).getTitle());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Values are drawn in onResume rather than onCreate, so the labels fill in on first
        // display and redraw whenever the screen comes back to the front.
        refreshValues();
    }

    /**
     * このActivityのそれぞれの項目を最新の状態に更新する。
     */
    public final void refreshValues() {
        ((TextView) findViewById(R.id.value1)).setText(settings.get(0).getValue());
        ((TextView) findViewById(R.id.value2)).setText(settings.get(1).getValue());
        ((TextView) findViewById(R.id.value3)).setText(settings.get(2).getValue());
        ((TextView) findViewById(R.id.value4)).setText(settings.get(3).getValue());
        ((TextView) findViewById(R.id.value5)).setText(settings.get(4).getValue());
        ((TextView) findViewById(R.id.value6)).setText(settings.get(5).getValue());
        ((TextView) findViewById(R.id.value7)).setText(settings.get(6).getValue());
    }

    /**
     * Opens a new GameDatabase on each call, writes all seven items (not just the changed one),
     * and closes it.
     */
    public void saveSettings() {
        // 変更内容を保存
        GameDatabase db = new GameDatabase();
        db.saveSettings(settings);
        db.close();
    }
}
