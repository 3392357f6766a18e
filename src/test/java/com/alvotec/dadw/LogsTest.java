/*
 * Robolectric tests of the saved-log screens, run end to end. logs(n) starts MainActivity, clicks
 * its 同意する button, clears shared singletons, plays and saves n games with no human seat, then
 * opens LogActivity from the Intent that MainActivity fired. The helpers find views by class and
 * text, click dialog buttons, follow the next started Intent and idle the main looper after each
 * step, because the screens post their work there. The tests cover renaming, swapping, inserting
 * and deleting rows, replay modes, the masked bug report and ReceiveActivity's error path.
 */
package com.alvotec.dadw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.game.SaveManager;
import app.game.log.EventBus;
import app.game.log.LogEntry;
import app.roles.Game;
import game.action.Role;
import stats.ListMap;
import werewolf.agent.Personality;
import werewolf.agent.Player;
import werewolf.agent.WerewolfAgent;

import com.alvotec.dadw.ui.activity.MainActivity;
import com.alvotec.dadw.ui.log.GameLogActivity;
import com.alvotec.dadw.ui.log.LogActivity;
import com.alvotec.dadw.ui.log.ReceiveActivity;
import ui.history.ActivityHistory;

/** The log list, the replay, the bug report and ReceiveActivity. */
@RunWith(RobolectricTestRunner.class)
public class LogsTest {

