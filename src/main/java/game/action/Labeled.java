/*
 * Declares one method: the text the screen shows for an item.
 */
package game.action;

/**
 * 画面に表示する名前を持つ.
 */
public interface Labeled {
	String getLabel();
}
