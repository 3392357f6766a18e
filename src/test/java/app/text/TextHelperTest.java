/*
 * Checks that getUrl finds a URL embedded mid-sentence and that removeUrl strips both copies and
 * keeps the space around them.
 */
package app.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextHelperTest {

    @Test
    public void getsAndRemovesTheUrlOfAText() {
        String text = "詳しくはhttps://a.example/x?y=1を見てね https://a.example/x?y=1";
        assertEquals("https://a.example/x?y=1", TextHelper.getUrl(text));
        assertEquals("詳しくはを見てね ", TextHelper.removeUrl(text));
    }
}
