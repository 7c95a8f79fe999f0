package hangman.view;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import hangman.playw.hangman2.GameMIDlet;

public final class HangmanCanvas extends Canvas {

    private static String[] texts;
    // Cached language strings, one table per category
    private static String[][] cachedLines = new String[6][];
    public static BitmapFont textRenderer;
    public static BitmapFont frameRenderer;
    private static SpriteSheet banners;
    private int scrollOffset;
    private boolean active;
    private long startTime2;
    private long deadline;
    public long currentTime;
    public static byte screenState = 0;
    public static byte state;
    public long startTime;
    private boolean clearBoard;
    private boolean animating4;
    private boolean blinkOn;
    private boolean gameOver;
    private static SpriteSheet backgroundSprite;
    private static SpriteSheet bodySprite;
    private static SpriteSheet fontBold;
    private static SpriteSheet fontHeader;
    private static SpriteSheet cursorSprite;
    private static Image background;
    private static int animTick;
    private static int animPhase;
    private int blackBoxH;
    private int blackBoxW;
    private int blackBoxX;
    private int blackBoxY;
    private int hintX;
    private int hintHeight2;
    private int buttonY2;
    private int borderWidth;
    private boolean compLoaded = false;
    private int categoryIndex = -1;
    private int currentCommand = categoryIndex;


    private int hintsUsed;
    private int score = 0;
    private byte hintCount = 0;
    private long deadline2;
    private static int frameCounter;
    private boolean fontReady;
    private boolean canPlay;
    private boolean assetsLoaded;
    private int figureX;
    private int colOffset;
    private int figureStep;
    private int girlHeight;
    private int cursorX3;
    private int cursorY;
    public int bottomBarHeight;
    public int bannerHeight;
    private int bodyX2;
    private int hintLength;
    private int bodySwing;
    private int hintHeight;
    private int gallowsX = 0;

    private void loadAssets() {
        if (assetsLoaded) {
            return;
        }

        backgroundSprite = new SpriteSheet(ResourceLoader.getInstance().loadData("gamebackground.ajo"));
        background = ResourceLoader.getInstance().loadImage("gamebackground.png");
        // Background width minus the 132-pixel screen width. A 200-pixel-wide image gives 68.
        frameCounter = background.getWidth() - 132;
        repaintNow();
        cursorSprite = new SpriteSheet(ResourceLoader.getInstance().loadData("stickman.ajo"));
        // Load cursor/animation sprite
        cursorX3 = 27;
        // Reads bannerHeight, so that must be set before the assets load.
        cursorY = bannerHeight + 49;
        repaintNow();
        bodySprite = new SpriteSheet(ResourceLoader.getInstance().loadData("mancharacter.ajo"));
        // Load body sprite and pre-calculate positioning offsets
        bodySwing = bodySprite.getFrameWidth(0);
        hintHeight = bodySprite.getFrameHeight(0);
        // Starts the body fully off the left edge, one frame width to the left of x 0.
        bodyX2 = -bodySwing;
        // Top y that puts the frame bottom on the 176-pixel screen bottom. A frame 60 high gives
        // 116.
        hintLength = 176 - hintHeight;
        repaintNow();
        int[] declineIndices = new int[1];
        declineIndices[0] = 0;
        // fontHeader is static and loaded only while null, so it survives across canvases. The
        // other sprites load again whenever assetsLoaded is false.
        if (fontHeader == null) {
            fontHeader = new SpriteSheet(ResourceLoader.getInstance().loadData("letterboxes.aej"), declineIndices, false, 90);
        }
        repaintNow();
        fontBold = new SpriteSheet(ResourceLoader.getInstance().loadData("girlcharacter.ajo"));
        // Load woman sprite and pre-calculate positioning offsets
        figureStep = fontBold.getFrameWidth(0);
        girlHeight = fontBold.getFrameHeight(0);
        figureX = 132;
        colOffset = 176 - girlHeight - 0;
        // Right edge sits 12 pixels past the screen. A frame 40 wide gives x 104 and a right edge
        // of 144.
        animTick = figureX - figureStep + 12;
        animPhase = 153;
        repaintNow();

        // Set only after every load has succeeded. If a load throws, the next call starts over.
        assetsLoaded = true;
    }

