/*
 * Plays the clock mode on one game started once, with each test going on from the screen the one
 * before left. The tests cover choosing categories, the clock moving with hits and misses,
 * multi-tap typing, both ways a game ends with the best count kept in the "hangman2contra" record,
 * and word choice once categories run out.
 */
package hangman.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import z.playw.hangman2.GameMIDlet;

/**
 * Name order is needed because each test assumes the screen and game state the earlier one left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClockModeTest {

    @BeforeClass
    public static void startInEnglish() throws Exception {
        Emulator.startInEnglish();
    }

    private static long clock() throws Exception {
        return (Long) Emulator.field("idleTimeout");
    }

    @Test
    public void a_nothingStartsWithoutACategoryAndWordsComeFromTheChosenOnes() throws Exception {
        // The six SELECT presses over the six categories must leave none chosen, so the SELECT on
        // the entry below them keeps the list at state 8.
        Emulator.openCategories();
        for (int i = 0; i < 6; i++) {
            Emulator.press(Emulator.SELECT);
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.SELECT);
        Thread.sleep(500);
        assertEquals(8, HangmanCanvas.state);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.SELECT);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.SELECT);
        // UP then SELECT, twice, chooses the entries at indices 5 and 4 again, and six DOWN
        // presses reach the start entry.
        Emulator.press(Emulator.DOWN, 6);
        Emulator.press(Emulator.SELECT);
        Emulator.waitForPlay();
        int category = (Integer) Emulator.field("categoryIndex");
        assertTrue(category == 4 || category == 5);
    }

    @Test
    public void b_hitsMissesRepeatsAndTheClock() throws Exception {
        String word = Emulator.word();
        long start = clock();
        assertEquals(300000L, start);
        Emulator.guess(word.charAt(0));
        int[][] cells = (int[][]) Emulator.field("cellPositions");
        for (int i = 0; i < word.length(); i++) {
            // A cell counts as shown (1) when it holds the guessed letter or a space, apostrophe
            // or hyphen, which are shown from the start.
            assertEquals(word.charAt(i) == word.charAt(0) || " '-".indexOf(word.charAt(i)) >= 0 ? 1 : 0, cells[i][2]);
        }
        assertEquals(start + 2000L, clock());
        Emulator.miss(1);
        assertEquals(1, Emulator.field("wrongCount"));
        // A hit adds 2000 ms and a miss takes away 10000 ms: 300000 + 2000 - 10000 = 292000, that
        // is start - 8000.
        assertEquals(start - 8000L, clock());
        char missed = ((char[]) Emulator.field("letters"))[0];
        // Guessing the missed letter again, and then the hit letter again, changes neither the
        // miss count nor the clock.
        Emulator.guess(missed);
        assertEquals(36, HangmanCanvas.state);
        assertEquals(1, Emulator.field("wrongCount"));
        Emulator.guess(word.charAt(0));
        assertEquals(36, HangmanCanvas.state);
        assertEquals(start - 8000L, clock());
        long left = (Long) Emulator.field("clockTime");
        assertTrue(left < start - 8000L && left > start - 60000L);
        Emulator.solve();
        assertEquals(1, Emulator.field("hintsUsed"));
        assertTrue(clock() >= start - 8000L + 20000L);
    }

    @Test
    public void c_multiTapStepsThroughAKeyWithinASecond() throws Exception {
        Emulator.waitFor(4, 29, 15000);
        // Over a second with no key ends the letter being typed, so each type call starts a fresh
        // one.
        Thread.sleep(1100);
        Emulator.type('C');
        assertEquals("C", HangmanCanvas.inputBuffer.toString());
        Thread.sleep(1100);
        Emulator.type('A');
        assertEquals("A", HangmanCanvas.inputBuffer.toString());
        // the same key again after a clear starts a new letter
        Emulator.press(-8);
        assertEquals("", HangmanCanvas.inputBuffer.toString());
        Emulator.type('A');
        assertEquals("A", HangmanCanvas.inputBuffer.toString());
    }

    @Test
    public void d_theMissLimitEndsTheGameAndTheBestIsKept() throws Exception {
        // Six misses reach the limit; state 37 comes before the return to the main menu, and the
        // record's first byte stays 1.
        Emulator.miss(6);
        Emulator.waitFor(4, 37, 5000);
        Emulator.waitFor(2, 3, 6000);
        assertEquals(1, GameMIDlet.openRecord("hangman2contra").readByte());
    }

    @Test
    public void e_runningOutOfTimeEndsTheGameAndALowerCountKeepsTheBest() throws Exception {
        Emulator.openCategories();
        Emulator.press(Emulator.DOWN, 6);
        Emulator.press(Emulator.SELECT);
        Emulator.waitForPlay();
        // With 299000 of the 300000 ms seen in b_ gone, about one second is left, so the game runs
        // out of time within the wait.
        Emulator.set("elapsed", 299000L);
        Emulator.waitFor(4, 37, 5000);
        Emulator.waitFor(2, 3, 6000);
        assertEquals(1, GameMIDlet.openRecord("hangman2contra").readByte());
    }

    @Test
    public void f_usedUpCategoriesStartAgainWithoutTheirHeaders() throws Exception {
        Set<String> words = new HashSet<String>();
        // Eighty new words give only 31 distinct ones, so used-up categories start over; no pick
        // may be a '#' header line or come from a category below 4.
        for (int i = 0; i < 80; i++) {
            Emulator.call("startNewWord");
            String word = (String) ((String[][]) Emulator.field("cachedLines"))[(Integer) Emulator.field("categoryIndex")][(Integer) Emulator.field("currentWordIndex")];
            assertFalse(word, word.startsWith("#"));
            assertTrue((Integer) Emulator.field("categoryIndex") >= 4);
            words.add(word);
        }
        assertEquals(31, words.size());
    }
}
