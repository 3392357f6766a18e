/*
 * Keeps the game's saved data in two stores: an SQLite database and five SharedPreferences files.
 * The database has vtable, with one row per village and one count column per role, and ptable,
 * with one row per player holding a name, a first-person word and trait values. The preference
 * files hold options, the currently chosen village, player and cast, and win/loss counters. The
 * column arrays built in the constructor are shared by seeding, upgrading, queries and index-based
 * reads. Row ids are kept as 0..n-1: inserts take the row count as the new id, deletes renumber,
 * and moves and swaps copy row contents between ids.
 */
package app.game;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import charaset.CastInfo;
import village.CharaInfo;
import app.inputlist.SettingItem;
import player.PlayerEntry;
import app.roles.Game;
import record.RoleStats;
import game.action.Camp;
import game.action.Role;
import stats.ListMap;
import stats.WeightedStats;
import werewolf.agent.Personality;

public class GameDatabase extends SQLiteOpenHelper {

	/**
	 * Slot 0 is id, slot 1 is name, and slots 2..length hold every role except the last enum
	 * constant. The array has one slot more than the role count, so it is filled exactly.
	 */
	public String vtableColumns[] = new String[Role.values().length + 1];
	/**
	 * Holds id, name, first, then trait keys from slot 3. Eight slots leave room for five traits,
	 * which savePlayerInfo and getAllPlayers read and write as slots 3 to 7.
	 */
	public String ptableColumns[] = new String[8];

	/**
	 * settings holds the options and the privacy flag, vPreferences the chosen village's name, id
	 * and per-role counts, and namesettings the chosen player.
	 */
	private SharedPreferences settings, vPreferences, namesettings;
	/**
	 * stats holds "sum", "win" and "lose" counters keyed by each role's string, and cast holds the
	 * chosen cast's name, id and newline-joined name list.
	 */
	private SharedPreferences stats, cast;

	public GameDatabase() {
		// The database version is 2, so a file created at an older version goes through onUpgrade.
		super(SaveManager.getContext(), "test.db", null, 2);
		Context context = SaveManager.getContext();
		vtableColumns[0] = "id";
		vtableColumns[1] = "name";
		for (int i = 0; i < Role.values().length - 1; i++) {
			vtableColumns[i + 2] = Role.values()[i].toString();
		}
		ptableColumns[0] = "id";
		ptableColumns[1] = "name";
		ptableColumns[2] = "first";
		for (int i = 0; i < Personality.TRAIT_KEYS.length; i++)
			ptableColumns[3 + i] = Personality.TRAIT_KEYS[i];

		settings = context.getSharedPreferences("temp0", Context.MODE_PRIVATE);
		vPreferences = context.getSharedPreferences("temp1", Context.MODE_PRIVATE);
		namesettings = context.getSharedPreferences("temp2", Context.MODE_PRIVATE);
		stats = context.getSharedPreferences("temp3", Context.MODE_PRIVATE);
		cast = context.getSharedPreferences("temp4", Context.MODE_PRIVATE);
	}

	/**
	 * Builds the player form: name, first-person word, then one row per trait labelled with its
	 * advice text. Each value is the stored float as a string, or "0.0" when nothing is stored.
	 */
	public List<SettingItem> getPlayerInfoList() {
		List<SettingItem> list = new ArrayList<SettingItem>();
		list.add(new SettingItem("名前", namesettings.getString("name", "")));
		list.add(new SettingItem("一人称",
				namesettings.getString("first", "")));
		for (int i = 0; i < Personality.TRAIT_KEYS.length; i++) {
			list.add(new SettingItem(Personality.TRAIT_LABELS[i] + "\n "
					+ Personality.ADVICE_TEXTS[i],
					Float.toString(namesettings.getFloat(
							Personality.TRAIT_KEYS[i], 0))));
		}

		return list;
	}

	/**
	 * The row order here is the index order that saveSettings parses, so the two methods must
	 * change together.
	 */
	public List<SettingItem> getSettingsList() {
		List<SettingItem> list = new ArrayList<SettingItem>();
		list.add(new SettingItem("再投票回数", Integer.toString(getRevote())));
		list.add(new SettingItem("1日の発話数", Integer.toString(getTalkCount())));
		list.add(new SettingItem("スレッド数", Integer.toString(getThreadCount())));
		list.add(new SettingItem("日本語化", isJapanese() ? "ON" : "OFF"));
		list.add(new SettingItem("検索機能", isSearchEnabled() ? "ON" : "OFF"));
		list.add(new SettingItem("プレイヤーまとめて選択機能", isTogether() ? "ON"
				: "OFF"));
		list.add(new SettingItem("フォントサイズ", Integer.toString(getFontSize())));
		return list;
	}

