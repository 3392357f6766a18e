/*
 * Runs MainActivity through its lifecycle to resumed under Robolectric and checks that the play
 * button exists and is visible.
 */
package com.alvotec.dadw;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alvotec.dadw.ui.activity.MainActivity;

/** The README's start command: the launcher screen comes up under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void mainActivityStarts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.play));
        // isShown also needs every ancestor to be visible, not only the button.
        assertTrue(activity.findViewById(R.id.play).isShown());
    }
}
