package app.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextHelperTest {

    @Test
    public void getsAndRemovesTheUrlOfAText() {
        String text = "見てね https://a.example/x?y=1 と https://a.example/x?y=1";
        assertEquals("https://a.example/x?y=1", TextHelper.getPart(text));
        assertEquals("見てね  と ", TextHelper.removePart(text));
    }
}
