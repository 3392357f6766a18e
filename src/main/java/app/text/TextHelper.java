package app.text;

import app.net.BaseText;

public class TextHelper extends BaseText {
    public static String getUrl(String str) {
        return BaseText.findUrl(str);
    }

    // returns str with every occurrence of its found URL removed
    public static String removeUrl(String str) {
        // Every occurrence is removed, not just the first. A null URL makes String.replace throw.
        return str.replace(getUrl(str), "");
    }
}
