package hangman.view;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Frames and animations read from a sheet file (.ajo or .aej). The file is plain text, one
 * entry a line: "frame W H RRGGBB" adds the next frame, a W x H box of one colour, and
 * "anim MS F1 F2 ..." adds the next animation, showing each listed frame for MS milliseconds.
 * A frame of colour -1 is see-through: it takes its place but draws nothing.
 * Lines starting with '#' are comments.
 */
public final class SpriteSheet {

    private int[][] frames;
    private int[][] animations;

    public SpriteSheet(InputStream in) {
        Vector frameList = new Vector();
        Vector animList = new Vector();
        try {
            StringBuffer line = new StringBuffer();
            int c;
            do {
                c = in.read();
                // End of file also ends a line, so a last line with no newline is still parsed.
                if (c == '\n' || c == -1) {
                    parseLine(line.toString().trim(), frameList, animList);
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            } while (c != -1);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        frames = new int[frameList.size()][];
        frameList.copyInto(frames);
        animations = new int[animList.size()][];
        animList.copyInto(animations);
    }

    /**
     * The .aej sheets are opened with a frame list, a flag and a length as well; this plain
     * format carries all it needs in the file, so they are not used.
     */
    public SpriteSheet(InputStream in, int[] ids, boolean flag, int length) {
        this(in);
    }

    private static void parseLine(String line, Vector frameList, Vector animList) {
        if (line.length() == 0 || line.charAt(0) == '#') {
            return;
        }
        Vector words = new Vector();
        int start = 0;
        // Words are split on single spaces, and runs of spaces give no empty words.
        for (int i = 0; i <= line.length(); i++) {
            if (i == line.length() || line.charAt(i) == ' ') {
                if (i > start) {
                    words.addElement(line.substring(start, i));
                }
                start = i + 1;
            }
        }
        String kind = (String) words.elementAt(0);
        // A frame gives {W, H, colour}; an animation gives {MS, F1, F2, ...}.
        int[] values = new int[words.size() - 1];
        for (int i = 0; i < values.length; i++) {
            String word = (String) words.elementAt(i + 1);
            // Only a frame's third value is hex: "frame 8 8 FF0000" gives {8, 8, 0xFF0000}, and
            // "-1" still reads as -1.
            values[i] = kind.equals("frame") && i == 2 ? Integer.parseInt(word, 16) : Integer.parseInt(word);
        }
        (kind.equals("frame") ? frameList : animList).addElement(values);
    }

    public int getFrameWidth(int frame) {
        return frames[frame][0];
    }

    public int getFrameHeight(int frame) {
        return frames[frame][1];
    }

    public void drawFrame(Graphics g, int frame, int x, int y, byte transform) {
        // A negative colour draws nothing.
        if (frames[frame][2] >= 0) {
            g.setColor(frames[frame][2]);
            g.fillRect(x, y, frames[frame][0], frames[frame][1]);
        }
    }

    /** Draws a frame placed by a Graphics anchor instead of its top left corner. */
    public void draw(Graphics g, int frame, int x, int y, byte transform, int anchor) {
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= frames[frame][0];
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= frames[frame][0] >> 1;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= frames[frame][1];
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= frames[frame][1] >> 1;
        }
        drawFrame(g, frame, x, y, transform);
    }

    /**
     * Draws the frame of the animation that is showing time ms after it started. Returns that
     * frame, or -1 once an animation that does not loop has played through (its last frame is
     * drawn then).
     */
    public int drawAnimation(Graphics g, int anim, long time, int x, int y, byte transform, boolean loop) {
        int[] a = animations[anim];
        // This counts the frames, not counting the MS entry.
        int count = a.length - 1;
        // Negative times count as 0. With {100, 3, 4, 5}, time 250 gives step 2 and frame 5.
        // Looping at 350 gives step 3, and 3 % 3 = 0 brings back frame 3. Not looping at 300 draws
        // frame 5 and returns -1.
        long step = (time < 0 ? 0 : time) / a[0];
        int result;
        if (loop) {
            result = a[1 + (int) (step % count)];
        } else if (step >= count) {
            drawFrame(g, a[count], x, y, transform);
            return -1;
        } else {
            result = a[1 + (int) step];
        }
        drawFrame(g, result, x, y, transform);
        return result;
    }

    public int drawAnimation(Graphics g, int anim, long time, int x, int y, byte transform) {
        return drawAnimation(g, anim, time, x, y, transform, true);
    }

    public void drawLoop(Graphics g, int anim, long time, int x, int y, boolean loop) {
        drawAnimation(g, anim, time, x, y, (byte) 0, loop);
    }
}