	/**
	 * Returns the village name, then one count per role that has a vtable column. Roles with
	 * nothing stored show 0.
	 */
	public List<SettingItem> getRoleCountList() {
		List<SettingItem> list = new ArrayList<SettingItem>();
		list.add(new SettingItem("名前", vPreferences.getString("name", "")));
		for (int i = 0; i < Role.values().length - 1; i++) {
			list.add(new SettingItem(Role.descriptions[i],
					Integer.toString(vPreferences.getInt(Role.values()[i]
							.toString(), 0))));
		}
		return list;
	}

	/**
	 * Returns one entry per enum constant. Role.NONE is shown as the overall total, because
	 * recordResult adds every game to the NONE keys.
	 */
	public List<RoleStats> getRoleStatsList() {
		List<RoleStats> list = new ArrayList<RoleStats>();
		for (Role role : Role.values()) {
			String descr = role == Role.NONE ? "全体" : (role.toString() + "("
					+ role.getLabel() + ")");
			String key = role.toString();
			int sum = stats.getInt(key + "sum", 0);
			int win = stats.getInt(key + "win", 0);
			int lose = stats.getInt(key + "lose", 0);
			list.add(new RoleStats(descr, sum, win, lose));
		}
		return list;
	}

	public boolean writeCharaSet(int id, String name, String nameList) {
		return SaveManager.writeCharaSet(id, name, nameList);
	}

	/**
	 * All seven values go into one editor. If any integer fails to parse, the method returns
	 * before commit, so none of the options change.
	 */
	public void saveSettings(List<SettingItem> list) {
		Editor editor = settings.edit();
		try {
			editor.putInt("revote", Integer.parseInt(list.get(0).getValue()));
			editor.putInt("talk", Integer.parseInt(list.get(1).getValue()));
			editor.putInt("thread", Integer.parseInt(list.get(2).getValue()));
			editor.putBoolean("japanese", list.get(3).getValue().equals("ON"));
			editor.putBoolean("search", list.get(4).getValue().equals("ON"));
			editor.putBoolean("together", list.get(5).getValue().equals("ON"));
			editor.putInt("fontsize", Integer.parseInt(list.get(6).getValue()));
		} catch (Exception e) {
			e.printStackTrace();
			SaveManager.showMessage("エラーが発生しました");
			return;
		}
		// The Game singleton is updated only after commit, and it reads the values back through
		// the getters.
		editor.commit();
		Game.getInstance().configure(getRevote(), getThreadCount(),
				getTalkCount(), isJapanese());
	}

	/**
	 * An id of -1 is also getCastId's default, so a cleared cast reads the same as one never
	 * saved.
	 */
	public void clearCast() {
		Editor editor = cast.edit();
		editor.putString("name", "");
		editor.putInt("id", -1);
		editor.putString("namelist", "");
		editor.commit();
	}

	public void saveCast(CastInfo info) {
		Editor editor = cast.edit();
		editor.putString("name", info.name);
		editor.putInt("id", info.id);
		editor.putString("namelist", info.nameList);
		editor.commit();
	}

	/**
	 * Restores the defaults: blank name, "私" as the first-person word, id -1 and every trait set
	 * to 0.
	 */
	public void resetPlayerInfo() {
		Editor editor = namesettings.edit();
		editor.putString("name", "");
		editor.putString("first", "私");
		editor.putInt("id", -1);
		for (int i = 0; i < Personality.TRAIT_KEYS.length; i++)
			editor.putFloat(Personality.TRAIT_KEYS[i], 0);
		editor.commit();
	}

	public void savePlayerInfo(PlayerEntry entry) {
		Editor editor = namesettings.edit();
		editor.putString("name", entry.name);
		editor.putString("first", entry.first);
		editor.putInt("id", entry.id);
		// Slots 3 to 7 take the fields in the same order that getAllPlayers passes to the
		// PlayerEntry constructor.
		editor.putFloat(ptableColumns[3], (float) entry.active);
		editor.putFloat(ptableColumns[4], (float) entry.enthusiasm);
		editor.putFloat(ptableColumns[5], (float) entry.lazyness);
		editor.putFloat(ptableColumns[6], (float) entry.niceness);
		editor.putFloat(ptableColumns[7], (float) entry.spirit);
		editor.commit();
	}

	public void resetRoleCounts() {
		Editor editor = vPreferences.edit();
		editor.putString("name", "");
		editor.putInt("id", -1);
		for (int i = 0; i < Role.values().length - 1; i++) {
			editor.putInt(Role.values()[i].toString(), 0);
		}
		editor.commit();
	}

	/**
	 * Only the roles present in info.roleCounts are written. Any other role keeps the count stored
	 * for the previous village.
	 */
	public void saveRoleCounts(CharaInfo info) {
		Editor editor = vPreferences.edit();
		editor.putString("name", info.name);
		editor.putInt("id", info.id);
		ListMap<Role, Integer> countMap = info.roleCounts;
		for (int i = 0; i < countMap.size(); i++) {
			Role role = countMap.keyAt(i);
			int count = countMap.valueAt(i);
			editor.putInt(role.toString(), count);
		}
		editor.commit();
	}

