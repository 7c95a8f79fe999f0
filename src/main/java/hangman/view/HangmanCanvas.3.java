package hangman.view;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.hangman2.GameMIDlet;

/**
 * The game's single drawing surface. paint dispatches on screenState and then on state. The redraw
 * flag requests a full repaint of the current state, and the other boolean flags request repaints
 * of single parts.
 */
public final class HangmanCanvas extends Canvas {

    // LOCALISATION — English, French, German, Italian, Spanish
    private static final String[] languageNames = {
        "LANGUAGE", "LANGUE", "SPRACHE", "LINGUA", "IDIOMA"
    };
    /**
     * Indexed directly by number throughout paint, so the entry order must not change.
     */
    private static String[] texts;

    // MENU OPTIONS
    private static String[] optionTexts;

    // BUILT-IN FONTS
    public static BitmapFont textRenderer;
    public static BitmapFont frameRenderer;

    private static SpriteSheet clockSprite;
    private boolean active; // true while Canvas is in foreground
    private long frameTime;
    private long pauseTime;
    public long currentTime;
    private GameMIDlet midlet;

    /**
     * Static, so the screen selection is shared by every instance.
     */
    public static byte screenState = 0;
    public static byte state;
    public long startTime;
    private boolean started;
    private boolean resumed;
    private boolean hintShown;
    private boolean loaded;
    private boolean finished;
    private boolean stopped;
    private boolean waiting;
    private boolean dirty2;
    public boolean needsRepaint;

    // ── Progress bar (loading screens) ───────────────────────────────────
    private byte menuCursor = 0;
    private int barWidth;
    public boolean blinkVisible = false;
    public String message = "";
    /**
     * The number of loading steps. At 0 the progress bar is not filled, which also avoids dividing
     * by zero.
     */
    private static byte initStep = 0;

    private static SpriteSheet backgroundSprite;
    private static SpriteSheet bodySprite;
    private static SpriteSheet fontBold;
    private static SpriteSheet fontHeader;
    private static SpriteSheet cursorSprite;
    private static Image background;

    // ── Cheat mode ────────────────────────────────────
    public static boolean cheated = false;

    /**
     * Indexed by character position in currentWord: [0] is x, [1] is y, and [2] is 1 once the
     * letter is revealed.
     */
    private int[][] cellPositions;
    /**
     * Indexed like cellPositions. An entry of 1 marks a cell that is repainted as a guessed
     * letter.
     */
    private int[] guessed;
    /**
     * Each row is an inclusive start and end position in currentWord.
     */
    private short[][] hintGrid;
    private String currentWord = "";
    private int score;
    private String inputText = "";
    private int categoryIndex = -1;
    public byte difficulty = 0;
    /**
     * Read at wrongCount - 1 for the latest miss's row.
     */
    private char[] letters;
    /**
     * The figure frame offsets use 6 - maxWrong, so values above 6 would give negative offsets.
     */
    private int maxWrong = 6;
    private boolean bonusReady = false;
    private int wrongCount = 0;
    private int cursorX4;
    private int cursorPos;
    private int extraSlots;
    private long lastInputTime;
    private boolean confirmed2 = false;
    private long elapsedTime;
    private static int frameCounter;

    // ── REPAINT FLAGS ─────────────────────────────────────────────────────────
    private boolean animating;
    private boolean drawn;
    private boolean fontReady;
    private boolean canPlay;
    private boolean canPause;
    private boolean canRestart;
    public boolean redraw;
    private boolean blinking;
    private boolean flashing;
    private boolean armed;
    private boolean hasTimeout;
    private boolean flashOn;
    private boolean isLocked;
    private boolean countdown;
    private boolean animating2;
    private long animOffset;

    // ── LAYOUT ───────────────────────────────────────────────────────────────
    private int figureX;
    private int colOffset;
    private int figureStep;
    private int cursorX3;
    private int cursorY;
    private int textX;
    private int textX2;
    private int textWidth;
    public int bottomBarHeight;
    public int bannerHeight;
    private int bodyX;
    private int bodyX2;
    private int hintLength;
    private int bodySwing;
    private int hintHeight;
    public int lifeCount;
    public int boardY;

    public DialogUtil overlay;