    /** The log list opened from MainActivity, after n finished 5-player games saved as the game screen does. */
    private static LogActivity logs(int n) {
        // setup runs the activity to resumed, so its dialog is already up for click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click("同意する");
        // a fresh start: earlier tests' screens and rows are gone
        ActivityHistory.getInstance().reset();
        EventBus.getInstance().clear();
        for (int slot = 0; slot < n; slot++) {
            ListMap<Role, Integer> counts = new ListMap<>();
            counts.put(Role.VILLAGER, 3);
            counts.put(Role.SEER, 1);
            counts.put(Role.WEREWOLF, 1);
            ListMap<WerewolfAgent, Role> agents = new ListMap<>();
            for (int i = 0; i < 5; i++)
                agents.append(new WerewolfAgent(new Player("参加者" + i, "私", i), new Personality()), null);
            Game game = Game.getInstance();
            game.reset();
            // Return values are not checked here; GameSetupTest accepts this same village.
            game.validateRoleCounts(counts);
            game.setPlayerRoles(agents);
            game.assignRoles();
            game.setMyPlayer(-1);
            game.playGame();
            // The slot number is the file name, and the label ログ<slot> is what labels later reads
            // back.
            SaveManager.write(slot, "ログ" + slot);
        }
        // makel opens the log list; next reads that Intent and builds the LogActivity from it.
        main.findViewById(R.id.makel).performClick();
        idle();
        return next(main, LogActivity.class);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of that class (and text) in the tree. */
    private static <T extends TextView> T find(View v, Class<T> c, String text) {
        // Searches depth-first, parent before children; a null text matches any instance of the
        // class.
        if (c.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString())))
            return c.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), c, text);
            if (found != null)
                return found;
        }
        return null;
    }

    private static View dialog() {
        // Only the most recent dialog is searched, so a click must follow the dialog it targets.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Clicks the button of that label in the latest dialog. */
    private static void click(String label) {
        Button b = find(dialog(), Button.class, label);
        assertNotNull(label, b);
        b.performClick();
        idle();
    }

    /** The screen that the Intent started by from opens. */
    private static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The target class is checked before the screen is built, so a wrong screen fails here and
        // not later at a cast.
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.listView1);
    }

    private static String labels(LogActivity logs) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list(logs).getAdapter().getCount(); i++)
            b.append(((TextView) list(logs).getAdapter().getView(i, null, list(logs)).findViewById(R.id.datatext)).getText()).append('/');
        return b.toString();
    }

    /** Taps log row i; picks the dialog's button (after typing the name, if any). */
    private static void pick(LogActivity logs, int i, String name, String label) {
        list(logs).performItemClick(null, i, i);
        idle();
        if (name != null)
            find(dialog(), EditText.class, null).setText(name);
        click(label);
    }

    private static void back(Activity a) {
        // Only ACTION_UP is sent; the tests show it is enough to step back one mode or close the
        // screen.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static GameLogActivity replay(LogActivity logs) throws Exception {
        pick(logs, 0, null, "ログ再生");
        GameLogActivity log = next(logs, GameLogActivity.class);
        // Rows appear asynchronously: this sleeps and idles for up to 200 × 20 ms = 4 s until the
        // adapter has a row.
        for (int i = 0; i < 200 && list(log).getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        return log;
    }

    @Test
    public void listRenamesReordersAndDeletes() {
        LogActivity logs = logs(3);
        assertEquals("ログ0/ログ1/ログ2/", labels(logs));
        // The comma and newline are removed from the new name, which leaves 新しい名前.
        pick(logs, 1, "新,しい\n名前", "名前変更");
        assertEquals("ログ0/新しい名前/ログ2/", labels(logs));
        // An empty name is kept as an empty label.
        pick(logs, 1, "", "名前変更");
        assertEquals("ログ0//ログ2/", labels(logs));
        // 入れ替え marks row 0, and 交換 on row 2 swaps the two rows: ログ0//ログ2 becomes ログ2//ログ0.
        pick(logs, 0, null, "入れ替え");
        pick(logs, 2, null, "交換");
        assertEquals("ログ2//ログ0/", labels(logs));
        pick(logs, 0, null, "入れ替え");
        // 挿入 moves row 0 to position 2 and shifts the rest up: ログ2//ログ0 becomes /ログ0/ログ2.
        pick(logs, 2, null, "挿入");
        assertEquals("/ログ0/ログ2/", labels(logs));
        pick(logs, 0, null, "削除");
        assertEquals("ログ0/ログ2/", labels(logs));
        String[] files = logs.fileList();
        Arrays.sort(files);
        // Three slots less one deleted leaves the files 0 and 1, so the remaining slots were
        // renumbered.
        assertEquals("[0, 1]", Arrays.toString(files));

        // submit asks for confirmation; deleting every log removes all files and returns to
        // MainActivity.
        logs.findViewById(R.id.submit).performClick();
        idle();
        click("削除");
        assertEquals("ログを削除しました", ShadowToast.getTextOfLatestToast());
        assertEquals(0, logs.fileList().length);
        assertEquals(MainActivity.class.getName(), shadowOf(logs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void replayShowsTheLogAndItsViews() throws Exception {
        LogActivity logs = logs(1);
        int actions = 0;
        boolean inTalk = false;
        // Counts the comma lines between TALK and DEAD, the actions that the replay list shows one
        // row each for.
        for (String line : Files.readAllLines(logs.getFileStreamPath("0").toPath())) {
            if (line.equals("TALK")) inTalk = true;
            if (line.equals("DEAD")) inTalk = false;
            if (inTalk && line.contains(",")) actions++;
        }
        GameLogActivity log = replay(logs);
        ListView rows = list(log);
        assertEquals(actions, rows.getAdapter().getCount());
        Object first = rows.getAdapter().getItem(0);
        EventBus bus = EventBus.getInstance();

        // info switches to mode 1 and puts a different first item in the adapter; back restores
        // mode 0 and the very same item object.
        log.findViewById(R.id.info).performClick();
        idle();
        assertEquals(1, bus.getMode());
        assertTrue(first != rows.getAdapter().getItem(0));
        back(log);
        assertEquals(0, bus.getMode());
        assertTrue(first == rows.getAdapter().getItem(0));

        ((Spinner) log.findViewById(R.id.day)).setSelection(1);
        log.findViewById(R.id.move).performClick();
        idle();
        assertEquals("1日目に移動しました", ShadowToast.getTextOfLatestToast());
        int at = rows.getSelectedItemPosition();
        assertTrue(((LogEntry) rows.getItemAtPosition(at)).day >= 1 && ((LogEntry) rows.getItemAtPosition(at - 1)).day < 1);

        log.findViewById(R.id.talk).performClick();
        idle();
        assertEquals(2, bus.getMode());
        // In talk mode (2), a long press on a row opens a dialog whose 送信 enters mode 4.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(0, null, rows), 0, 0);
        idle();
        click("送信");
        assertEquals(4, bus.getMode());
        // Each back steps down one mode, 4 to 2 to 0, and only a back at mode 0 finishes the
        // screen and opens LogActivity.
        back(log);
        assertEquals(2, bus.getMode());
        back(log);
        assertEquals(0, bus.getMode());
        assertFalse(log.isFinishing());
        back(log);
        assertTrue(log.isFinishing());
        assertEquals(LogActivity.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bugReportSendsTheLogWithNamesMasked() throws Exception {
        LogActivity logs = logs(1);
        pick(logs, 0, null, "不具合報告");
        Intent mail = shadowOf(logs).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.alvotec.dadw.fileprovider/send/log.txt", uri.toString());
        File file = new File(logs.getCacheDir(), "send/log.txt");
        // the provider serves that file (name, size)
        Cursor c = logs.getContentResolver().query(uri, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("log.txt " + file.length(), c.getString(0) + " " + c.getLong(1));
        c.close();
        String sent = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // Player names are replaced by placeholders, so no 参加者 name remains.
        assertTrue(sent.startsWith("[ログ名]\nPLAYER\n[$$_1],"));
        assertFalse(sent.contains("参加者"));
        // The verification code is SHA-256 over the sent text between two fixed strings, printed
        // as 64 lowercase hex digits with leading zeros.
        byte[] sha = MessageDigest.getInstance("SHA-256").digest(("アプリ:" + sent + "テスト:").getBytes("UTF-8"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("検証コード(書き換え不可):" + String.format("%064x", new BigInteger(1, sha))));

        GameLogActivity log = replay(logs);
        log.findViewById(R.id.mail).performClick();
        idle();
        find(dialog(), EditText.class, null).setText("投票が止まった");
        click("メールに送る");
        mail = shadowOf(log).getNextStartedActivity();
        // The mail from the replay screen attaches the same URI as the report from the list.
        assertEquals(uri, mail.getParcelableExtra(Intent.EXTRA_STREAM));
        // The typed description stands on its own line in the mail text.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\n投票が止まった\n"));
    }

    @Test
    public void receiveShowsItsErrorAndCloses() {
        // Started without any data in its Intent, it shows the error toast and finishes.
        Activity receive = Robolectric.buildActivity(ReceiveActivity.class).setup().get();
        idle();
        assertEquals("読み込みエラー", ShadowToast.getTextOfLatestToast());
        assertTrue(receive.isFinishing());
    }
}
