/*
 * Reads dialog input into numbers, throwing NotIntegerException for text that doesn't parse and
 * RangeException for values outside the range. It also strips characters that log names can't
 * hold.
 */
package dialog;

/**
 * ダイアログに入力された文字列の検査
 */
public class NameSanitizer {
    /**
     * min以上max以下の小数を読む
     */
    public static double parseDoubleInRange(String text, double min, double max)
            throws NotIntegerException, RangeException {
        double value;
        try {
            value = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new NotIntegerException(text);
        }
        // The test is written negated so that NaN, which the text "NaN" parses to, fails it, since
        // every comparison with NaN is false. Both ends are allowed, so a range of 0 to 1 takes
        // "1.0" and rejects "1.5".
        if (!(min <= value && value <= max)) {
            throw new RangeException(text);
        }
        return value;
    }

    /**
     * min以上の整数を読む
     */
    public static int parseIntAtLeast(String text, int min) throws NotIntegerException, RangeException {
        int value;
        try {
            // "3.5" or a number beyond int's range fails to parse and becomes a
            // NotIntegerException.
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new NotIntegerException(text);
        }
        if (value < min) {
            throw new RangeException(text);
        }
        return value;
    }

    /**
     * ログ名に使えない改行と , を取り除く(SaveManager.writeと同じ)
     */
    public static String sanitize(String name) {
        // For example, "a,b" followed by a line break and "c" becomes "abc".
        return name.replace("\n", "").replace(",", "");
    }
}