    public final void paint(Graphics graphics) {
        // Nothing is painted while the Canvas is not in the foreground.
        if (!active) {
            return;
        }

        // ── Dialog overlay takes priority over everything ─────────────────────
        if (overlay != null) {
            overlay.draw(graphics);
            return;
        }

        // The outer switch picks the screen and the inner switch the state. All coordinates assume
        // a fixed 132 by 176 display.
        switch (screenState) {

            case 4 -> {
                switch (state) {
                    case 20 -> {
                        if (redraw) {
                            if (redraw || fontReady) {
                                // The clip covers only the band between the banner and the bottom
                                // bar. With bannerHeight 20 and bottomBarHeight 16 that is y 20 to
                                // 160, 140 pixels high.
                                graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                                // The background and the letter grid both shift left by
                                // frameCounter, so they scroll together. Anchor 20 is TOP | LEFT.
                                graphics.drawImage(background, -frameCounter, bannerHeight + 3, 20);
                                drawLetterGrid(graphics, -frameCounter);
                                fontReady = false;
                            }
                            if (redraw || animating) {
                                drawTileRow(graphics);
                                animating = false;
                            }
                            if (redraw || drawn) {
                                paintMenu(graphics);
                                drawn = false;
                            }
                            if (redraw || canPause) {
                                drawFrameLines(graphics);
                                canPlay = false;
                            }
                            redraw = false;
                        }
                    }

                    case 21 -> {
                        if (redraw) {
                            // Both the background and the letter grid are offset by bodyX here.
                            graphics.drawImage(background, bodyX, bannerHeight + 3, 20);
                            drawLetterGrid(graphics, bodyX);
                            if (redraw || animating) {
                                drawTileRow(graphics);
                                animating = false;
                            }
                            if (redraw || drawn) {
                                paintMenu(graphics);
                                drawn = false;
                            }
                            if (redraw || canPause) {
                                drawFrameLines(graphics);
                            }
                        }
                    }

                    case 22 -> {
                        if (redraw) {
                            if (redraw || animating) {
                                drawTileRow(graphics);
                                animating = false;
                            }
                            if (redraw || fontReady) {
                                graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                                graphics.drawImage(background, 0, bannerHeight + 3, 20);
                                drawLetterGrid(graphics, 0);
                            }
                            if (redraw || drawn) {
                                paintMenu(graphics);
                                drawn = false;
                            }
                            if (redraw || canPause) {
                                drawFrameLines(graphics);
                                canPlay = false;
                            }
                            clipScreen(graphics);
                            bodySprite.drawFrame(graphics, 0, bodyX2, hintLength, (byte) 0);
                            if (hintShown) {
                                paintPlayButton(graphics);
                            }
                        }
                    }

                    case 23 -> {
                        if (redraw) {
                            if (redraw || animating) {
                                drawTileRow(graphics);
                                animating = false;
                            }
                            if (redraw || fontReady) {
                                graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                                graphics.drawImage(background, 0, bannerHeight + 3, 20);
                                drawLetterGrid(graphics, 0);
                                drawLetterGrid(graphics, 0);
                                fontReady = false;
                            }
                            if (redraw || drawn) {
                                paintMenu(graphics);
                                drawn = false;
                            }
                            if (redraw || canPause) {
                                drawFrameLines(graphics);
                                canPause = false;
                            }
                            clipScreen(graphics);
                            bodySprite.drawAnimation(graphics, 0, currentTime - startTime, bodyX2, hintLength, (byte) 0, true);
                            if (hintShown) {
                                paintPlayButton(graphics);
                            }

                            // Hint text (set once)
                            if (!countdown) {
                                // bodySwing >> 1 >> 1 is a quarter of bodySwing, used as the left
                                // margin; shifting it back << 1 gives both margins. With bodySwing
                                // 20 the text starts at x 5 and is 132 - 10 = 122 wide.
                                setWord(texts[18], bodySwing >> 1 >> 1, (176 - hintHeight) - 2, 132 - (bodySwing >> 1 >> 1 << 1), (176 - hintHeight) - 2);
                                // countdown stays true after this, so the hint text is set once
                                // and is not set again until the flag is cleared.
                                countdown = true;
                            }

                            if (redraw || isLocked) {
                                drawWordBoard(graphics, true);
                                // The word board keeps redrawing until boardY settles at lifeCount
                                // plus half the font's line spacing. With a line spacing of 12
                                // that is lifeCount + 6; only then does isLocked stop the repeat.
                                if (boardY == lifeCount + (frameRenderer.lineSpacing >> 1)) {
                                    isLocked = false;
                                }
                            }
                        }
                    }

                    case 24 -> {
                        if (redraw) {
                            if (redraw || animating) {
                                drawTileRow(graphics);
                                animating = false;
                            }
                            if (redraw || fontReady) {
                                graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                                graphics.drawImage(background, bodyX, bannerHeight + 3, 20);
                                drawLetterGrid(graphics, 0);
                                fontReady = false;
                            }
                            if (redraw || drawn) {
                                paintMenu(graphics);
                                drawn = false;
                            }
                            if (redraw || canPause) {
                                drawFrameLines(graphics);
                                canPause = false;
                            }
                            clipScreen(graphics);
                            bodySprite.drawAnimation(graphics, 0, currentTime - startTime, bodyX2, hintLength, (byte) 0, true);
                            if (hintShown) {
                                paintPlayButton(graphics);
                            }
                            if (!countdown) {
                                int y = (176 - hintHeight) - 2;
                                // Difficulty 2 uses texts[20] and difficulty 1 uses texts[19]. At
                                // difficulty 0 no text is set, but countdown is still marked true.
                                if (difficulty == 2) {
                                    setWord(texts[20], bodySwing >> 1 >> 1, y, 132 - (bodySwing >> 1 >> 1 << 1), y);
                                } else if (difficulty == 1) {
                                    setWord(texts[19], bodySwing >> 1 >> 1, y, 132 - (bodySwing >> 1 >> 1 << 1), y);
                                }
                                countdown = true;
                            }

                            if (redraw || isLocked) {
                                drawWordBoard(graphics, true);
                                isLocked = false;
                            }
                        }
                    }

                    case 25 -> {
                        if (redraw) {
                            if (redraw || animating) {
                                drawTileRow(graphics);
                                animating = false;
                            }
                            if (redraw || fontReady) {
                                graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                                graphics.drawImage(background, bodyX, bannerHeight + 3, 20);
                                drawLetterGrid(graphics, 0);
                            }
                            if (redraw || drawn) {
                                paintMenu(graphics);
                            }
                            if (canPause) {
                                drawFrameLines(graphics);
                            }
                            clipScreen(graphics);
                            bodySprite.drawFrame(graphics, 0, bodyX2, hintLength, (byte) 0);
                            if (hintShown) {
                                paintPlayButton(graphics);
                            }
                        }
                    }

                    case 26 -> {
                        if (redraw) {
                            if (redraw || fontReady) {
                                graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                                graphics.drawImage(background, bodyX, bannerHeight + 3, 20);
                                drawLetterGrid(graphics, 0);
                            }
                            if (redraw || drawn) {
                                paintMenu(graphics);
                                drawn = false;
                            }
                            if (redraw || canPause) {
                                drawFrameLines(graphics);
                            }
                            redraw = false;
                        }
                    }

                    case 27 -> {
                        if (redraw) {
                            if (redraw || fontReady) {
                                graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                                graphics.drawImage(background, bodyX, bannerHeight + 3, 20);
                                drawLetterGrid(graphics, 0);
                            }
                            if (redraw || canPause) {
                                drawFrameLines(graphics);
                            }
                            if (redraw || canPlay) {
                                for (int m = 0; m < maxWrong; m++) {
                                    drawLetterBox(graphics, m);
                                }
                            }
                            // Timer display
                            if (redraw || canRestart) {
                                graphics.setColor(0x003366);
                                // The erased area is as wide as "99:99:99", so a longer earlier
                                // time string leaves nothing behind when a shorter one is drawn.
                                int q = textRenderer.stringWidth("99:99:99".toCharArray());
                                byte v = textRenderer.height;
                                graphics.fillRect(textX, textWidth, q, v);
                                String s = formatTime(elapsedTime);
                                textRenderer.drawString(graphics, s, textX, textWidth, textRenderer.stringWidth(s.toCharArray()), v, 3);
                                clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, textX2, true);
                                canRestart = false;
                            }
                            if (redraw || drawn) {
                                paintMenu(graphics);
                            }
                            clipScreen(graphics);
                            fontBold.drawFrame(graphics, 0, figureX, colOffset, (byte) 0);
                            if (redraw || animating) {
                                drawTileArea(graphics);
                                if (redraw && flashOn) {
                                    clipScreen(graphics);
                                    // The category name is drawn across the top row at y 2, the
                                    // full 132 pixels wide.
                                    frameRenderer.drawString(graphics, optionTexts[categoryIndex], 0, 2, 132, frameRenderer.height, 3);
                                }
                                if (redraw && hasTimeout) {
                                    for (int m = 0; m < hintGrid.length; m++) {
                                        // hintGrid rows hold inclusive start and end positions in
                                        // currentWord, and cellPositions is indexed by the same
                                        // positions.
                                        for (int k = hintGrid[m][0]; k <= hintGrid[m][1]; k++) {
                                            if (currentWord.charAt(k) != ' ') {
                                                clipScreen(graphics);
                                                if (drawTimedCell(graphics, false, false, false, false, cellPositions[k][0], cellPositions[k][1], false) == -1) {
                                                    drawCellFrame(graphics, k == hintGrid[m][0] || k > 1 && currentWord.charAt(k - 1) == ' ', true, true, true, cellPositions[k][0], cellPositions[k][1], false);
                                                }
                                                // While the header animation runs, its current frame
                                                // is shown. Once it returns -1, the still frame 5 is
                                                // drawn in the cell instead.
                                                if (fontHeader.drawAnimation(graphics, 0, animOffset, cellPositions[k][0], cellPositions[k][1], (byte) 0, false) == -1) {
                                                    fontHeader.drawFrame(graphics, 5, cellPositions[k][0], cellPositions[k][1], (byte) 0);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    case 28 -> {
                        if (redraw) {
                            graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                            graphics.drawImage(background, bodyX, bannerHeight + 3, 20);
                            clipScreen(graphics);
                            backgroundSprite.drawAnimation(graphics, 0, currentTime - startTime, 19, bannerHeight + 0 + 43, (byte) 0, false);
                            drawLetterGrid(graphics, 0);
                            if (redraw || canPause) {
                                drawFrameLines(graphics);
                            }
                            if (redraw || drawn) {
                                paintMenu(graphics);
                                drawn = false;
                            }
                            if (redraw || blinking) {
                                drawTitle(graphics, inputText);
                                paintHelpButton(graphics);
                                blinking = false;
                            }
                            if (redraw || canPlay) {
                                for (int m = 0; m < maxWrong; m++) {
                                    drawLetterBox(graphics, m);
                                }
                            }
                            if (redraw || canRestart) {
                                graphics.setColor(0x003366);
                                int q = textRenderer.stringWidth("99:99:99".toCharArray());
                                byte v = textRenderer.height;
                                graphics.fillRect(textX, textWidth, q, v);
                                String s = formatTime(elapsedTime);
                                textRenderer.drawString(graphics, s, textX, textWidth, textRenderer.stringWidth(s.toCharArray()), v, 3);
                                clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, textX2, true);
                            }
                        }
                    }

                    case 29 -> {
                        // Forcing redraw on means the word board below is rebuilt on every paint
                        // in this state. It is cleared again at the end, so the other flags are
                        // only checked for their own requests.
                        redraw = true;

                        if (redraw || hasTimeout) {
                            drawTileRow(graphics);
                            for (int m = 0; m < hintGrid.length; m++) {
                                for (int k = hintGrid[m][0]; k <= hintGrid[m][1]; k++) {
                                    if (currentWord.charAt(k) != ' ' && currentWord.charAt(k) != '\'' && currentWord.charAt(k) != '-') {
                                        clipScreen(graphics);
                                        // Separators (space, apostrophe and hyphen) get no frame.
                                        // The second argument is true for the first cell of a
                                        // hintGrid range, or for a cell just after a separator.
                                        drawCellFrame(graphics, k == hintGrid[m][0] || k > 1 && (currentWord.charAt(k - 1) == ' ' || currentWord.charAt(k - 1) == '\'' || currentWord.charAt(k - 1) == '-'), true, true, true, cellPositions[k][0], cellPositions[k][1], false);
                                    }
                                    // A third cellPositions value of 1 marks a cell whose letter
                                    // is already revealed.
                                    if (cellPositions[k][2] == 1) {
                                        drawLetter(graphics, k);
                                    }
                                }
                            }
                            clipScreen(graphics);
                            frameRenderer.drawString(graphics, optionTexts[categoryIndex], 0, 2, 132, frameRenderer.height, 3);
                            hasTimeout = false;
                        }

                        if (fontReady) {
                            graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                            graphics.drawImage(background, 0, bannerHeight + 3, 20);
                            // The frame index is wrongCount + (6 - maxWrong), so fewer allowed
                            // misses start further along the figure frames. With maxWrong 4 and no
                            // misses this is frame 2. When wrongCount equals maxWrong the frame is
                            // 6 whatever maxWrong is.
                            cursorSprite.drawFrame(graphics,
                                    0 + wrongCount + (6 - maxWrong),
                                    cursorX3,
                                    cursorY,
                                    (byte) 0);
                            drawLetterGrid(graphics, 0);
                            drawFrameLines(graphics);
                            fontReady = false;
                        } else {
                            graphics.setClip(16, bannerHeight + 3, 132, 176);
                            clipScreen(graphics);
                            backgroundSprite.drawAnimation(graphics, 2, currentTime - startTime, 19, bannerHeight + 0 + 43, (byte) 0, true);
                            cursorSprite.drawFrame(graphics, 0, cursorX3, cursorY, (byte) 0);
                            cursorSprite.drawFrame(graphics, 0 + wrongCount + (6 - maxWrong), cursorX3, cursorY, (byte) 0);
                            drawLetterGrid(graphics, 0);
                            drawFrameLines(graphics);
                        }
                        if (canPause) {
                            drawFrameLines(graphics);
                            canPause = false;
                        }

                        if (drawn) {
                            paintMenu(graphics);
                            drawn = false;
                        }

                        if (blinking) {
                            drawTitle(graphics, inputText);
                            paintHelpButton(graphics);
                        }

                        if (canPlay) {
                            for (int m = 0; m < maxWrong; m++) {
                                drawLetterBox(graphics, m);
                            }
                            canPlay = false;
                        }

                        if (flashing) {
                            for (int m = 0; m < guessed.length; m++) {
                                if (guessed[m] == 1) {
                                    drawLetter(graphics, m);
                                }
                            }
                            flashing = false;
                        }

                        if (armed) {
                            drawLetterBox(graphics, wrongCount - 1);
                            armed = false;
                        }

                        if (canRestart) {
                            graphics.setColor(0x003366);
                            int q = textRenderer.stringWidth("99:99:99".toCharArray());
                            byte v = textRenderer.height;
                            graphics.fillRect(textX, textWidth, q, v);
                            String s = formatTime(elapsedTime);
                            textRenderer.drawString(graphics, s, textX, textWidth, textRenderer.stringWidth(s.toCharArray()), v, 3);
                            clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, textX2, true);
                        }

                        redraw = false;
                    }

                    case 31 -> {
                        if (redraw) {
                            drawTileRow(graphics);
                            clipScreen(graphics);
                            frameRenderer.drawString(graphics, optionTexts[categoryIndex], 0, 2, 132, frameRenderer.height, 3);
                            for (int m = 0; m < cellPositions.length; m++) {
                                for (int k = 0; k < hintGrid.length; k++) {
                                    for (int j = hintGrid[k][0]; j <= hintGrid[k][1]; j++) {
                                        if (currentWord.charAt(j) != ' ' && currentWord.charAt(j) != '\'' && currentWord.charAt(j) != '-') {
                                            clipScreen(graphics);
                                            drawCellFrame(graphics, j == hintGrid[k][0] || j > 1 && (currentWord.charAt(j - 1) == ' ' || currentWord.charAt(j - 1) == '\'' || currentWord.charAt(j - 1) == '-'), true, true, true, cellPositions[j][0], cellPositions[j][1], false);
                                        }
                                        if (cellPositions[j][2] == 1) {
                                            drawLetter(graphics, j);
                                        }
                                    }
                                }
                                // Each guessed cell gets its 7 by 10 interior blacked out, 1 pixel
                                // inside the cell's corner. The letter is drawn only once the cell
                                // call returns -1.
                                if (guessed[m] == 1) {
                                    clipScreen(graphics);
                                    graphics.setColor(0x000000);
                                    graphics.fillRect(cellPositions[m][0] + 1, cellPositions[m][1] + 1, 7, 10);
                                    int cellResult = drawTimedCell(graphics, false, false, false, false, cellPositions[m][0], cellPositions[m][1], false);
                                    bonusReady = false;
                                    if (cellResult == -1) {
                                        drawLetter(graphics, m);
                                        // bonusReady is reset for every guessed cell, so after the
                                        // loop it reflects only the last guessed cell checked.
                                        bonusReady = true;
                                    }
                                }
                            }

                            if (fontReady) {
                                graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                                graphics.drawImage(background, 0, bannerHeight + 3, 20);
                                cursorSprite.drawFrame(graphics,
                                        0 + wrongCount + (6 - maxWrong),
                                        cursorX3,
                                        cursorY,
                                        (byte) 0);
                                drawLetterGrid(graphics, 0);
                                drawFrameLines(graphics);
                                fontReady = false;
                            } else {
                                graphics.setClip(16, bannerHeight + 3, 132, 176);
                                clipScreen(graphics);
                                backgroundSprite.drawAnimation(graphics, 2, currentTime - startTime, 19, bannerHeight + 0 + 43, (byte) 0, true);
                                cursorSprite.drawFrame(graphics, 0, cursorX3, cursorY, (byte) 0);
                                cursorSprite.drawFrame(graphics, 0 + wrongCount + (6 - maxWrong), cursorX3, cursorY, (byte) 0);
                                drawLetterGrid(graphics, 0);
                                drawFrameLines(graphics);
                            }

                            drawFrameLines(graphics);
                            paintMenu(graphics);
                            drawTitle(graphics, inputText);
                            paintHelpButton(graphics);

                            for (int m = 0; m < maxWrong; m++) {
                                drawLetterBox(graphics, m);
                            }

                            for (int m = 0; m < guessed.length; m++) {
                                if (guessed[m] == 1) {
                                    drawLetter(graphics, m);
                                }
                            }
                            graphics.setColor(0x003366);
                            int q = textRenderer.stringWidth("99:99:99".toCharArray());
                            byte v = textRenderer.height;
                            graphics.fillRect(textX, textWidth, q, v);
                            String s = formatTime(elapsedTime);
                            textRenderer.drawString(graphics, s, textX, textWidth, textRenderer.stringWidth(s.toCharArray()), v, 3);
                            clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, textX2, true);
                        } else {
                            // Partial redraw of the guessed letter cells only
                            for (int m = 0; m < guessed.length; m++) {
                                if (guessed[m] == 1) {
                                    clipScreen(graphics);
                                    graphics.setColor(0x000000);
                                    graphics.fillRect(cellPositions[m][0] + 1, cellPositions[m][1] + 1, 7, 10);
                                    if (drawTimedCell(graphics, false, false, false, false, cellPositions[m][0], cellPositions[m][1], false) == -1) {
                                        drawLetter(graphics, m);
                                    }
                                }
                            }
                        }
                    }

                    case 32 -> {
                        if (redraw) {
                            graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                            graphics.drawImage(background, 0, bannerHeight + 3, 20);
                            drawFrameLines(graphics);

                            for (int m = 0; m < maxWrong; m++) {
                                drawLetterBox(graphics, m);
                            }

                            // Box rows are 17 pixels apart starting at y 58. The latest miss
                            // (wrongCount 1 gives 58, wrongCount 3 gives 92) is the row redrawn
                            // below, so wrongCount must be at least 1 for letters[wrongCount - 1].
                            int y = 58 + (wrongCount - 1) * 17;
                            cursorSprite.drawFrame(graphics,
                                    0 + wrongCount + (6 - maxWrong),
                                    cursorX3,
                                    cursorY,
                                    (byte) 0);
                            drawLetterGrid(graphics, 0);

                            if (drawTimedCell(graphics, false, false, false, false, 2, y, true) == -1
                                    && letters[wrongCount - 1] != 'a') {
                                clipScreen(graphics);
                                textRenderer.drawString(graphics, String.valueOf(letters[wrongCount - 1]), 3, y + 1, 7, 10, 3);
                            }
                            drawLetterGrid(graphics, 0);

                            paintMenu(graphics);
                            drawTitle(graphics, inputText);
                            graphics.setColor(0x003366);
                            int q = textRenderer.stringWidth("99:99:99".toCharArray());
                            byte v = textRenderer.height;
                            graphics.fillRect(textX, textWidth, q, v);
                            String s = formatTime(elapsedTime);
                            textRenderer.drawString(graphics, s, textX, textWidth, textRenderer.stringWidth(s.toCharArray()), v, 3);
                            clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, textX2, true);
                            fontBold.drawAnimation(graphics, 0, currentTime - startTime, figureX, colOffset, (byte) 0, true);

                            // draw hint text
                            if (!countdown) {
                                // The text index is 33 + (6 - maxWrong) + wrongCount - 1. With
                                // maxWrong 6 and wrongCount 1 this is texts[33]; with maxWrong 4
                                // and wrongCount 2 it is texts[36]. wrongCount must be at least 1
                                // here.
                                setWord(texts[(33 + (6 - maxWrong) + wrongCount) - 1], bodySwing >> 1 >> 1, (176 - hintHeight) - 2, 132 - (bodySwing >> 1 >> 1) - figureStep, (176 - hintHeight) - 2);
                                countdown = true;
                            }

                            drawWordBoard(graphics, false);
                        }
                    }

                    case 33, 35 -> {
                        // The word board is rebuilt only on a full redraw or when animating is
                        // set. Everything after this block is repainted on every paint in these
                        // states.
                        if (redraw || animating) {
                            drawTileRow(graphics);
                            clipScreen(graphics);
                            frameRenderer.drawString(graphics, optionTexts[categoryIndex], 0, 2, 132, frameRenderer.height, 3);

                            for (int m = 0; m < cellPositions.length; m++) {
                                for (int k = 0; k < hintGrid.length; k++) {
                                    for (int j = hintGrid[k][0]; j <= hintGrid[k][1]; j++) {
                                        if (currentWord.charAt(j) != ' ' && currentWord.charAt(j) != '\'' && currentWord.charAt(j) != '-') {
                                            clipScreen(graphics);
                                            drawCellFrame(graphics, j == hintGrid[k][0] || j > 1 && (currentWord.charAt(j - 1) == ' ' || currentWord.charAt(j - 1) == '\'' || currentWord.charAt(j - 1) == '-'), true, true, true, cellPositions[j][0], cellPositions[j][1], false);
                                        }
                                        if (cellPositions[j][2] == 1) {
                                            drawLetter(graphics, j);
                                        }
                                    }
                                }
                            }

                            animating = false;
                        }

                        graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                        graphics.drawImage(background, 0, bannerHeight + 3, 20);
                        drawFrameLines(graphics);
                        for (int m = 0; m < maxWrong; m++) {
                            drawLetterBox(graphics, m);
                        }

                        cursorSprite.drawFrame(graphics,
                                0 + wrongCount + (6 - maxWrong),
                                cursorX3,
                                cursorY,
                                (byte) 0);
                        drawLetterGrid(graphics, 0);

                        paintMenu(graphics);
                        drawTitle(graphics, inputText);
                        graphics.setColor(0x003366);
                        int q = textRenderer.stringWidth("99:99:99".toCharArray());
                        byte v = textRenderer.height;
                        graphics.fillRect(textX, textWidth, q, v);
                        String s = formatTime(elapsedTime);
                        textRenderer.drawString(graphics, s, textX, textWidth, textRenderer.stringWidth(s.toCharArray()), v, 3);
                        clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, textX2, true);

                        bodySprite.drawFrame(graphics, 0, bodyX2, hintLength, (byte) 0);
                        if (hintShown) {
                            paintPlayButton(graphics);
                        }
                        fontBold.drawFrame(graphics, 0, figureX, colOffset, (byte) 0);
                        redraw = false;
                    }

                    case 34 -> {
                        if (redraw) {
                            graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                            graphics.drawImage(background, 0, bannerHeight + 3, 20);
                            drawFrameLines(graphics);
                            for (int m = 0; m < maxWrong; m++) {
                                drawLetterBox(graphics, m);
                            }

                            // Same row layout as state 32: the row of the latest miss is 58 +
                            // (wrongCount - 1) * 17.
                            int y = 58 + (wrongCount - 1) * 17;
                            cursorSprite.drawFrame(graphics,
                                    0 + wrongCount + (6 - maxWrong),
                                    cursorX3,
                                    cursorY,
                                    (byte) 0);
                            drawLetterGrid(graphics, 0);

                            if (drawTimedCell(graphics, false, false, false, false, 2, y, true) == -1
                                    && letters[wrongCount - 1] != 'a') {
                                clipScreen(graphics);
                                textRenderer.drawString(graphics, String.valueOf(letters[wrongCount - 1]), 3, y + 1, 7, 11, 3);
                            }
                            drawLetterGrid(graphics, 0);

                            paintMenu(graphics);
                            drawTitle(graphics, inputText);
                            graphics.setColor(0x003366);
                            int q = textRenderer.stringWidth("99:99:99".toCharArray());
                            byte v = textRenderer.height;
                            graphics.fillRect(textX, textWidth, q, v);
                            String s = formatTime(elapsedTime);
                            textRenderer.drawString(graphics, s, textX, textWidth, textRenderer.stringWidth(s.toCharArray()), v, 3);
                            clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, textX2, true);
                            clipScreen(graphics);
                            bodySprite.drawAnimation(graphics, 0, currentTime - startTime, bodyX2, hintLength, (byte) 0, true);
                            if (hintShown) {
                                paintPlayButton(graphics);
                            }

                            if (!countdown) {
                                setWord(texts[(33 + (6 - maxWrong) + wrongCount) - 1], bodySwing >> 1 >> 1, (176 - hintHeight) - 2, 132 - (bodySwing >> 1 >> 1 << 1), (176 - hintHeight) - 2);
                                countdown = true;
                            }

                            drawWordBoard(graphics, true);
                        }
                    }

                    case 36 -> {
                        if (redraw) {
                            graphics.setColor(0x003366);
                            int q = textRenderer.stringWidth("99:99:99".toCharArray());
                            byte v = textRenderer.height;
                            graphics.fillRect(textX, textWidth, q, v);
                            String s = formatTime(elapsedTime);
                            textRenderer.drawString(graphics, s, textX, textWidth, textRenderer.stringWidth(s.toCharArray()), v, 3);
                            clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, textX2, true);
                            if (redraw || blinking) {
                                paintMenu(graphics);
                                drawTitle(graphics, inputText);
                                blinking = false;
                            }
                            // draw hint text
                            if (!countdown) {
                                // Picks texts[31] or texts[32] depending on whether
                                // randomInRange(0, 1) returns 0 or 1. The choice is made once per
                                // countdown, so the message does not flicker between paints.
                                int random = randomInRange(0, 1);
                                setWord(texts[31 + random], bodySwing >> 1 >> 1, (176 - hintHeight) - 2, 132 - (bodySwing >> 1 >> 1) - figureStep, 176);
                                countdown = true;
                            }

                            drawWordBoard(graphics, false);
                        }
                    }

                    case 37, 38 -> {
                        if (redraw) {
                            String loseMessage = ((state == 37 || state == 38) ? texts : texts)[22];

                            if (redraw || hasTimeout) {
                                drawTileRow(graphics);
                                for (int m = 0; m < hintGrid.length; m++) {
                                    for (int k = hintGrid[m][0]; k <= hintGrid[m][1]; k++) {
                                        if (currentWord.charAt(k) != ' ' && currentWord.charAt(k) != '\'' && currentWord.charAt(k) != '-') {
                                            clipScreen(graphics);
                                            drawCellFrame(graphics, k == hintGrid[m][0] || k > 1 && (currentWord.charAt(k - 1) == ' ' || currentWord.charAt(k - 1) == '\'' || currentWord.charAt(k - 1) == '-'), true, true, true, cellPositions[k][0], cellPositions[k][1], false);
                                        }
                                        drawLetter(graphics, k);
                                        // hasTimeout is cleared only once at least one cell has
                                        // been visited. With an empty hintGrid it stays set.
                                        hasTimeout = false;
                                    }
                                    clipScreen(graphics);
                                    frameRenderer.drawString(graphics, optionTexts[categoryIndex], 0, 2, 132, frameRenderer.height, 3);
                                }

                                // redraw is cleared here, partway through the state. The "redraw
                                // ||" checks further down in this same paint then run only on
                                // their own flags.
                                redraw = false;
                            }

                            if (redraw || fontReady) {
                                graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                                graphics.drawImage(background, 0, bannerHeight + 3, 20);
                                clipScreen(graphics);
                                // This is the non-looping background animation variant 1. When it
                                // returns -1, the background stops redrawing and animating2 is
                                // set, so the lose message is drawn once over the last frame.
                                int hit = backgroundSprite.drawAnimation(graphics, 1, currentTime - startTime, 19, bannerHeight + 0 + 43, (byte) 0, false);

                                drawLetterGrid(graphics, 0);
                                drawFrameLines(graphics);
                                if (hit == -1) {
                                    fontReady = false;
                                    animating2 = true;
                                }
                            }
                            if (redraw || animating2) {
                                drawLetterGrid(graphics, 0);
                                clipScreen(graphics);
                                // The message box sits at x 21, 46 pixels below the banner, and is
                                // 53 by 44. State 42's count and state 44's texts[59] use the same
                                // box.
                                frameRenderer.drawString(graphics, loseMessage, 21, bannerHeight + 43 + 3, 53, 44, 3);
                                animating2 = false;
                            }

                            if (redraw || canPause) {
                                drawFrameLines(graphics);
                            }

                            if (redraw || drawn) {
                                paintMenu(graphics);
                                drawn = false;
                            }

                            if (redraw || canPlay) {
                                for (int i = 0; i < maxWrong; i++) {
                                    drawLetterBox(graphics, i);
                                }
                            }

                            if (redraw || canRestart) {
                                graphics.setColor(0x003366);
                                int q = textRenderer.stringWidth("99:99:99".toCharArray());
                                byte v = textRenderer.height;
                                graphics.fillRect(textX, textWidth, q, v);
                                String s1 = formatTime(elapsedTime);
                                textRenderer.drawString(graphics, s1, textX, textWidth, textRenderer.stringWidth(s1.toCharArray()), v, 3);
                                clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, textX2, true);
                            }
                        }
                    }

                    case 39 -> {
                        if (redraw) {
                            graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                            graphics.drawImage(background, 0, bannerHeight + 3, 20);
                            drawFrameLines(graphics);
                            for (int i = 0; i < maxWrong; i++) {
                                drawLetterBox(graphics, i);
                            }

                            cursorSprite.drawFrame(graphics,
                                    0 + wrongCount + (6 - maxWrong),
                                    cursorX3,
                                    cursorY,
                                    (byte) 0);
                            drawLetterGrid(graphics, 0);

                            paintMenu(graphics);
                            drawTitle(graphics, inputText);

                            graphics.setColor(0x003366);
                            int q = textRenderer.stringWidth("99:99:99".toCharArray());
                            byte v = textRenderer.height;
                            graphics.fillRect(textX, textWidth, q, v);
                            String s = formatTime(elapsedTime);
                            textRenderer.drawString(graphics, s, textX, textWidth, textRenderer.stringWidth(s.toCharArray()), v, 3);
                            clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, textX2, true);

                            bodySprite.drawFrame(graphics, 0, bodyX2, hintLength, (byte) 0);
                            if (hintShown) {
                                paintPlayButton(graphics);
                            }
                            fontBold.drawFrame(graphics, 0, figureX, colOffset, (byte) 0);
                        }
                    }

                    case 40 -> {
                        if (redraw) {
                            graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                            graphics.drawImage(background, 0, bannerHeight + 3, 20);
                            drawFrameLines(graphics);
                            for (int i = 0; i < maxWrong; i++) {
                                drawLetterBox(graphics, i);
                            }

                            cursorSprite.drawFrame(graphics,
                                    0 + wrongCount + (6 - maxWrong),
                                    cursorX3,
                                    cursorY,
                                    (byte) 0);
                            drawLetterGrid(graphics, 0);

                            paintMenu(graphics);
                            drawTitle(graphics, inputText);

                            graphics.setColor(0x003366);
                            int q = textRenderer.stringWidth("99:99:99".toCharArray());
                            byte v = textRenderer.height;
                            graphics.fillRect(textX, textWidth, q, v);
                            String s = formatTime(elapsedTime);
                            textRenderer.drawString(graphics, s, textX, textWidth, textRenderer.stringWidth(s.toCharArray()), v, 3);
                            clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, textX2, true);
                            bodySprite.drawAnimation(graphics, 0, currentTime - startTime, bodyX2, hintLength, (byte) 0, true);
                            if (hintShown) {
                                paintPlayButton(graphics);
                            }

                            if (!countdown) {
                                int y = (176 - hintHeight) - 2;
                                // texts[62] is shown only at difficulty 2 with no misses; every
                                // other case gets texts[45].
                                if (difficulty == 2 && wrongCount == 0) {
                                    setWord(texts[62], bodySwing >> 1 >> 1, y, 132 - (bodySwing >> 1 >> 1 << 1), y);
                                } else {
                                    setWord(texts[45], bodySwing >> 1 >> 1, y, 132 - (bodySwing >> 1 >> 1 << 1), y);
                                }
                                countdown = true;
                            }

                            drawWordBoard(graphics, true);

                            fontBold.drawFrame(graphics, 0, figureX, colOffset, (byte) 0);

                            paintHelpButton(graphics);
                        }
                    }

                    case 41 -> {
                        if (redraw || animating) {
                            drawTileRow(graphics);
                            clipScreen(graphics);
                            frameRenderer.drawString(graphics, optionTexts[categoryIndex], 0, 2, 132, frameRenderer.height, 3);

                            for (int k = 0; k < cellPositions.length; k++) {
                                for (int i = 0; i < hintGrid.length; i++) {
                                    for (int j = hintGrid[i][0]; j <= hintGrid[i][1]; j++) {
                                        if (currentWord.charAt(j) != ' '
                                                && currentWord.charAt(j) != '\'' && currentWord.charAt(j) != '-') {
                                            clipScreen(graphics);
                                            drawCellFrame(graphics, j == hintGrid[i][0] || j > 1 && (currentWord.charAt(j - 1) == ' ' || currentWord.charAt(j - 1) == '\'' || currentWord.charAt(j - 1) == '-'), true, true, true, cellPositions[j][0], cellPositions[j][1], false);
                                        }
                                        if (cellPositions[j][2] == 1) {
                                            drawLetter(graphics, j);
                                        }
                                    }
                                }
                            }
                            animating = false;
                        }

                        graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                        graphics.drawImage(background, 0, bannerHeight + 3, 20);
                        drawFrameLines(graphics);

                        for (int i = 0; i < maxWrong; i++) {
                            drawLetterBox(graphics, i);
                        }

                        cursorSprite.drawFrame(graphics,
                                0 + wrongCount + (6 - maxWrong),
                                cursorX3,
                                cursorY,
                                (byte) 0);
                        drawLetterGrid(graphics, 0);
                        paintMenu(graphics);
                        drawTitle(graphics, inputText);

                        graphics.setColor(0x003366);
                        int q = textRenderer.stringWidth("99:99:99".toCharArray());
                        byte v = textRenderer.height;
                        graphics.fillRect(textX, textWidth, q, v);
                        String s = formatTime(elapsedTime);
                        textRenderer.drawString(graphics, s, textX, textWidth, textRenderer.stringWidth(s.toCharArray()), v, 3);
                        clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, textX2, true);
                        bodySprite.drawFrame(graphics, 0, bodyX2, hintLength, (byte) 0);
                        if (hintShown) {
                            paintPlayButton(graphics);
                        }

                        fontBold.drawFrame(graphics, 0, figureX, colOffset, (byte) 0);
                        redraw = false;
                    }