	/**
	 * A null winner records nothing. Otherwise four counters are raised by one: the overall sum,
	 * the overall win or lose, the role's sum, and the role's win or lose. For example, when the
	 * role's camp equals the winner, NONEsum, NONEwin, and the role's sum and win keys each grow
	 * by one.
	 */
	public void recordResult(Role role, Camp winner) {
		if (winner == null)
			return;
		Editor editor = stats.edit();
		String either = Role.NONE.toString();
		String roleName = role.toString();
		String totalSumKey = either + "sum";
		String totalResultKey = role.getCamp() == winner ? (either + "win") : either + "lose";
		String roleSumKey = roleName + "sum";
		String roleResultKey = role.getCamp() == winner ? (roleName + "win") : roleName
				+ "lose";
		int totalSum = stats.getInt(totalSumKey, 0);
		int totalResults = stats.getInt(totalResultKey, 0);
		int roleSum = stats.getInt(roleSumKey, 0);
		int roleResults = stats.getInt(roleResultKey, 0);
		editor.putInt(totalSumKey, totalSum + 1);
		editor.putInt(totalResultKey, totalResults + 1);
		editor.putInt(roleSumKey, roleSum + 1);
		editor.putInt(roleResultKey, roleResults + 1);
		editor.commit();
	}

	/**
	 * Creates both tables, then seeds vtable with nine villages (ids 0 to 8) and ptable with ten
	 * players. For each village, the stored counts are not taken from the local map directly: they
	 * are read back from the Game singleton after validateRoleCounts has processed the map.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
		Game game = Game.getInstance();

		ContentValues contentValues = new ContentValues();
		ListMap<Role, Integer> roleCountMap = new ListMap<Role, Integer>();
		contentValues.put(vtableColumns[0], 0);
		contentValues.put(vtableColumns[1], "サンプル村0");
		roleCountMap.put(Role.VILLAGER, 2);
		roleCountMap.put(Role.SEER, 1);
		roleCountMap.put(Role.WEREWOLF, 1);
		roleCountMap.put(Role.VICTIM, 1);
		// Counts for roles not put in the map come from whatever getRoleCount returns after
		// validation.
		game.validateRoleCounts(roleCountMap);
		for (int i = 0; i < Role.values().length - 1; i++) {
			contentValues.put(vtableColumns[2 + i],
					game.getRoleCount(Role.values()[i]));
		}
		db.insert("vtable", null, contentValues);

		contentValues = new ContentValues();
		roleCountMap = new ListMap<Role, Integer>();
		contentValues.put(vtableColumns[0], 1);
		contentValues.put(vtableColumns[1], "サンプル村1");
		roleCountMap.put(Role.VILLAGER, 3);
		roleCountMap.put(Role.SEER, 1);
		roleCountMap.put(Role.MEDIUM, 1);
		roleCountMap.put(Role.HUNTER, 1);
		roleCountMap.put(Role.WEREWOLF, 2);
		roleCountMap.put(Role.VICTIM, 1);
		game.validateRoleCounts(roleCountMap);
		for (int i = 0; i < Role.values().length - 1; i++) {
			contentValues.put(vtableColumns[2 + i],
					game.getRoleCount(Role.values()[i]));
		}
		db.insert("vtable", null, contentValues);

		contentValues = new ContentValues();
		roleCountMap = new ListMap<Role, Integer>();
		contentValues.put(vtableColumns[0], 2);
		contentValues.put(vtableColumns[1], "サンプル村2");
		roleCountMap.put(Role.VILLAGER, 4);
		roleCountMap.put(Role.SEER, 1);
		roleCountMap.put(Role.MEDIUM, 1);
		roleCountMap.put(Role.HUNTER, 1);
		roleCountMap.put(Role.WEREWOLF, 2);
		roleCountMap.put(Role.LUNATIC, 1);
		roleCountMap.put(Role.FOX, 1);
		roleCountMap.put(Role.VICTIM, 1);
		game.validateRoleCounts(roleCountMap);
		for (int i = 0; i < Role.values().length - 1; i++) {
			contentValues.put(vtableColumns[2 + i],
					game.getRoleCount(Role.values()[i]));
		}
		db.insert("vtable", null, contentValues);

		contentValues = new ContentValues();
		roleCountMap = new ListMap<Role, Integer>();
		contentValues.put(vtableColumns[1], "サンプル村3");
		contentValues.put(vtableColumns[0], 3);
		roleCountMap.put(Role.VILLAGER, 5);
		roleCountMap.put(Role.SEER, 1);
		roleCountMap.put(Role.MEDIUM, 1);
		roleCountMap.put(Role.HUNTER, 1);
		roleCountMap.put(Role.WEREWOLF, 3);
		roleCountMap.put(Role.LUNATIC, 1);
		roleCountMap.put(Role.FOX, 1);
		roleCountMap.put(Role.IMMORALIST, 1);
		roleCountMap.put(Role.VICTIM, 1);
		game.validateRoleCounts(roleCountMap);
		for (int i = 0; i < Role.values().length - 1; i++) {
			contentValues.put(vtableColumns[2 + i],
					game.getRoleCount(Role.values()[i]));
		}
		db.insert("vtable", null, contentValues);

		contentValues = new ContentValues();
		roleCountMap = new ListMap<Role, Integer>();
		contentValues.put(vtableColumns[1], "サンプル村4");
		contentValues.put(vtableColumns[0], 4);
		roleCountMap.put(Role.VILLAGER, 7);
		roleCountMap.put(Role.SEER, 1);
		roleCountMap.put(Role.MEDIUM, 1);
		roleCountMap.put(Role.HUNTER, 1);
		roleCountMap.put(Role.FREEMASON, 2);
		roleCountMap.put(Role.WEREWOLF, 3);
		roleCountMap.put(Role.LUNATIC, 1);
		roleCountMap.put(Role.FOX, 1);
		game.validateRoleCounts(roleCountMap);
		for (int i = 0; i < Role.values().length - 1; i++) {
			contentValues.put(vtableColumns[2 + i],
					game.getRoleCount(Role.values()[i]));
		}
		db.insert("vtable", null, contentValues);

		contentValues = new ContentValues();
		roleCountMap = new ListMap<Role, Integer>();
		contentValues.put(vtableColumns[0], 5);
		contentValues.put(vtableColumns[1], "サンプル村5");
		roleCountMap.put(Role.VILLAGER, 7);
		roleCountMap.put(Role.SEER, 1);
		roleCountMap.put(Role.MEDIUM, 1);
		roleCountMap.put(Role.HUNTER, 1);
		roleCountMap.put(Role.FREEMASON, 2);
		roleCountMap.put(Role.WEREWOLF, 3);
		roleCountMap.put(Role.FANATIC, 1);
		roleCountMap.put(Role.FOX, 1);
		roleCountMap.put(Role.IMMORALIST, 1);
		game.validateRoleCounts(roleCountMap);
		for (int i = 0; i < Role.values().length - 1; i++) {
			contentValues.put(vtableColumns[2 + i],
					game.getRoleCount(Role.values()[i]));
		}
		db.insert("vtable", null, contentValues);

		contentValues = new ContentValues();
		roleCountMap = new ListMap<Role, Integer>();
		contentValues.put(vtableColumns[0], 6);
		contentValues.put(vtableColumns[1], "サンプル村6");
		roleCountMap.put(Role.VILLAGER, 5);
		roleCountMap.put(Role.SEER, 2);
		roleCountMap.put(Role.MEDIUM, 2);
		roleCountMap.put(Role.HUNTER, 1);
		roleCountMap.put(Role.FREEMASON, 2);
		roleCountMap.put(Role.WEREWOLF, 4);
		roleCountMap.put(Role.LUNATIC, 2);
		roleCountMap.put(Role.FOX, 2);
		game.validateRoleCounts(roleCountMap);
		for (int i = 0; i < Role.values().length - 1; i++) {
			contentValues.put(vtableColumns[2 + i],
					game.getRoleCount(Role.values()[i]));
		}
		db.insert("vtable", null, contentValues);

		contentValues = new ContentValues();
		roleCountMap = new ListMap<Role, Integer>();
		contentValues.put(vtableColumns[0], 7);
		contentValues.put(vtableColumns[1], "サンプル村7");
		roleCountMap.put(Role.VILLAGER, 6);
		roleCountMap.put(Role.SEER, 1);
		roleCountMap.put(Role.MEDIUM, 1);
		roleCountMap.put(Role.HUNTER, 1);
		roleCountMap.put(Role.FREEMASON, 2);
		roleCountMap.put(Role.CAT, 1);
		roleCountMap.put(Role.WEREWOLF, 4);
		roleCountMap.put(Role.LUNATIC, 1);
		roleCountMap.put(Role.FOX, 1);
		game.validateRoleCounts(roleCountMap);
		for (int i = 0; i < Role.values().length - 1; i++) {
			contentValues.put(vtableColumns[2 + i],
					game.getRoleCount(Role.values()[i]));
		}
		db.insert("vtable", null, contentValues);

		contentValues = new ContentValues();
		roleCountMap = new ListMap<Role, Integer>();
		contentValues.put(vtableColumns[0], 8);
		contentValues.put(vtableColumns[1], "人狼知能大会");
		roleCountMap.put(Role.VILLAGER, 8);
		roleCountMap.put(Role.SEER, 1);
		roleCountMap.put(Role.MEDIUM, 1);
		roleCountMap.put(Role.HUNTER, 1);
		roleCountMap.put(Role.WEREWOLF, 3);
		roleCountMap.put(Role.LUNATIC, 1);
		roleCountMap.put(Role.VICTIM, 1);
		game.validateRoleCounts(roleCountMap);
		for (int i = 0; i < Role.values().length - 1; i++) {
			contentValues.put(vtableColumns[2 + i],
					game.getRoleCount(Role.values()[i]));
		}
		db.insert("vtable", null, contentValues);

		// Seeds ten players with ids 0 to 9, named "プレイヤー" plus the index, with "私" as the
		// first-person word. Each trait is nextRandom(10) scaled by 0.1.
		for (int i = 0; i < 10; i++) {
			contentValues = new ContentValues();
			contentValues.put("id", i);
			contentValues.put(ptableColumns[1], "プレイヤー" + i);
			contentValues.put(ptableColumns[2], "私");
			for (int j = 3; j < ptableColumns.length; j++) {
				contentValues.put(ptableColumns[j], WeightedStats.nextRandom(10) * 0.1);
			}
			db.insert("ptable", null, contentValues);
		}
	}

	/**
	 * First, each app file whose name parses as an integer is passed to SaveManager.save together
	 * with oldVersion. Names that do not parse throw and are skipped by the catch. For version 2,
	 * both tables are read into memory, rebuilt with createTables, refilled, and then one new
	 * village is appended.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String[] files = SaveManager.getContext().fileList();
		for (String name : files) {
			try {
				int id = Integer.parseInt(name);
				SaveManager.save(id, oldVersion);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (newVersion == 2) {
			Cursor cursor = db.rawQuery("SELECT * FROM vtable;", null);
			// On an empty table the count is 0 and the loop does not run.
			cursor.moveToFirst();
			List<ContentValues> villages = new ArrayList<>();
			for (int i = 0; i < cursor.getCount(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("id", cursor.getInt(cursor.getColumnIndex("id")));
				cv.put("name", cursor.getString(cursor.getColumnIndex("name")));
				Role[] roles = Role.values();
				for (int j = 0; j < roles.length - 1; j++) {
					String key = roles[j].toString();
					int index = cursor.getColumnIndex(key);
					// A role column missing from the old schema gives index -1, so that role's
					// count is stored as 0.
					cv.put(key, index < 0 ? 0 : cursor.getInt(index));
				}
				villages.add(cv);
				cursor.moveToNext();
			}
			cursor.close();

			cursor = db.rawQuery("SELECT * FROM ptable;", null);
			cursor.moveToFirst();
			List<ContentValues> players = new ArrayList<>();
			for (int i = 0; i < cursor.getCount(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("id", cursor.getInt(cursor.getColumnIndex("id")));
				cv.put("name", cursor.getString(cursor.getColumnIndex("name")));
				String[] traits = Personality.TRAIT_KEYS;
				for (int j = 0; j < traits.length; j++) {
					String key = traits[j];
					int index = cursor.getColumnIndex(key);
					cv.put(key, index < 0 ? 0 : cursor.getDouble(index));
				}
				// The old first-person value is not read: every migrated player gets "私".
				cv.put("first", "私");
				players.add(cv);
				cursor.moveToNext();
			}
			cursor.close();

			// createTables drops both tables, so the rows survive only through the lists built
			// above.
			createTables(db);
			db.beginTransaction();
			try {
				for (int i = 0; i < villages.size(); i++)
					db.insert("vtable", null, villages.get(i));
				for (int i = 0; i < players.size(); i++)
					db.insert("ptable", null, players.get(i));

				Game game = Game.getInstance();
				ContentValues contentValues = new ContentValues();
				ListMap<Role, Integer> roleCountMap = new ListMap<Role, Integer>();
				// The added village takes id villages.size(), the next free id in the contiguous
				// 0..n-1 range.
				contentValues.put(vtableColumns[0], villages.size());
				contentValues.put(vtableColumns[1], "猫又村");
				roleCountMap.put(Role.VILLAGER, 6);
				roleCountMap.put(Role.SEER, 1);
				roleCountMap.put(Role.MEDIUM, 1);
				roleCountMap.put(Role.HUNTER, 1);
				roleCountMap.put(Role.FREEMASON, 2);
				roleCountMap.put(Role.CAT, 1);
				roleCountMap.put(Role.WEREWOLF, 4);
				roleCountMap.put(Role.LUNATIC, 1);
				roleCountMap.put(Role.FOX, 1);
				game.validateRoleCounts(roleCountMap);
				for (int i = 0; i < Role.values().length - 1; i++) {
					contentValues.put(vtableColumns[2 + i],
							game.getRoleCount(Role.values()[i]));
				}
				db.insert("vtable", null, contentValues);

				// Without this mark, because an exception skipped it, endTransaction discards the
				// inserts made in this block.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}

		}
	}

	/**
	 * Each getter returns its default until saveSettings commits a value.
	 */
	public int getRevote() {
		return settings.getInt("revote", 4);
	}

