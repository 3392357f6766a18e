/*
 * Holds one input row whose title is fixed at construction, while setValue can replace its text
 * value.
 */
package app.inputlist;

/**
 * One row of an input list: a title and its value as text.
 */
public class SettingItem {
	private final String title;
	private String value;

	public SettingItem(String title, String value) {
		this.title = title;
		this.value = value;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