                    case 42 -> {
                        if (redraw) {
                            graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                            graphics.drawImage(background, 0, bannerHeight + 3, 20);
                            drawFrameLines(graphics);
                            // Only boxes up to cursorPos are drawn, and cursorPos shrinks as the
                            // misses are counted off below.
                            for (int i = 0; i <= cursorPos; i++) {
                                drawLetterBox(graphics, i);
                            }
                            // When the counter has stepped through every miss, it is moved one
                            // past wrongCount. That value is the one the hand-over to state 43
                            // below waits for.
                            if (cursorX4 == wrongCount) {
                                cursorX4++;
                            }

                            clipScreen(graphics);
                            int hit = backgroundSprite.drawAnimation(graphics, 1, currentTime - startTime, 19, bannerHeight + 0 + 43, (byte) 0, false);

                            drawLetterGrid(graphics, 0);
                            if (hit == -1) {
                                // lastInputTime is taken only once, after the background animation
                                // first returns -1. The row animations are therefore timed from
                                // that moment and not from when the state began.
                                if (!confirmed2) {
                                    lastInputTime = currentTime;
                                    confirmed2 = true;
                                }

                                for (int i = 0; i < wrongCount && hit == -1; i++) {
                                    if (cursorX4 == i) {
                                        if (cursorX4 < wrongCount) {
                                            clipScreen(graphics);
                                            // Rows are counted from the bottom up. With maxWrong
                                            // 6, i = 0 animates the box at y 58 + 5 * 17 = 143,
                                            // and i = 1 the box at 126.
                                            hit = fontHeader.drawAnimation(graphics, 2, currentTime - lastInputTime, 2, 58 + (maxWrong - 1) * 17 - i * 17, (byte) 0, false);
                                        }

                                        if (hit != -1) {
                                            drawLetterGrid(graphics, 0);
                                            clipScreen(graphics);
                                            // While this row's animation is still running, the
                                            // message box shows texts[46] followed by " X " and
                                            // the misses still to count. With wrongCount 3 and i =
                                            // 1 the number shown is 2.
                                            frameRenderer.drawString(graphics, texts[46] + " X " + String.valueOf(wrongCount - i), 21, bannerHeight + 43 + 3, 53, 44, 3);
                                        } else {
                                            cursorX4++;
                                            // One fewer box is drawn on the next paint. The floor
                                            // maxWrong - wrongCount - 1 keeps the boxes for unused
                                            // lives visible: with maxWrong 6 and wrongCount 2 it
                                            // never drops below 3.
                                            cursorPos--;
                                            if (cursorPos < (maxWrong - wrongCount) - 1) {
                                                cursorPos = (maxWrong - wrongCount) - 1;
                                            }
                                            // The timer restarts so the next row's animation plays
                                            // from its first frame.
                                            lastInputTime = currentTime;
                                        }
                                    }
                                }

                                // cursorX4 must be exactly wrongCount + 1 here. The bump above
                                // pushes it one past wrongCount, so with no misses (wrongCount 0)
                                // the loop does nothing and this state moves straight on to 43
                                // once the background animation returns -1.
                                if (hit == -1 && cursorX4 == wrongCount + 1) {
                                    extraSlots = 2;
                                    // extraSlots starts at 2 and shrinks until cursorPos +
                                    // extraSlots < 6, so the extra boxes stay within the six box
                                    // rows (indices 0 to 5). With cursorPos 4 this gives 1, and
                                    // with cursorPos 5 it gives 0.
                                    while (cursorPos + extraSlots >= 6) {
                                        extraSlots = extraSlots - 1;
                                    }
                                    setCurrentScreen((byte) 43, currentTime);
                                }
                            }
                        }
                    }

