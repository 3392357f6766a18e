/*
 * Sets the text size that setMessage gives a message's TextView.
 */
package dialog;

/**
 * ダイアログの文章の文字サイズ(sp)
 */
public enum DialogSize {
    SMALL(14), MEDIUM(18), LARGE(22);

    final float textSize;

    DialogSize(float textSize) {
        this.textSize = textSize;
    }
}
