/*
 * Carries the rejected text as its message, like NotIntegerException.
 */
package dialog;

/**
 * 入力された数字が範囲外
 */
public class RangeException extends Exception {
    public RangeException(String text) {
        super(text);
    }
}
