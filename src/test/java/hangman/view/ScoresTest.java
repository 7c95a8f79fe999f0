/*
 * Checks online scores against a score server run as a separate process from
 * stubs/ScoreServer.java on port 8098. In name order on one game: the first table registers a
 * player code, two sent scores come back ranked with that code, and a stopped server or one that
 * does not know the code is reported before going back to the score list.
 */
package hangman.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import z.playw.hangman2.GameMIDlet;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoresTest {

    /**
     * c_ stops this process and starts a new one in its place.
     */
    private static Process server;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        startServer();
        Emulator.startInEnglish();
    }

    /** The score server stand-in, on the port the JAD names. */
    private static void startServer() throws Exception {
        server = new ProcessBuilder("java", "stubs/ScoreServer.java", "8098").redirectErrorStream(true).start();
        // Blocks until the server prints its first line, so no request goes out before it is
        // listening.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /** Main menu, ONLINE SCORES, then the table's entry. */
    private static void openTable(int entry) throws Exception {
        // Two DOWN presses reach ONLINE SCORES, whose list is at 2/13; entry then picks a table,
        // counting from 0.
        Emulator.waitFor(2, 3, 10000);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(2, 13, 1000);
        Emulator.press(Emulator.DOWN, entry);
        Emulator.press(Emulator.SELECT);
    }

    /** A campaign game that solves one word, then sends its score from the stats panel. */
    private static void playAndSend() throws Exception {
        Emulator.waitFor(2, 3, 10000);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(2, 7, 1000);
        Emulator.press(Emulator.SELECT);
        Emulator.waitForPlay();
        // After one solved word, misses up to maxWrong end the game on the stats panel at 2/10,
        // where SELECT offers to send.
        Emulator.solve();
        Emulator.waitFor(4, 29, 15000);
        Emulator.miss((Integer) Emulator.field("maxWrong"));
        Emulator.waitFor(2, 10, 10000);
        Emulator.press(Emulator.SELECT);
        assertEquals("SEND YOUR SCORE?", Emulator.dialog());
        Emulator.answer(Emulator.SELECT);
        Emulator.waitFor(2, 11, 10000);
    }

    @Test
    public void a_theFirstTableRegistersThePlayer() throws Exception {
        openTable(0);
        assertEquals("ONLINE SCORES NEED A PLAYER CODE. GET ONE NOW?", Emulator.dialog());
        Emulator.answer(Emulator.SELECT);
        assertTrue(Emulator.dialog().startsWith("YOUR PLAYER CODE IS "));
        // The code kept after registering is three characters long.
        assertEquals(3, GameMIDlet.registeredCode.length());
        assertEquals("YOUR PLAYER CODE IS " + GameMIDlet.registeredCode, Emulator.dialog());
        Emulator.answer(Emulator.SELECT);
        Emulator.waitFor(2, 11, 10000);
        // No score has been sent yet, so the table has no rows.
        assertEquals(0, HangmanCanvas.animationFrames.length);
        Emulator.press(Emulator.SELECT);
    }

    @Test
    public void b_sentScoresComeBackInOrderWithThePlayersCode() throws Exception {
        playAndSend();
        // The score just sent is marked on row 1 of the table.
        assertEquals(1, HangmanCanvas.highlightedRow);
        Emulator.press(Emulator.SELECT);
        playAndSend();
        Emulator.press(Emulator.SELECT);
        openTable(1);
        Emulator.waitFor(2, 11, 10000);
        HangmanCanvas.Entry[] rows = HangmanCanvas.animationFrames;
        assertEquals(2, rows.length);
        // Rows come highest first, are numbered from 1, and both carry this player's code.
        assertTrue(rows[0].value >= rows[1].value && rows[1].value > 0);
        for (int i = 0; i < 2; i++) {
            assertEquals(i + 1, rows[i].index);
            assertEquals(GameMIDlet.registeredCode, rows[i].code);
        }
        Emulator.press(Emulator.SELECT);
    }

    @Test
    public void c_aServerDownOrAWrongCodeSaysSoAndGoesBack() throws Exception {
        server.destroy();
        // Waiting for the process to end makes sure nothing answers on the port when the table is
        // opened.
        server.waitFor();
        openTable(0);
        assertEquals("CONNECTION ERROR. TRY AGAIN?", Emulator.dialog());
        // RIGHT_SOFT declines the retry and goes back to the score list.
        Emulator.answer(Emulator.RIGHT_SOFT);
        Emulator.waitFor(2, 13, 2000);
        Emulator.press(Emulator.RIGHT_SOFT);

        // a new server knows none of the codes the old one handed out
        startServer();
        openTable(0);
        assertEquals("THE SERVER DOES NOT KNOW YOUR CODE. ENTER ANOTHER ONE?", Emulator.dialog());
        Emulator.answer(Emulator.SELECT);
        assertEquals("ENTER YOUR CODE", Emulator.dialog());
        for (char letter : "ABC".toCharArray()) {
            // Over a second between letters ends each multi-tap letter, so three separate letters
            // are typed.
            Thread.sleep(1100);
            Emulator.type(letter);
        }
        assertEquals("ABC", HangmanCanvas.inputBuffer.toString());
        Emulator.answer(Emulator.SELECT);
        assertEquals("THIS CODE IS NOT VALID.", Emulator.dialog());
        Emulator.answer(Emulator.SELECT);
        Emulator.waitFor(2, 13, 2000);
        // After the rejected code, no code is kept.
        assertEquals("", GameMIDlet.registeredCode);
    }
}
