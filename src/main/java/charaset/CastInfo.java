/*
 * Holds one character set and counts its names once, when it is built.
 */
package charaset;

/**
 * A character set: its title, its file slot (-1 = not stored yet) and its names, comma separated
 * on one or more lines.
 */
public class CastInfo {
	public String name;
	public int id;
	public String nameList;
	/** The number of names, counted as SelectPlayerActivity counts them. */
	public int count;

	public CastInfo(String name, int id, String nameList) {
		this.name = name;
		this.id = id;
		this.nameList = nameList;
		for (String line : nameList.split("\n")) {
			// Empty lines add nothing, and split drops trailing empty fields, so "a,b," and "c" on
			// two lines count 3.
			if (line.length() > 0)
				count += line.split(",").length;
		}
	}

	/**
	 * A copy for "新規作成": id -1, so that the editor appends a new file.
	 */
	public CastInfo(CastInfo source) {
		this(source.name, -1, source.nameList);
	}
}
