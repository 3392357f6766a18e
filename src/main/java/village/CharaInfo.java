/*
 * Plain holder for one village's name, vtable row id and role counts, plus a copy constructor that
 * yields an unsaved duplicate with its counts in a new ListMap.
 */
package village;

import game.action.Role;
import stats.ListMap;

/**
 * A village: its name, its row id in vtable (-1 = not stored yet) and the count of each role.
 */
public class CharaInfo {
	public String name;
	public int id;
	public ListMap<Role, Integer> roleCounts;

	public CharaInfo(String name, int id, ListMap<Role, Integer> roleCounts) {
		this.name = name;
		this.id = id;
		this.roleCounts = roleCounts;
	}

	/**
	 * A copy for "新規作成": id -1, so that the editor inserts a new village.
	 */
	public CharaInfo(CharaInfo source) {
		this(source.name, -1, new ListMap<Role, Integer>(source.roleCounts));
	}
}
