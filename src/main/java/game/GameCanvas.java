package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import game.playw.hangman2.GameMIDlet;

public final class GameCanvas extends Canvas {
    private static final String[] languageNames = {"LANGUAGE", "LANGUE", "SPRACHE", "LINGUA", "IDIOMA"};
    private static final String[] languageNames2 = {"ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL"};
    private static String[] texts;
    private static String[] optionTexts;
    private static String[][] cachedLines = new String[6][];
    public static BitmapFont textRenderer;
    public static BitmapFont frameRenderer;
    private static SpriteSheet clockSprite;
    private static SpriteSheet banners;
    private static Image backgroundImage;
    private boolean initialized;
    private boolean active;
    private long startTime2;
    private long deadline;
    private long lastTimeMillis;
    public long currentTime;
    public static byte screenState = 0;
    public static byte state;
    public long lastKeyTime;
    public long startTime;
    private byte lastScreenId = -1;
    private String[] guessedWords = new String[21];
    private int firstLine;
    private String selectedItem;
    private int selectedIndex = 0;
    private int firstVisibleIndex = 1;
    private boolean muted;
    private boolean clearBoard;
    private boolean blinkOn;
    private boolean dirty2;
    public boolean needsRepaint;
    private boolean contraLoaded = false;
    private boolean finished;
    private String inputText = "";
    public byte difficulty = 0;
    private char[] letters;
    private int maxWrong = 6;
    private boolean bonusPending = false;
    private int wrongCount = 0;
    private boolean confirmed = false;
    private int cursorX4;
    private int cursorPos;
    private int extraSlots;
    private boolean confirmed2 = false;
    private long idleTimeout = 300000L;
    private long deadline2;
    private boolean drawn;
    private boolean fontReady;
    public boolean redraw;
    private int gridX;
    private int buttonY;
    private int gridHeight;
    private int cellWidth;
    private int cellHeight;
    private int cellPadding;
    private int textX;
    private int textX2;
    private int textWidth;
    public int creditX;
    public int spriteX;
    public int bottomBarHeight;
    public int bannerHeight;
    private static String[] messages;

    private void moveUp() {
        // Movement is throttled to one step per 300 ms of currentTime.
        if (currentTime - lastKeyTime >= 300L) {
            lastKeyTime = currentTime;
            selectedIndex--;
            // Slot 0 holds the header, so selection never goes above slot 1.
            if (selectedIndex <= 0) {
                selectedIndex = 1;
            }
            if (selectedIndex <= firstVisibleIndex) {
                firstVisibleIndex--;
            }
            if (firstVisibleIndex < 1) {
                firstVisibleIndex = 1;
            }
            selectedItem = guessedWords[selectedIndex];
            if (lastScreenId == 0) {
                populateItems();
            }
            needsRepaint = true;
            redraw = true;
        }
    }

    private void moveDown() {
        if (currentTime - lastKeyTime >= 300L) {
            lastKeyTime = currentTime;
            selectedIndex++;
            if (selectedIndex > countItems()) {
                selectedIndex = countItems();
            }
            if (selectedIndex >= firstVisibleIndex + firstLine - 1) {
                firstVisibleIndex++;
            }
            // The length test must come first so the array read never goes past the end. When the
            // window would show a blank slot, it is pinned so the last item sits on the final
            // visible line.
            if (firstVisibleIndex + firstLine >= guessedWords.length || guessedWords[firstVisibleIndex + firstLine].equals("")) {
                firstVisibleIndex = countItems() - firstLine + 1;
            }
            selectedItem = guessedWords[selectedIndex];
            if (lastScreenId == 0) {
                populateItems();
            }
            needsRepaint = true;
            redraw = true;
        }
    }

    private int countItems() {
        int count = 0;
        for (int j = 0; j < guessedWords.length; j++) {
            // Every one of the 21 slots must hold a non-null string, or equals throws here.
            if (!guessedWords[j].equals("")) {
                count++;
            }
        }
        if (dirty2) {
            count--;
        }
        return count;
    }

    private void populateItems() {
        for (int i = 0; i < languageNames2.length; i++) {
            // Identity comparison works because selectedItem is always read from guessedWords,
            // whose entries 1 to 5 are the very languageNames2 strings stored below. Selecting
            // "DEUTSCH" sets the header in slot 0 to "SPRACHE".
            if (selectedItem == languageNames2[i]) {
                guessedWords[0] = languageNames[i];
            }
            guessedWords[i + 1] = languageNames2[i];
        }
    }

    private static void loadLanguage(int language) {
        // The suffix lookups below index by GameMIDlet.language, so it must be set first.
        GameMIDlet.language = language;
        GameMIDlet.applyLanguage();
        texts = loadLines(new StringBuffer().append("lang").append(GameMIDlet.languageSuffixes[GameMIDlet.language]).append(".dat").toString());
        optionTexts = loadLines(new StringBuffer().append("categories").append(GameMIDlet.languageSuffixes[GameMIDlet.language]).append(".dat").toString());
        // Otherwise messages keeps whatever was loaded for the previous language.
        if (GameMIDlet.highlightFlag || GameMIDlet.highlightFlag2) {
            messages = loadLines(new StringBuffer().append("highlang").append(GameMIDlet.languageSuffixes[GameMIDlet.language]).append(".dat").toString());
        }
    }

