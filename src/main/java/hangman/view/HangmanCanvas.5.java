package hangman.view;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.hangman2.GameMIDlet;

public final class HangmanCanvas
        extends Canvas {
    private static final String[] languageNames = {"LANGUAGE", "LANGUE", "SPRACHE", "LINGUA", "IDIOMA"};
    private static final String[] languageNames2 = {"ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL"};
    private static String[] texts;
    private static String[] optionTexts;
    public static BitmapFont textRenderer;
    public static BitmapFont frameRenderer;
    private static SpriteSheet clockSprite;
    private static SpriteSheet banners;
    public static SpriteSheet fontDefault;
    private static Image backgroundImage;
    private boolean resourcesLoaded;
    private boolean logoLoaded;
    private int scrollOffset;
    private boolean paused;
    private long lastUpdate;
    private long nextUpdate;
    public long currentTime;
    public static byte state;
    public long stateStartTime;
    private byte lastState = -1;
    /**
     * Slot 0 holds the title and slots 1 onward hold the entries.
     */
    private String[] items = new String[21];
    private int rowCount;
    private int visibleCount;
    private String selectedText;
    private int selectedIndex = 0;
    /**
     * Starts at 1 because items[0] is the title.
     */
    private int firstVisible = 1;
    private boolean selectable;
    private boolean showBars;
    private boolean hasSelectOption;
    private boolean hasBackOption;
    private boolean hasExtraOption;
    private boolean showMenu;
    private boolean showBackground;
    private boolean showContent;
    private boolean showTitle;
    public boolean needsRepaint;
    private static byte loadProgress = 0;
    public int contentX;
    public int contentY;
    public int contentHeight;
    public int itemWidth;
    public int viewHeight;
    public int contentWidth;
    private int linesPerPage;
    private short[][] wrappedLines;
    private int drawY = 0;
    private BitmapFont currentFont;
    private int gridHeight;
    private boolean scrollable;
    private int gridRows;
    private int visibleRows;
    private int firstRow;
    private int lastRow;
    private int gridY;
    public static boolean cheated = false;
    private boolean optionsLoaded = false;
    private boolean[] optionStates = new boolean[6];
    private static boolean screenChanged = false;
    public byte endMode = 0;
    private boolean keyConsumed;
    public boolean screenReady;
    public int titleHeight;
    public int arrowX;
    public int arrowUpY;
    public int arrowDownY;
    public int barHeight;
    public int cheatY;
    private static String[] messages;
    public static AnimationFrame[] animationFrames;
    public static int highlightedRow;

    private void initialize() {
        if (backgroundImage != null && state != 2) {
            backgroundImage = null;
        }
        loadProgress = 0;

        // Loading both parts adds 5, which is the sum of the separate weights 3 and 2.
        if (!this.logoLoaded && !this.resourcesLoaded) {
            loadProgress += 5;
            loadResources();
            loadLogo();
        } else if (!this.resourcesLoaded) {
            loadProgress += 3;
            loadResources();
        } else if (!this.logoLoaded) {
            loadProgress += 2;
            loadLogo();
        }

        updateItemWidth();
        setupScreen();
        // Until stored options are loaded, all six options default to on.
        if (!this.optionsLoaded) {
            for (int i1 = 0; i1 < this.optionStates.length; ++i1) {
                this.optionStates[i1] = true;
            }
        }
    }

    /**
     * The content width is the screen minus a border on each side. A frame width of 8 gives a
     * border of 12 and a width of 108; nothing changes before clockSprite exists.
     */
    private void updateItemWidth() {
        int border = 0;
        if (clockSprite != null) {
            border = clockSprite.getFrameWidth(1) + 4;
            this.contentWidth = 132 - (border << 1);
        }
    }

    private static void loadBackground() {
        backgroundImage = ResourceLoader.getInstance().loadImage("menubackground.png");
    }

    private void loadLogo() {
        if (this.logoLoaded) {
            return;
        }

        int[] frameLen = new int[1];
        frameLen[0] = 0;

        if (state == 2) {
            // The splash screen is repainted before and after the load so progress shows while the
            // data is read.
            repaintNow();
        }

        fontDefault = new SpriteSheet(
                ResourceLoader.getInstance().loadData("menulogo.aej"),
                frameLen,
                false,
                3350);

        // Every screen layout positions its content from titleHeight, so it must be set before
        // setupScreen runs, as initialize does.
        this.titleHeight = fontDefault.getSheetHeight(0);

        if (state == 2) {
            repaintNow();
        }

        this.logoLoaded = true;
    }

    // Leaves the splash screen after five seconds.
    private void checkIdleTimeout() {
        switch (state) {
            case 2:
                if ((this.currentTime - this.stateStartTime) > 5000L) {
                    setCurrentScreen((byte) 3, this.currentTime);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Layers are drawn back to front, so the menu, title, bars and cheat mark stay on top of
     * scrolled content. setupScreen runs first, so a state change since the last frame is laid out
     * before anything is drawn.
     */
    private void paintScreen(Graphics g) {
        if (this.screenReady) {
            setupScreen();
            clipScreen(g);
            g.setColor(0);
            g.fillRect(0, 0, 132, 176);

            if (this.showBackground) {
                paintBackground(g);
            }

            if (this.showContent) {
                clipScreen(g);
                // State 10 draws the stats panel, state 11 the grid, and states 14, 16 and 17 a
                // single scrolling text; every other state draws a list.
                if (state == 10) {
                    drawStatsPanel(g);
                } else if (state != 14 && state != 16 && state != 17) {
                    if (state == 11) {
                        paintGrid(g);
                    } else if (state != 11) {
                        if (this.scrollable) {
                            clockSprite.drawFrame(g, 4, this.arrowX, this.arrowUpY, (byte) 0);
                            clockSprite.drawFrame(g, 0, this.arrowX, this.arrowDownY, (byte) 0);
                        }
                        paintItems(g);
                    }
                } else {
                    clipScreen(g);
                    if (this.scrollable) {
                        clockSprite.drawFrame(g, 4, this.arrowX, this.arrowUpY, (byte) 0);
                        clockSprite.drawFrame(g, 0, this.arrowX, this.arrowDownY, (byte) 0);
                    }

                    // The clip keeps scrolled text between the title and the bars.
                    g.setClip(0, this.contentY, 132, this.viewHeight);
                    if (this.scrollable) {
                        // While scrolling, the text is shifted up by scrollOffset and given its
                        // full wrapped height so that every line is laid out. The clip set above
                        // hides whatever lies outside the view.
                        textRenderer.drawText(g, this.items[1], this.contentX, this.contentY - this.scrollOffset, this.contentWidth, this.wrappedLines.length * (this.currentFont.leading + this.currentFont.height), 3);
                    } else {
                        textRenderer.drawText(g, this.items[1], this.contentX, this.contentY, this.contentWidth, this.viewHeight, 3);
                    }
                }
            }

            if (this.showMenu) {
                paintMenu(g);
            }

            if (this.showTitle) {
                paintTextBox(g, 0, 0, 132, this.titleHeight, this.items[0]);
            }

            if (this.showBars) {
                paintBars(g);
            }

            if (cheated) {
                frameRenderer.drawString(g, "CHEATED", 3, this.cheatY, 20);
            }
        }
    }

    /**
     * Rows are numbered from 1 and read animationFrames[row - 1]. Each row steps 27px, made of a
     * 25px row and a 2px gap, and the highlighted row swaps its fill and ink colours.
     */
    private void paintGrid(Graphics g) {
        this.drawY = this.contentY;

        clipScreen(g);
        if (this.scrollable) {
            clockSprite.drawFrame(g, 4, this.arrowX, this.arrowUpY, (byte) 0);
            clockSprite.drawFrame(g, 0, this.arrowX, this.arrowDownY, (byte) 0);
        }

        g.setClip(this.contentX, this.contentY, this.contentWidth, this.viewHeight);

        int v = this.gridY;

        // Each row is 25px high plus 2px spacing.
        for (int row = this.firstRow; row <= this.lastRow; row++) {
            if (row == highlightedRow) {
                g.setColor(0xffcc00);
                g.fillRect(this.contentX, v, this.contentWidth, 25);
                g.setColor(0x990000);
            } else {
                g.setColor(0x990000);
                g.fillRect(this.contentX, v, this.contentWidth, 25);
                g.setColor(0xffcc00);
            }

            // drawRect covers width+1 by height+1 pixels, so this frame lies 1px inside the 25px
            // filled row on every side.
            g.drawRect(this.contentX + 1, v + 1, this.contentWidth - 3, 22);

            // The anchors are TOP|LEFT (20) and TOP|RIGHT (24), so values sit in the left and
            // right corners of the row.
            frameRenderer.drawString(g, String.valueOf(animationFrames[row - 1].upperLeft), this.contentX + 6, v + 3, 20);
            frameRenderer.drawString(g, String.valueOf(animationFrames[row - 1].upperRight), this.contentX + this.contentWidth - 6, v + 3, 24);
            frameRenderer.drawString(g, String.valueOf(animationFrames[row - 1].lowerLeft), this.contentX + 6, v + 13, 20);
            frameRenderer.drawString(g, String.valueOf(animationFrames[row - 1].lowerRight), this.contentX + this.contentWidth - 6, v + 13, 24);

            v += 27;
        }
    }

    /**
     * Grid and text screens get a brighter title fill than menus.
     */
    public final void paintTextBox(Graphics g, int x, int y, int width, int height, String text) {
        g.setClip(x, y, width, height);
        if (state == 11 || state == 14 || state == 16 || state == 17) {
            g.setColor(0x990000);
            g.fillRect(x, y, width, height);
        } else {
            g.setColor(0x550000);
            g.fillRect(x, y, width, height);
        }
        this.currentFont.drawText(g, text, x, y, width, height, 3);
    }

    private void paintItems(Graphics g) {
        int xPos = 0;
        int cat_width = 0;
        clipScreen(g);
        this.drawY = this.contentY;
        for (int i = this.firstVisible; i < this.visibleCount + this.firstVisible; i++) {

            if (state == 8) {
                // In state 8 the rows before the last are option rows with an on/off marker. With
                // a title, six options and one closing entry, rowCount is 8 and the closing entry
                // is items[7].
                if (i != this.rowCount - 1) {
                    if (this.items[i].equals(this.selectedText)) {
                        g.setColor(0);
                        g.fillRect(0, this.drawY, this.itemWidth, this.currentFont.leading + this.currentFont.height);
                    }
                    clipScreen(g);
                    // This reads as (132 - contentWidth) >> 1 because shift binds looser than
                    // minus; a content width of 112 gives an x of 10.
                    this.currentFont.drawText(g, this.items[i], 132 - this.contentWidth >> 1, this.drawY, this.itemWidth, this.currentFont.leading + this.currentFont.height, 6);

                    // On/off marker at the right edge of the row.
                    int r = (this.currentFont.leading + this.currentFont.height) >> 1;
                    int x = 132 - r - 10;
                    int y = this.drawY + ((this.currentFont.leading + this.currentFont.height) - r >> 1);

                    // Row i maps to optionStates[i - 1] because entries start at items[1].
                    if (this.optionStates[i - 1]) {
                        clipScreen(g);
                        g.setColor(0);
                        g.fillArc(x, y, r, r, 0, 360);
                        g.setColor(0x00ff00);
                        g.fillArc(x + 1, y + 1, r - 2, r - 2, 0, 360);
                    } else {
                        clipScreen(g);
                        g.setColor(0);
                        g.fillArc(x, y, r, r, 0, 360);
                        g.setColor(0xff0000);
                        g.fillArc(x + 1, y + 1, r - 2, r - 2, 0, 360);
                    }
                } else {
                    clipScreen(g);
                    if (this.items[i].equals(this.selectedText)) {
                        g.setColor(0);
                        cat_width = this.currentFont.stringWidth(this.items[i].toCharArray()) + 6;
                        xPos = 132 - cat_width;

                        // xPos is rounded up to even so halving it centres the highlight: a width
                        // of 51 gives 81, then 82, and x = 41.
                        if (xPos % 2 != 0) {
                            xPos += 1;
                        }

                        g.fillRect(xPos >> 1, this.drawY, cat_width, this.currentFont.leading + this.currentFont.height);
                    }
                    this.currentFont.drawText(g, this.items[i], 132 - this.contentWidth >> 1, this.drawY, this.contentWidth, this.currentFont.leading + this.currentFont.height, 3);
                }
            } else if ((this.showTitle && this.rowCount == 2) || (!this.showTitle && this.rowCount == 1)) {
                // A single entry is shown as wrapped text.
                short[][] lines = this.currentFont.wrapText(this.items[i].toCharArray(), this.itemWidth);

                // The wrapped text fills the space between title and bars less 6px; title 20 and
                // bars 16 leave 176-20-16-6 = 134.
                this.drawY = this.titleHeight + 3;
                int height = 176 - this.titleHeight - this.barHeight - 6;
                clipScreen(g);
                this.currentFont.drawWrappedText(g, this.items[i].toCharArray(), 132 - this.itemWidth >> 1, this.drawY, this.itemWidth, height, 3, lines);
            } else {
                xPos = 132 - this.itemWidth;
                if (xPos % 2 != 0) {
                    ++xPos;
                }
                cat_width = xPos >> 1;

                if (this.items[i].equals(this.selectedText)) {
                    g.setColor(0);
                    g.fillRoundRect(cat_width, this.drawY, this.itemWidth, this.currentFont.leading + this.currentFont.height, 10, 10);
                }
                clipScreen(g);
                this.currentFont.drawText(g, this.items[i], cat_width, this.drawY, this.itemWidth, this.currentFont.leading + this.currentFont.height, 3);
            }

            this.drawY += this.currentFont.leading + this.currentFont.height;
        }
    }

    /**
     * Rebuilds the layout only when state differs from lastState, so calling it every frame is
     * cheap. It clears the entries and selection, fills items[0] (title) and items[1..] (entries)
     * for the new state, then sizes the view.
     */
    private void setupScreen() {
        int i;
        if (this.lastState == state) {
            return;
        }

        this.needsRepaint = true;
        this.screenReady = true;
        this.keyConsumed = false;
        clearItems();
        this.selectedText = "";
        this.selectedIndex = -1;
        screenChanged = true;

        switch (state) {
            case 0:
                this.currentFont = textRenderer;
                this.selectable = true;
                this.showBars = true;
                this.hasSelectOption = true;
                this.hasBackOption = false;
                this.hasExtraOption = false;
                this.showMenu = true;
                this.items[0] = languageNames[0];
                this.showTitle = true;
                for (i = 0; i < languageNames2.length; ++i) {
                    this.items[i + 1] = languageNames2[i];
                }
                break;
            case 2:
                this.currentFont = frameRenderer;
                computePageSize();
                this.lastState = state;
                // The splash screen only needs its font and page size, so it skips the list layout
                // below. lastState is still recorded so the next call returns at once.
                return;
            case 3:
                this.currentFont = textRenderer;
                this.selectable = true;
                this.showBars = true;
                this.hasSelectOption = true;
                this.hasBackOption = false;
                this.hasExtraOption = false;
                this.showMenu = true;
                this.showTitle = false;
                // Each entry goes in at countItems()+1, one past the current count. Entries appear
                // in the order written, and an optional entry that is skipped only moves the ones
                // after it up.
                this.items[countItems() + 1] = texts[6];
                this.items[countItems() + 1] = texts[13];
                if (GameMIDlet.wordPacksEnabled) {
                    this.items[countItems() + 1] = texts[8];
                }
                if (GameMIDlet.extrasEnabled) {
                    this.items[countItems() + 1] = texts[9];
                }
                this.items[countItems() + 1] = texts[10];
                this.items[countItems() + 1] = texts[11];
                this.items[countItems() + 1] = texts[12];
                break;
            case 4:
                this.currentFont = textRenderer;
                this.selectable = true;
                this.showBars = true;
                this.hasSelectOption = true;
                this.hasBackOption = true;
                this.hasExtraOption = false;
                this.showMenu = true;
                for (i = 0; i < languageNames2.length; ++i) {
                    this.items[i + 1] = languageNames2[i];
                    if (i != GameMIDlet.languageIndex) {
                        continue;
                    }
                    this.items[0] = languageNames[i];
                    this.showTitle = true;
                }
                // -1 means no language is chosen yet; the guard keeps the lookup in range.
                if (GameMIDlet.languageIndex != -1) {
                    this.selectedText = languageNames2[GameMIDlet.languageIndex];
                }
                break;
            case 5:
                this.currentFont = textRenderer;
                this.selectable = true;
                this.showBars = true;
                this.hasSelectOption = true;
                this.hasBackOption = true;
                this.hasExtraOption = false;
                this.showMenu = true;
                this.showTitle = true;
                this.items[0] = texts[7];
                this.items[countItems() + 1] = texts[14];
                this.items[countItems() + 1] = texts[13];
                break;
            case 7:
                this.currentFont = textRenderer;
                this.selectable = true;
                this.showBars = true;
                this.hasSelectOption = true;
                this.hasBackOption = true;
                this.hasExtraOption = false;
                this.showMenu = true;
                this.showTitle = true;
                this.items[0] = texts[6];
                this.items[countItems() + 1] = texts[16];
                this.items[countItems() + 1] = texts[15];
                break;
            case 8:
                this.currentFont = textRenderer;
                this.selectable = true;
                this.showBars = true;
                this.hasSelectOption = true;
                this.hasBackOption = true;
                this.hasExtraOption = false;
                this.showMenu = true;
                this.showTitle = true;
                this.items[0] = texts[17];
                for (i = 0; i < 6; ++i) {
                    this.items[countItems() + 1] = optionTexts[i];
                }
                this.items[countItems() + 1] = texts[25];
                break;
            case 9:
                this.currentFont = textRenderer;
                this.selectable = true;
                this.showBars = true;
                this.hasSelectOption = true;
                this.hasBackOption = false;
                this.hasExtraOption = true;
                this.showMenu = true;
                this.showTitle = true;
                this.items[0] = texts[16];
                this.items[countItems() + 1] = texts[25];
                this.items[countItems() + 1] = texts[64];
                break;
            case 10:
                this.currentFont = textRenderer;
                this.selectable = false;
                this.showBars = true;
                this.hasSelectOption = true;
                this.hasBackOption = false;
                this.hasExtraOption = false;
                this.showMenu = true;
                this.showTitle = false;
                break;
            case 11:
                this.currentFont = textRenderer;
                this.selectable = false;
                this.showBars = true;
                this.hasSelectOption = true;
                this.hasBackOption = false;
                this.hasExtraOption = false;
                this.showMenu = true;
                this.showTitle = true;
                this.items[0] = messages[4];
                break;
            case 13:
                this.currentFont = textRenderer;
                this.selectable = true;
                this.showBars = true;
                this.hasSelectOption = true;
                this.hasBackOption = true;
                this.hasExtraOption = false;
                this.showMenu = true;
                this.showTitle = true;
                this.items[0] = texts[8];
                this.items[countItems() + 1] = texts[47];
                this.items[countItems() + 1] = texts[48];
                break;
            case 14:
                this.currentFont = textRenderer;
                this.selectable = false;
                this.showBars = true;
                this.hasSelectOption = false;
                this.hasBackOption = true;
                this.hasExtraOption = false;
                this.showMenu = true;
                this.showTitle = true;
                this.items[0] = texts[11];
                this.items[countItems() + 1] = new StringBuffer().append(texts[51]).append(" V. ").append(GameMIDlet.version).append("\n\n").append(texts[52]).toString();
                // Scrolling text restarts at the top each time the screen is entered.
                this.scrollOffset = 0;
                break;
            case 15:
                this.currentFont = textRenderer;
                this.selectable = true;
                this.showBars = true;
                this.hasSelectOption = true;
                this.hasBackOption = true;
                this.hasExtraOption = false;
                this.showMenu = true;
                this.showTitle = true;
                this.items[0] = texts[10];
                this.items[countItems() + 1] = texts[57];
                this.items[countItems() + 1] = texts[58];
                break;
            case 16:
                this.currentFont = textRenderer;
                this.selectable = false;
                this.showBars = true;
                this.hasSelectOption = false;
                this.hasBackOption = true;
                this.hasExtraOption = false;
                this.showMenu = true;
                this.showTitle = true;
                this.items[0] = texts[58];
                this.items[countItems() + 1] = texts[50];
                this.scrollOffset = 0;
                break;
            case 17:
                this.currentFont = textRenderer;
                this.selectable = false;
                this.showBars = true;
                this.hasSelectOption = false;
                this.hasBackOption = true;
                this.hasExtraOption = false;
                this.showMenu = true;
                this.showTitle = true;
                this.items[0] = texts[57];
                this.items[countItems() + 1] = texts[49];
                this.scrollOffset = 0;
                break;
            case 18:
                this.currentFont = textRenderer;
                this.selectable = true;
                this.showBars = true;
                this.hasSelectOption = true;
                this.hasBackOption = false;
                this.hasExtraOption = true;
                this.showMenu = true;
                this.showTitle = false;
                this.items[countItems() + 1] = texts[21];
                break;
            case 47:
                this.currentFont = textRenderer;
                this.selectable = true;
                this.showBars = true;
                this.hasSelectOption = true;
                this.hasBackOption = true;
                this.hasExtraOption = false;
                this.showMenu = true;
                this.showTitle = true;
                this.items[0] = texts[24];
                this.items[countItems() + 1] = texts[25];
                // endMode 1 offers texts[12] as the second entry; any other value offers
                // texts[56].
                if (this.endMode == 1) {
                    this.items[countItems() + 1] = texts[12];
                    break;
                }
                this.items[countItems() + 1] = texts[56];
                break;
            default:
                break;
        }

        // The menu bar is shown whenever any soft option exists, overriding the value each case
        // set.
        this.showMenu = this.hasSelectOption || this.hasBackOption || this.hasExtraOption;
        if (!this.items[1].equals("")) {
            this.showContent = true;
        }

        this.showBackground = true;

        // Selection defaults to the first entry unless a case preselected a text. The search stops
        // at the first matching slot because selectedIndex is no longer -1.
        if (this.selectedText.equals("")) {
            this.selectedText = this.items[1];
            this.selectedIndex = 1;
        } else {
            for (i = 0; i < this.items.length && this.selectedIndex == -1; ++i) {
                if (this.selectedText.equals(this.items[i])) {
                    this.selectedIndex = i;
                }
            }
        }

        this.visibleCount = countItems();

        // rowCount also counts the title row; paintItems relies on this to spot the single-entry
        // and last-row cases.
        if (this.showTitle) {
            this.rowCount = this.visibleCount + 1;
        } else {
            this.rowCount = this.visibleCount;
        }

        this.contentWidth = 112;

        if (state == 11) {
            this.contentX = 132 - this.contentWidth >> 1;

            // Shows up to five rows, or six when highlightedRow is past the fifth, since rows are
            // always drawn from row 1.
            if (animationFrames.length < 5) {
                this.gridRows = animationFrames.length;
            } else {
                if (highlightedRow <= 5) {
                    this.gridRows = 5;
                } else {
                    this.gridRows = 6;
                }
            }

            // each row is 25px high plus 2px spacing
            this.gridHeight = this.gridRows * 25 + (this.gridRows - 1) * 2;
            // Five rows give 5*25 + 4*2 = 133px.
            this.contentHeight = this.gridHeight;

            // The view is the screen minus bars, title, one arrow plus 4px above and below (hence
            // << 1) and a 6px margin. Bars 16, title 20 and an arrow of 6 give 176-16-20-20-6 =
            // 114.
            this.viewHeight = 176 - this.barHeight - this.titleHeight - ((clockSprite.getFrameHeight(4) + 4) << 1) - 6;
            this.arrowUpY = this.titleHeight + 2 + 3;
            this.arrowDownY = ((176 - this.barHeight) - 2) - clockSprite.getFrameHeight(0) - 3;
            // Scrolling starts only when the grid is taller than the view plus the space reserved
            // for both arrows. The loop then ends with contentHeight equal to viewHeight.
            if (this.contentHeight > this.viewHeight + ((clockSprite.getFrameHeight(4) + 4) << 1)) {
                while (this.contentHeight > this.viewHeight) {
                    this.contentHeight--;
                    this.scrollable = true;
                }
                this.contentY = this.titleHeight + clockSprite.getFrameHeight(4) + 4;
            } else {
                // If the grid fits, the arrow space is handed back to the view and the grid starts
                // right under the title.
                this.viewHeight += ((clockSprite.getFrameHeight(4) + 4) << 1);
                this.contentY = this.titleHeight;
            }

            this.contentY += 3;

            if (this.scrollable) {
                // This adds two rows so partly visible rows are drawn, then allows at most one row
                // too many. A 114px view gives 114/27 + 2 = 6, trimmed to 5 when gridRows is 5.
                this.visibleRows = this.contentHeight / 27 + 2;
                if (this.visibleRows > this.gridRows) {
                    --this.visibleRows;
                }
                this.firstRow = 1;
                this.lastRow = (this.firstRow + this.visibleRows) - 1;
            } else {
                this.firstRow = 1;
                this.visibleRows = this.gridRows;
                this.lastRow = this.gridRows;
            }
            this.gridY = this.contentY;
            if (this.firstRow < 1) {
                this.firstRow = 1;
            }
            // A grid shorter than the view is centred vertically in it.
            if (this.contentHeight < this.viewHeight) {
                this.gridY += this.viewHeight - this.contentHeight >> 1;
            }

            // Trims lastRow until no more than gridRows rows are drawn, which keeps
            // animationFrames[row - 1] within the array in paintGrid.
            while (animationFrames.length < this.lastRow - this.firstRow + 1) {
                while (this.gridRows < this.lastRow - this.firstRow + 1) {
                    this.lastRow--;
                }
            }
        } else {
            this.contentX = 132 - this.contentWidth >> 1;
            this.viewHeight = 176 - this.barHeight - this.titleHeight - ((clockSprite.getFrameHeight(4) + 4) << 1) - 6;
            this.arrowUpY = this.titleHeight + 2 + 3;
            this.arrowDownY = ((176 - this.barHeight) - 2) - clockSprite.getFrameHeight(0) - 3;

            // A list is as wide as its widest entry plus 8px of padding, capped at the 132px
            // screen. The options screen always uses full width to leave room for the markers.
            if (state != 14 && state != 17 && state != 16) {
                if (state != 8) {
                    int widthMax = 0;
                    for (i = 1; i <= this.rowCount; ++i) {
                        int len;
                        if ((len = this.currentFont.stringWidth(this.items[i].toCharArray())) <= widthMax - 8) {
                            continue;
                        }
                        widthMax = len + 8;
                    }

                    this.itemWidth = widthMax;
                    if ((this.itemWidth - (this.itemWidth - 8)) % 2 != 0) {
                        ++this.itemWidth;
                    }
                    if (this.itemWidth > 132) {
                        this.itemWidth = 132;
                    }
                } else {
                    this.itemWidth = 132;
                }
                // Entries are dropped from the end of the visible range one row at a time until
                // they fit, and any drop makes the list scrollable.
                this.contentHeight = this.visibleCount * (this.currentFont.leading + this.currentFont.height);
                for (this.scrollable = false; this.contentHeight > this.viewHeight; this.contentHeight -= this.currentFont.leading + this.currentFont.height) {
                    --this.visibleCount;
                    this.scrollable = true;
                }
            } else {
                // Text screens are wrapped to contentWidth. Their height is clamped to the view,
                // and linesPerPage counts the whole lines that fit, e.g. 114 / 12 = 9.
                this.wrappedLines = this.currentFont.wrapText(this.items[1].toCharArray(), this.contentWidth);
                this.contentHeight = this.wrappedLines.length * (this.currentFont.height + this.currentFont.leading);

                for (this.scrollable = false; this.contentHeight > this.viewHeight; ) {
                    --this.contentHeight;
                    this.scrollable = true;
                }

                this.linesPerPage = this.viewHeight / (this.currentFont.height + this.currentFont.leading);
            }

            if (this.scrollable) {
                this.contentY = this.titleHeight + clockSprite.getFrameHeight(4) + 4 + 3;
            } else {
                // The shift binds looser than the subtractions, so the whole free height is
                // halved. With title 20, bars 16 and content 84, (176-20-16-84-6)>>1 = 25 and
                // contentY = 20+3+25 = 48.
                this.contentY = this.titleHeight + 3 + (176 - this.titleHeight - this.barHeight - this.contentHeight - 6 >> 1);
            }
        }

        computePageSize();
        // Recorded last, so the layout is only rebuilt on the next change of state.
        this.lastState = state;
    }
}
