/*
 * Checks the buy-the-extras entry of the main menu. Declining its dialog keeps the game running,
 * and accepting closes the game after the purchase request is printed with its data in hex. The
 * test decrypts that data with the canvas's own cipherBlock method and reads back a short item
 * number, a 16-byte key and a final byte.
 */
package hangman.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.junit.Test;
import org.microemu.MIDletBridge;

import z.playw.hangman2.GameMIDlet;

public class ExtrasTest {

    @Test
    public void buyingTheExtrasHandsTheEncryptedPurchaseToThePhoneAndCloses() throws Exception {
        Emulator.startInEnglish();
        GameMIDlet game = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        Emulator.press(Emulator.DOWN, 3);
        Emulator.press(Emulator.SELECT);
        assertEquals("BUY THE EXTRAS? THE GAME WILL CLOSE.", Emulator.dialog());
        // RIGHT_SOFT declines and returns to the main menu on the same entry, so the SELECT below
        // opens the dialog again.
        Emulator.answer(Emulator.RIGHT_SOFT);
        Emulator.waitFor(2, 3, 1000);
        assertTrue(game.running);

        Emulator.press(Emulator.SELECT);
        Emulator.dialog();
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The request is looked for in standard output, so output is captured here and restored in
        // finally even if the press fails.
        System.setOut(new PrintStream(printed, true));
        try {
            Emulator.press(Emulator.SELECT);
            Thread.sleep(1000);
        } finally {
            System.setOut(console);
        }
        assertFalse(game.running);
        String text = printed.toString();
        int at = text.indexOf(GameMIDlet.purchaseUrl + "?dat=");
        assertTrue(text, at >= 0);
        // The five characters skipped are "?dat="; the hex runs up to the first whitespace.
        String hex = text.substring(at + GameMIDlet.purchaseUrl.length() + 5).split("\\s")[0];

        // decrypted with the game's own cipher: the item number and key of hangman.jad
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Method cipher = HangmanCanvas.class.getDeclaredMethod("cipherBlock", byte[].class, int.class, boolean.class);
        cipher.setAccessible(true);
        byte[] plain = new byte[data.length];
        // Each call handles one 8-byte block at offset i of data, and its result goes to the same
        // offset in plain.
        for (int i = 0; i < data.length; i += 8) {
            System.arraycopy((byte[]) cipher.invoke(null, data, i, true), 0, plain, i, 8);
        }
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(plain));
        assertEquals("0421A2B3C4D5E6F708192A3B4C5D6E7F809", GameMIDlet.purchaseData);
        assertEquals(42, in.readShort());
        byte[] key = new byte[16];
        in.readFully(key);
        StringBuilder keyHex = new StringBuilder();
        for (byte b : key) {
            keyHex.append(String.format("%02X", b & 255));
        }
        assertEquals("1A2B3C4D5E6F708192A3B4C5D6E7F809", keyHex.toString());
        assertEquals(77, in.read());
    }
}
