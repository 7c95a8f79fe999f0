package z;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import z.playw.hangman2.GameMIDlet;

// Game canvas of the hangman game.
public final class GameCanvas extends Canvas {
    private GameMIDlet midlet;
    private static String[] texts;
    private static final String[] saveNames = {"LANGUAGE", "LANGUE", "SPRACHE", "LINGUA", "IDIOMA"};
    private static final String[] categoryFiles = {"hangman2cat1", "hangman2cat2", "hangman2cat3", "hangman2cat4", "hangman2cat5", "hangman2cat6"};
    /**
     * One slot per category, matching the six entries of categoryFiles.
     */
    private static String[][] cachedLines = new String[6][];
    public static BitmapFont textRenderer, frameRenderer;
    private boolean active;
    private long startTime2;
    public long currentTime;
    public static byte screenState = 0;
    public static byte state;
    public long startTime;
    private boolean hintShown;
    private boolean muted;
    private boolean clearBoard;
    private boolean gameOver;
    private static SpriteSheet fontBold, fontHeader;
    private static int titleX, titleY;
    private boolean canContinue;
    private int[][] charPositions;
    private boolean finished;
    /**
     * A row stays null until its category is in use; saveGame stores whether each row exists.
     */
    private boolean[][] found = new boolean[6][];
    private boolean[] categoryUnlocked = new boolean[6];
    private String currentWord = "";
    private int wordLength;
    private static boolean busy = false;
    private static boolean checking = false;
    private int categoryIndex = -1;
    private int currentWordIndex = -1;
    public byte difficulty = 0;
    private char[] letters;
    private int maxWrong = 6;
    private int wrongCount = 0;
    private int score;
    private int roundScore, timeBonus, timeBonusPct, bonusPercent;
    private int hintsUsed = 0;
    private byte hintCount = 0;
    private boolean confirmed = false;
    private boolean confirmed2 = false;
    private long deadline2;
    private static int frameCounter;
    private boolean animating;
    private boolean drawn;
    private boolean fontReady, canPlay, canPause, canRestart, canSkip, canQuit;
    private boolean blinking, flashing, armed, hasTimeout, flashOn, isLocked;
    private boolean countdown;
    private boolean animating2;
    private int figureX;
    private int colOffset;
    private int figureStep;
    private int animFrame = -1;
    private int animFrames = 0;
    private int focusIndex = 0;
    private int bodyX, bodyX2, bodySwing, gallowsX = 0;
    private static boolean flashing2;
    public String titleText = "";
    public short[][] tileMap;
    public boolean animating3, isPlaying;
    public long animStart;
    public int boardX, boardY, lifeCount;
    public int screenDensity = 176;
    public int boardWidth = 0, boardHeight = 0;
    public int menuColumn = 0, menuSelection = 0;
    public boolean redraw;

