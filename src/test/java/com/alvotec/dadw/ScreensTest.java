/*
 * Clicks through every screen except the game itself, starting from MainActivity: privacy consent,
 * settings, the village, player and character-set editors, the diary and history-based navigation.
 * Each test builds a home screen, taps views, and builds the next activity from the intent the
 * last one started, found by class name. Dialog widgets are found by walking the latest dialog's
 * view tree. List rows are read through the adapter, so they are checked without being drawn.
 * ActivityHistory is a singleton that back and menu navigation follow, so it is reset before every
 * test.
 */
package com.alvotec.dadw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alvotec.dadw.ui.activity.MainActivity;
import com.alvotec.dadw.ui.diary.DiaryActivity;
import com.alvotec.dadw.ui.inputplayer.RandomMode;
import com.alvotec.dadw.ui.log.LogActivity;
import com.alvotec.dadw.ui.outputcharaset.ViewCharaActivity;
import com.alvotec.dadw.ui.outputplayer.ViewPlayerActivity;
import com.alvotec.dadw.ui.outputvillage.ViewVillageActivity;
import com.alvotec.dadw.ui.selectvillage.SelectVillageActivity;
import com.alvotec.dadw.ui.setting.SettingActivity;
import com.alvotec.dadw.ui.tutorial.TutorialActivity;

import app.game.GameDatabase;
import game.action.Camp;
import game.action.Role;
import ui.history.ActivityHistory;
import village.CharaInfo;

import java.util.List;