                    case 43 -> {
                        if (redraw) {
                            clipScreen(graphics);
                            int hit = backgroundSprite.drawAnimation(graphics, 0, currentTime - startTime, 19, bannerHeight + 0 + 43, (byte) 0, false);
                            drawFrameLines(graphics);
                            for (int i = 0; i <= cursorPos; i++) {
                                drawLetterBox(graphics, i);
                            }
                            drawLetterGrid(graphics, 0);

                            if (hit == -1) {
                                if (fontReady) {
                                    graphics.drawImage(background, 0, bannerHeight + 3, 20);
                                    drawFrameLines(graphics);
                                    drawLetterGrid(graphics, 0);
                                }
                                if (!confirmed2) {
                                    lastInputTime = currentTime;
                                    confirmed2 = true;
                                }

                                for (int i = 0; i <= cursorPos + cursorX4; i++) {
                                    drawLetterBox(graphics, i);
                                }

                                for (int i = 0; i < extraSlots && hit == -1; i++) {
                                    if (cursorX4 == i) {
                                        clipScreen(graphics);
                                        // The extra boxes are placed right after the remaining
                                        // ones, 17 pixels apart: with cursorPos 2 and i = 0 the y
                                        // is 58 + 3 * 17 = 109.
                                        hit = fontHeader.drawAnimation(graphics, 3, currentTime - lastInputTime, 2, 58 + (cursorPos + 1 + i) * 17, (byte) 0, false);
                                        cursorSprite.drawFrame(graphics, 0 + extraSlots, cursorX3, cursorY, (byte) 0);
                                        drawLetterGrid(graphics, 0);

                                        if (hit == -1 && cursorX4 < extraSlots) {
                                            cursorX4++;
                                            lastInputTime = currentTime;
                                        }
                                    }
                                }

                                // After every extra slot has played, a score below 10 leads to
                                // state 45 and 10 or more to state 46.
                                if (hit == -1 && cursorX4 == extraSlots) {
                                    if (score < 10) {
                                        setCurrentScreen((byte) 45, currentTime);
                                    } else {
                                        setCurrentScreen((byte) 46, currentTime);
                                    }
                                }
                            }
                        }
                    }

