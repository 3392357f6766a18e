/*
 * Carries the rejected text as its message; parseDoubleInRange throws it too, so it covers any
 * unreadable number.
 */
package dialog;

/**
 * 入力が数字として読めない
 */
public class NotIntegerException extends Exception {
    public NotIntegerException(String text) {
        super(text);
    }
}