    private void loadLanguageTable() {
        // categoryIndex starts at -1, so it must be set to a category from 0 to 5 before this is
        // called, or the array lookup throws.
        if (cachedLines[categoryIndex] == null) {
            if (currentCommand != -1) {
                // Only the table recorded in currentCommand is released, so at most one other
                // category stays cached as long as currentCommand names the previous one.
                cachedLines[currentCommand] = null; // Free previously cached category
            }
            // Load language strings from JAR: "langCat{n}{lang}.dat"
            cachedLines[categoryIndex] = loadLines(new StringBuffer().append("langCat").append(categoryIndex + 1).append(GameMIDlet.languageSuffixes[GameMIDlet.languageIndex]).append(".dat").toString());
            // Runs only after a fresh load, never on a cached table.
            markShortSegments();
        }
    }

    private void drawTileRow(Graphics graphics) {
        // Repeat tile frame 1 across the screen width
        clipScreen(graphics);
        int i = 0;
        int stepWidth = banners.getFrameWidth(1);
        // Frame 1 must have a positive width, or the loop never ends.
        while (i < 132) {
            banners.drawFrame(graphics, 1, i, 0, (byte) 0);
            i += stepWidth;
        }
    }

    private void drawScrollingTiles(Graphics graphics) {
        clipScreen(graphics);
        long timeDelta = currentTime - startTime;
        int i = 0;
        int tileWidth = banners.getFrameWidth(1);
        while (i < 132) {
            // Animation 0 is drawn at the elapsed time, then tile frame 1 is drawn over it at the
            // same step.
            banners.drawAnimation(graphics, 0, timeDelta, i, 0, (byte) 0);
            banners.drawFrame(graphics, 1, i, 0, (byte) 0);
            i += tileWidth;
        }
    }

    public final void drawBottomBar(Graphics graphics) {
        clipScreen(graphics);
        // State 11 replaces the tiles with a plain dark red bar of the same height.
        if (state == 11) {
            graphics.setColor(0x990000);
            graphics.fillRect(0, 176 - bottomBarHeight, 132, bottomBarHeight);
        } else {
            int i = 0;
            int i2 = banners.getFrameWidth(3);
            // do-while draws at least one tile even if frame 3 is wider than the screen.
            do {
                banners.drawFrame(graphics, 3, i, 176 - bottomBarHeight, (byte) 0);
            } while ((i += i2) < 132);
        }
    }

    private void drawLetterGrid(Graphics graphics, int x) {
        // Grid of 3 by 3 cells, each 18 wide and 15 high, for 54 by 45 overall. The loop adds the
        // two inner lines in each direction.
        int gridX = x + 19 + 1;
        int gridY = bannerHeight + 43 + 1;
        graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
        graphics.setColor(0x333333);
        graphics.drawRect(gridX, gridY, 54, 45);
        for (int row = 1; row <= 2; row++) {
            graphics.drawLine(gridX, gridY + 15 * row, gridX + 54, gridY + 15 * row);
            graphics.drawLine(gridX + 18 * row, gridY, gridX + 18 * row, gridY + 45);
        }
    }

