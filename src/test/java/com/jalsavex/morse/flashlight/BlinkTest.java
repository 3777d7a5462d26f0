/*
 * Robolectric tests that drive Blink directly and read back, through RecordingCamera, the flash
 * modes it sets on the camera. They also check the Morse resource strings against a small encoder.
 * Each test starts with Blink's flags cleared and the camera stopped and opened again. The pattern
 * thread is stopped afterwards so it can't add to the next test's recording.
 */
package com.jalsavex.morse.flashlight;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the flash jobs rest on: how Blink plays a pattern, how stopThread ends it, and the
 * Morse patterns themselves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingCamera.class)
public class BlinkTest {

    @Before
    public void openCamera() {
        // These flags are static and outlive a test, so they are reset before each one.
        Blink.isBlinking = false;
        Blink.isStrobing = false;
        CameraHelper.getInstance().stopCamera();
        CameraHelper.getInstance().initCamera();
        RecordingCamera.flashModes.clear();
    }

    @After
    public void stopPattern() {
        Blink.getInstance().stopThread();
    }

    @Test
    public void litPatternIsHeldDark600msAndBusyUntilItsLastStepEnds() throws InterruptedException {
        // With 300 ms steps the test expects one dark lead step held 600 ms, then the lit step. At
        // 400 ms only "0" is recorded. At 800 ms "01" is recorded, and isBlinking is still true
        // until the lit step ends at about 900 ms.
        Blink.getInstance().blinkTask(300, "1");
        Thread.sleep(400);
        assertEquals("0", RecordingCamera.led());
        assertTrue(Blink.isBlinking);
        Thread.sleep(400); // inside the last step
        assertEquals("01", RecordingCamera.led());
        assertTrue(Blink.isBlinking);
        // Waits up to 5 s for the pattern thread. Nothing is recorded after it ends, so the LED
        // stays lit.
        pattern().join(5000);
        assertFalse(Blink.isBlinking);
        assertEquals("01", RecordingCamera.led());
    }

    @Test
    public void stopThreadEndsAStrobeAndClearsBothFlags() throws InterruptedException {
        // 40 steps of 50 ms plus the 600 ms lead take about 2.6 s, so the strobe is still running
        // at 300 ms.
        Blink.getInstance().strobeTask(50, "0101010101010101010101010101010101010101");
        Thread.sleep(300);
        assertTrue(Blink.isStrobing);
        Blink.getInstance().stopThread();
        assertFalse(Blink.isStrobing || Blink.isBlinking);
        // stopThread must return with the thread already ended. Fewer than 10 recorded modes show
        // that the strobe did not carry on after the stop.
        assertFalse(pattern().isAlive());
        assertTrue(RecordingCamera.led().length() < 10);
    }

    @Test
    public void morsePatternsSpellTheirMenuWordsAndEndDark() {
        Context context = RuntimeEnvironment.getApplication();
        int[] patterns = {R.string.sos_morse, R.string.cannot_move_morse, R.string.thief_morse,
                R.string.stuck_morse, R.string.love_you_morse, R.string.need_you_morse, R.string.merry_me_morse};
        // The merry_me resource is checked against the words MARRY ME, as written here.
        String[] words = {"SOS SOS", "CANNOT MOVE", "THIEF IN HOUSE", "STUCK HERE", "LOVE YOU", "NEED YOU", "MARRY ME"};
        for (int i = 0; i < patterns.length; i++) {
            assertEquals(words[i], morse(words[i]), context.getString(patterns[i]));
        }
        // The indeterminate pattern must be exactly 1000 lit-then-dark pairs, 2000 steps in all.
        assertTrue(context.getString(R.string.indeterminate_morse).matches("(10){1000}"));
    }

    private static Thread pattern() {
        return ReflectionHelpers.getField(Blink.getInstance(), "myThread");
    }

    /** One step a unit: dot 1, dash 111, 0 within a letter, 000 between letters, 7 between words. */
    private static String morse(String words) {
        Map<Character, String> code = new HashMap<>();
        // Holds only the letters the tested phrases use. Any other letter makes code.get return
        // null, and the loop then throws.
        String[] table = {"A.-", "C-.-.", "D-..", "E.", "F..-.", "H....", "I..", "K-.-", "L.-..", "M--", "N-.",
                "O---", "R.-.", "S...", "T-", "U..-", "V...-", "Y-.--"};
        for (String entry : table) code.put(entry.charAt(0), entry.substring(1));
        StringBuilder pattern = new StringBuilder();
        for (char letter : words.toCharArray()) {
            if (letter == ' ') {
                // Four more dark steps. With the "0" after the last mark and the "00" that ended
                // the previous letter, that makes seven.
                pattern.append("0000");
                continue;
            }
            // Example: S gives 101010, and the 00 below makes it 10101000, so letters are three
            // dark steps apart.
            for (char mark : code.get(letter).toCharArray()) pattern.append(mark == '.' ? "10" : "1110");
            pattern.append("00");
        }
        return pattern.substring(0, pattern.length() - 2); // the last letter ends with one dark step
    }
}