	public boolean isSearchEnabled() {
		return settings.getBoolean("search", true);
	}

	public int getTalkCount() {
		return settings.getInt("talk", 10);
	}

	public int getThreadCount() {
		return settings.getInt("thread", 4);
	}

	public boolean isTogether() {
		return settings.getBoolean("together", true);
	}

	/**
	 * Drops both tables before creating them, so any call wipes all villages and players. vtable
	 * gets one integer column per role other than Role.NONE, and ptable gets one double column per
	 * trait key.
	 */
	public void createTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS ptable;");
		db.execSQL("DROP TABLE IF EXISTS vtable;");
		ListMap<String, String> map = new ListMap<String, String>();
		String tableName = "vtable";
		StringBuilder builder = new StringBuilder("");
		builder.append("create table vtable(id integer primary key, name text not null");
		for (Role role : Role.values()) {
			if (role == Role.NONE)
				continue;
			builder.append(", ").append(role.toString()).append(" integer");
		}
		map.put(tableName, builder.append(");").toString());

		tableName = "ptable";
		builder = new StringBuilder("");
		builder.append("create table ptable(id integer primary key, name text not null, first text not null");
		for (String key : Personality.TRAIT_KEYS) {
			builder.append(", ").append(key).append(" double");
		}
		map.put(tableName, builder.append(");").toString());

