/*
 * Drives the app through Robolectric from the home screen into a game and back out, covering
 * start-up, playing as the human, leaving a game and the tutorial. Each screen is built from the
 * intent its predecessor started, so helpers must run in screen order: started() consumes that
 * intent, and next() then creates the activity from it. Dialog buttons and spinners are found by
 * walking the latest dialog's view tree. The game runs on its own thread, so await() polls the
 * main looper. Game and EventBus are singletons shared by all tests and are reset after each one.
 */
package com.alvotec.dadw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.game.GameDatabase;
import app.game.SaveManager;
import app.game.log.EventBus;
import app.game.log.LogEntry;
import app.roles.Game;
import game.action.Role;

import com.alvotec.dadw.ui.activity.MainActivity;
import com.alvotec.dadw.ui.game.TalkActivity;
import com.alvotec.dadw.ui.inputvillage.MakeVillageActivity;
import com.alvotec.dadw.ui.log.LogActivity;
import com.alvotec.dadw.ui.outputcharaset.ViewCharaActivity;
import com.alvotec.dadw.ui.selectmode.SelectModeActivity;
import com.alvotec.dadw.ui.selectplayer.SelectPlayerActivity;
import com.alvotec.dadw.ui.selectvillage.SelectVillageActivity;
import com.alvotec.dadw.ui.tutorial.TutorialActivity;