    private void drawFrameLines(Graphics graphics) {
        switch (state) {
            // States 20 to 26 draw only the horizontal borders, with no vertical bar and no
            // shading.
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                graphics.setColor(0);
                // Each border is three lines: black, yellow, black. The yellow line sits at
                // bannerHeight + 1 at the top and at 176 - bottomBarHeight - 2 at the bottom.
                graphics.drawLine(0, bannerHeight, 132, bannerHeight);
                graphics.drawLine(0, bannerHeight + 2, 132, bannerHeight + 2);
                graphics.drawLine(0, 176 - bottomBarHeight - 1, 132, 176 - bottomBarHeight - 1);
                graphics.drawLine(0, 176 - bottomBarHeight - 3, 132, 176 - bottomBarHeight - 3);

                graphics.setColor(0xFFFF00);

                graphics.drawLine(0, bannerHeight + 1, 132, bannerHeight + 1);
                graphics.drawLine(0, 176 - bottomBarHeight - 2, 132, 176 - bottomBarHeight - 2);
                break;
            case 27:
                boolean flip2 = false;
                if (canPlay) {
                    // Checkerboard shading left of the vertical bar
                    graphics.setColor(0);
                    int c = 176 - bottomBarHeight;
                    if (c % 2 != 0) {
                        c++;
                    }
                    int x = 0;
                    // The shaded width and the bar position both move with gallowsX here. The
                    // default case shades 13 columns and draws the bar at fixed x 13 to 15.
                    while (x < 13 + gallowsX) {
                        flip2 = flip2 == false;
                        int i = bannerHeight + 3;
                        while (i < c) {
                            if (flip2) {
                                graphics.drawLine(x + gallowsX, i + (0), x + gallowsX, i + (0));
                            }
                            flip2 = flip2 == false;
                            i++;
                        }
                        x++;
                    }
                }
                graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                graphics.setColor(0);
                graphics.drawLine(0, bannerHeight, 132, bannerHeight);
                graphics.drawLine(0, bannerHeight + 2, 132, bannerHeight + 2);
                graphics.drawLine(0, 176 - bottomBarHeight - 1, 132, 176 - bottomBarHeight - 1);
                graphics.drawLine(0, 176 - bottomBarHeight - 3, 132, 176 - bottomBarHeight - 3);

                graphics.drawLine(13 + gallowsX, bannerHeight + 2, 13 + gallowsX, 176 - bottomBarHeight - 2);
                graphics.drawLine(15 + gallowsX, bannerHeight + 2, 15 + gallowsX, 176 - bottomBarHeight - 2);
                graphics.setColor(0xFFFF00);

                graphics.drawLine(0, bannerHeight + 1, 132, bannerHeight + 1);
                graphics.drawLine(0, 176 - bottomBarHeight - 2, 132, 176 - bottomBarHeight - 2);
                graphics.drawLine(14 + gallowsX, bannerHeight + 2, 14 + gallowsX, 176 - bottomBarHeight - 2);
                break;
            default:
                flip2 = false;
                if (canPlay) {
                    // Checkerboard shading left of the vertical bar
                    graphics.setColor(0);
                    // The column height c is rounded up to even, so each column toggles flip2 an
                    // even number of times and ends on its start value. The extra toggle per
                    // column then shifts the next column by one pixel, giving a checkerboard.
                    int c = 176 - bottomBarHeight - bannerHeight - 6;
                    if (c % 2 != 0) {
                        c++;
                    }
                    int x = 0;
                    while (x < 13) {
                        flip2 = flip2 == false;
                        int i = bannerHeight + 3;
                        while (i < bannerHeight + 3 + c) {
                            if (flip2 && c < 176 - bottomBarHeight) {
                                graphics.drawLine(x + gallowsX, i + (0), x + gallowsX, i + (0));
                            }
                            flip2 = flip2 == false;
                            i++;
                        }
                        x++;
                    }
                }

                graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                graphics.setColor(0);
                graphics.drawLine(0, bannerHeight, 132, bannerHeight);
                graphics.drawLine(0, bannerHeight + 2, 132, bannerHeight + 2);
                graphics.drawLine(0, 176 - bottomBarHeight - 1, 132, 176 - bottomBarHeight - 1);
                graphics.drawLine(0, 176 - bottomBarHeight - 3, 132, 176 - bottomBarHeight - 3);

                graphics.drawLine(13, bannerHeight + 2, 13, 176 - bottomBarHeight - 2);
                graphics.drawLine(15, bannerHeight + 2, 15, 176 - bottomBarHeight - 2);
                graphics.setColor(0xFFFF00);

                graphics.drawLine(0, bannerHeight + 1, 132, bannerHeight + 1);
                graphics.drawLine(0, 176 - bottomBarHeight - 2, 132, 176 - bottomBarHeight - 2);
                graphics.drawLine(14, bannerHeight + 2, 14, 176 - bottomBarHeight - 2);
                break;
        }
    }

