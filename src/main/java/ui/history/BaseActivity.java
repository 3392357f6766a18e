/*
 * Base class for the app's screens. Every screen change goes through the shared ActivityHistory:
 * the current activity is finished and the target is started. It also wires the common back
 * button, the hardware back key, the options menu and the ad banner. openActivity pushes a new
 * history entry, while back, forward and home only move the cursor. registerScreen stores the
 * title that the menu shows for the earlier and later entries.
 */
package ui.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.alvotec.dadw.R;
import app.feedback.ReportMailer;
import app.game.SaveManager;
import com.alvotec.dadw.ui.activity.MainActivity;
import com.alvotec.dadw.ui.game.TalkActivity;
import com.alvotec.dadw.ui.log.ReceiveActivity;
import com.alvotec.dadw.ui.outputplayer.ViewPlayerActivity;
import com.alvotec.dadw.ui.outputvillage.ViewVillageActivity;
import com.alvotec.dadw.ui.selectvillage.SelectVillageActivity;
import com.alvotec.dadw.ui.setting.SettingActivity;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

public class BaseActivity extends Activity {
    /**
     * 広告 (Nend)
     */
    private NendAdView adView;
    /**
     * 広告の表示失敗数
     */
    private int failCount;
    /**
     * 戻るキーの押下回数
     */
    private int pressCount;

    /**
     * 次画面に推移する
     */
    private void openNext() {
        // Finishing first means screens do not pile up; returning goes through the history cursor
        // rather than the activity back stack.
        finish();

        ActivityHistory history = ActivityHistory.getInstance();
        // This is reached only from the menu item that exists when peekForward finds an entry past
        // the cursor.
        Class<? extends BaseActivity> c = history.forward();
        startActivity(new Intent(getApplicationContext(), c));
    }

    /**
     * 前画面に推移する
     */
    private void openPrevious() {
        finish();

        ActivityHistory history = ActivityHistory.getInstance();
        Class<? extends BaseActivity> c = history.back();
        startActivity(new Intent(getApplicationContext(), c));
    }

    /**
     * 1つ戻るための画面推移をする.
     */
    public void navigateBack() {
        // These two screens just close, without moving the history cursor.
        if (getClass().equals(MainActivity.class) || getClass().equals(ReceiveActivity.class)) {
            finish();
        } else {
            openPrevious();
        }
    }

    /**
     * Mainに戻るための画面推移をする
     */
    public void goHome() {
        if (getClass().equals(MainActivity.class)) {
            return;
        }
        ActivityHistory history = ActivityHistory.getInstance();
        // After reset, back sees 1 - 2 = -1, keeps position at 1 and returns MainActivity, so
        // going home also rewinds the cursor to the first entry.
        history.reset();
        openPrevious();
    }

    /**
     * 戻るキーで1つ前の画面に戻る
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Both the press and the release of the back key are consumed, so the system does not
            // also finish the activity. Navigation happens once, on release, and pressCount
            // tallies key-down events (repeats included) until then.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                navigateBack();
                pressCount = 0;
            } else {
                pressCount++;
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * 広告の更新をかける(Nend)
     */
    public void reloadAd() {
        if (adView != null) {
            adView.loadAd();
        }
    }

    /**
     * 画面推移を行う.このとき、Activityの履歴情報を保存する.
     *
     * @param c 推移先画面
     */
    public void openActivity(Class<? extends BaseActivity> c) {
        finish();

        ActivityHistory history = ActivityHistory.getInstance();
        // Pushing makes c the current entry, and the same class can appear in the history more
        // than once.
        history.push(c);
        startActivity(new Intent(getApplicationContext(), c));
    }

    public void showReportDialog(String logName) {
        new ReportMailer(this).showReportDialog(logName);
    }

    public void sendLog(String logName) {
        new ReportMailer(this).sendLog(logName);
    }

