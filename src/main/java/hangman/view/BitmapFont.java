package hangman.view;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text renderer described by a .nfont file. The file is plain ISO-8859-1 text, one
 * "key=value" setting a line: size (small, medium or large), style (plain or bold), height
 * (the line height in pixels), lineSpacing (pixels between lines), color (hex RGB) and, if the
 * text needs one to stand out on any background, outline (hex RGB). The glyphs are the device's
 * own font at that size.
 *
 * Line tables, as wrapText and wrapLines return them, hold one row a line: the index of its
 * first character, the index of its last character (inclusive) and its width in pixels.
 */
public final class BitmapFont {

    public byte height;
    public int lineSpacing;
    private final Font font;
    private final int color;
    private final int outline;

    private BitmapFont(Font font, int height, int lineSpacing, int color, int outline) {
        this.font = font;
        // The height is kept in a byte, so only line heights from 0 to 127 survive the cast
        // unchanged.
        this.height = (byte) height;
        this.lineSpacing = lineSpacing;
        this.color = color;
        this.outline = outline;
    }

    /**
     * A read or parse error is printed and the settings read before it are kept. Keys never given
     * fall back to small, plain, white, no outline and the device font's own height.
     */
    public static BitmapFont create(InputStream in) {
        int size = Font.SIZE_SMALL;
        int style = Font.STYLE_PLAIN;
        int height = -1;
        int lineSpacing = 0;
        int color = 0xFFFFFF;
        int outline = -1;
        try {
            StringBuffer text = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                // Each byte becomes one char of the same value, which is what reads the file as
                // ISO-8859-1.
                text.append((char) c);
            }
            in.close();
            String[] lines = split(text.toString(), '\n');
            for (int i = 0; i < lines.length; i++) {
                int eq = lines[i].indexOf('=');
                if (eq < 0) {
                    // Lines without '=' are skipped, which includes blank lines and the empty
                    // piece after a final newline. trim() below also drops a '\r' left by CRLF
                    // files.
                    continue;
                }
                String key = lines[i].substring(0, eq).trim();
                String value = lines[i].substring(eq + 1).trim();
                if (key.equals("size")) {
                    // Any size other than "large" or "medium" gives small.
                    size = value.equals("large") ? Font.SIZE_LARGE : value.equals("medium") ? Font.SIZE_MEDIUM : Font.SIZE_SMALL;
                } else if (key.equals("style")) {
                    style = value.equals("bold") ? Font.STYLE_BOLD : Font.STYLE_PLAIN;
                } else if (key.equals("height")) {
                    height = Integer.parseInt(value);
                } else if (key.equals("lineSpacing")) {
                    lineSpacing = Integer.parseInt(value);
                } else if (key.equals("color")) {
                    // Read as hex, so "FF8000" gives 0xFF8000.
                    color = Integer.parseInt(value, 16);
                } else if (key.equals("outline")) {
                    outline = Integer.parseInt(value, 16);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Font font = Font.getFont(Font.FACE_SYSTEM, style, size);
        // A height of -1 means no height was given in the file.
        return new BitmapFont(font, height < 0 ? font.getHeight() : height, lineSpacing, color, outline);
    }

    /**
     * Empty pieces are kept, so "a\nb\n" gives "a", "b" and "".
     */
    private static String[] split(String text, char separator) {
        java.util.Vector parts = new java.util.Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) != -1) {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public int charWidth(char c) {
        return font.charWidth(c);
    }

    public int stringWidth(char[] text) {
        return font.charsWidth(text, 0, text.length);
    }

    /** Breaks text into lines no wider than width, at spaces where it can and at '\n' always. */
    public short[][] wrapText(char[] text, int width) {
        return wrap(text, width, this, 0, 0);
    }

    /** The same breaking for text set in fixed cells of cellWidth pixels with gap pixels between them. */
    public static short[][] wrapLines(char[] text, int width, int cellWidth, int gap) {
        return wrap(text, width, null, cellWidth, gap);
    }

    /**
     * A null font means fixed cells. Each line always takes at least one character, even one wider
     * than width, so the loop always moves on.
     */
    private static short[][] wrap(char[] text, int width, BitmapFont font, int cellWidth, int gap) {
        java.util.Vector rows = new java.util.Vector();
        int start = 0;
        while (start < text.length) {
            int end = start;
            int lastSpace = -1;
            int w = 0;
            while (end < text.length && text[end] != '\n') {
                // In cell mode a gap is counted before every character but the line's first: three
                // 8-pixel cells with gap 2 give 8 + 10 + 10 = 28.
                int cw = font != null ? font.charWidth(text[end]) : cellWidth + (end > start ? gap : 0);
                if (w + cw > width && end > start) {
                    break;
                }
                if (text[end] == ' ') {
                    lastSpace = end;
                }
                w += cw;
                end++;
            }
            int next;
            // A line goes back to its last space only when width ended it, not '\n' or the end of
            // text. The space is dropped: the row ends just before it and the next row starts just
            // after it. A space at the line's first position does not count.
            if (end < text.length && text[end] != '\n' && lastSpace > start) {
                end = lastSpace;
                next = lastSpace + 1;
            } else {
                // The '\n' belongs to neither line. A line holding only '\n' gives a row whose end
                // is start - 1 and whose width is 0. Text ending in '\n' adds no empty row after
                // it.
                next = end < text.length && text[end] == '\n' ? end + 1 : end;
            }
            // The indices and width are cast to short, so they must stay below 32768.
            rows.addElement(new short[]{(short) start, (short) (end - 1), (short) measure(text, start, end, font, cellWidth, gap)});
            start = next;
        }
        short[][] result = new short[rows.size()][];
        rows.copyInto(result);
        return result;
    }

    private static int measure(char[] text, int start, int end, BitmapFont font, int cellWidth, int gap) {
        if (end <= start) {
            return 0;
        }
        // This matches the sum wrap builds: n cells and n - 1 gaps.
        return font != null ? font.font.charsWidth(text, start, end - start) : (end - start) * cellWidth + (end - start - 1) * gap;
    }

    /** Draws one line of text at the anchor point (Graphics anchor constants). */
    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        int w = font.stringWidth(text);
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            // The shifts use the line height, not the font's own height, so a custom height moves
            // the text too.
            x -= w >> 1;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= height >> 1;
        }
        char[] chars = text.toCharArray();
        drawChars(g, chars, 0, chars.length, x, y);
    }