		for (String sql : map.values()) {
			db.execSQL(sql);
		}
	}

	/**
	 * checkName rejects a name that starts with "$", a name that already exists, or a failed
	 * query. Otherwise it returns the row count, which becomes the new id. For example, with
	 * villages 0 to 8 the new row gets id 9.
	 */
	public boolean insertRecord(String tableName, ContentValues values) {
		int id = checkName(tableName, values, -1);
		if (id < 0)
			return false;
		SQLiteDatabase db = getWritableDatabase();
		values.put("id", id);
		db.insert(tableName, null, values);
		return true;
	}

	/**
	 * Rotates the slot files through a temporary name. For example, from 1 to 3 renames f1 to
	 * temp, f2 to f1, f3 to f2, then temp to f3, so the moved file lands at slot 3 and the others
	 * shift down.
	 */
	public boolean moveCharasetName(int from, int to) {
		List<String> list = SaveManager.listSlotFiles("charaset");
		try {
			if (from < to) {
				SaveManager.rename(list.get(from), "temp");
				for (int i = from; i < to; i++) {
					SaveManager.rename(list.get(i + 1), list.get(i));
				}
				SaveManager.rename("temp", list.get(to));
			} else {
				SaveManager.rename(list.get(from), "temp");
				for (int i = from; i > to; i--) {
					SaveManager.rename(list.get(i - 1), list.get(i));
				}
				SaveManager.rename("temp", list.get(to));
			}
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Primary keys never change here: contents are copied between ids. For example, from 1 to 3
	 * saves row 1, copies row 2 into id 1 and row 3 into id 2, then writes the saved row into id
	 * 3. A missing id throws, which returns false and rolls back.
	 */
	public boolean movePlayer(int from, int to) {
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		ContentValues values = null;
		try {
			if (from < to) {
				values = getPlayerById(from);
				for (int i = from; i < to; i++) {
					ContentValues neighbour = getPlayerById(i + 1);
					neighbour.put("id", i);
					updateRecord("ptable", neighbour, i);
				}
				values.put("id", to);
			} else {
				values = getPlayerById(from);
				for (int i = from; i > to; i--) {
					ContentValues neighbour = getPlayerById(i - 1);
					neighbour.put("id", i);
					updateRecord("ptable", neighbour, i);
				}
				values.put("id", to);
			}
			updateRecord("ptable", values, to);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Works like movePlayer, with vtable and getCharaById: row contents shift one id toward from,
	 * and the saved row is written at to.
	 */
	public boolean moveChara(int from, int to) {
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		ContentValues values = null;
		try {
			if (from < to) {
				values = getCharaById(from);
				for (int i = from; i < to; i++) {
					ContentValues neighbour = getCharaById(i + 1);
					neighbour.put("id", i);
					updateRecord("vtable", neighbour, i);
				}
				values.put("id", to);
			} else {
				values = getCharaById(from);
				for (int i = from; i > to; i--) {
					ContentValues neighbour = getCharaById(i - 1);
					neighbour.put("id", i);
					updateRecord("vtable", neighbour, i);
				}
				values.put("id", to);
			}
			updateRecord("vtable", values, to);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Removes newlines from the name and writes the cleaned name back into values. It returns -1
	 * for a leading "$", for a query failure, or, when id is negative, for a name that LIKE
	 * matches an existing row. Otherwise it returns the table's row count. With an id of 0 or
	 * more, a duplicate name is accepted.
	 */
	public int checkName(String tableName, ContentValues values, int id) {
		String name = values.getAsString("name").replaceAll("\n", ""); // eliminate
																		// newline
																		// character
		if (name.indexOf("$") == 0)
			return -1;
		values.put("name", name);
		try {
			SQLiteDatabase rdb = getReadableDatabase();
			Cursor cursor = rdb.query(tableName, new String[] { "name" },
					"name like ?", new String[] { name }, null, null, null);
			int size = cursor.getCount();
			cursor.close();
			if (id < 0 && size > 0)
				return -1;
			return (int) DatabaseUtils.queryNumEntries(rdb, tableName);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Uses the same LIKE match as checkName, so "%" and "_" in the name act as wildcards. It
	 * returns false when the query throws.
	 */
	public boolean hasNameInTable(String tableName, String name) {
		try {
			SQLiteDatabase rdb = getReadableDatabase();
			Cursor cursor = rdb.query(tableName, new String[] { "name" },
					"name like ?", new String[] { name }, null, null, null);
			int size = cursor.getCount();
			cursor.close();
			return size > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Zeroes all three counters for every constant, including the NONE totals.
	 */
	public void resetStats() {
		Editor editor = stats.edit();
		for (Role role : Role.values()) {
			String roleName = role.toString();
			editor.putInt(roleName + "sum", 0);
			editor.putInt(roleName + "win", 0);
			editor.putInt(roleName + "lose", 0);
		}
		editor.commit();
	}

	/**
	 * After the delete, remaining rows are renumbered to 0..n-1 in cursor order. For example, ids
	 * 0,2,3 become 0,1,2. Each new id i is below oldID and already free, so no update collides
	 * with an existing key. On failure the transaction rolls back and the method returns false.
	 */
	public boolean deleteRecord(String tableName, int id) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;
		db.beginTransaction();
		try {
			db.delete(tableName, "id = " + id, null);
			// zip IDs
			cursor = db.query(tableName, new String[] { "id" }, null,
					null, null, null, null);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				int oldID = cursor.getInt(0);
				if (oldID != i) {
					ContentValues values = new ContentValues();
					values.put("id", i);
					db.update(tableName, values, "id = " + oldID, null);
				}
				cursor.moveToNext();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
			db.endTransaction();
		}
		return true;
	}

	public boolean swapCharasetNames(int i, int j) {
		List<String> list = SaveManager.listSlotFiles("charaset");
		SaveManager.swap(list.get(i), list.get(j));
		return true;
	}

	/**
	 * Deletes the file at list position id, then renames the rest to "charaset" plus their new
	 * position. For example, with four files, deleting 1 renames charaset2 to charaset1 and
	 * charaset3 to charaset2.
	 */
	public boolean deleteCharasetFile(int id) {
		List<String> list = SaveManager.listSlotFiles("charaset");
		SaveManager.getContext().getFileStreamPath(list.remove(id)).delete();
		for (int i = 0; i < list.size(); i++) {
			SaveManager.getContext().getFileStreamPath(list.get(i))
					.renameTo(SaveManager.getContext().getFileStreamPath("charaset" + i));
		}
		return true;
	}

	// id starts from 0
	public boolean swapPlayers(int id1, int id2) {
		// Each row's contents are written under the other's id. The two updates do not run in a
		// transaction.
		ContentValues values1, values2;
		values1 = getPlayerById(id1);
		values2 = getPlayerById(id2);
		values1.put("id", id2);
		values2.put("id", id1);
		updateRecord("ptable", values1, id2);
		updateRecord("ptable", values2, id1);
		return true;
	}

	// id starts from 0
	public boolean swapCharas(int id1, int id2) {
		// Works the same way as swapPlayers, on vtable.
		ContentValues values1, values2;
		values1 = getCharaById(id1);
		values2 = getCharaById(id2);
		values1.put("id", id2);
		values2.put("id", id1);
		updateRecord("vtable", values1, id2);
		updateRecord("vtable", values2, id1);
		return true;
	}

	public void disableTogether() {
		Editor editor = settings.edit();
		editor.putBoolean("together", false);
		editor.commit();
	}

	public int getFontSize() {
		return settings.getInt("fontsize", 3);
	}

	/**
	 * Reads columns by their position in ptableColumns, so positions 3 to 7 must stay in the same
	 * order as the PlayerEntry constructor's trait arguments. An empty table gives an empty list.
	 */
	public List<PlayerEntry> getAllPlayers() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("ptable", ptableColumns, null, null, null,
				null, null);
		List<PlayerEntry> list = new ArrayList<PlayerEntry>();
		cursor.moveToFirst();
		int length = cursor.getCount();
		for (int i = 0; i < length; i++) {
			int id = cursor.getInt(0);
			String name = cursor.getString(1);
			String first = cursor.getString(2);
			double active = cursor.getDouble(3);
			double enthusiasm = cursor.getDouble(4);
			double lazyness = cursor.getDouble(5);
			double niceness = cursor.getDouble(6);
			double spirit = cursor.getDouble(7);
			list.add(new PlayerEntry(name, first, id, active, enthusiasm,
					lazyness, niceness, spirit));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Returns null when no row LIKE-matches the name. Otherwise it returns the first matching row,
	 * with traits stored under their key names.
	 */
	public ContentValues getPlayerByName(String name) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("ptable", ptableColumns, "name LIKE ?",
				new String[] { name }, null, null, null);
		ContentValues values = null;
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			values = new ContentValues();
			values.put("id", cursor.getInt(0));
			values.put("name", cursor.getString(1));
			values.put("first", cursor.getString(2));
			for (int i = 3; i < ptableColumns.length; i++)
				values.put(ptableColumns[i], cursor.getDouble(i));
		}
		cursor.close();
		return values;
	}

	/**
	 * Like the other two id getters, returns -1 when no selection has been saved or after a reset.
	 */
	public int getCastId() {
		return cast.getInt("id", -1);
	}

	public int getPlayerId() {
		return namesettings.getInt("id", -1);
	}

	public int getRoleCountId() {
		return vPreferences.getInt("id", -1);
	}

	/**
	 * An id with no row leaves the cursor empty, so the reads throw. movePlayer catches that and
	 * returns false.
	 */
	public ContentValues getPlayerById(int id) {
		ContentValues values = new ContentValues();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("ptable", ptableColumns, "id = " + id, null,
				null, null, null);
		cursor.moveToFirst();
		values.put("id", cursor.getInt(0));
		values.put("name", cursor.getString(1));
		values.put("first", cursor.getString(2));
		for (int i = 3; i < ptableColumns.length; i++)
			values.put(ptableColumns[i], cursor.getDouble(i));
		cursor.close();
		return values;
	}

	public List<CharaInfo> getAllCharas() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("vtable", vtableColumns, null, null, null,
				null, null);
		List<CharaInfo> list = new ArrayList<CharaInfo>();
		cursor.moveToFirst();
		int length = cursor.getCount();
		for (int i = 0; i < length; i++) {
			int id = cursor.getInt(0);
			String name = cursor.getString(1);
			// The map is sized to the number of roles, though only roles with a vtable column are
			// filled.
			ListMap<Role, Integer> countMap = new ListMap<Role, Integer>(
					Role.values().length);
			// column = j + 2 matches the vtableColumns layout, and a NULL count is stored as 0.
			for (int j = 0; j < Role.values().length - 1; j++) {
				int column = j + 2;
				if (cursor.isNull(column))
					countMap.put(Role.values()[j], 0);
				else {
					countMap.put(Role.values()[j],
							cursor.getInt(column));
				}
			}
			list.add(new CharaInfo(name, id, countMap));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Returns id, name and every role count under its column name, in the shape that updateRecord
	 * writes back.
	 */
	public ContentValues getCharaById(int id) {
		ContentValues values = new ContentValues();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("vtable", vtableColumns, "id = " + id, null,
				null, null, null);
		cursor.moveToFirst();
		values.put("id", cursor.getInt(0));
		values.put("name", cursor.getString(1));
		for (int i = 2; i < vtableColumns.length; i++)
			values.put(vtableColumns[i], cursor.getInt(i));
		cursor.close();
		return values;
	}

	public boolean isPrivacyAccepted() {
		// Until the flag is set, it is reported as accepted if the "talk" option has ever been
		// saved.
		return settings.getBoolean("privacy", settings.contains("talk"));
	}

	public void setPrivacy(boolean accepted) {
		Editor editor = settings.edit();
		editor.putBoolean("privacy", accepted);
		editor.commit();
	}

	public boolean isJapanese() {
		return settings.getBoolean("japanese", true);
	}

	public List<SettingItem> getCastNameList() {
		List<SettingItem> list = new ArrayList<SettingItem>();
		list.add(new SettingItem("キャラセット名", cast.getString("name", "")));
		// The name list is split on newlines. For example, "A\nB" gives two rows, and an empty
		// string gives one empty row.
		String[] names = cast.getString("namelist", "").split("\n");
		for (int i = 0; i < names.length; i++) {
			list.add(new SettingItem("プレイヤー名を入力"
					+ (i + 1), names[i]));
		}
		return list;
	}

	public List<CastInfo> getCastList() {
		return SaveManager.loadCharaSets();
	}

	/**
	 * Passing a real id lets checkName accept an existing name, but a leading "$" makes this
	 * return false without updating anything.
	 */
	public boolean updateRecord(String tableName, ContentValues values, int id) {
		if (checkName(tableName, values, id) < 0)
			return false;
		SQLiteDatabase db = getWritableDatabase();
		values.put("id", id);
		db.update(tableName, values, "id = " + id, null);
		return true;
	}

}