    private void drawStatsPanel(Graphics graphics) {
        graphics.setColor(0xcc0000);
        graphics.fillRect(hintX, hintHeight2, buttonY2, borderWidth);
        graphics.setColor(0);
        graphics.fillRect(blackBoxX, blackBoxY, blackBoxW, blackBoxH);
        graphics.setColor(0xFFFF);
        // Each box gets a double outline: light lines 3 and 1 pixels outside, with a black line 2
        // pixels outside drawn later between them.
        graphics.drawLine(hintX - 3, hintHeight2 - 3, hintX + buttonY2 + 2, hintHeight2 - 3);
        graphics.drawLine(hintX - 1, hintHeight2 - 1, hintX + buttonY2, hintHeight2 - 1);
        graphics.drawLine(hintX - 1, hintHeight2 + borderWidth, hintX + buttonY2, hintHeight2 + borderWidth);
        graphics.drawLine(hintX - 3, hintHeight2 - 3, hintX - 3, hintHeight2 + borderWidth + 1);
        graphics.drawLine(hintX - 1, hintHeight2 - 1, hintX - 1, hintHeight2 + borderWidth - 1);
        graphics.drawLine(hintX + buttonY2 + 2, hintHeight2 - 3, hintX + buttonY2 + 2, hintHeight2 + borderWidth + 1);
        graphics.drawLine(hintX + buttonY2, hintHeight2 - 1, hintX + buttonY2, hintHeight2 + borderWidth - 1);
        graphics.drawLine(blackBoxX - 3, blackBoxY - 3, blackBoxX + blackBoxW + 2, blackBoxY - 3);
        graphics.drawLine(blackBoxX - 1, blackBoxY - 1, blackBoxX + blackBoxW, blackBoxY - 1);
        graphics.drawLine(blackBoxX, blackBoxY + blackBoxH, blackBoxX + blackBoxW, blackBoxY + blackBoxH);
        graphics.drawLine(blackBoxX - 3, blackBoxY - 3, blackBoxX - 3, blackBoxY + blackBoxH + 1);
        graphics.drawLine(blackBoxX - 1, blackBoxY - 1, blackBoxX - 1, blackBoxY + blackBoxH);
        graphics.drawLine(blackBoxX + blackBoxW + 2, blackBoxY - 3, blackBoxX + blackBoxW + 2, blackBoxY + blackBoxH + 1);
        graphics.drawLine(blackBoxX + blackBoxW, blackBoxY - 1, blackBoxX + blackBoxW, blackBoxY + blackBoxH - 1);

        graphics.setColor(0);
        graphics.drawLine(hintX - 2, hintHeight2 - 2, hintX + buttonY2 + 1, hintHeight2 - 2);
        graphics.drawLine(hintX - 2, hintHeight2 + borderWidth + 1, hintX + buttonY2 + 1, hintHeight2 + borderWidth + 1);
        graphics.drawLine(hintX - 2, hintHeight2 - 2, hintX - 2, hintHeight2 + borderWidth);
        graphics.drawLine(hintX + buttonY2 + 1, hintHeight2 - 2, hintX + buttonY2 + 1, hintHeight2 + borderWidth);
        graphics.drawLine(blackBoxX - 2, blackBoxY - 2, blackBoxX + blackBoxW + 1, blackBoxY - 2);
        graphics.drawLine(blackBoxX - 1, blackBoxY + blackBoxH + 1, blackBoxX + blackBoxW, blackBoxY + blackBoxH + 1);
        graphics.drawLine(blackBoxX - 2, blackBoxY - 2, blackBoxX - 2, blackBoxY + blackBoxH + 1);
        graphics.drawLine(blackBoxX + blackBoxW + 1, blackBoxY - 2, blackBoxX + blackBoxW + 1, blackBoxY + blackBoxH + 1);

        clipScreen(graphics);
        // texts must hold at least 31 entries, and both renderers must be set before drawing.
        frameRenderer.drawText(graphics, texts[26], hintX, hintHeight2, buttonY2, borderWidth, 3);
        // Rows start at y 72, 90 and 108, 18 pixels apart. Each row's label and value share the
        // same box and differ only in the last argument.
        textRenderer.drawText(graphics, texts[27], blackBoxX + 4, 68 + 4, blackBoxW - 8, textRenderer.charHeight + textRenderer.lineSpacing, 6);
        textRenderer.drawText(graphics, String.valueOf(score), blackBoxX + 4, 68 + 4, blackBoxW - 8, textRenderer.charHeight + textRenderer.lineSpacing, 10);
        textRenderer.drawText(graphics, texts[28], blackBoxX + 4, 86 + 4, blackBoxW - 8, textRenderer.charHeight + textRenderer.lineSpacing, 6);
        textRenderer.drawText(graphics, formatTime(deadline2), blackBoxX + 4, 86 + 4, blackBoxW - 8, textRenderer.charHeight + textRenderer.lineSpacing, 10);
        textRenderer.drawText(graphics, texts[29], blackBoxX + 4, 104 + 4, blackBoxW - 8, textRenderer.charHeight + textRenderer.lineSpacing, 6);
        textRenderer.drawText(graphics, String.valueOf(hintCount), blackBoxX + 4, 104 + 4, blackBoxW - 8, textRenderer.charHeight + textRenderer.lineSpacing, 10);

        graphics.setColor(0xFFD661);
        // Separator at y 124, above the hints-used row at y 133.
        graphics.drawLine(blackBoxX + 4, 68 + 56, blackBoxX + blackBoxW - 1 - 4, 68 + 56);

        textRenderer.drawText(graphics, texts[30], blackBoxX + 4, 68 + 65, blackBoxW - 8, textRenderer.charHeight + textRenderer.lineSpacing, 6);
        textRenderer.drawText(graphics, String.valueOf(hintsUsed), blackBoxX + 4, 68 + 65, blackBoxW - 8, textRenderer.charHeight + textRenderer.lineSpacing, 10);
    }

}
