package z.playw.hangman2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import hangman.view.HangmanCanvas;

/**
 * The MIDlet the host starts. It shows the one HangmanCanvas and runs its game loop on a thread
 * of its own; when the canvas ends the loop with running cleared, the MIDlet leaves the host.
 * The settings (language and score-server code) are kept in the record "hangman2set"; the
 * switches and addresses are the application properties of the JAD.
 */
public class GameMIDlet extends MIDlet implements Runnable {

    public static final String[] languageSuffixes = {"en", "fr", "de", "it", "es"};
    /** The chosen language, an index into languageSuffixes; -1 until one is chosen. */
    public static int languageIndex = -1;
    public static boolean scoresEnabled;
    public static boolean extrasEnabled;
    public static String version = "";
    public static String scoreUrl = "";
    public static String purchaseUrl = "";
    public static String purchaseData = "";
    public static String playerName = "";
    public static String registeredCode = "";
    public static String enteredCode = "";

    public boolean running;
    private HangmanCanvas canvas;

    protected void startApp() {
        // A later startApp, as after a pause, returns here so the canvas and the loop thread are
        // not made twice.
        if (canvas != null) {
            return;
        }
        version = property("MIDlet-Version", "");
        // Only the exact value "true", after trimming, turns a switch on.
        scoresEnabled = property("Scores-Enabled", "false").equals("true");
        extrasEnabled = property("Extras-Enabled", "false").equals("true");
        scoreUrl = property("Score-URL", "");
        purchaseUrl = property("Purchase-URL", "");
        purchaseData = property("Purchase-Data", "");
        // The settings are loaded before the canvas is made, so the canvas sees them.
        loadSettings();
        canvas = new HangmanCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
        // running is set before the loop starts. The loop clears it to leave the host.
        running = true;
        new Thread(this).start();
    }

    private String property(String name, String fallback) {
        String value = getAppProperty(name);
        return value == null ? fallback : value.trim();
    }

    public void run() {
        canvas.gameLoop();
        // If the loop returns with running still set, the MIDlet stays in the host.
        if (!running) {
            destroyApp(true);
            notifyDestroyed();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    /** Called once languageIndex holds a new choice: keeps it for the next start. */
    public static void applyLanguage() {
        saveSettings();
    }

    private static void loadSettings() {
        DataInputStream in = openRecord("hangman2set");
        if (in == null) {
            return;
        }
        try {
            // This layout (a byte, then two UTF strings) must match saveSettings. readByte is
            // signed, so a stored -1 reads back as -1.
            languageIndex = in.readByte();
            registeredCode = in.readUTF();
            playerName = in.readUTF();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveSettings() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            // Only the low 8 bits are written, which is enough for -1 and the five indices.
            out.writeByte(languageIndex);
            out.writeUTF(registeredCode);
            out.writeUTF(playerName);
            saveRecord("hangman2set", buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Stores the buffer's bytes as the one record of the named record store. */
    public static void saveRecord(String name, ByteArrayOutputStream data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            byte[] bytes = data.toByteArray();
            // The store is kept to one record, id 1. The first save adds it and later saves
            // overwrite it.
            if (store.getNumRecords() == 0) {
                store.addRecord(bytes, 0, bytes.length);
            } else {
                store.setRecord(1, bytes, 0, bytes.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The named record to read, or null when there is none. */
    public static DataInputStream openRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] bytes = store.getRecord(1);
            store.closeRecordStore();
            // A record stored with no bytes gives an empty stream. A missing store or any other
            // error gives null.
            return new DataInputStream(new ByteArrayInputStream(bytes == null ? new byte[0] : bytes));
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads a string sent as a length byte and that many bytes. */
    public static String readString(InputStream in) throws IOException {
        // The length is one unsigned byte, so at most 255 bytes. new String uses the platform's
        // default encoding.
        byte[] bytes = new byte[in.read()];
        new DataInputStream(in).readFully(bytes);
        return new String(bytes);
    }
}
