/*
 * Walks the main menu, the help pages and the about screen of one game started once. Each test
 * first waits for the main menu and ends back on it.
 */
package hangman.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenusTest {

    @BeforeClass
    public static void startInEnglish() throws Exception {
        Emulator.startInEnglish();
    }

    private static Object selected() throws Exception {
        return Emulator.field("selectedItem");
    }

    @Test
    public void listsMoveWithArrowsAndDigitsWithinTheirEndsAndGoBack() throws Exception {
        Emulator.waitFor(2, 3, 1000);
        // UP on the first entry stays there, because lists stop at their ends.
        Emulator.press(Emulator.UP);
        assertEquals("PLAY", selected());
        Emulator.press(Emulator.DOWN);
        assertEquals("LANGUAGE", selected());
        // The digit 8 moves the selection down and 2 moves it up, like the arrows.
        Emulator.press('8');
        assertEquals("ONLINE SCORES", selected());
        Emulator.press('2');
        assertEquals("LANGUAGE", selected());
        // Eight presses from LANGUAGE overshoot the last entry, EXIT, and stay on it.
        Emulator.press(Emulator.DOWN, 8);
        assertEquals("EXIT", selected());
        Emulator.press('2', 8);
        assertEquals("PLAY", selected());
        // LEFT_SOFT and the digit 5 each open the play list at 2/7, and RIGHT_SOFT goes back to
        // the main menu.
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor(2, 7, 1000);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(2, 3, 1000);
        Emulator.press('5');
        Emulator.waitFor(2, 7, 1000);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(2, 3, 1000);
    }

    @Test
    public void helpPagesOpenAndScrollToTheirEnd() throws Exception {
        Emulator.waitFor(2, 3, 1000);
        Emulator.press(Emulator.DOWN, 4);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(2, 15, 1000);
        assertEquals("HOW TO PLAY", Emulator.entries()[0]);
        assertEquals("GAME MODES", Emulator.entries()[1]);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(2, 17, 1000);
        assertEquals(0, Emulator.field("scrollOffset"));
        Emulator.press(Emulator.DOWN);
        assertEquals(8, Emulator.field("scrollOffset"));
        int lines = ((short[][]) Emulator.field("wrappedLines")).length;
        // The furthest offset is the lines beyond one page at 12 per line; for example, 20 lines
        // with 10 per page give 120. At 8 per press, end / 8 + 2 presses go past it, so the clamp
        // is what gets checked.
        int end = (lines - (Integer) Emulator.field("linesPerPage")) * 12;
        assertTrue(end > 8);
        Emulator.press(Emulator.DOWN, end / 8 + 2);
        assertEquals(end, Emulator.field("scrollOffset"));
        Emulator.press(Emulator.UP, end / 8 + 2);
        assertEquals(0, Emulator.field("scrollOffset"));
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(2, 15, 1000);
        Emulator.press(Emulator.DOWN);
        // The second help page opens at state 16, and each RIGHT_SOFT goes back one level.
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(2, 16, 1000);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(2, 15, 1000);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(2, 3, 1000);
    }

    @Test
    public void aboutShowsTheNameAndTheVersionOfTheJad() throws Exception {
        Emulator.waitFor(2, 3, 1000);
        Emulator.press(Emulator.DOWN, 5);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(2, 14, 1000);
        assertTrue(Emulator.entries()[0].startsWith("HANGMAN V. 1.0.0\n\nA GAME OF WORDS"));
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(2, 3, 1000);
    }
}