/** Starting a game from the home screen, playing it as the human, leaving it, the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class PlayFlowTest {

    /**
     * The steps run in this order: stop the game, wait for its threads, then clear the bus.
     * Clearing before the loop has ended could let it add events to the freshly cleared bus.
     */
    @After
    public void stopGame() throws InterruptedException {
        Game.getInstance().stopGame();
        loopsEnded();
        EventBus.getInstance().clear();
    }

    /** A stopped loop ends at its next step; the next game must not meet it. */
    private static void loopsEnded() throws InterruptedException {
        // Finds game threads by scanning every live thread's stack for a frame named playGame and
        // joins each for up to 20 s. A thread still running after that is not reported, and this
        // method never fails.
        for (Thread t : Thread.getAllStackTraces().keySet())
            for (StackTraceElement e : t.getStackTrace())
                if (e.getMethodName().equals("playGame"))
                    t.join(20000);
    }

    /**
     * Starting: a village (an invalid one refused, long press edits), players (dropped, or filled
     * from each source), watching the computers.
     */
    @Test
    public void startGame() throws InterruptedException {
        // The village record holds only a name, so it becomes the last row of the village list and
        // must be refused. The three-name character set is what the fifth player source fills from
        // below.
        MainActivity main = home();
        GameDatabase db = new GameDatabase();
        ContentValues broken = new ContentValues();
        broken.put("name", "壊れた村");
        db.insertRecord("vtable", broken);
        db.close();
        SaveManager.writeCharaSet(-1, "テスト", "太郎,花子,次郎");
        main.findViewById(R.id.play).performClick();
        SelectVillageActivity village = next(main, SelectVillageActivity.class);
        // The inserted village is the last row, so tapping position count - 1 selects it. The
        // toast plus no started activity show it was refused.
        tap(village, list(village).getCount() - 1);
        assertEquals("実行不可能な配役が選択されました", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(village).getNextStartedActivity());
        // started() consumes the editor's intent here, so the intent read after the following tap
        // is the one for player selection.
        longPress(village, 0);
        press("編集");
        started(village, MakeVillageActivity.class);
        tap(village, 0);
        SelectPlayerActivity players = next(village, SelectPlayerActivity.class);
        Game game = Game.getInstance();

        // All 10 saved players for サンプル村0's 5 seats: 5 are dropped at random.
        players.findViewById(R.id.together).performClick();
        players.findViewById(R.id.submit).performClick();
        press("OK");
        started(players, SelectModeActivity.class);
        assertEquals(5, game.getPlayers().size());

        // Only 2 picked, the first asking to be the seer: 3 seats filled from each source in turn.
        players.findViewById(R.id.together).performClick();
        ((CheckBox) request(players, 0, Role.SEER).findViewById(R.id.plotcheck)).performClick();
        ((CheckBox) request(players, 1, null).findViewById(R.id.plotcheck)).performClick();
        // Holds the intent from the last pass (source 4), from which the mode screen is built
        // after the loop.
        Intent intent = null;
        // Each pass submits again with the dialog's first spinner on source 0 to 4. The two picked
        // players always stay first and player 0 keeps SEER, and only the three filled seats vary:
        // source 0 gives $guest names, source 4 the saved character set, and sources 1 to 3 a $
        // name that is not a guest.
        for (int source = 0; source < 5; source++) {
            players.findViewById(R.id.submit).performClick();
            spinners().get(0).setSelection(source);
            press("OK");
            intent = started(players, SelectModeActivity.class);
            List<String> names = game.getPlayerNames();
            assertEquals(Arrays.asList("プレイヤー0", "プレイヤー1"), names.subList(0, 2));
            assertEquals(5, names.size());
            assertEquals(Role.SEER, game.getRoleOf(game.getPlayers().get(0)));
            if (source == 0)
                assertTrue(names.contains("$guest3"));
            else if (source == 4)
                assertTrue(names.containsAll(Arrays.asList("太郎", "花子", "次郎")));
            else
                assertTrue(names.get(4), names.get(4).startsWith("$") && !names.get(4).startsWith("$guest"));
        }

        // setup() runs the mode screen through create, start and resume so its views exist before
        // the click.
        SelectModeActivity mode = Robolectric.buildActivity(SelectModeActivity.class, intent).setup().get();
        mode.findViewById(R.id.submit).performClick();
        press("OK");
        TalkActivity talk = next(mode, TalkActivity.class);
        // No human view means every seat is a computer, so the game reaches a winner on its own;
        // await allows about a minute.
        assertNull(game.getHumanView());
        assertTrue(await(() -> EventBus.getInstance().getWinner() != null));
        assertTrue(list(talk).getCount() > 0);
    }

    /** Playing: each kind of turn opens its dialog, the answers take the game to its end; day jump; search. */
    @Test
    public void playAsHuman() throws InterruptedException {
        // Player 0 is the human and asked to be the seer, so the seer's report dialog is among the
        // titles expected.
        TalkActivity talk = start();
        Set<String> dialogs = playToEnd(talk);
        assertTrue(dialogs.toString(), dialogs.containsAll(Arrays.asList("信頼/疑い先の選択", "ターゲットの選択",
                "?の部分を質問できます", "占い結果報告")));

        ((Spinner) talk.findViewById(R.id.day)).setSelection(1);
        // After the day jump, the list's selected row must be the bus's index of day 1.
        talk.findViewById(R.id.move).performClick();
        idle();
        assertEquals("1日目に移動しました", ShadowToast.getTextOfLatestToast());
        assertEquals(EventBus.getInstance().indexOfDay(1), list(talk).getSelectedItemPosition());

        // The search dialog opened from row 0 is set to its first choice for the second spinner.
        // Every remaining row must then be titled プレイヤー0.
        talk.findViewById(R.id.talk).performClick();
        longPress(talk, 0);
        spinners().get(1).setSelection(0);
        press("送信");
        ListView rows = list(talk);
        assertTrue(rows.getCount() > 0);
        for (int i = 0; i < rows.getCount(); i++)
            assertEquals("プレイヤー0", ((LogEntry) rows.getItemAtPosition(i)).title);
    }

    /** Leaving: unfinished, 再試合 (same seats) and 終了 record nothing; finished, 保存して終了 saves and records. */
    @Test
    public void leaveGame() throws InterruptedException {
        TalkActivity talk = start();
        Game game = Game.getInstance();
        // Copies the seat names before the restart so they can be compared with the new game's
        // list.
        List<String> seats = new ArrayList<>(game.getPlayerNames());
        Spinner kind = talk.findViewById(R.id.talkkind);
        // Waits until the human is offered talk kinds, meaning the game is running and unfinished,
        // so the exit dialog shows 終了 and 再試合.
        assertTrue(await(() -> kind.getCount() > 0));
        exitDialog(talk, true, "終了", "再試合", "キャンセル");
        press("再試合");
        talk = next(talk, TalkActivity.class);
        assertEquals(seats, game.getPlayerNames());
        // After 再試合 the human is still the player with id 0.
        assertEquals(0, game.getHumanView().getSelfTarget().getId());
        // Waits for the restarted session to open before leaving it, this time by the back button.
        assertTrue(await(game::isSessionOpen));
        exitDialog(talk, false, "終了", "再試合", "キャンセル");
        press("終了");
        next(talk, MainActivity.class);
        // Leaving an unfinished game with 終了 adds nothing to the overall total.
        assertEquals(0, stats(Role.NONE));
        // The quit game's thread must end before start() begins a new game.
        loopsEnded();

        // A character set is saved before the first log and deleted before the second: both logs stay.
        SaveManager.writeCharaSet(-1, "テスト", "太郎,花子,次郎");
        // Keeps the last home screen, from which the log list is opened after the loop.
        MainActivity main = null;
        // saved counts finished, saved games: after each one, the seer's stats and the overall
        // total both equal it, 1 then 2.
        for (int saved = 1; saved <= 2; saved++) {
            talk = start();
            playToEnd(talk);
            // The save choices appear only once the session has closed.
            assertTrue(await(() -> !game.isSessionOpen()));
            exitDialog(talk, false, "保存して終了", "保存せず終了", "キャンセル");
            press("保存して終了");
            TalkActivity saving = talk;
            // The home screen is not started at once after 保存して終了, so it is polled for; peek
            // leaves the intent for next() to consume.
            assertTrue(await(() -> shadowOf(saving).peekNextStartedActivity() != null));
            main = next(talk, MainActivity.class);
            assertEquals(saved, stats(Role.SEER));
            assertEquals(saved, stats(Role.NONE));
            if (saved == 1) {
                main.findViewById(R.id.makec).performClick();
                tap(next(main, ViewCharaActivity.class), 0);
                press("削除");
            }
        }
        // Both saved games show in the log list, and the first log's name begins with the village
        // name and an underscore.
        main.findViewById(R.id.makel).performClick();
        LogActivity logs = next(main, LogActivity.class);
        assertEquals(2, list(logs).getCount());
        TextView name = list(logs).getAdapter().getView(0, null, null).findViewById(R.id.datatext);
        assertTrue(name.getText().toString().startsWith("サンプル村0_"));
    }

    /** Tutorial: ゲームを始める opens village selection; a role builds its game and posts its texts. */
    @Test
    public void tutorial() throws InterruptedException {
        // The tutorial's submit starts village selection, which is only checked and consumed.
        // Tapping row 0 of the tutorial list and pressing OK then starts a 4-player game with the
        // human as villager.
        MainActivity main = home();
        main.findViewById(R.id.maket).performClick();
        TutorialActivity tutorial = next(main, TutorialActivity.class);
        tutorial.findViewById(R.id.submit).performClick();
        started(tutorial, SelectVillageActivity.class);
        tap(tutorial, 0);
        press("OK");
        TalkActivity talk = next(tutorial, TalkActivity.class);
        Game game = Game.getInstance();
        assertEquals(4, game.getPlayerCount());
        assertEquals(Role.VILLAGER, game.getHumanView().getRole());
        ListView rows = list(talk);
        assertTrue(await(() -> rows.getCount() > 0
                && ((LogEntry) rows.getItemAtPosition(0)).body.startsWith(" 次回からは")));
    }

    /**
     * Runs every task queued on the paused main looper, so posted clicks, dialogs and starts take
     * effect.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles while the game's thread works, until done or a minute has passed. */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        // At most 600 polls with 100 ms sleeps, about a minute. The final idle and check let a
        // condition met during the last sleep still count.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(100);
        }
        idle();
        return done.getAsBoolean();
    }

    /**
     * Pops the next started intent, so a second call sees the one after it. When nothing was
     * started, the intent is null and the line after fails with a NullPointerException, not an
     * assertion.
     */
    private static Intent started(Activity from, Class<?> cls) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen that from started, created. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /**
     * Depth-first, each view before its children, so results follow layout order.
     */
    private static <T> List<T> views(View v, Class<T> cls) {
        List<T> found = new ArrayList<>();
        if (cls.isInstance(v))
            found.add(cls.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                found.addAll(views(((ViewGroup) v).getChildAt(i), cls));
        return found;
    }

    /**
     * Index 0 is the first spinner in the latest dialog's layout, and the last index is the last
     * one.
     */
    private static List<Spinner> spinners() {
        return views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Spinner.class);
    }

    /** Clicks the button of that label in the latest dialog. */
    private static void press(String label) {
        // Clicks the first button whose text matches; contentEquals compares the CharSequence from
        // getText. When no button matches, the test fails with the label.
        for (Button b : views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class))
            if (label.contentEquals(b.getText())) {
                b.performClick();
                idle();
                return;
            }
        fail(label);
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.listView1);
    }

    private static void tap(Activity a, int pos) {
        ListView l = list(a);
        // The row view is made fresh by the adapter, and pos doubles as the row id.
        l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
        idle();
    }

    private static void longPress(Activity a, int pos) {
        ListView l = list(a);
        // Calls the list's long-click listener directly, so this needs the screen to have set one.
        l.getOnItemLongClickListener().onItemLongClick(l, l.getAdapter().getView(pos, null, l), pos, pos);
        idle();
    }

    /** Home, the privacy notice agreed to on the first visit. */
    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The privacy notice shows only while it is unanswered; later visits skip the press.
        if (ShadowDialog.getLatestDialog().isShowing())
            press("同意する");
        return main;
    }

    /** A player row of the selection list, asking for that role. */
    private static View request(SelectPlayerActivity players, int row, Role role) {
        // Finds the role by identity among the row spinner's items and calls its listener directly
        // with a null view. A null role matches a null item, and a role absent from the list
        // selects nothing.
        ListView l = list(players);
        View v = l.getAdapter().getView(row, null, l);
        Spinner roles = v.findViewById(R.id.plotrole);
        for (int i = 0; i < roles.getCount(); i++)
            if (roles.getItemAtPosition(i) == role)
                roles.getOnItemSelectedListener().onItemSelected(roles, null, i, i);
        return v;
    }

    /** サンプル村0 with saved players 0-4, player 0 asking to be the seer and played by the human. */
    private static TalkActivity start() {
        MainActivity main = home();
        main.findViewById(R.id.play).performClick();
        SelectVillageActivity village = next(main, SelectVillageActivity.class);
        tap(village, 0);
        SelectPlayerActivity players = next(village, SelectPlayerActivity.class);
        ((Spinner) players.findViewById(R.id.to)).setSelection(4);
        players.findViewById(R.id.together).performClick();
        request(players, 0, Role.SEER);
        players.findViewById(R.id.submit).performClick();
        SelectModeActivity mode = next(players, SelectModeActivity.class);
        tap(mode, 0);
        press("OK");
        return next(mode, TalkActivity.class);
    }

    /**
     * Answers the human's turns as they come, a kind not taken yet first, else the last (OVER),
     * until the game ends; a dialog's last spinner takes its last item. Gives the dialogs' titles.
     */
    private static Set<String> playToEnd(TalkActivity talk) throws InterruptedException {
        // Counts how often the kind list becomes empty; a rise shows a sent answer was taken.
        Spinner kind = talk.findViewById(R.id.talkkind);
        int[] taken = {0};
        kind.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (kind.getAdapter().getCount() == 0)
                    taken[0]++;
            }
        });
        BooleanSupplier over = () -> EventBus.getInstance().getWinner() != null;
        Set<String> titles = new HashSet<>();
        Set<Object> kinds = new HashSet<>();
        for (int turn = 0; turn < 500; turn++) {
            assertTrue(await(() -> kind.getCount() > 0 || over.getAsBoolean()));
            if (over.getAsBoolean())
                return titles;
            // Starts at the last kind and moves down to the lowest-indexed kind not yet used. For
            // items [A, B, C, D] with A and C used, pick ends at B; when all were used, it stays
            // on the last.
            int pick = kind.getCount() - 1;
            for (int i = pick; i >= 0; i--)
                if (!kinds.contains(kind.getItemAtPosition(i)))
                    pick = i;
            kinds.add(kind.getItemAtPosition(pick));
            kind.setSelection(pick);
            talk.findViewById(R.id.send).performClick();
            // The cast assumes each turn's dialog is an AlertDialog; its title is collected for
            // the caller.
            titles.add(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
            List<Spinner> spinners = spinners();
            // Dialogs without spinners are answered as they are.
            if (!spinners.isEmpty()) {
                Spinner last = spinners.get(spinners.size() - 1);
                last.setSelection(last.getCount() - 1);
            }
            int before = taken[0];
            press("送信");
            // Waits up to 250 × 20 ms, 5 s, for the answer to be taken or the game to end. On
            // timeout the loop simply moves on to the next turn.
            for (int i = 0; i < 250 && taken[0] == before && !over.getAsBoolean(); i++) {
                Thread.sleep(20);
                idle();
            }
        }
        fail("the game did not end");
        return titles;
    }

    /** BACK (the key, or the back button) until the exit dialog shows, with these buttons. */
    private static void exitDialog(TalkActivity talk, boolean key, String... buttons) {
        // Tries BACK up to five times. A shown dialog without buttons[0] is skipped; once found,
        // its non-empty button labels must match the given ones in order.
        for (int i = 0; i < 5; i++) {
            if (key)
                talk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            else
                talk.findViewById(R.id.back).performClick();
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                List<String> labels = new ArrayList<>();
                for (Button b : views(d.getWindow().getDecorView(), Button.class))
                    if (b.getText().length() > 0)
                        labels.add(b.getText().toString());
                if (labels.contains(buttons[0])) {
                    assertEquals(Arrays.asList(buttons), labels);
                    return;
                }
            }
        }
        fail("no exit dialog");
    }

    /** Games recorded in the diary for that role. */
    private static int stats(Role role) {
        GameDatabase db = new GameDatabase();
        // Stats are listed by role ordinal, and sum is the number of games counted for that role.
        int sum = db.getRoleStatsList().get(role.ordinal()).sum;
        db.close();
        return sum;
    }
}