    private void saveGame() {
        ByteArrayOutputStream buffer;
        DataOutputStream stream;
        // Difficulty 0 stores nothing, 1 stores only hintsUsed, and 2 stores the full game state
        // plus one record per category.
        switch (difficulty) {

            case 0:
                break;

            case 1:
                try {
                    buffer = new ByteArrayOutputStream();
                    stream = new DataOutputStream(buffer);
                    stream.writeByte(hintsUsed);
                    GameMIDlet.saveRecord("hangman2contra", buffer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                try {
                    buffer = new ByteArrayOutputStream();
                    stream = new DataOutputStream(buffer);
                    // A saved game is resumable only when it is neither lost (wrongCount has
                    // reached maxWrong), finished, nor in state 38; the flag is stored so a reload
                    // can refuse to continue.
                    canContinue = (state == 38 || wrongCount >= maxWrong || finished) ? false : true;
                    // Write order is the record layout, so any reader must read the fields back in
                    // exactly this order and with the same widths.
                    stream.writeBoolean(canContinue);
                    stream.writeLong(deadline2);
                    // writeByte keeps only the low 8 bits, so these byte fields must stay within
                    // 0..255; a categoryIndex of -1 is stored as the byte 0xFF.
                    stream.writeByte(hintsUsed);
                    stream.writeByte(hintCount);
                    stream.writeInt(score);
                    stream.writeByte(maxWrong);
                    stream.writeByte(wrongCount);
                    stream.writeByte(categoryIndex);
                    stream.writeInt(currentWordIndex);
                    stream.writeByte(wordLength);
                    // This loop runs over currentWord.length(), not wordLength, so charPositions
                    // needs at least that many rows, each with 3 entries.
                    for (int i = 0; i < currentWord.length(); i++) {
                        for (int j = 0; j < 3; j++) {
                            stream.writeInt(charPositions[i][j]);
                        }
                    }
                    for (int i = 0; i < categoryUnlocked.length; i++) {
                        stream.writeBoolean(categoryUnlocked[i]);
                    }
                    // letters must be non-null here; any exception before saveRecord is printed
                    // and nothing of this record is stored.
                    for (int i = 0; i < letters.length; i++) {
                        stream.writeChar(letters[i]);
                    }
                    // which categories have a found-words table
                    for (int i = 0; i < 6; i++) {
                        stream.writeBoolean(found[i] != null);
                    }

                    GameMIDlet.saveRecord("hangman2comp", buffer);
                    // one record per category, written on top of the same buffer
                    for (int i = 0; i < found.length; i++) {
                        buffer.flush();
                        stream.flush();
                        if(found[i] != null) {for (int j = 0; j < found[i].length; j++) {
                                stream.writeBoolean(found[i][j]);}}
                        GameMIDlet.saveRecord(categoryFiles[i], buffer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void scoreRound() {
        roundScore = 100;
        // A round is worth 100 base points, plus 150 for no wrong guesses or minus 10 per wrong
        // guess, then a length bonus: 50% up to 5 letters, 20% for 6 to 10, none above 10.
        // Example: 2 wrong on 7 letters gives 80 + 16 = 96; 0 wrong on 4 letters gives 250 + 125 =
        // 375.
        timeBonus = (wrongCount == 0) ? 150 : (-10 * wrongCount);
        roundScore += timeBonus;
        bonusPercent = (wordLength <= 5) ? 50 : ((wordLength > 10) ? 0 : 20);
        roundScore += (roundScore * bonusPercent) / 100;
        score += roundScore;
    }

    private void finishLevel() {
        // Integer division adds 10% per full 5 hints used. Example: 12 hints gives 20%, which
        // turns a score of 500 into 600.
        timeBonusPct = (hintsUsed / 5) * 10;
        score += (score * timeBonusPct) / 100;
        // Saving happens after the bonus, so the stored score already includes it.
        saveGame();
    }

    private void setWord(String word, int y, int height, int boardWidth, int prevHeight) {
        // The parameters go into fields under different names: y becomes boardX, height becomes
        // boardY, boardWidth becomes menuColumn.
        boardX = y;
        boardY = height;
        this.titleText = word;
        menuColumn = boardWidth;
        // The given height is used only in states 23 and 24; every other state uses 176 px.
        menuSelection = ((state == 23) || (state == 24)) ? prevHeight : 176;
        tileMap = frameRenderer.wrapText(word.toCharArray(), menuColumn - 6);

        boardHeight = (frameRenderer.charHeight + frameRenderer.lineSpacing) * tileMap.length;
        this.boardWidth = menuColumn;
        // Visible line count is the available height in whole lines, minus one, then capped at the
        // line count. Example: 176 px with 12 px lines gives 14, then 13.
        focusIndex = (menuSelection / (frameRenderer.charHeight + frameRenderer.lineSpacing));
        --focusIndex;
        if (focusIndex > tileMap.length) {
            focusIndex = tileMap.length;
        }
        // Page count is lines / visible lines, rounded up and at least 1. Example: 20 lines with
        // 13 visible gives 1, then 2 because 13 < 20. focusIndex must not reach 0: with fewer than
        // two line heights of space, or no wrapped lines, this division throws
        // ArithmeticException.
        animFrames = tileMap.length / focusIndex;
        if ((animFrames != 0) && (animFrames * focusIndex < tileMap.length)) {
            ++animFrames;
        }
        if (animFrames == 0) {
            ++animFrames;
        }

        boardHeight = (frameRenderer.charHeight + frameRenderer.lineSpacing) * focusIndex;
        // The board is moved up so that its bottom edge sits at the y that was passed in; if that
        // would go above the screen, it is placed at 5.
        boardY -= boardHeight;
        if (boardY < 0) {
            boardY = 5;
        }
        animFrame = 1;
        // Text starts half a line spacing below the board's top.
        lifeCount = boardY + (frameRenderer.lineSpacing >> 1);
        screenDensity = lifeCount;
        int windowEnd;
        int windowStart;
        if ((windowEnd = (windowStart = (animFrame - 1) * (focusIndex - 1)) + focusIndex) > tileMap.length) {
            int lineCount = tileMap.length;
            lifeCount = boardY + ((boardHeight - (lineCount - windowStart) * (frameRenderer.charHeight + frameRenderer.lineSpacing)) >> 1);
            screenDensity = lifeCount;
        }
        // State 24 sets animating3, which pins the text start to 176.
        if (animating3) {
            screenDensity = 176;
        }
    }

    private void drawWordBoard(Graphics g, boolean tailLeft) {
        clipScreen(g);
        // The 8 px speech tail hangs under the box, either a third of the way in from the left or
        // near the right edge.
        int markStartX = tailLeft ? (boardX + 8) + boardWidth / 3 : (boardX + boardWidth) - 8 - 5;
        int markEndY = boardY + boardHeight;
        g.setColor(0x00FFFF66);
        g.fillRoundRect(boardX, boardY, boardWidth, boardHeight, 10, 10);
        g.setColor(0);
        g.drawRoundRect(boardX, boardY, boardWidth, boardHeight, 10, 10);
        int i;
        if (tailLeft) {
            // Column i fills 8 - i px of background and puts one black pixel at its lower end,
            // which forms the slanted edge. Column 0 is the straight black side.
            for (i = 0; i < 8; ++i) {
                if (i == 0) {
                    g.setColor(0);
                    g.fillRect(markStartX, markEndY, 1, 8);
                    continue;
                }
                g.setColor(0x00FFFF66);
                g.fillRect(markStartX + i, markEndY, 1, 8 - i);
                g.setColor(0);
                g.fillRect(markStartX + i, markEndY + (8 - i), 1, 1);
            }
        } else {
            for (i = 0; i < 8; ++i) {
                if (i == 7) {
                    g.setColor(0);
                    g.fillRect(markStartX + i, markEndY, 1, 7);
                    continue;
                }
                g.setColor(0x00FFFF66);
                g.fillRect(markStartX + i, markEndY, 1, i);
                g.setColor(0);
                g.fillRect(markStartX + i, markEndY + i, 1, 1);
            }
        }
        int windowEnd;
        int windowStart;
        if ((windowEnd = (windowStart = (animFrame - 1) * focusIndex) + (focusIndex - 1)) > tileMap.length && !isPlaying) {
            int lineCount = tileMap.length;
            lifeCount = boardY + ((menuSelection - (lineCount - windowStart) * (frameRenderer.charHeight + frameRenderer.lineSpacing)) >> 1);
            // isPlaying latches to true, so this adjustment happens once.
            isPlaying = true;
        }
        // Clipping to the box keeps wrapped text from drawing past it. Only focusIndex lines
        // starting at windowStart are drawn.
        g.setClip(boardX, boardY, boardWidth, boardHeight);
        frameRenderer.drawLines(g, titleText.toCharArray(), tileMap, boardX, screenDensity, boardWidth, 3, windowStart, focusIndex);
    }

    /**
     * Each boolean draws one edge of a 9x12 px cell: left, right (x+8), top and bottom (y+11). The
     * left and top edges share one color, and the right and bottom edges share another.
     */
    private void drawCellFrame(Graphics g, boolean leftEnd, boolean boardWidth
            , boolean boardHeight, boolean prevHeight, int width, int column, boolean showSel) {
        clipScreen(g);
        SpriteSheet selectedCat = fontHeader;
        Graphics frameGraphics = g;
        int frameIndex = 5;
        // The selected cell uses frame 7 instead of 5.
        if (showSel) {
            frameIndex = 7;
        }

        selectedCat.drawFrame(frameGraphics, frameIndex, width, column, (byte) 0);

        if (leftEnd) {
            g.setColor(16777113);
            g.drawLine(width, column, width, column + 11);
        }
        if (boardWidth) {
            g.setColor(16763904);
            g.drawLine(width + 8, column, width + 8, column + 11);
        }
        if (boardHeight) {
            g.setColor(16777113);
            g.drawLine(width, column, width + 8, column);
        }
        if (prevHeight) {
            g.setColor(16763904);
            g.drawLine(width, column + 11, width + 8, column + 11);
        }
    }

    private int drawTimedCell(Graphics g, boolean leftEnd, boolean boardWidth, boolean boardHeight, boolean prevHeight, int width, int column, boolean showSel) {
        clipScreen(g);
        if (leftEnd) {
            g.setColor(16777113);
            g.drawLine(width, column, width, column + 11);
        }
        if (boardWidth) {
            g.setColor(16763904);
            g.drawLine(width + 8, column, width + 8, column + 11);
        }
        if (boardHeight) {
            g.setColor(16777113);
            g.drawLine(width, column, width + 8, column);
        }
        if (prevHeight) {
            g.setColor(16763904);
            g.drawLine(width, column + 11, width + 8, column + 11);
        }
        // The animation is driven by the time since startTime. An unselected cell gets a full
        // frame and animation 0; a selected one gets only animation 1.
        long elapsed = currentTime - startTime;
        if (!showSel) {
            drawCellFrame(g, true, true, true, true, width, column, false);
            column = fontHeader.drawAnimation(g, 0, elapsed, width, column, (byte) 0, false);
            return column;
        }
        column = fontHeader.drawAnimation(g, 1, elapsed, width, column, (byte) 0, false);

        return column;
    }

    private static String formatTime(long time) {
        // A negative time shows as dashes instead of a clock.
        if(time >= 0) {
            // The cast applies to time before the division, so times must stay below 2^31 ms.
            // Hours do not wrap and can take more than two digits. Example: 3725000 ms gives
            // 01:02:05.
            int totalSeconds = (int) time / 1000;
            int sec = totalSeconds % 60;
            int min = (totalSeconds / 60) % 60;
            int hr = totalSeconds / (60 * 60);
            String second = sec > 9 ? Integer.toString(sec) : "0" + Integer.toString(sec);
            String minute = min > 9 ? Integer.toString(min) : "0" + Integer.toString(min);
            String hour = hr > 9 ? Integer.toString(hr) : "0" + Integer.toString(hr);
           return hour + ":" + minute + ":" + second;
        }
        return "--:--:--";
    }

    private void drawLetter(Graphics g, int num) {
        clipScreen(g);
        // categoryIndex must be 0 or more, and that category's lines must already be loaded in
        // cachedLines.
        textRenderer.drawString(g, String.valueOf(cachedLines[categoryIndex][currentWordIndex].charAt(num)), charPositions[num][0] + 1, charPositions[num][1] + 1, 7, 10, 3);
    }

    private void drawTitle(Graphics g, String test) {
        clipScreen(g);
        fontBold.drawFrame(g, 0, figureX, colOffset, (byte) 0);
        textRenderer.drawString(g, test, titleX + 1, titleY + 1, 7, 11, 3);
    }

    private void drawLetterBox(Graphics graphics, int index) {
        int x = 2 + gallowsX;
        // Slots are stacked 17 px apart from y 58. States 27 and 29 move them left or back by
        // setting gallowsX to -15 or 0.
        int y = 58 + index * 17;
        drawCellFrame(graphics, true, true, true, true, x, y, true);
        // A slot holding 'a' is drawn without a letter.
        if (letters != null && letters[index] != 'a') {
            clipScreen(graphics);
            textRenderer.drawString(graphics, String.valueOf(letters[index]), x + 1, y + 1, 7, 10, 3);
        }
    }

    private void applyStateFlags() {
        // These defaults apply to every state. States not listed below, and states whose case sets
        // only a few fields, keep all other flags from before.
        redraw = true;
        countdown = false;
        animating3 = false;
        // busy is static, so it is shared across instances. Only states 37 and 38 clear it here.
        busy = true;
        checking = true;
        switch (state) {
            case 20:
                hintShown = false;
                clearBoard = false;
                muted = false;
                canQuit = true;
                fontReady = true;
                animating = true;
                drawn = true;
                canPause = true;
                canPlay = false;
                canRestart = false;
                canSkip = false;
                hasTimeout = false;
                flashOn = false;
                flashing2 = false;
                break;

            case 21:
                hintShown = false;
                clearBoard = false;
                muted = false;
                canQuit = true;
                fontReady = true;
                animating = true;
                drawn = true;
                canPause = true;
                canPlay = false;
                canRestart = false;
                canSkip = false;
                hasTimeout = false;
                flashOn = false;
                flashing2 = false;
                bodyX = -frameCounter;
                break;

            case 22:
                hintShown = false;
                clearBoard = false;
                muted = false;
                canQuit = true;
                fontReady = true;
                animating = true;
                drawn = true;
                canPause = true;
                canPlay = false;
                canRestart = false;
                canSkip = false;
                hasTimeout = false;
                flashOn = false;
                flashing2 = false;
                bodyX2 = -bodySwing;
                break;

            case 23:
                hintShown = true;
                clearBoard = false;
                muted = false;
                canQuit = true;
                fontReady = true;
                animating = true;
                drawn = true;
                canPause = true;
                canPlay = false;
                canRestart = false;
                canSkip = false;
                hasTimeout = false;
                flashOn = false;
                isLocked = true;
                flashing2 = false;
                bodyX2 = 0;
                break;

            case 24:
                hintShown = true;
                clearBoard = false;
                muted = false;
                canQuit = true;
                fontReady = true;
                animating = true;
                drawn = true;
                canPause = true;
                canPlay = false;
                canRestart = false;
                canSkip = false;
                hasTimeout = false;
                flashOn = false;
                isLocked = true;
                flashing2 = false;
                // Only state 24 sets animating3 and stamps animStart; setWord reads animating3 to
                // fix the text start.
                animating3 = true;
                animStart = currentTime;
                bodyX2 = 0;
                break;

            case 25:
                hintShown = false;
                clearBoard = false;
                muted = false;
                canQuit = true;
                fontReady = true;
                animating = true;
                drawn = true;
                canPause = true;
                canPlay = false;
                canRestart = false;
                canSkip = false;
                hasTimeout = false;
                flashOn = false;
                flashing2 = false;
                bodyX2 = 0;
                break;

            case 26:
                hintShown = false;
                clearBoard = false;
                muted = false;
                canQuit = true;
                fontReady = true;
                animating = true;
                drawn = true;
                canPause = true;
                canPlay = false;
                canRestart = false;
                canSkip = false;
                hasTimeout = false;
                flashOn = false;
                flashing2 = false;
                break;

            case 27:
                hintShown = false;
                clearBoard = false;
                muted = false;
                canQuit = true;
                fontReady = true;
                animating = true;
                drawn = true;
                canPause = true;
                canPlay = true;
                canRestart = false;
                canSkip = false;
                hasTimeout = false;
                flashOn = true;
                flashing2 = true;
                gallowsX = -15;
                figureX = 132;
                break;

            case 28:
                hintShown = false;
                clearBoard = false;
                muted = false;
                canQuit = true;
                fontReady = true;
                animating = true;
                drawn = true;
                canPause = true;
                canPlay = true;
                canRestart = true;
                blinking = true;
                armed = false;
                flashing = false;
                hasTimeout = true;
                break;

            case 29:
                hintShown = true;
                clearBoard = false;
                muted = false;
                canQuit = true;
                fontReady = true;
                animating = true;
                drawn = true;
                canPause = true;
                canPlay = true;
                canRestart = true;
                blinking = true;
                armed = false;
                flashing = false;
                hasTimeout = true;
                figureX = 132 - figureStep;
                gallowsX = 0;
                break;

            case 31:
                hintShown = true;
                clearBoard = false;
                muted = false;
                canQuit = true;
                canPlay = true;
                checking = false;
                countdown = false;
                break;

            case 32:
            case 33:
            case 34:
            case 35:
                hintShown = true;
                clearBoard = false;
                muted = false;
                canQuit = true;
                canPlay = true;
                checking = false;
                if (state == 33) {
                    bodyX2 = -bodySwing;
                } else if (state == 34 || state == 35) {
                    bodyX2 = 0;
                }
                break;

            case 36:
                hintShown = true;
                clearBoard = false;
                muted = false;
                canQuit = true;
                canPlay = true;
                checking = false;
                break;

            case 37:
            case 38:
            case 39:
                hintShown = true;
                clearBoard = false;
                muted = false;
                canQuit = true;
                fontReady = true;
                animating = true;
                drawn = true;
                canPause = true;
                canPlay = true;
                // Restart after states 37 to 39 is offered only at difficulty 1.
                canRestart = difficulty == 1;
                blinking = false;
                armed = false;
                flashing = false;
                hasTimeout = true;
                figureX = 132 - figureStep;
                if (state == 37 || state == 38) {
                    busy = false;
                }
                animating2 = false;
                if (state == 39) {
                    bodyX2 = -bodySwing;
                }
                checking = false;
                break;

            case 40:
                bodyX2 = 0;
                checking = false;
                break;

            case 41:
                animating = true;
                bodyX2 = 0;
                checking = false;
                break;

            case 43:
                fontReady = true;
                checking = false;
                break;

            case 46:
                hintShown = false;
                clearBoard = false;
                muted = false;
                canQuit = true;
                fontReady = true;
                animating = true;
                drawn = true;
                canPause = true;
                canPlay = true;
                canRestart = false;
                canSkip = false;
                hasTimeout = false;
                flashOn = true;
                flashing2 = true;
                figureX = 132;
                break;
        }
    }

}