/** The home, settings, editor, diary and navigation jobs, clicked through from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Without this, one test's visited screens would steer another's back and menu moves.
     */
    @Before
    public void resetHistory() {
        ActivityHistory.getInstance().reset();
    }

    @Test
    public void homeAsksForPrivacyThenOpensEveryScreen() throws Exception {
        // Declining leaves the notice in place: play starts nothing and the dialog is shown again.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("情報収集について", shadowOf(dialog()).getTitle().toString());
        press("同意しない");
        tap(main, R.id.play);
        assertTrue(dialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        press("同意する");
        // ids and screens are parallel arrays: button i must start screen i, each opened from the
        // same home screen.
        int[] ids = {R.id.play, R.id.makev, R.id.makep, R.id.makec, R.id.maked, R.id.makel, R.id.maket, R.id.makes};
        Class<?>[] screens = {SelectVillageActivity.class, ViewVillageActivity.class, ViewPlayerActivity.class,
                ViewCharaActivity.class, DiaryActivity.class, LogActivity.class, TutorialActivity.class,
                SettingActivity.class};
        for (int i = 0; i < ids.length; i++) {
            assertSame(screens[i], open(main, ids[i]).getClass());
        }
        // Once accepted, a new home screen shows no notice, so the latest dialog is still the same
        // object.
        Dialog last = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(last, ShadowDialog.getLatestDialog());
        assertTrue(new GameDatabase().isPrivacyAccepted());
    }

    @Test
    public void settingsSaveShowRefuseAndReset() throws Exception {
        Activity s = open(home(), R.id.makes);
        // An empty value fails integer parsing, and 0 is refused as below 1; the shown value stays
        // 4.
        edit(s, R.id.revote, "");
        assertEquals("整数に変換できませんでした", ShadowToast.getTextOfLatestToast());
        edit(s, R.id.revote, "0");
        assertEquals("1以上の数字を入力してください", ShadowToast.getTextOfLatestToast());
        assertEquals("4", text(s, R.id.value1));
        edit(s, R.id.revote, "7");
        edit(s, R.id.talknum, "8");
        edit(s, R.id.thread, "9");
        // Each option row opens a dialog with one spinner. Item 1 turns each toggle OFF, and
        // font-size item 4 is shown and stored as 5.
        for (int id : new int[] {R.id.japanese, R.id.search, R.id.together, R.id.fontsize}) {
            tap(s, id);
            find(dialog().getWindow().getDecorView(), Spinner.class, null).setSelection(id == R.id.fontsize ? 4 : 1);
            press("OK");
        }
        String[] shown = {"7", "8", "9", "OFF", "OFF", "OFF", "5"};
        int[] values = {R.id.value1, R.id.value2, R.id.value3, R.id.value4, R.id.value5, R.id.value6, R.id.value7};
        for (int i = 0; i < values.length; i++) {
            assertEquals(shown[i], text(s, values[i]));
        }
        GameDatabase db = new GameDatabase();
        assertEquals(7, db.getRevote());
        assertEquals(8, db.getTalkCount());
        assertEquals(9, db.getThreadCount());
        assertFalse(db.isJapanese() || db.isSearchEnabled() || db.isTogether());
        assertEquals(5, db.getFontSize());
        // Submit followed by OK restores every default, which puts the language back to on.
        tap(s, R.id.submit);
        press("OK");
        String[] defaults = {"4", "10", "4", "ON", "OFF", "OFF", "3"};
        for (int i = 0; i < values.length; i++) {
            assertEquals(defaults[i], text(s, values[i]));
        }
        assertTrue(new GameDatabase().isJapanese());
    }

    @Test
    public void villagesCreateRandomEditCopyReorderDelete() throws Exception {
        Activity v = open(home(), R.id.makev);
        // The list starts with nine sample villages.
        assertEquals(9, count(v));
        assertEquals("サンプル村0", row(v, 0));
        Activity m = open(v, R.id.submit);
        assertEquals("村作成", text(m, R.id.tittle));
        editRow(m, 0, "テスト村");
        // Row 0 is the name, and the role count rows follow in Role order, so a role's row is 1
        // plus its ordinal.
        editRow(m, 1 + Role.WEREWOLF.ordinal(), "-1");
        assertEquals("0以上の数字を入力してください", ShadowToast.getTextOfLatestToast());
        editRow(m, 1 + Role.WEREWOLF.ordinal(), "1");
        // One werewolf is below the four-player minimum, so the save is refused and nothing
        // starts.
        tap(m, R.id.submit);
        assertEquals("人数は4人以上必要です", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(m).getNextStartedActivity());
        // Up to 6 players no cat is mixed in; with one, some random mixes are refused on save.
        ((Spinner) m.findViewById(R.id.kazu)).setSelection(2);
        ((CheckBox) m.findViewById(R.id.yakukake)).setChecked(true);
        // With count item 2 and the mix box checked, the random role counts add up to 6 and leave
        // the victim row at 0.
        tap(m, R.id.random);
        int sum = 0;
        for (int i = 1; i < count(m); i++) {
            sum += Integer.parseInt(row(m, i));
        }
        assertEquals(6, sum);
        assertEquals("0", row(m, 1 + Role.VICTIM.ordinal()));
        // A new village is appended, so it lands at index 9 after the nine samples.
        v = open(m, R.id.submit);
        assertEquals("登録しました", ShadowToast.getTextOfLatestToast());
        assertEquals("テスト村", row(v, 9));
        // Editing replaces the row in place: the name changes and the count stays 10.
        m = choose(v, 9, "編集");
        assertEquals("村編集", text(m, R.id.tittle));
        editRow(m, 0, "改名村");
        v = open(m, R.id.submit);
        assertEquals(10, count(v));
        assertEquals("改名村", row(v, 9));
        // 新規作成 on row 0 opens the creator filled from that village. The saved copy is appended at
        // 10 with the same role counts, as the database shows.
        m = choose(v, 0, "新規作成");
        assertEquals("村作成", text(m, R.id.tittle));
        editRow(m, 0, "コピー村");
        v = open(m, R.id.submit);
        assertEquals("サンプル村0", row(v, 0));
        assertEquals("コピー村", row(v, 10));
        List<CharaInfo> villages = new GameDatabase().getAllCharas();
        assertEquals(villages.get(0).roleCounts.valueList(), villages.get(10).roleCounts.valueList());
        reorderAndDelete(v, "サンプル村0", "サンプル村1");
    }

    @Test
    public void playersCreateRandomEditCopyReorderDelete() throws Exception {
        Activity v = open(home(), R.id.makep);
        // The list starts with ten sample players.
        assertEquals(10, count(v));
        Activity m = open(v, R.id.submit);
        assertEquals("プレイヤー作成", text(m, R.id.tittle));
        // Row 2 takes only values from 0 to 1.
        editRow(m, 2, "1.5");
        assertEquals("0から1までの範囲外の数字が入力されました", ShadowToast.getTextOfLatestToast());
        // For each mode, the name is cleared and row 2 set to 0.555 before randomising.
        // RANDOM_PARAM leaves the name empty, RANDOM_NAME leaves row 2 unchanged, and the other
        // modes change both; row 6 stays within 0 to 1.
        for (RandomMode mode : RandomMode.values()) {
            editRow(m, 0, "");
            editRow(m, 2, "0.555");
            ((Spinner) m.findViewById(R.id.rands)).setSelection(mode.ordinal());
            tap(m, R.id.random);
            assertEquals(mode != RandomMode.RANDOM_PARAM, row(m, 0).length() > 0);
            assertEquals(mode != RandomMode.RANDOM_NAME, !row(m, 2).equals("0.555"));
            double trait = Double.parseDouble(row(m, 6));
            assertTrue(0 <= trait && trait <= 1);
        }
        editRow(m, 0, "テスト");
        editRow(m, 1, "僕");
        v = open(m, R.id.submit);
        // The new player is appended after the ten samples.
        assertEquals("テスト", row(v, 10));
        m = choose(v, 10, "編集");
        assertEquals("プレーヤー編集", text(m, R.id.tittle));
        assertEquals("僕", row(m, 1));
        editRow(m, 0, "改名");
        v = open(m, R.id.submit);
        assertEquals(11, count(v));
        assertEquals("改名", row(v, 10));
        m = choose(v, 0, "新規作成");
        assertEquals("プレイヤー作成", text(m, R.id.tittle));
        editRow(m, 0, "コピー");
        v = open(m, R.id.submit);
        assertEquals("プレイヤー0", row(v, 0));
        assertEquals("コピー", row(v, 11));
        reorderAndDelete(v, "プレイヤー0", "プレイヤー1");
    }

    @Test
    public void characterSetsCreateEditCopyReorderDelete() throws Exception {
        Activity v = open(home(), R.id.makec);
        // There are no character sets at first.
        assertEquals(0, count(v));
        Activity m = open(v, R.id.submit);
        assertEquals("キャラセット作成", text(m, R.id.tittle));
        editRow(m, 0, "セットA");
        // Names split by line breaks or 、 are stored joined by commas.
        editRow(m, 1, "太郎\n花子、次郎");
        assertEquals("太郎,花子,次郎", row(m, 1));
        assertEquals(3, count(m));
        v = open(m, R.id.submit);
        // A set is listed as its name followed by its number of names in parentheses.
        assertEquals("セットA(3)", row(v, 0));
        m = choose(v, 0, "新規作成");
        assertEquals("キャラセット作成", text(m, R.id.tittle));
        editRow(m, 0, "セットB");
        v = open(m, R.id.submit);
        m = choose(v, 1, "編集");
        assertEquals("キャラセット編集", text(m, R.id.tittle));
        editRow(m, 1, "一郎");
        v = open(m, R.id.submit);
        assertEquals("セットA(3)", row(v, 0));
        assertEquals("セットB(1)", row(v, 1));
        reorderAndDelete(v, "セットA(3)", "セットB(1)");
    }

    @Test
    public void diaryShowsRecordsAndResets() throws Exception {
        Activity main = home();
        GameDatabase db = new GameDatabase();
        // The seer with this camp counts as a win and the werewolf as a loss, so the overall row
        // shows 2 games, 1 win and 1 loss.
        db.recordResult(Role.SEER, Camp.GHUMAN);
        db.recordResult(Role.WEREWOLF, Camp.GHUMAN);
        Activity d = open(main, R.id.maked);
        assertTrue(row(d, Role.SEER.ordinal()).endsWith(" 1戦 1勝 0敗"));
        assertTrue(row(d, Role.WEREWOLF.ordinal()).endsWith(" 1戦 0勝 1敗"));
        assertEquals("全体\n 2戦 1勝 1敗", row(d, Role.NONE.ordinal()));
        tap(d, R.id.submit);
        press("OK");
        assertEquals("戦績をリセットしました", ShadowToast.getTextOfLatestToast());
        // next(d) builds the screen the reset started, and the diary is reopened from it to check
        // the zeroed total.
        d = open(next(d), R.id.maked);
        assertEquals("全体\n 0戦 0勝 0敗", row(d, Role.NONE.ordinal()));
    }

    @Test
    public void backButtonKeyAndMenuFollowTheHistory() throws Exception {
        // BACK and the history menu items move backward and forward through visited screens.
        // Finally, BACK on home finishes it without starting anything.
        Activity a = open(home(), R.id.makes);
        a = menu(a, "村の作成");
        assertSame(ViewVillageActivity.class, a.getClass());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        a = next(a);
        assertSame(SettingActivity.class, a.getClass());
        a = menu(a, "1つ先(村一覧画面)に戻る");
        assertSame(ViewVillageActivity.class, a.getClass());
        a = open(a, R.id.back);
        assertSame(SettingActivity.class, a.getClass());
        a = menu(a, "1つ前(ホーム画面)に戻る");
        assertSame(MainActivity.class, a.getClass());
        a = menu(a, "キャラクターの作成");
        assertSame(ViewPlayerActivity.class, a.getClass());
        a = menu(a, "ゲームを遊ぶ");
        assertSame(SelectVillageActivity.class, a.getClass());
        a = menu(a, "設定");
        assertSame(SettingActivity.class, a.getClass());
        a = menu(a, "ホームに戻る");
        assertSame(MainActivity.class, a.getClass());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** 入れ替え row 0 with row 1 by 交換, then back by 挿入, then 削除 row 0. */
    private static void reorderAndDelete(Activity v, String first, String second) throws Exception {
        // 入れ替え on row 0 shows a title naming row 0, trimmed of padding. Picking row 1 and pressing
        // 交換 swaps the two rows; doing it again with 挿入 moves the first back to row 0. 削除 on row 0
        // then leaves second on top and one row fewer.
        choose(v, 0, "入れ替え");
        assertEquals("0番目と入れ替え", text(v, R.id.tittle).trim());
        pick(v, 1);
        press("交換");
        assertEquals(second, row(v, 0));
        assertEquals(first, row(v, 1));
        choose(v, 0, "入れ替え");
        pick(v, 1);
        press("挿入");
        assertEquals(first, row(v, 0));
        int n = count(v);
        choose(v, 0, "削除");
        assertEquals("削除しました", ShadowToast.getTextOfLatestToast());
        assertEquals(n - 1, count(v));
        assertEquals(second, row(v, 0));
    }

    /**
     * Always presses 同意する, since press fails when no dialog is showing.
     */
    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        press("同意する");
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Taps a view and starts the screen it opens. */
    private static Activity open(Activity a, int id) throws Exception {
        tap(a, id);
        return next(a);
    }

    /**
     * Fails when nothing was started, and loads the activity class named in the intent, so callers
     * need not know which screen opens.
     */
    private static Activity next(Activity a) throws Exception {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertNotNull(intent);
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static Activity menu(Activity a, String title) throws Exception {
        // Builds the screen's options menu into a fresh RoboMenu, selects the item whose title
        // matches exactly, then builds the screen it started.
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                a.onOptionsItemSelected(menu.getItem(i));
                idle();
                return next(a);
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Fails unless the latest dialog exists and is showing.
     */
    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        return d;
    }

    private static void press(String label) {
        find(dialog().getWindow().getDecorView(), Button.class, label).performClick();
        idle();
    }

    /** Taps a settings row, types text into its dialog and presses OK. */
    private static void edit(Activity a, int id, String text) {
        tap(a, id);
        type(text, "OK");
    }

    /**
     * Tapping an editor row opens its input dialog; 決定 confirms the typed text.
     */
    private static void editRow(Activity a, int position, String text) {
        pick(a, position);
        type(text, "決定");
    }

    private static void type(String text, String button) {
        find(dialog().getWindow().getDecorView(), EditText.class, null).setText(text);
        press(button);
    }

    /** Taps a list row and presses a button of the dialog it shows, starting the screen it opens if any. */
    private static Activity choose(Activity a, int position, String button) throws Exception {
        pick(a, position);
        press(button);
        // peek leaves the intent in place. When nothing started, the same screen is returned, as
        // after 削除 or 入れ替え.
        return shadowOf(a).peekNextStartedActivity() == null ? a : next(a);
    }

    private static void pick(Activity a, int position) {
        ListView list = a.findViewById(R.id.listView1);
        // Passes no view and uses the adapter's id for the row.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The text a list row shows: the row itself, or the value of an input row. */
    private static String row(Activity a, int position) {
        ListView list = a.findViewById(R.id.listView1);
        View view = list.getAdapter().getView(position, null, list);
        // Plain rows are TextViews themselves; input rows hold their value in a child with id
        // value.
        return (view instanceof TextView ? (TextView) view : (TextView) view.findViewById(R.id.value)).getText().toString();
    }

    private static int count(Activity a) {
        return ((ListView) a.findViewById(R.id.listView1)).getAdapter().getCount();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first, returning the first match. A non-null text compares the view's text, so such
     * searches only suit TextView types.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