    private void loadResources() {
        if (initialized) {
            return;
        }
        int[] ids = {0};
        frameRenderer = BitmapFont.create(ResourceLoader.getInstance().openResource("smallfont.nfont"));
        textRenderer = BitmapFont.create(ResourceLoader.getInstance().openResource("standardfont.nfont"));
        repaintNow();
        banners = new SpriteSheet(ResourceLoader.getInstance().openResource("bannerslarge.aej"), ids, false, 710);
        bannerHeight = banners.dimension(1);
        bottomBarHeight = banners.dimension(3);
        repaintNow();
        clockSprite = new SpriteSheet(ResourceLoader.getInstance().openResource("ticks.ajo"));
        gridX = 124;
        buttonY = 124;
        // Equals 176 minus half the bar height rounded up. A bar of 20 gives 166.
        cellWidth = 176 - bottomBarHeight + (bottomBarHeight >> 1);
        gridHeight = cellWidth;
        cellPadding = cellWidth;
        cellHeight = cellWidth;
        creditX = 124 - frameRenderer.charWidth('C');
        // Shift binds looser than minus, so this is (132 - width) / 2. A 32-pixel frame gives 50.
        spriteX = 132 - clockSprite.frameWidth(4) >> 1;
        textX = 23 + clockSprite.frameOffset(5) + 6;
        textX2 = bannerHeight + 3;
        // Same precedence: the shift halves (frame height - font width) to centre the text on
        // frame 5.
        textWidth = textX2 + (clockSprite.frameHeight(5) - textRenderer.width >> 1);
        repaintNow();
        // Set only after every load returns, so a load that throws leaves the flag false and the
        // next call starts over.
        initialized = true;
    }

    // Time since the previous call, capped at 180 ms.
    private long computeFrameDelta() {
        long now;
        // On the first call lastTimeMillis is 0, so the cap keeps the first frame at 180 ms.
        long delta = (now = System.currentTimeMillis()) - lastTimeMillis;
        lastTimeMillis = now;
        if (delta < 180L) {
            return delta;
        }
        return 180L;
    }

    public final void setCurrentScreen(byte screen, long time) {
        // Re-entering the current screen only forces a repaint.
        if (state == screen) {
            needsRepaint = true;
        }
        state = screen;
        this.startTime = time;
        // Screens above 2 drop the background image. Screen 2 reloads it only when it is absent.
        if (state > 2) {
            backgroundImage = null;
        } else if (state == 2 && backgroundImage == null) {
            loadBackground();
        }
        if (screenState == 4) {
            applyStateFlags();
        } else if (screenState == 2 || screenState == 5) {
            setupScreen();
        }
        switch (state) {
            case 20:
                return;
            case 28:
                return;
            case 29:
                inputText = "";
                return;
            case 31:
                return;
            case 32:
            case 33:
                return;
            case 36:
                return;
            case 37:
            case 38:
                bonusPending = false;
                return;
            case 39:
                confirmed = false;
                break;
            case 42:
                cursorX4 = 0;
                // The cursor starts on the last of the maxWrong positions.
                cursorPos = maxWrong - 1;
                confirmed2 = false;
                return;
            case 43:
                letters = null;
                // A fresh word starts as six 'a' letters.
                letters = new char[6];
                for (int i = 0; i < letters.length; i++) {
                    letters[i] = 'a';
                }
                cursorX4 = 0;
                confirmed2 = false;
                startNewWord();
                return;
            case 46:
                if (difficulty == 2 && bonusPending) {
                    // Reduce the extra slots until the wrong-guess limit is at most 6.
                    GameCanvas self = this;
                    int index = 2;
                    while (true) {
                        self.extraSlots = index;
                        // With maxWrong 6 and wrongCount 1, extraSlots 2 gives 7, so it drops to
                        // 1, giving 6, which becomes the new maxWrong.
                        if (maxWrong - wrongCount + extraSlots <= 6) {
                            break;
                        }
                        self = this;
                        index = self.extraSlots - 1;
                    }
                    maxWrong = maxWrong - wrongCount + extraSlots;
                    bonusPending = false;
                }
                if (finished) {
                    startNewWord();
                    return;
                }
                break;
            default:
                break;
        }
    }

    public final void setScreenState(byte screen, long time) {
        screenState = screen;
        this.lastKeyTime = time;
        if (screenState == 4) {
            inputText = "";
            loadAssets();
            applyStateFlags();
            if (difficulty == 1) {
                // 300000 fits in an int, so the cast keeps the value. Only difficulty 1 gets this
                // deadline.
                deadline2 = (int) idleTimeout;
                return;
            }
        } else if (screenState == 2 || screenState == 5) {
            loadLogo();
            setupScreen();
        }
    }
}
