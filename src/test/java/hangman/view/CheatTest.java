/*
 * Checks a secret key sequence typed on the main menu and what it unlocks, driving the running
 * game through Emulator presses. The digits "19780" leave HangmanCanvas.cheated false, and "1980"
 * then sets it. After that, digit keys toggle a blinking counter and switch the shown message. In
 * a campaign word, '#' shows the whole word at no cost in misses, and '*' marks every cell shown.
 */
package hangman.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheatTest {

    @Test
    public void cheatModeShowsTheCountersAndRevealsTheWord() throws Exception {
        Emulator.startInEnglish();
        for (char key : "19780".toCharArray()) {
            Emulator.press(key);
        }
        // The near miss differs from the real sequence by one digit and must not switch the mode
        // on.
        assertFalse(HangmanCanvas.cheated);
        for (char key : "1980".toCharArray()) {
            Emulator.press(key);
        }
        assertTrue(HangmanCanvas.cheated);
        // With the mode on, 1 switches the blink on and off, and 9 and 7 flip the message between
        // the two Storage texts.
        Emulator.press('1');
        assertTrue(Emulator.canvas().blinkVisible);
        assertEquals(Storage.primaryText.toString(), Emulator.canvas().message);
        Emulator.press('9');
        assertEquals(Storage.secondaryText.toString(), Emulator.canvas().message);
        Emulator.press('7');
        assertEquals(Storage.primaryText.toString(), Emulator.canvas().message);
        Emulator.press('1');
        assertFalse(Emulator.canvas().blinkVisible);

        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(2, 7, 1000);
        Emulator.press(Emulator.SELECT);
        Emulator.waitForPlay();
        Emulator.press('#');
        assertEquals(36, HangmanCanvas.state);
        assertEquals(Emulator.word(), Emulator.field("boardText"));
        assertEquals(0, Emulator.field("wrongCount"));
        Emulator.waitFor(4, 29, 3000);
        Emulator.press('*');
        // The third element of each cell is its shown flag, so every one must be 1 after '*'.
        for (int[] cell : (int[][]) Emulator.field("cellPositions")) {
            assertEquals(1, cell[2]);
        }
        Emulator.waitFor(4, 29, 3000);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(4, 31, 1000);
        assertTrue(Storage.primaryText.toString().indexOf("WORDS 1") > 0);
    }
}
