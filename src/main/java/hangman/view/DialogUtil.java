package hangman.view;

import javax.microedition.lcdui.Graphics;

/**
 * Modal dialogs drawn over the canvas through HangmanCanvas.overlay. Each call runs its own
 * loop on the game thread until it is answered: the left soft key, select or 5 is yes (or OK),
 * the right soft key is no. showProgress waits for a thread instead, and readText takes text
 * typed with the canvas's multi-tap input.
 */
public final class DialogUtil {

    private static final int MESSAGE = 0;
    private static final int QUESTION = 1;
    private static final int PROGRESS = 2;
    private static final int TEXT = 3;

    private final String message;
    private final String title;
    private final int kind;
    private final BitmapFont font;

    private DialogUtil(String message, String title, int kind, BitmapFont font) {
        this.message = message;
        this.title = title;
        this.kind = kind;
        this.font = font;
    }

    /** Type 0 shows a message, type 1 asks yes or no. Returns 1 for yes or OK, 2 for no. */
    public static int showDialog(String message, String title, int type, HangmanCanvas canvas, BitmapFont font) {
        // Any type other than 1 shows a message.
        return new DialogUtil(message, title, type == 1 ? QUESTION : MESSAGE, font).run(canvas, null);
    }

    public static void showProgress(String message, String title, HangmanCanvas canvas, Thread thread, BitmapFont font) {
        new DialogUtil(message, title, PROGRESS, font).run(canvas, thread);
    }

    /** Returns the text typed, at most maxLength characters, or "" when the player goes back. */
    public static String readText(String message, String title, HangmanCanvas canvas, int varId, int maxLength, BitmapFont font) {
        // The canvas input state is saved and put back, so input that was running before the
        // dialog goes on as it was.
        boolean wasEnabled = HangmanCanvas.textInputEnabled;
        int wasLength = HangmanCanvas.maxInputLength;
        HangmanCanvas.inputBuffer.setLength(0);
        HangmanCanvas.maxInputLength = maxLength;
        HangmanCanvas.textInputEnabled = true;
        int answer = new DialogUtil(message, title, TEXT, font).run(canvas, null);
        HangmanCanvas.textInputEnabled = wasEnabled;
        HangmanCanvas.maxInputLength = wasLength;
        String text = answer == 1 ? HangmanCanvas.inputBuffer.toString() : "";
        HangmanCanvas.inputBuffer.setLength(0);
        return text;
    }

    /**
     * The dialog polls every 60 ms and repaints before each check. The overlay stays set until an
     * answer is found.
     */
    private int run(HangmanCanvas canvas, Thread thread) {
        int answer = 0;
        canvas.overlay = this;
        HangmanCanvas.flushKeyPresses();
        while (answer == 0) {
            canvas.repaintNow();
            try {
                Thread.sleep(60L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            HangmanCanvas.flushKeyPresses();
            byte[] held = HangmanCanvas.keyHeld;
            if (kind == PROGRESS) {
                // A progress dialog ends with 1 once the thread has died. No key ends it.
                answer = thread.isAlive() ? 0 : 1;
            } else if (held[5] > 0 || held[4] > 0 || held[12] > 0 && kind != TEXT) {
                answer = 1;
            } else if (held[6] > 0 && kind != MESSAGE) {
                answer = 2;
            }
        }
        canvas.overlay = null;
        canvas.needsRepaint = true;
        canvas.redraw = true;
        return answer;
    }

    public void draw(Graphics g) {
        HangmanCanvas.clipScreen(g);
        g.setColor(0x550000);
        g.fillRect(4, 30, 124, 116);
        g.setColor(0xFFCC00);
        // The border is one pixel smaller than the fill, so it lies on the fill's last row and
        // column.
        g.drawRect(4, 30, 123, 115);
        int y = 34;
        if (title.length() > 0) {
            // Anchor 3 is HCENTER | VCENTER, so the text is centred both ways in its box.
            font.drawString(g, title, 8, y, 116, font.height, 3);
            y += font.height + font.lineSpacing;
        }
        // Text entry shows the typed text on its own line, followed by "_" as a cursor.
        String text = kind == TEXT ? message + "\n" + HangmanCanvas.inputBuffer + "_" : message;
        font.drawString(g, text, 8, y, 116, 140 - y, 3);
        if (kind != PROGRESS) {
            font.drawString(g, kind == QUESTION ? "OK / X" : kind == TEXT ? "OK / <" : "OK", 8, 132, 116, font.height, 3);
        }
    }
}
