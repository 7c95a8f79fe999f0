/*
 * Checks that EXIT on the main menu, reached by six DOWN presses from PLAY, stops the game: the
 * MIDlet reports it is not running and the display no longer shows the canvas.
 */
package hangman.view;

import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

import z.playw.hangman2.GameMIDlet;

public class ExitTest {

    @Test
    public void exitClosesTheGame() throws Exception {
        Emulator.startInEnglish();
        GameMIDlet game = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        Emulator.press(Emulator.DOWN, 6);
        Emulator.press(Emulator.SELECT);
        Thread.sleep(1000);
        assertFalse(game.running);
        assertFalse(Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof HangmanCanvas);
    }
}
