/*
 * Plays one campaign through the Emulator helper and checks scoring, the carry-over of spare
 * misses, pausing, the stored play counters and a new campaign's categories. The campaign is
 * started once, in startACampaign, and all tests share it; NAME_ASCENDING makes the a_ to d_
 * prefixes run in that order, each test going on from where the last left the game, so renaming a
 * test or running one alone breaks them.
 */
package hangman.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import z.playw.hangman2.GameMIDlet;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampaignTest {

    @BeforeClass
    public static void startACampaign() throws Exception {
        Emulator.startInEnglish();
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(2, 7, 1000);
        Emulator.press(Emulator.SELECT);
        Emulator.waitForPlay();
    }

    private static int score() throws Exception {
        return (Integer) Emulator.field("score");
    }

    @Test
    public void a_aSolvedWordScoresAndItsMissesLeftCarryOver() throws Exception {
        String word = Emulator.word();
        int letters = (Integer) Emulator.field("letterCount");
        Emulator.miss(3);
        Emulator.solve();
        // Worked example: three misses take 100 to 70, as the test expects; a word of 5 letters
        // then gives 70 + 35 = 105, one of 8 letters 70 + 14 = 84, one of 12 letters stays 70.
        int round = 100 - 30;
        round += round * (letters <= 5 ? 50 : letters > 10 ? 0 : 20) / 100;
        assertEquals(word, round, score());
        Emulator.waitFor(4, 29, 15000);
        // After the first word, solved with three misses, maxWrong is expected to be 5; after the
        // second, solved with none, 6.
        assertEquals(5, Emulator.field("maxWrong"));
        assertEquals(5, ((char[]) Emulator.field("letters")).length);
        Emulator.solve();
        Emulator.waitFor(4, 29, 15000);
        assertEquals(6, Emulator.field("maxWrong"));
    }

    @Test
    public void b_pauseMenuAndHidingTheGameKeepThePlace() throws Exception {
        Emulator.miss(1);
        Emulator.waitFor(4, 29, 5000);
        String word = Emulator.word();
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(5, 47, 1000);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(4, 29, 2000);
        // hideNotify is called straight on the canvas, as the host would; it must lead to the same
        // wait as the right soft key did.
        Emulator.canvas().hideNotify();
        Emulator.waitFor(5, 47, 1000);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(4, 29, 2000);
        assertEquals(word, Emulator.word());
        assertEquals(1, Emulator.field("wrongCount"));
    }

    @Test
    public void c_theMissLimitEndsWithTheStatsPanelAndCountsArePlayed() throws Exception {
        int before = score();
        Emulator.miss(5);
        Emulator.waitFor(4, 38, 5000);
        Emulator.waitFor(2, 10, 6000);
        // A lost word adds nothing to the score.
        assertEquals(before, score());
        assertEquals(2, Emulator.field("hintsUsed"));
        // The counters come in the order Storage.write adds them: milliseconds played, words
        // solved, games started; two words were solved in test a.
        DataInputStream counters = GameMIDlet.openRecord("hangman2stats");
        long time = counters.readLong();
        assertTrue(time > 10000L && time < 600000L);
        assertEquals(2L, counters.readLong());
        assertEquals(1L, counters.readLong());
        // The check is greater than zero, not -1, since the text starts with TOTAL.
        assertTrue(Storage.primaryText.toString().indexOf("WORDS 2") > 0);
    }

    @Test
    public void d_aNewCampaignPlaysEveryCategoryWhateverTheClockModeLeftOn() throws Exception {
        Emulator.press(Emulator.SELECT);
        assertEquals("SEND YOUR SCORE?", Emulator.dialog());
        Emulator.answer(Emulator.RIGHT_SOFT);
        Emulator.openCategories();
        for (int i = 0; i < 6; i++) {
            Emulator.press(Emulator.SELECT);
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(2, 7, 1000);
        Emulator.press(Emulator.SELECT);
        Emulator.waitForPlay();
        assertTrue(Arrays.equals(new boolean[]{true, true, true, true, true, true}, (boolean[]) Emulator.field("categoryUnlocked")));
    }
}