    /**
     * 画面の登録を行う.
     * <p/>
     * 関数内で戻るボタン、広告(Nend)、タイトルを設定する.
     */
    public void registerScreen(String title) {
        ActivityHistory history = ActivityHistory.getInstance();
        // Titles are keyed by class, so the latest call for a class wins, and the menu labels both
        // earlier and later entries with it.
        history.setTitle(getClass(), title);

        Button back = findViewById(R.id.back);
        if (back != null) {
            // TalkActivity's on-screen back button opens its exit dialog instead, while the
            // hardware back key still goes through navigateBack.
            if (getClass().equals(TalkActivity.class)) {
                final TalkActivity activity = (TalkActivity) this;
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showExitDialog();
                    }
                });
            } else {
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateBack();
                    }
                });
            }
        }

        adView = findViewById(R.id.nend);
        if (adView != null) {
            adView.setListener(new NendAdListener() {
                @Override
                public void onReceiveAd(NendAdView nendAdView) {
                    failCount = 0;
                }

                @Override
                public void onFailedToReceiveAd(NendAdView nendAdView) {
                    // Retries at once for up to three failures in a row. Failures 1 to 3 reload;
                    // failure 4 sets failCount back to 0 without reloading.
                    failCount++;
                    if (3 < failCount) {
                        failCount = 0;
                    } else {
                        reloadAd();
                    }
                }

                @Override
                public void onClick(NendAdView nendAdView) {
                    // A click on the ad also requests a fresh one.
                    reloadAd();
                }

                @Override
                public void onDismissScreen(NendAdView nendAdView) {

                }
            });
        }
    }

    /**
     * テーマと画面の初期設定
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every screen sets it, so a screen that opens first (ReceiveActivity, or one recreated
        // after the process ended) has the context for GameDatabase and toasts.
        SaveManager.setContext(getApplicationContext());
        // requestWindowFeature only works before content is added, so the theme and window setup
        // sit at the start of screen creation.
        setTheme(R.style.AppBaseTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Registers the title BASE for this class; a later registerScreen call from the same class
        // replaces it.
        registerScreen("BASE");
        pressCount = 0;
        failCount = 0;
    }

    /**
     * メニューの読み込み.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActivityHistory history = ActivityHistory.getInstance();

        history.peekBackward();
        menu.add(0, 0, 0, "設定");
        menu.add(0, 1, 0, "村の作成");
        menu.add(0, 2, 0, "キャラクターの作成");
        menu.add(0, 3, 0, "ゲームを遊ぶ");

        // peekBackward never returns null, so the back item is always added, using MainActivity's
        // title when no earlier entry exists.
        Class<? extends BaseActivity> c = history.peekBackward();
        if (c != null) {
            menu.add(0, 4, 0, "1つ前(" + history.getTitle(c) + ")に戻る");
        }

        // peekForward is non-null only when entries lie past the cursor, for example after moving
        // back, so the forward item appears only then.
        c = history.peekForward();
        if (c != null) {
            menu.add(0, 5, 0, "1つ先(" + history.getTitle(c) + ")に戻る");
        }

        menu.add(0, 6, 0, "ホームに戻る");
        return true;
    }

    /**
     * アクションアイテムを押したときに呼び出される.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<? extends BaseActivity> c;
        // Ids 0 to 3 push a new screen, 4 and 5 only move the cursor, and 6 rewinds to home; any
        // other id changes nothing before the super call.
        switch (item.getItemId()) {
            case 0: {
                c = SettingActivity.class;
                openActivity(c);
            }
            break;
            case 1: {
                c = ViewVillageActivity.class;
                openActivity(c);
            }
            break;
            case 2: {
                c = ViewPlayerActivity.class;
                openActivity(c);
            }
            break;
            case 3: {
                c = SelectVillageActivity.class;
                openActivity(c);
            }
            break;
            case 4:
                openPrevious();
                break;
            case 5:
                openNext();
                break;
            case 6:
                goHome();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