                    case 44 -> {
                        if (redraw) {
                            graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                            graphics.drawImage(background, 0, bannerHeight + 3, 20);
                            drawFrameLines(graphics);
                            // Boxes are drawn up to cursorPos + extraSlots inclusive: the
                            // remaining ones plus the extra ones from state 43.
                            for (int i = 0; i <= cursorPos + extraSlots; i++) {
                                drawLetterBox(graphics, i);
                            }

                            drawLetterGrid(graphics, 0);
                            clipScreen(graphics);
                            frameRenderer.drawString(graphics, texts[59], 21, bannerHeight + 43 + 3, 53, 44, 3);
                            paintMenu(graphics);
                            drawTitle(graphics, inputText);

                            graphics.setColor(0x003366);
                            int q = textRenderer.stringWidth("99:99:99".toCharArray());
                            byte v = textRenderer.height;
                            graphics.fillRect(textX, textWidth, q, v);
                            String s = formatTime(elapsedTime);
                            textRenderer.drawString(graphics, s, textX, textWidth, textRenderer.stringWidth(s.toCharArray()), v, 3);
                            clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, textX2, true);

                            fontBold.drawFrame(graphics, 0, figureX, colOffset, (byte) 0);
                        }
                    }

                    case 45 -> {
                        if (redraw) {
                            clipScreen(graphics);
                            drawTileRow(graphics);
                            String slotMessage = "";
                            // A score below 5 selects texts[61] and a score from 5 to 9 selects
                            // texts[60]. Any other score leaves the banner text empty.
                            if (score < 5) {
                                slotMessage = texts[61];
                            } else if (score < 10) {
                                slotMessage = texts[60];
                            }
                            clipScreen(graphics);
                            // The score message is drawn over the banner, from y 0 to
                            // bannerHeight.
                            frameRenderer.drawString(graphics, slotMessage, 0, 0, 132, bannerHeight, 3);
                            graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                            graphics.drawImage(background, 0, bannerHeight + 3, 20);
                            drawFrameLines(graphics);
                            for (int i = 0; i <= (cursorPos + extraSlots); i++) {
                                drawLetterBox(graphics, i);
                            }
                            cursorSprite.drawFrame(graphics,
                                    0 + wrongCount + (6 - maxWrong),
                                    cursorX3,
                                    cursorY,
                                    (byte) 0);
                            drawLetterGrid(graphics, 0);
                            paintMenu(graphics);
                            drawTitle(graphics, inputText);

                            graphics.setColor(0x003366);
                            int q = textRenderer.stringWidth("99:99:99".toCharArray());
                            byte v = textRenderer.height;
                            graphics.fillRect(textX, textWidth, q, v);
                            String s = formatTime(elapsedTime);
                            textRenderer.drawString(graphics, s, textX, textWidth, textRenderer.stringWidth(s.toCharArray()), v, 3);
                            clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, textX2, true);
                        }
                    }

                    case 46 -> {
                        if (redraw) {
                            graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                            graphics.drawImage(background, 0, bannerHeight + 3, 20);
                            drawFrameLines(graphics);

                            for (int i = 0; i < maxWrong; i++) {
                                drawLetterBox(graphics, i);
                            }

                            cursorSprite.drawFrame(graphics,
                                    0 + wrongCount + (6 - maxWrong),
                                    cursorX3,
                                    cursorY,
                                    (byte) 0);
                            drawLetterGrid(graphics, 0);

                            paintMenu(graphics);
                            drawTitle(graphics, inputText);

                            graphics.setColor(0x003366);
                            int q = textRenderer.stringWidth("99:99:99".toCharArray());
                            byte v = textRenderer.height;
                            graphics.fillRect(textX, textWidth, q, v);
                            String s = formatTime(elapsedTime);
                            textRenderer.drawString(graphics, s, textX, textWidth, textRenderer.stringWidth(s.toCharArray()), v, 3);
                            clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, textX2, true);

                            fontBold.drawFrame(graphics, 0, figureX, colOffset, (byte) 0);

                            // redraw is still true at this point, so the tile area is always
                            // repainted here. The cell pass below needs hasTimeout as well.
                            if (redraw || animating) {
                                drawTileArea(graphics);
                                if (flashOn) {
                                    clipScreen(graphics);
                                    frameRenderer.drawString(graphics, optionTexts[categoryIndex], 0, 2, 132, frameRenderer.height, 3);
                                }

                                if (redraw && hasTimeout) {
                                    for (int k = 0; k < hintGrid.length; k++) {
                                        for (int i = hintGrid[k][0]; i <= hintGrid[k][1]; i++) {
                                            if (currentWord.charAt(i) != ' ') {
                                                clipScreen(graphics);
                                                if (drawTimedCell(graphics, false, false, false, false, cellPositions[i][0], cellPositions[i][1], false) == -1) {
                                                    drawCellFrame(graphics, i == hintGrid[k][0] || i > 1 && currentWord.charAt(i - 1) == ' ', true, true, true, cellPositions[i][0], cellPositions[i][1], false);
                                                }
                                                // While the header animation runs, its current frame
                                                // is shown. Once it returns -1, the still frame 5 is
                                                // drawn in the cell instead.
                                                if (fontHeader.drawAnimation(graphics, 0, animOffset, cellPositions[i][0], cellPositions[i][1], (byte) 0, false) == -1) {
                                                    fontHeader.drawFrame(graphics, 5, cellPositions[i][0], cellPositions[i][1], (byte) 0);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            case 0 -> {
                if (redraw) {
                    paintStage(graphics);
                }
            }

            // Loading progress bar
            case 1 -> {
                if (redraw) {
                    clipScreen(graphics);
                    graphics.setColor(0x00ffff);
                    graphics.drawRect(33, 161, 66, 6);
                    if (initStep > 0) {
                        graphics.setColor(0xffcc00);
                        // The bar width is 62 * menuCursor / initStep + 1, using integer division.
                        // menuCursor is reset to 0 as soon as it reaches initStep, so the drawn
                        // values only run from 0 to initStep - 1. With initStep 4 the widths cycle
                        // 1, 16, 32, 47 and then start again. The full width of 63 is never shown.
                        // The initStep > 0 check above guards this division.
                        barWidth = 62 * menuCursor / initStep + 1;
                        graphics.fillRect(35, 163, barWidth, 3);
                        menuCursor++;
                        if (menuCursor > initStep) {
                            menuCursor = initStep;
                        }
                    } else {
                        menuCursor = 0;
                    }

                    // Reaching initStep wraps the counter back to 0, so on every paint the bar
                    // keeps cycling instead of stopping full.
                    if (menuCursor == initStep && menuCursor != 0) {
                        menuCursor = 0;
                    }
                }
            }

            // Loading progress bar on a cleared screen
            case 3 -> {
                clipScreen(graphics);
                // The screen is blacked out only when the counter is at the start of a cycle.
                // Later steps in the same cycle draw over what is already there.
                if (menuCursor <= 0) {
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 132, 176);
                }
                graphics.setColor(0x00ffff);
                graphics.drawRect(33, 161, 66, 6);
                if (initStep > 0) {
                    graphics.setColor(0xffcc00);
                    // Same formula as the plain progress bar: with initStep 4 and menuCursor 2 the
                    // fill is 62 * 2 / 4 + 1 = 32 pixels, drawn from x 35 inside the outline that
                    // starts at x 33.
                    barWidth = 62 * menuCursor / initStep + 1;
                    graphics.fillRect(35, 163, barWidth, 3);
                    menuCursor++;
                    if (menuCursor > initStep) {
                        menuCursor = initStep;
                    }
                } else {
                    menuCursor = 0;
                }

                if (menuCursor == initStep && menuCursor != 0) {
                    menuCursor = 0;
                }
            }

            case 2, 5 -> {
                // ── Cheat mode: show the message over the screen ────
                if (blinkVisible && cheated) {
                    clipScreen(graphics);
                    graphics.setColor(0xff000000);
                    graphics.fillRect(0, 10, 132, 176);
                    frameRenderer.drawString(graphics, message, 0, 10, 132, 176 - 10, 20);
                }

                // This inner switch selects on state, not screenState.
                switch (state) {
                    case 2 -> {
                        if (redraw) {
                            paintBackground(graphics);
                            drawBottomBar(graphics);
                            clipScreen(graphics);
                            // texts[65] is drawn in the bottom bar, which starts at y 176 -
                            // bottomBarHeight.
                            frameRenderer.drawString(graphics, texts[65], 0, (176 - bottomBarHeight), 132, bottomBarHeight, 3);
                            redraw = false;
                        }
                    }
                    default -> {
                        if (needsRepaint) {
                            // needsRepaint is consumed here, so paintScreen runs once per request.
                            paintScreen(graphics);
                            needsRepaint = false;
                        }
                        if (!dirty2) {
                            paintEffects(graphics);
                        }
                    }
                }
            }
        }
    }
}
