/*
 * Checks that a campaign left through the pause menu is saved and continued, that starting anew
 * asks first, and that a lost game is not offered again. The tests run in name order on one game,
 * each going on from where the last stopped.
 */
package hangman.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

    @BeforeClass
    public static void startInEnglish() throws Exception {
        Emulator.startInEnglish();
    }

    /** Main menu, PLAY, CAMPAIGN. */
    private static void chooseCampaign() throws Exception {
        Emulator.waitFor(2, 3, 10000);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(2, 7, 1000);
        Emulator.press(Emulator.SELECT);
    }

    /** Pause menu, MAIN MENU. */
    private static void leave() throws Exception {
        // During play, RIGHT_SOFT opens the pause menu at 5/47.
        Emulator.waitFor(4, 29, 10000);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(5, 47, 1000);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
    }

    @Test
    public void a_aLeftCampaignContinuesAsItWas() throws Exception {
        chooseCampaign();
        Emulator.waitForPlay();
        // Solving the first word and then making one miss and one hit in the second leaves saved
        // progress of every kind to compare.
        Emulator.solve();
        Emulator.waitFor(4, 29, 15000);
        int firstCategory = (Integer) Emulator.field("categoryIndex");
        String word = Emulator.word();
        Emulator.miss(1);
        Emulator.guess(word.charAt(0));
        Emulator.waitFor(4, 29, 5000);
        int category = (Integer) Emulator.field("categoryIndex");
        int[][] cells = (int[][]) Emulator.field("cellPositions");
        int score = (Integer) Emulator.field("score");
        long time = (Long) Emulator.field("elapsed");
        char missed = ((char[]) Emulator.field("letters"))[0];
        boolean[][] found = (boolean[][]) Emulator.field("found");
        // This copy keeps the first category's flags as they were now; played notes which
        // categories have a found array.
        boolean[] used = found[firstCategory].clone();
        boolean[] played = new boolean[6];
        for (int i = 0; i < 6; i++) {
            played[i] = found[i] != null;
        }
        leave();
        Emulator.waitFor(2, 3, 2000);

        // nothing of the game is left in memory: all that comes back comes from the records
        Emulator.set("currentWord", "");
        Emulator.set("score", 0);
        Emulator.set("found", new boolean[6][]);
        Emulator.set("cellPositions", null);
        Emulator.set("categoryIndex", -1);
        chooseCampaign();
        // A saved campaign brings up the 2/9 list with CONTINUE as its first entry.
        Emulator.waitFor(2, 9, 1000);
        assertEquals("CONTINUE", Emulator.entries()[0]);
        Emulator.press(Emulator.SELECT);
        Emulator.waitForPlay();
        assertEquals(word, Emulator.word());
        assertEquals(category, Emulator.field("categoryIndex"));
        assertArrayEquals(cells, (int[][]) Emulator.field("cellPositions"));
        assertEquals(score, Emulator.field("score"));
        assertEquals(1, Emulator.field("wrongCount"));
        assertEquals(missed, ((char[]) Emulator.field("letters"))[0]);
        // Time can grow while play resumes, so only a lower bound holds.
        assertTrue((Long) Emulator.field("elapsed") >= time);
        assertArrayEquals(played, (boolean[]) Emulator.field("categoryCompleted"));

        // the first word's category, when it comes up again, keeps the words already played
        Emulator.set("categoryIndex", firstCategory);
        Emulator.call("loadLanguageTable");
        Emulator.call("loadCategoryFlags", firstCategory);
        assertArrayEquals(used, ((boolean[][]) Emulator.field("found"))[firstCategory]);
    }

    @Test
    public void b_aNewGameAsksFirstThenStartsAtZero() throws Exception {
        leave();
        chooseCampaign();
        Emulator.waitFor(2, 9, 1000);
        // The second entry asks at 2/18; RIGHT_SOFT backs out to 2/9, and the second try confirms
        // with SELECT.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(2, 18, 1000);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(2, 9, 1000);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(2, 18, 1000);
        Emulator.press(Emulator.SELECT);
        Emulator.waitForPlay();
        assertEquals(0, Emulator.field("score"));
        assertEquals(0, Emulator.field("wrongCount"));
        assertEquals(6, Emulator.field("maxWrong"));
    }

    @Test
    public void c_aLostGameIsNotOffered() throws Exception {
        // Six misses lose the game, which ends on 2/10.
        Emulator.miss(6);
        Emulator.waitFor(2, 10, 10000);
        Emulator.press(Emulator.SELECT);
        chooseCampaign();
        // Without a saved game the campaign goes straight to play, skipping 2/9, and starts with
        // no misses.
        Emulator.waitForPlay();
        assertEquals(0, Emulator.field("wrongCount"));
    }
}
