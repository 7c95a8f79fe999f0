/*
 * Checks that the language chosen on the first start sets the menu texts and is kept for the next
 * start. The next start runs in a second JVM with the same user.home, and so with the same record
 * stores.
 */
package hangman.view;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

import z.playw.hangman2.GameMIDlet;

public class LanguageTest {

    @Test
    public void theChosenLanguageIsUsedAndKeptForTheNextStart() throws Exception {
        Emulator.start(true);
        Emulator.waitFor(2, 0, 25000);
        // The fourth language, index 3, gives the Italian menus.
        Emulator.press(Emulator.DOWN, 3);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(2, 3, 8000);
        assertEquals(3, GameMIDlet.languageIndex);
        assertEquals("GIOCA", Emulator.entries()[0]);
        assertEquals("screen 3 GIOCA", secondStart());

        // LINGUA, then DEUTSCH (the list opens on the language in use)
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(2, 4, 1000);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(2, 3, 1000);
        assertEquals("SPIELEN", Emulator.entries()[0]);
        assertEquals("screen 3 SPIELEN", secondStart());
    }

    /**
     * Runs Emulator.main in a new JVM and returns its last "screen " line, or null if it printed
     * none. The output is read to its end before waitFor, so the child cannot stall on a full
     * pipe.
     */
    private static String secondStart() throws Exception {
        Process process = new ProcessBuilder("java", "-Duser.home=" + System.getProperty("user.home"), "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), Emulator.class.getName()).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "ISO-8859-1"));
        String line;
        String last = null;
        while ((line = out.readLine()) != null) {
            if (line.startsWith("screen ")) {
                last = line;
            }
        }
        process.waitFor();
        return last;
    }
}
