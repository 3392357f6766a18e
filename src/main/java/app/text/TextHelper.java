package app.text;

import app.net.BaseText;

public class TextHelper extends BaseText {
    public static String getPart(String str) {
        return BaseText.findPart(str);
    }

    // returns str with every occurrence of its found part removed
    public static String removePart(String str) {
        // Every occurrence is removed, not just the first. A null part makes String.replace throw.
        return str.replace(getPart(str), "");
    }
}
