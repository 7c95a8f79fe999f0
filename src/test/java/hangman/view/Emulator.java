package hangman.view;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the game in MicroEmulator's headless host, as the README starts it, and plays its keys. */
final class Emulator {

    /**
     * Key codes passed to keyPressed; digits, '#' and '*' go as their character codes.
     */
    static final int UP = -1, DOWN = -2, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Starts the game; with fresh set, the record stores of earlier runs are thrown away first. */
    static void start(boolean fresh) throws Exception {
        if (fresh) {
            // With "--rms file" the record stores are kept under this directory, so deleting it
            // makes the next start a first start.
            delete(new File(System.getProperty("user.home"), ".microemulator"));
        }
        Thread host = new Thread(() -> Headless.main(new String[]{"--usesystemclassloader", "--propertiesjad", "hangman.jad",
                "--rms", "file", "--resizableDevice", "132", "176", "z.playw.hangman2.GameMIDlet"}));
        // A daemon host lets the test JVM end while the emulator is still running.
        host.setDaemon(true);
        host.start();
    }

    /** A first start: English chosen, at the main menu. */
    static void startInEnglish() throws Exception {
        start(true);
        waitFor(2, 0, 25000);
        press(SELECT);
        waitFor(2, 3, 8000);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    static HangmanCanvas canvas() {
        return (HangmanCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Waits until the canvas shows the screen, failing after timeoutMs. */
    static void waitFor(int screenState, int state, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        // Polls every 20 ms, and both numbers must match, not just the screen.
        while (HangmanCanvas.screenState != screenState || HangmanCanvas.state != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("expected screen " + screenState + "/" + state + ", still at "
                        + HangmanCanvas.screenState + "/" + HangmanCanvas.state);
            }
            Thread.sleep(20);
        }
        // a list takes no move in its first 300 ms
        Thread.sleep(350);
    }

    static void press(int keyCode, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    /**
     * The key is held 100 ms, then 300 ms are left for the canvas to act before the next key.
     */
    static void press(int keyCode) throws Exception {
        HangmanCanvas canvas = canvas();
        canvas.keyPressed(keyCode);
        Thread.sleep(100);
        canvas.keyReleased(keyCode);
        Thread.sleep(300);
    }

    /** Types the letter by multi-tap on its key, as the keypad table of the language lays it out. */
    static void type(char letter) throws Exception {
        char[][] table = HangmanCanvas.activeCharTable;
        for (int key = 0; key < table.length; key++) {
            for (int i = 0; i < table[key].length; i++) {
                if (table[key][i] == letter) {
                    // A letter at position i on its key takes i + 1 taps, so the third letter of
                    // key 2 is three taps of '2'. The short gaps keep all taps within the
                    // one-second multi-tap window.
                    for (int n = 0; n <= i; n++) {
                        HangmanCanvas canvas = canvas();
                        canvas.keyPressed('0' + key);
                        Thread.sleep(80);
                        canvas.keyReleased('0' + key);
                        Thread.sleep(150);
                    }
                    return;
                }
            }
        }
        throw new AssertionError("no key for " + letter);
    }

    /** Tries a letter and waits until the game takes the next one. */
    static void guess(char letter) throws Exception {
        waitFor(4, 29, 10000);
        // The pause of over a second closes any letter still being tapped, so the new one starts
        // fresh.
        Thread.sleep(1100);
        type(letter);
        press(SELECT);
        Thread.sleep(300);
    }

    /** From the main menu to the category list of the clock mode. */
    static void openCategories() throws Exception {
        waitFor(2, 3, 10000);
        press(SELECT);
        waitFor(2, 7, 1000);
        press(DOWN);
        press(SELECT);
        waitFor(2, 8, 1000);
    }

    /** From the category list or the campaign's start, through the opening scenes to the first letter. */
    static void waitForPlay() throws Exception {
        // LEFT_SOFT skips the opening scene; when state 24 follows, it takes a second one.
        waitFor(4, 23, 10000);
        press(LEFT_SOFT);
        if (HangmanCanvas.state == 24) {
            press(LEFT_SOFT);
        }
        waitFor(4, 29, 10000);
    }

    static String word() throws Exception {
        return (String) field("currentWord");
    }

    /** Tries every letter of the word still hidden, in order. */
    static void solve() throws Exception {
        String word = word();
        for (int i = 0; i < word.length(); i++) {
            // Cells are read again on each pass because a guess shows every cell of that letter,
            // so its later repeats are skipped. Column 2 is 1 for a shown cell.
            if (((int[][]) field("cellPositions"))[i][2] == 0) {
                guess(word.charAt(i));
            }
        }
    }

    /** Tries letters that are not in the word, count times. */
    static void miss(int count) throws Exception {
        String word = word();
        // Walks down from 'Z', skipping letters in the word and those already in letters.
        for (char letter = 'Z'; count > 0; letter--) {
            if (word.indexOf(letter) < 0 && new String((char[]) field("letters")).indexOf(letter) < 0) {
                guess(letter);
                count--;
            }
        }
    }

    static void set(String name, Object value) throws Exception {
        Field field = HangmanCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(canvas(), value);
    }

    /** Runs one of the canvas's own methods, with int arguments. */
    static Object call(String method, int... args) throws Exception {
        // getDeclaredMethod matches only int parameters, so a method taking other types is not
        // found.
        Class<?>[] types = new Class<?>[args.length];
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = int.class;
            values[i] = args[i];
        }
        java.lang.reflect.Method m = HangmanCanvas.class.getDeclaredMethod(method, types);
        m.setAccessible(true);
        return m.invoke(canvas(), values);
    }

    /** Waits for a dialog over the canvas and returns its message. */
    static String dialog() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (canvas().overlay == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no dialog at screen " + HangmanCanvas.screenState + "/" + HangmanCanvas.state);
            }
            Thread.sleep(20);
        }
        Field message = DialogUtil.class.getDeclaredField("message");
        message.setAccessible(true);
        return (String) message.get(canvas().overlay);
    }