    private void drawChars(Graphics g, char[] text, int start, int length, int x, int y) {
        g.setFont(font);
        // The outline is four copies offset one pixel each way, drawn first so the text covers
        // their middle.
        if (outline >= 0) {
            g.setColor(outline);
            g.drawChars(text, start, length, x - 1, y, Graphics.TOP | Graphics.LEFT);
            g.drawChars(text, start, length, x + 1, y, Graphics.TOP | Graphics.LEFT);
            g.drawChars(text, start, length, x, y - 1, Graphics.TOP | Graphics.LEFT);
            g.drawChars(text, start, length, x, y + 1, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(color);
        g.drawChars(text, start, length, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws text wrapped into the box, placed inside it by the anchor's horizontal and vertical parts. */
    public void drawString(Graphics g, String text, int x, int y, int width, int boxHeight, int anchor) {
        char[] chars = text.toCharArray();
        drawWrappedText(g, chars, x, y, width, boxHeight, anchor, wrapText(chars, width));
    }

    public void drawWrappedText(Graphics g, char[] text, int x, int y, int width, int boxHeight, int anchor, short[][] lines) {
        // Spacing falls only between lines: 3 lines of height 12 with spacing 2 give 3 * 14 - 2 =
        // 40.
        int blockHeight = lines.length * (height + lineSpacing) - lineSpacing;
        if ((anchor & Graphics.VCENTER) != 0) {
            y += (boxHeight - blockHeight) >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y += boxHeight - blockHeight;
        }
        drawLines(g, text, lines, x, y, width, anchor, 0, lines.length);
    }

    /** Draws count lines of the table from line first on, the first line's top at y. */
    public void drawLines(Graphics g, char[] text, short[][] lines, int x, int y, int width, int anchor, int first, int count) {
        for (int i = first; i < first + count && i < lines.length; i++) {
            int lineX = x;
            if ((anchor & Graphics.RIGHT) != 0) {
                lineX = x + width - lines[i][2];
            } else if ((anchor & Graphics.HCENTER) != 0) {
                lineX = x + ((width - lines[i][2]) >> 1);
            }
            // An empty row draws nothing but still takes a line's height below.
            if (lines[i][1] >= lines[i][0]) {
                drawChars(g, text, lines[i][0], lines[i][1] - lines[i][0] + 1, lineX, y);
            }
            y += height + lineSpacing;
        }
    }
}
