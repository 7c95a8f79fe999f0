package hangman.view;

import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

import z.playw.hangman2.GameMIDlet;

public class ExitTest {

    @Test
    public void exitClosesTheGame() throws Exception {
        Emulator.start(true);
        Emulator.waitFor(2, 0, 25000);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(2, 3, 8000);
        GameMIDlet game = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 6; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.SELECT);
        Thread.sleep(1000);
        assertFalse(game.running);
        assertFalse(Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof HangmanCanvas);
    }
}
