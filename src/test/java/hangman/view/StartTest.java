/*
 * Starts the emulated game fresh, presses SELECT once, then checks the seven main menu entries, in
 * order.
 */
package hangman.view;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstStartAsksTheLanguageThenShowsTheMainMenu() throws Exception {
        Emulator.start(true);
        Emulator.waitFor(0, 0, 5000);
        Emulator.waitFor(2, 0, 20000);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(2, 2, 2000);
        Emulator.waitFor(2, 3, 8000);
        // assertArrayEquals compares position by position, so the listed order must match the
        // menu's order.
        assertArrayEquals(new String[]{"PLAY", "LANGUAGE", "ONLINE SCORES", "EXTRAS", "HELP", "ABOUT", "EXIT"},
                Emulator.entries());
    }
}
