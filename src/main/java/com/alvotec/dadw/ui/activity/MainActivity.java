/*
 * Screen that sends each of eight buttons to its activity and, at creation, loads stored settings
 * into the Game singleton. onCreate picks a layout by orientation, wires the buttons to onClick,
 * then reads the database in one scoped block. Without stored consent it builds a dialog and keeps
 * it in the dialog field. While that field is non-null, onClick only re-shows the dialog, and the
 * agree callback clears it.
 */
package com.alvotec.dadw.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alvotec.dadw.R;
import com.alvotec.dadw.ui.diary.DiaryActivity;
import com.alvotec.dadw.ui.log.LogActivity;
import com.alvotec.dadw.ui.outputcharaset.ViewCharaActivity;
import com.alvotec.dadw.ui.outputplayer.ViewPlayerActivity;
import com.alvotec.dadw.ui.outputvillage.ViewVillageActivity;
import com.alvotec.dadw.ui.selectvillage.SelectVillageActivity;
import com.alvotec.dadw.ui.setting.SettingActivity;
import com.alvotec.dadw.ui.tutorial.TutorialActivity;

import app.game.GameDatabase;
import app.game.Preloader;
import app.game.SaveManager;

import app.roles.Game;

import ui.history.BaseActivity;

import dialog.ActionCallback;
import dialog.DialogSize;
import dialog.AlertDialogBuilder;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set only when consent is missing and cleared only by the agree callback, so it is non-null
     * exactly while consent is pending.
     */
    private AlertDialogBuilder dialog;

    @Override
    public void onClick(View view) {
        try {
            // Pending consent blocks navigation: every click re-shows the dialog until the agree
            // callback clears the field.
            if (dialog != null) {
                dialog.show();
                return;
            }
            Class cls;

            // Each button id maps to one activity class; for example, R.id.makel opens
            // LogActivity. Any other id opens the options menu and skips openActivity.
            switch (view.getId()) {
                case R.id.play:
                    cls = SelectVillageActivity.class;
                    break;
                case R.id.makec:
                    cls = ViewCharaActivity.class;
                    break;
                case R.id.makev:
                    cls = ViewVillageActivity.class;
                    break;
                case R.id.maked:
                    cls = DiaryActivity.class;
                    break;
                case R.id.makel:
                    cls = LogActivity.class;
                    break;
                case R.id.maket:
                    cls = TutorialActivity.class;
                    break;
                case R.id.makep:
                    cls = ViewPlayerActivity.class;
                    break;
                case R.id.makes:
                    cls = SettingActivity.class;
                    break;
                default:
                    openOptionsMenu();
                    return;
            }

            openActivity(cls);
        } catch (Exception e) {
            SaveManager.showMessage(e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is discarded, so only its constructor's work matters here.
        new Preloader();

        // Landscape uses its own layout.
        setContentView(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? R.layout.selectmode2 : R.layout
                .selectmode);

        registerScreen("ホーム画面");

        SaveManager.setContext(getApplicationContext());
        SaveManager.registerToastKey("MA");

        ((Button) findViewById(R.id.play)).setOnClickListener(this);
        ((Button) findViewById(R.id.makev)).setOnClickListener(this);
        ((Button) findViewById(R.id.makep)).setOnClickListener(this);
        ((Button) findViewById(R.id.makes)).setOnClickListener(this);
        ((Button) findViewById(R.id.maked)).setOnClickListener(this);
        ((Button) findViewById(R.id.makel)).setOnClickListener(this);
        ((Button) findViewById(R.id.maket)).setOnClickListener(this);
        ((Button) findViewById(R.id.makec)).setOnClickListener(this);

        /*
         *  apk起動直後に処理したい事を記述する
		 */
        boolean accepted;

        {
            // The braces scope this connection to the block. It is closed before any dialog work,
            // so the agree callback opens its own.
            GameDatabase db = new GameDatabase();

            // Read before close, because this flag decides below whether the consent dialog is
            // built.
            accepted = db.isPrivacyAccepted();
            Game.getInstance().configure(
                    db.getRevote(),
                    db.getThreadCount(),
                    db.getTalkCount(),
                    db.isJapanese()
            );

            db.hasNameInTable("vtable", "");
            db.close();
        }

        if (!accepted) {
            // The field keeps the dialog reachable for onClick to show again.
            dialog = new AlertDialogBuilder(this).setTitle("情報収集について").setCancelable(false)
                    .setMessage("このアプリでは以下の情報を収集しています", DialogSize.SMALL)
                    .setMessage("・端末情報", DialogSize.MEDIUM)
                    .setMessage("　広告(nend)利用のため", DialogSize.SMALL)
                    .setMessage("・プレイログ情報", DialogSize.MEDIUM)
                    .setMessage("　サービス向上のため（不具合報告された場合のみ）", DialogSize.SMALL)
                    .setMessage("　※詳細はプライバシーポリシーを参照してください。", DialogSize.SMALL)
                    .addButton("同意する", new ActionCallback() {
                        @Override
                        public void run() {
                            // A fresh connection is needed because the one from onCreate is
                            // already closed.
                            GameDatabase db = new GameDatabase();
                            db.setPrivacy(true);
                            db.close();
                            // Clearing the field lets later clicks navigate instead of re-showing
                            // the dialog.
                            dialog = null;
                        }
                    })
                    .addButton("同意しない", null).setStyle(2);
            dialog.show();
        }
    }
}