    /** Answers the dialog on screen with the key, and waits until it is gone. */
    static void answer(int keyCode) throws Exception {
        Object shown = canvas().overlay;
        press(keyCode);
        // Any other overlay, including the next dialog, counts as gone.
        while (canvas().overlay == shown) {
            Thread.sleep(20);
        }
    }

    /** The entries of the list on screen. */
    static String[] entries() throws Exception {
        String[] items = (String[]) field("items");
        // Entry 0 of items is skipped, and the list ends at the first empty string: {x, "PLAY",
        // "LANGUAGE", ""} gives PLAY and LANGUAGE.
        int end = 1;
        while (end < items.length && !items[end].equals("")) {
            end++;
        }
        return Arrays.copyOfRange(items, 1, end);
    }

    /** A second start of the game, in a JVM of its own: prints the first entry of the screen it opens on. */
    public static void main(String[] args) throws Exception {
        // The records of the earlier run are kept, so this start shows what they saved.
        start(false);
        long end = System.currentTimeMillis() + 20000;
        // && binds first, so this waits while not on screen 2, or while on screen 2 at neither
        // state 0 nor state 3.
        while (HangmanCanvas.screenState != 2 || HangmanCanvas.state != 0 && HangmanCanvas.state != 3) {
            if (System.currentTimeMillis() > end) {
                // On timeout it still prints, so the caller's assertion shows where the start
                // ended.
                break;
            }
            Thread.sleep(20);
        }
        Thread.sleep(200);
        System.out.println("screen " + HangmanCanvas.state + " " + ((String[]) field("items"))[1]);
        // Exits so the parent sees the output end and its read loop stops.
        System.exit(0);
    }

    /** A field of the running canvas, read as the player would see its effect. */
    static Object field(String name) throws Exception {
        Field field = HangmanCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas());
    }
}
