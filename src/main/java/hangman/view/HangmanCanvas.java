/*
 * Runs a hangman game on a fixed 132 x 176 MIDP canvas. gameLoop adds elapsed wall time to an
 * accumulator and, while more than 60 ms are stored, moves queued key presses into keyHeld with
 * flushKeyPresses and runs one updateState step, then repaints once. Two static bytes steer
 * everything: screenState picks the layer (0 intro splash, 1 loading, 2 and 5 menu lists, 3 game
 * setup, 4 play screens) and state picks the screen inside it, and processKeys, updateState and
 * paint each switch on both. Only setCurrentScreen and setScreenState change them, and they also
 * reset the per-screen paint flags through applyStateFlags or rebuild the menu rows through
 * setupScreen, so every screen must be entered through them. Words come from per-language resource
 * files cached in cachedLines, a round runs through chooseCategory, pickNextWord and handleGuess,
 * progress goes to GameMIDlet records in saveGame, and score upload and code registration run
 * Storage requests on worker threads behind DialogUtil dialogs.
 */
package hangman.view;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.Connection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.hangman2.GameMIDlet;

/**
 * Layout uses the literals 132 and 176 as the screen width and height rather than getWidth or
 * getHeight, so every position in this class assumes a screen of exactly that size.
 */
public final class HangmanCanvas extends Canvas {


    // Category and language data
    private static final String[] categoryFiles = new String[]{"hangman2cat1","hangman2cat2","hangman2cat3","hangman2cat4","hangman2cat5","hangman2cat6"};
    /**
     * Parallel to languageNames: entry i is the word for "language" in the language named at
     * languageNames[i], and both arrays hold five entries in the same order.
     */
    private static final String[] languageTitles = new String[]{"LANGUAGE","LANGUE","SPRACHE","LINGUA","IDIOMA"};
    /**
     * These strings fill rows 1 to 5 of both language lists; processKeys maps row i back to
     * language index i - 1, and populateItems and processKeys compare selectedItem with these
     * exact String objects by identity, so the rows must hold these references and not copies.
     */
    private static final String[] languageNames = new String[]{"ENGLISH","FRANÇAIS","DEUTSCH","ITALIANO","ESPAÑOL"};
    /**
     * Upper-cased lines of the current language's lang file, loaded by loadLanguage. Screens index
     * them by fixed position: for example texts[25] is the entry that closes the state 8, 9 and 47
     * menus, and texts[6] to texts[12] are main-menu entries that processKeys recognises by text.
     */
    private static String[] texts = null;
    // MENU OPTIONS
    private static String[] optionTexts;
    // Cached word lists per category
    private static String[][] cachedLines = new String[6][];

    // General state
    private GameMIDlet midlet;
    /**
     * Static so the static key handler can read it. Only setScreenState writes it; it must hold
     * the new layer before setCurrentScreen runs, because setCurrentScreen decides between
     * applyStateFlags and setupScreen from it.
     */
    public static byte screenState = 0;
    /**
     * The state setupScreen last built, with -1 forcing the first build. moveUp and moveDown also
     * read it: a value of 0 means the start-up language list is showing, so the title follows the
     * selection.
     */
    private byte lastScreenId = -1;

    /**
     * Menu rows: items[0] is the title and items[1] onward the entries. An empty string marks a
     * free slot, countItems counts the non-empty ones, and setupScreen appends at countItems() +
     * 1, so a menu can hold at most 20 entries.
     */
    private String[] items = new String[21];
    /**
     * visibleCount plus one when a title is shown, set at the end of setupScreen; paintItems
     * compares row indices with itemCount - 1 to find the last entry of the category list.
     */
    private int itemCount;
    /**
     * Rows drawn at once: setupScreen starts it at the entry count and lowers it one row at a time
     * until the rows fit viewHeight, which is also what makes the list scrollable.
     */
    private int visibleCount;
    /**
     * Text of the highlighted entry. processKeys decides what a selection does by comparing this
     * text with texts[...] entries, so two entries with equal text would act the same.
     */
    private String selectedItem;
    // Variables del menú
    private int selectedIndex = 0;
    /**
     * First items index that paintItems draws; moveUp, moveDown and computePageSize keep
     * selectedIndex inside the window of visibleCount rows that starts here.
     */
    private int firstVisibleIndex = 1;
    /**
     * When set, paintBackground fills only the dark red band between the bars from paintBars; when
     * clear and not on the splash it clears the whole screen to black.
     */
    private boolean selectable;
    private boolean dirty;
    private boolean waiting;
    private boolean paused;
    private boolean shown;
    private boolean pending;
    private boolean selected;
    private boolean locked;
    private boolean changed;
    // BUILT-IN FONTS
    public static BitmapFont textRenderer;
    /**
     * Small font from smallfont.nfont (textRenderer comes from standardfont.nfont); it draws
     * banner captions, dialogs, soft-key labels and the speech board. Both fonts are static, so
     * every canvas shares them once loadResources has run.
     */
    public static BitmapFont frameRenderer;
    /**
     * Sprite sheet from ticks.ajo serving the soft-key icons (frames 0 to 3), the scroll arrows
     * (frame 4 up, frame 0 down) and, through animation 2, the clock icon beside the timer; frame
     * 5 sizes the timer position.
     */
    private static SpriteSheet clockSprite;
    /**
     * Tiles from bannerslarge.aej: frame 1 is the top banner tile and frame 3 the bottom bar tile,
     * and their heights become bannerHeight and bottomBarHeight in loadResources.
     */
    private static SpriteSheet banners;
    /**
     * Animated title loaded by loadLogo; its frame 0 height becomes titleHeight, and paintEffects
     * loops it at the top of the menus whenever no title box covers it.
     */
    public static SpriteSheet menuLogo;
    /**
     * The splash picture, held only while it may be shown: setCurrentScreen drops it for any state
     * above 2 and reloads it when state 2 is entered with it gone.
     */
    private static Image backgroundImage;
    /**
     * Set at the end of loadResources, which then returns early on later calls; initialize and
     * setupGame use it to choose how many steps the progress bar gets.
     */
    private boolean initialized;
    /**
     * Set by loadLogo after menuLogo loads, so the logo is read only once per canvas.
     */
    private boolean logoLoaded;
    /**
     * Pixel offset of the scrolled text pages (states 14, 16 and 17). The scroll methods move it
     * by 8 px and clamp it between 0 and the height of the lines that do not fit the page.
     */
    private int scrollOffset;
    /**
     * Loop guard for gameLoop. Clearing it, as the exit entry and openPurchaseUrl do, ends the
     * loop; while it is false paint and updateState return at once.
     */
    private boolean active;
    /**
     * Wall-clock time of the previous loop pass; gameLoop adds the difference to elapsed during
     * play and then stores the new time here.
     */
    private long lastTickTime;
    private long deadline;
    /**
     * Value the timer shows. updateState recomputes it each play step: time left (idleTimeout -
     * elapsed) when difficulty is 1, otherwise elapsed. In difficulty 1 it goes negative when time
     * runs out, which ends the game.
     */
    private long clockTime;
    /**
     * Play time in milliseconds, grown by gameLoop from wall time; loadSavedGame restores it from
     * the saved clock so a resumed game continues its time.
     */
    private long elapsed;
    /**
     * Previous timestamp for computeFrameDelta. It starts at 0, so the very first delta is huge
     * and is cut to the 180 ms cap.
     */
    private long lastTimeMillis;

    /**
     * Game clock, advanced by exactly 60 ms per logic step in updateState. startTime, lastKeyTime,
     * animStart and the intro timers are compared with it rather than with wall time, so a stalled
     * loop does not skip animations.
     */
    public long currentTime;

    /**
     * Switches to full-screen mode before anything draws; fonts, sprites and texts load later,
     * during the loading step of updateState.
     */
    public HangmanCanvas(GameMIDlet midlet) {
        applyFullScreen(true);

        this.midlet = midlet;
    }

    /**
     * Screen within the current layer, written only by setCurrentScreen. Menu screens use 0 to 18
     * plus 47; play screens use 20 to 46. Static so the static key handler and helpers can read
     * it.
     */
    public static byte state;

    /**
     * Time of the last accepted list or scroll move. moveUp, moveDown and the scroll methods
     * ignore held keys until 300 ms have passed, which sets the repeat rate; setScreenState also
     * stamps it.
     */
    public long lastKeyTime;
    /**
     * currentTime when the current state was entered. Timed transitions, interpolations and sprite
     * animations measure from it, so entering a state, even the same one, restarts them.
     */
    public long startTime;

    public boolean started;
    // ── Progress bar (loading screens) ───────────────────────────────────
    private byte menuCursor  = 0;
    private int tickCount;
    /**
     * Toggled with digit 1 on the main menu once cheat mode is on; while both this and cheated are
     * set, paint draws message over the menu.
     */
    public boolean blinkVisible = false;
    public String  message     = "";

    // ==================== Key State ====================
    public static boolean[] keyDown = new boolean[20];
    /**
     * Presses of each logical key during the last logic step, filled by flushKeyPresses;
     * processKeys treats any value above 0 as one press, so a press acts in exactly one step.
     */
    public static byte[]    keyHeld = new byte[20];
    /**
     * Presses counted by handleKey on the event thread since the last step; flushKeyPresses drains
     * these counts into keyHeld at the start of each step.
     */
    public static byte[]    keyPressPending = new byte[20];

    private void applyFullScreen(boolean fullscreen) {
        super.setFullScreenMode(fullscreen);
    }
    
    /**
     * Letters typed with multi-tap in handleKey. On a submit key in play, processKeys copies it
     * into inputText, which handleGuess reads.
     */
    public static final StringBuffer inputBuffer = new StringBuffer();
    
    /**
     * Most characters inputBuffer may hold. setupGame sets it to 1, and with a limit of 1
     * handleKey removes the old letter before appending, so each new key replaces the letter.
     */
    public  static       int  maxInputLength = 8;
    /**
     * While true, handleKey types digit keys into inputBuffer; setupGame switches it on for play.
     */
    public  static       boolean textInputEnabled = false;
    /**
     * Cleared when the language changes or fetchText swaps in keypadCharsPrimary, so setupGame and
     * updateState choose the language's keypad table again the next time they run.
     */
    public  static       boolean charTableSet = false;
    /**
     * Indexed by the digit from keyDigit (0 to 9); each row lists the characters that repeated
     * taps on that key cycle through, and an empty row makes the key type nothing.
     */
    public static char[][] activeCharTable;

    // Letters on each numeric key, per language
    public static char[][] keypadCharsPrimary = new char[][]{
        {'0'}, {'1'},
        {'A','B','C','2'}, {'D','E','F','3'}, {'G','H','I','4'},
        {'J','K','L','5'}, {'M','N','O','6'}, {'P','Q','R','S','7'},
        {'T','U','V','8'}, {'W','X','Y','Z','9'},
        new char[0], new char[0]
    };
    /**
     * Chosen for language index 4; it matches the plain table except that key 6 also cycles
     * through Ñ.
     */
    public static char[][] keypadCharsAlt1 = new char[][]{
        new char[0],       new char[0],
        {'A','B','C'},     {'D','E','F'},    {'G','H','I'},
        {'J','K','L'},     {'M','N','Ñ','O'}, {'P','Q','R','S'},
        {'T','U','V'},     {'W','X','Y','Z'},
        new char[0], new char[0]
    };
    /**
     * Chosen for language index 2; key 7 also cycles through ß after S.
     */
    public static char[][] keypadCharsAlt2 = new char[][]{
        new char[0],       new char[0],
        {'A','B','C'},     {'D','E','F'},    {'G','H','I'},
        {'J','K','L'},     {'M','N','O'},    {'P','Q','R','S','ß'},
        {'T','U','V'},     {'W','X','Y','Z'},
        new char[0], new char[0]
    };
    /**
     * Chosen for language indices 0, 1 and 3: the letters A to Z only, with no digits, so keys 0
     * and 1 type nothing.
     */
    public static char[][] keypadCharsAlt3 = new char[][]{
        new char[0],       new char[0],
        {'A','B','C'},     {'D','E','F'},    {'G','H','I'},
        {'J','K','L'},     {'M','N','O'},    {'P','Q','R','S'},
        {'T','U','V'},     {'W','X','Y','Z'},
        new char[0], new char[0]
    };

    /**
     * Wall time of the previous typed tap. A second tap on the same key within 1000 ms of it
     * cycles the last letter instead of adding a new one.
     */
    public static long lastTapTime;
    public static int  letterIndex;
    /**
     * Key code of the previous typed tap, compared with the new one for the multi-tap test.
     */
    public static int  lastKeyCode;

    public static int  splashX;
    public static int  columnCount;
    public static int  splashWidth;
    public static int  splashHeight;
    public static int  animStep;

    public static long lastSaveTime;
    
    /**
     * Step of the intro splash: updateStage advances it through nextStage, paintStage draws the
     * step, and stage 7 hands over to loading.
     */
    public static int introStage = 0;
    public static int bestTime;
    public static int bestScore;
    public static int bestLevel;
    /**
     * Intro images loaded by loadImages in stage 0 and released by unloadImages when the splash
     * ends.
     */
    public static Image logoImage;
    public static Image keyboardImage;
    /**
     * Number of parts the loading bar is split into. Loaders add to it before they run (5 for
     * everything, 3 for fonts and sprites, 2 for the logo), and the bar width is menuCursor /
     * initStep of its length.
     */
    private static byte initStep = 0;
    public int drawX;
    public int contentY;
    public int contentHeight;
    public int drawHeight;
    public int availableHeight;
    public int drawY2;
    
    private int buttonWidth; 
    /**
     * Lines of items[1] wrapped to contentWidth for the text pages; its length times the line
     * height bounds scrollOffset in scrollTextDown.
     */
    private short[][] wrappedLines;
    /**
     * Running y of the next row in paintItems and paintGrid, reset to contentY at the start of
     * each.
     */
    private int drawY = 0;
    
    /**
     * Font setupScreen chooses for the current menu. paintItems, paintTextBox and the layout sums
     * use its height and lineSpacing as the row height.
     */
    private BitmapFont currentFont;
    private int timeoutValue;
    /**
     * Pixel scroll of the score table in state 11, moved 5 px per step and kept between 0 and
     * gridHeight - contentHeight.
     */
    private int fadeStep = 0;
    /**
     * Set by setupScreen when the content is taller than the view. It enables the arrows in
     * paintScreen and paintGrid and makes the scroll keys act; otherwise they do nothing.
     */
    private boolean scrollable;
    
    /**
     * Rows in the score table: every entry when there are fewer than 5, else 5, or 6 when the
     * player's row is past the fifth.
     */
    private int gridRows;
    /**
     * Rows the table draws while scrolling: the whole rows of the view plus two for rows cut at
     * the edges.
     */
    private int visibleRows;
    /**
     * 1-based index of the top table row being drawn; processKeys raises it each time fadeStep
     * passes another 27 px row.
     */
    private int firstRow;
    /**
     * 1-based index of the bottom table row being drawn, never above gridRows.
     */
    private int lastRow;
    /**
     * y of the top drawn table row: contentY minus the part of that row scrolled above the view.
     */
    private int gridY; 

    /**
     * Background animations over the gallows area at (19, bannerHeight + 43): animation 2 loops
     * during play, 1 plays once on the loss and count-down screens, 0 on the bonus screen.
     */
    private static SpriteSheet backgroundSprite;
    /**
     * The man who slides in from the left; his frame size sets manWidth and manHeight, which also
     * place the speech board.
     */
    private static SpriteSheet manSprite;
    /**
     * The girl at the right edge; her frame size sets girlWidth and girlHeight and, through them,
     * where the typed-letter cell sits.
     */
    private static SpriteSheet girlSprite;
    /**
     * Static cell sheet: frame 5 is a word cell, frame 7 a try box; its animations reveal cells
     * (0, 1) and count try boxes (2, 3).
     */
    private static SpriteSheet letterBoxes;
    /**
     * Hangman drawing. paint uses frame wrongCount + (6 - maxWrong), so the picture counts misses
     * on a six-try scale even when maxWrong is lower.
     */
    private static SpriteSheet stickmanSprite;
    /**
     * Play background image; it is backgroundOverflow pixels wider than the screen, which the
     * opening screens use to slide it into place.
     */
    private static Image background;
    /**
     * Position of the typed-letter cell drawn by drawTitle, fixed in loadAssets from the girl
     * sprite's size.
     */
    private static int titleX;
    private static int titleY;
    // ── Cheat mode ────────────────────────────────────
    public static boolean cheated = false;
    // key index sequence that switches cheat mode on
    public static int[] cheatSequence = new int[]{
        8, 16, 15, 7
    };
    /**
     * Keys of cheatSequence matched so far on the main menu; any other key sets it back to 0.
     * Through handleKey's key map, the indices 8, 16, 15 and 7 are the digit keys 1, 9, 8 and 0.
     */
    public int codeProgress = 0;

    
    /**
     * Black panel of the stats screen (state 10), sized in setupGame from the banner, bottom bar
     * and small-font line height so it fills the space below the red caption box.
     */
    private int blackBoxH;
    private int blackBoxW;
    private int blackBoxX;
    private int blackBoxY;

    
    /**
     * Red caption box of the stats screen, one small-font line tall, placed 11 px below the
     * banner.
     */
    private int redBoxX;
    private int redBoxY;
    private int redBoxW;
    private int redBoxH;

    /**
     * Set by loadSavedGame when a difficulty 1 record can be opened; with it, state 23 skips the
     * second speech (24) and goes straight to 25.
     */
    private boolean contraLoaded = false;
    /**
     * Set by loadSavedGame when a difficulty 2 record can be opened; it has the same effect on
     * state 23 for that mode.
     */
    private boolean compLoaded = false;
    /**
     * True when the difficulty 2 record holds a game to continue. setupGame and startNewWord then
     * keep the restored word, tries and flags instead of starting afresh.
     */
    private boolean resumeAvailable = false;

    /**
     * Resume flag last written by saveGame: false once the game is over (state 38, no tries left,
     * or the word solved).
     */
    private boolean canContinue;
    /**
     * One row per character of currentWord: [0] and [1] are the cell's x and y, [2] is 1 when the
     * character is revealed or is a space, apostrophe or hyphen. The word is solved when no row
     * has [2] equal to 0.
     */
    private int[][] cellPositions;
    /**
     * Set by the win checks when every cell is revealed; setCurrentScreen(46) reads it to draw a
     * new word, and saveGame stores a finished game as not resumable.
     */
    private boolean finished;
    

    /**
     * Marks the characters revealed by the last guess, so paint states 29 and 31 animate only
     * those cells; handleGuess clears it at every guess.
     */
    private int[] guessed;
    /**
     * Row ranges from BitmapFont.wrapLines for the current word: per row [0] is the first
     * character, [1] the last and [2] is used as the row width when centring its cells.
     */
    private short[][] hintGrid;
    /**
     * Per category: [1 + i] is true when line i may not be picked (a header, a word needing more
     * than two rows, or already played) and [0] is true when every line is used. Null until the
     * category's words load.
     */
    private boolean[][] found = new boolean[6][];
    /**
     * Categories switched on in the state 8 list; chooseCategory only settles on a switched-on
     * one. initialize turns all on when no options were loaded, and a new difficulty 2 game turns
     * all on.
     */
    private boolean[] categoryUnlocked = new boolean[6];
    /**
     * Read from the difficulty 2 save: per category, whether its found table was stored, in which
     * case loadCategoryFlags reads it back.
     */
    private boolean[] categoryCompleted = new boolean[6];
    /**
     * The word in play with accented vowels replaced by stripAccents; guesses are matched against
     * it, while drawLetter draws the unchanged line from cachedLines.
     */
    private String currentWord = "";
    /**
     * Number of cells the player must guess (characters other than spaces, apostrophes and
     * hyphens); scoreRound gives short words a larger bonus and states 41 and 44 branch on it.
     */
    private int letterCount;
    /**
     * Text submitted as a guess; handleGuess uses only its first character, treats an empty string
     * as a re-check without guessing, and clears it afterwards.
     */
    private String inputText = "";

    /**
     * Gate for handleKey: every key event, press or release, is ignored while it is false.
     * setupScreen and applyStateFlags set it; loading, game setup and the game-over screens clear
     * it.
     */
    private static boolean busy = false;
    /**
     * While set during play (screenState 4), digit keys type into inputBuffer. applyStateFlags
     * sets it and clears it again for the result and animation screens.
     */
    private static boolean checking = false;
    // Números aleatorios & selección de categoría
    private int categoryIndex = -1;
    /**
     * The previous category, kept by chooseCategory so loadLanguageTable can free that category's
     * cached words before loading the new ones.
     */
    private int currentCommand = categoryIndex;
    /**
     * Line index of currentWord in cachedLines[categoryIndex], -1 before the first word; saved and
     * restored with the game.
     */
    private int currentWordIndex = -1;
    /**
     * Game mode chosen in state 7: 1 plays against a countdown (the clock shows idleTimeout -
     * elapsed), 2 is the saved game with extra tries between words; 0 before any choice.
     */
    public byte difficulty = 0;
    /**
     * Missed letters in order, sized maxWrong, with 'a' marking an empty slot. Keypad letters are
     * upper case, so 'a' never equals a real miss, and a filled last slot means every try is
     * spent.
     */
    private char[] letters;
    /**
     * Misses allowed for the current word, never above 6. In difficulty 2 a solved word sets it to
     * the tries left plus up to two extra.
     */
    private int maxWrong = 6;
    // Bonus para el modo CPU
    private boolean bonusPending = false;
    /**
     * Set by paint in state 31 when a guessed cell's reveal animation has ended; updateState waits
     * for it before leaving state 31.
     */
    private boolean bonusReady = false;

    /**
     * Misses on the current word; also the index of the next free slot in letters.
     */
    private int wrongCount = 0;

    /**
     * Points for the game: scoreRound adds each solved word and finishLevel adds the bonus for
     * solved words at the end.
     */
    private int score;
    private int roundScore;
    private int timeBonus;
    private int timeBonusPct;
    private int bonusPercent;
    /**
     * Raised each time a word is solved; finishLevel gives 10% per five of them and checkRecord
     * compares it with the stored record.
     */
    private int hintsUsed = 0;
    /**
     * Raised when a word is solved with no miss; shown on the stats screen and saved with the
     * game.
     */
    private byte hintCount = 0;
    /**
     * Lets finishLevel run only once on the game-over screens; it is cleared only when state 39 is
     * entered.
     */
    private boolean confirmed = false;
    /**
     * Progress counter of the try-box animations in states 42 and 43, set to 0 whenever either
     * state is entered.
     */
    private int countedRow;
    /**
     * Index of the highest try box still drawn in states 42 to 45; it starts at maxWrong - 1 on
     * entering 42 and falls as boxes are counted away.
     */
    private int cursorPos;
    /**
     * Extra tries granted after a solved word in difficulty 2, between 0 and 2, lowered until the
     * tries left plus the bonus are at most 6.
     */
    private int extraSlots;
    /**
     * Start time of the current box animation in states 42 and 43; reset when a box finishes so
     * the next one starts from zero.
     */
    private long lastInputTime;
    /**
     * Makes states 42 and 43 stamp lastInputTime once, when the background animation first ends.
     */
    private boolean rowTimerSet = false;
    /**
     * Time budget in ms for difficulty 1. Each miss takes 10 s off, each correct letter adds 2 s
     * and a solved word 20 s more; updateState shows idleTimeout - elapsed as the clock.
     */
    private long idleTimeout = 300000L; // 5 minutes
    /**
     * Copy of elapsed taken each play step; passed to Storage.write when a game is left or ends,
     * and restored from the save.
     */
    private long displayTime = 0L;

    /**
     * Width of the play background beyond the 132 px screen; state 21 slides backgroundX from
     * minus this value to 0.
     */
    private static int backgroundOverflow;
    // ── REPAINT FLAGS ─────────────────────────────────────────────────────────
    private boolean animating;
    /**
     * Redraw request for the soft keys and bottom bar (paintMenu) on play screens.
     */
    private boolean drawn;
    /**
     * Redraw request for the background, gallows grid and frame lines; applyStateFlags sets it on
     * most play screens and paint clears it after drawing that layer.
     */
    private boolean fontReady;
    
    /**
     * Redraw request for the try boxes; in state 27 and later screens it also enables the
     * checkerboard strip in drawFrameLines.
     */
    private boolean canPlay;
    /**
     * Redraw request for the frame lines around the play area.
     */
    private boolean canPause;
    /**
     * Redraw request for the timer; applyStateFlags sets it in difficulty 1 on the game-over
     * screens.
     */
    private boolean canRestart;
    private boolean canSkip;
    /**
     * Makes paintMenu draw the help key when neither muted nor clearBoard is set.
     */
    private boolean canQuit;
    /**
     * Full-repaint request for the play screens; most states draw only while it is set. hideNotify
     * and showNotify set it so the screen is rebuilt after being covered.
     */
    public boolean redraw;
 
    /**
     * Redraw request for the typed-letter cell and the help key.
     */
    private boolean blinking;
    /**
     * Makes paint state 29 draw the letters marked in guessed once, then clear the flag.
     */
    private boolean flashing;
    /**
     * Makes paint state 29 draw the try box of the newest miss once, then clear the flag.
     */
    private boolean armed;
    /**
     * Redraw request for the word cells; states 27 and 46 set it 1332 ms in, when the cells start
     * their opening animation.
     */
    private boolean hasTimeout;
    /**
     * Visibility of the category caption while it blinks in states 27 and 46.
     */
    private boolean flashOn;
    /**
     * Keeps the speech board redrawing in state 23 while its text slides into place.
     */
    private boolean isLocked;

    
    /**
     * Set once the speech board text has been laid out for the current screen, so setWord runs
     * once per screen; applyStateFlags clears it on every screen change.
     */
    private boolean countdown; 
    /**
     * Set when loss animation 1 has finished, so the loss message is drawn over its last frame.
     */
    private boolean messagePending;
    /**
     * Time into a cell animation in states 27 and 46: elapsed minus 666 ms in the first phase and
     * minus 1332 ms in the second.
     */
    private long animOffset;

    /**
     * Set once loadAssets has loaded the play sprites; setupGame and setScreenState call
     * loadAssets, which then returns at once.
     */
    private boolean assetsLoaded;

    private int gridX;    
    private int buttonY;
    /**
     * Pixel height of all score table rows: 25 px per row plus 2 px between rows.
     */
    private int gridHeight;

    private int cellWidth;
    private int cellHeight;
    private int cellPadding;
    // ── LAYOUT ───────────────────────────────────────────────────────────────
    private int girlX;
    /**
     * Girl sprite position and size; girlY puts her feet on the bottom of the screen.
     */
    private int girlY;
    private int girlWidth;

    private int girlHeight;
    

    private int stickmanX;
    private int stickmanY; 
    /**
     * Left edge of the timer text, placed 6 px after the clock icon drawn at x 23.
     */
    private int clockX;
    /**
     * Top of the clock icon, 3 px below the banner.
     */
    private int clockIconY;
    /**
     * Top of the timer text, centred on the clock icon.
     */
    private int clockY;
    /**
     * Height of the top banner tile; the play area starts 3 px below it, after the frame lines.
     */
    public int bannerHeight;

    public int creditX;
    /**
     * x that centres the scroll arrows horizontally.
     */
    public int spriteX;

    public int topSpriteY;
    public int bottomSpriteY;
    /**
     * Height of the bottom bar tile; soft keys are centred in it.
     */
    public int bottomBarHeight;
    /**
     * 1-based page of the speech board, -1 before the first setWord; the select key pages through
     * it in states 23 and 24.
     */
    private int boardPage = -1;
    /**
     * Pages of the speech board, at least 1, from setWord.
     */
    private int boardPages = 0; 

    /**
     * Lines the speech board shows per page: the lines that fit givenHeight, minus one, at most
     * the wrapped line count.
     */
    private int linesShown = 0;
    /**
     * x of the play background while it slides in during state 21.
     */
    private int backgroundX;
    /**
     * x of the man sprite; the update states interpolate it between -manWidth and 0 to slide him
     * in and out.
     */
    private int manX;

    private int manY;
    private int manWidth;
    private int manHeight;
    private int pageCounter = 0;
    private static int flashing2Counter = 0;
    /**
     * While set, updateState flips flashOn every second step so the category caption blinks; it
     * stops 666 ms into states 27 and 46.
     */
    private static boolean categoryFlashing;

    /**
     * Text of the speech board, wrapped into boardLines by setWord.
     */
    public String boardText = "";

    
    /**
     * Row ranges of boardText from frameRenderer.wrapText, drawn a page at a time by
     * drawWordBoard.
     */
    public short[][] boardLines;

    public boolean comboActive;
    public boolean comboShown;

    public int areaX;
    public int areaY;
    public int areaHeight;
    public int baseWidth = 176;

    /**
     * Speech board box: setWord sets it, drawWordBoard draws it.
     */
    public int boardWidth = 0;
    public int boardHeight = 0;
    public int boardX = 0;
    public int boardY = 0;

    private static String[] loadedTexts;

    /**
     * 1-based row of the player's own entry in the score table, set by readSave; paintGrid draws
     * that row in reversed colours.
     */
    public static int  highlightedRow;
    // XTEA key
    public static int[] checksumKeys = new int[] {
        0, 0, 0, 0
    };

	/**
	 * Repaint request for the menu layers (screenState 2 and 5); paint clears it after paintScreen
	 * has drawn.
	 */
	public boolean needsRepaint;

	/**
	 * Whole text lines that fit viewHeight on the scrolled text screens; scrollTextDown stops when
	 * the last line reaches the bottom.
	 */
	private int linesPerPage;

	private boolean inputSubmitted;

	private boolean stepAdvanced;

	/**
	 * While set in states 23 and 24, updateState slides the board text up from boardHeight to
	 * textY over 2 s.
	 */
	public boolean textSliding;

	/**
	 * currentTime when the board text started sliding.
	 */
	public long animStart;

	/**
	 * Lines of the highlang file, loaded only when scores or extras are enabled; dialogs and the
	 * score table title index them.
	 */
	private static String[] messages;
	
	/**
	 * Acts on the keys of one logic step for the current screenState and state. keyHeld (pressed
	 * in this step) triggers single actions; keyDown (still held) drives list moves, which moveUp
	 * and moveDown rate-limit to one per 300 ms. Indices come from handleKey: 0 or 9 move up, 1 or
	 * 15 move down, 5, 4 or 12 select and 6 goes back; 9, 12 and 15 are the digit keys 2, 5 and 8.
	 */
	private void processKeys() {
		switch (screenState) {
		case 2:
			// Menu layer: each case is one list screen built by setupScreen.
			switch (state) {
			case 0:
			case 4:
				// States 0 and 4 are the language lists: 0 is shown at start-up when no language
				// is saved, 4 is opened from the main menu.
				if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					// apply the highlighted language if it differs from the current one
					int i = 1;
					// Rows 1 to 5 hold the languageNames objects, so the identity test finds the
					// highlighted row i, which stands for language i - 1.
					while (i < itemCount) {
						if (selectedItem != items[i]) {
							i++;
							continue;
						}
						// Only a different language reloads the texts and drops every cached word
						// list and the keypad table, since all of them were read for the old
						// language.
						if (GameMIDlet.languageIndex != i - 1) {
							loadLanguage(i - 1);
							for (int j = 0; j < cachedLines.length; j++) {
								cachedLines[j] = null;
							}
							charTableSet = false;
						}
						break;
					}
					// The start-up choice continues to the splash (state 2); a change from the
					// menu returns to the main menu.
					if (state == 0) {
						setCurrentScreen((byte) 2, currentTime);
					} else {
						setCurrentScreen((byte) 3, currentTime);
					}
				} else if (keyDown[1] || keyDown[15]) {
					moveDown();
				} else if (keyDown[0] || keyDown[9]) {
					moveUp();
				} else if (keyHeld[6] > 0 && state == 4) {
					setCurrentScreen((byte) 3, currentTime);
				}
				break;

			// Splash: select leaves early for the main menu, which checkIdleTimeout otherwise does
			// after 5 s.
			case 2:
				if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					setCurrentScreen((byte) 3, currentTime);
				}
				break;

			// Main menu. Before the list keys are read, the highest key index pressed in this step
			// is checked against cheatSequence.
			case 3: {
				if (!cheated) {
					int index = -1;
					// If several keys were pressed in one step, the highest index is the one
					// tested.
					for (int j = 0; j < 20; j++) {
						if (keyHeld[j] > 0) {
							index = j;
						}
					}
					if (index != -1) {
						// Example: pressing 1, 9, 8 and 0 gives indices 8, 16, 15 and 7, and the
						// fourth match sets cheated; once set, this check is skipped, so
						// cheatSequence is never read past its end.
						if (cheatSequence[codeProgress] == index) {
							codeProgress++;
							if (codeProgress == cheatSequence.length) {
								redraw = true;
								needsRepaint = true;
								cheated = true;
							}
						} else {
							codeProgress = 0;
						}
					}
				}
				// With cheat mode on, digit 1 toggles the overlay and digits 7 and 9 choose which
				// Storage text the overlay shows.
				if (cheated) {
					if (keyHeld[8] > 0) {
						blinkVisible = !blinkVisible;
						message = Storage.primaryText.toString();
						needsRepaint = true;
					}
					if (keyHeld[14] > 0) {
						message = Storage.primaryText.toString();
					}
					if (keyHeld[16] > 0) {
						message = Storage.secondaryText.toString();
					}
				}
				if (keyDown[1] || keyDown[15]) {
					moveDown();
				} else if (keyDown[0] || keyDown[9]) {
					moveUp();
				} else if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					// Selections are identified by their text, which depends on the loaded
					// language; entries absent from the menu simply never match.
					if (selectedItem.equals(texts[6])) {
						setCurrentScreen((byte) 7, currentTime);
					} else if (selectedItem.equals(texts[8])) {
						setCurrentScreen((byte) 13, currentTime);
					} else if (selectedItem.equals(texts[9])) {
						// Choice 1 calls openPurchaseUrl, which hands a URL to the platform and
						// stops the game loop; if it throws, the exception is dropped and the main
						// menu is shown again.
						if (DialogUtil.showDialog(messages[16], "", 1, this, frameRenderer) == 1) {
							try {
								openPurchaseUrl();
								active = false;
								midlet.running = false;
								return;
							} catch (Exception e) {
							}
						}
						setCurrentScreen((byte) 3, currentTime);
					} else if (selectedItem.equals(texts[7])) {
						setCurrentScreen((byte) 5, currentTime);
					} else if (selectedItem.equals(texts[14])) {
						setCurrentScreen((byte) 6, currentTime);
					} else if (selectedItem.equals(texts[13])) {
						setCurrentScreen((byte) 4, currentTime);
					} else if (selectedItem.equals(texts[12])) {
						// exit the game
						active = false;
						midlet.running = false;
					} else if (selectedItem.equals(texts[11])) {
						setCurrentScreen((byte) 14, currentTime);
					} else if (selectedItem.equals(texts[10])) {
						setCurrentScreen((byte) 15, currentTime);
					}
				}
				break;
			}

			// Submenu with two entries: texts[14] opens screen 6 and texts[13] the language list.
			case 5:
				if (keyDown[1] || keyDown[15]) {
					moveDown();
				} else if (keyDown[0] || keyDown[9]) {
					moveUp();
				} else if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					if (selectedItem.equals(texts[14])) {
						setCurrentScreen((byte) 6, currentTime);
					} else if (selectedItem.equals(texts[13])) {
						setCurrentScreen((byte) 4, currentTime);
					}
				} else if (keyHeld[6] > 0) {
					setCurrentScreen((byte) 3, currentTime);
				}
				break;

			// Mode choice; back returns to the main menu.
			case 7:
				if (keyDown[1] || keyDown[15]) {
					moveDown();
				} else if (keyDown[0] || keyDown[9]) {
					moveUp();
				} else if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					// Both modes start with a zero play clock and no solved words.
					elapsed = 0L;
					hintsUsed = 0;
					// texts[16] starts difficulty 2. If its save holds a game in progress, state 9
					// asks whether to continue; otherwise the counters are zeroed and game setup
					// (screenState 3) starts at once.
					if (selectedItem.equals(texts[16])) {
						difficulty = 2;
						loadSavedGame();
						if (resumeAvailable) {
							setCurrentScreen((byte) 9, currentTime);
							break;
						}
						Storage.write(0L, 0, 1, 0);
						hintCount = 0;
						hintsUsed = 0;
						elapsed = 0L;
						clockTime = 0L;
						score = 0;
						setScreenState((byte) 3, currentTime);
					} else if (selectedItem.equals(texts[15])) {
						difficulty = 1;
						Storage.write(0L, 0, 1, 0);
						idleTimeout = 300000L;
						loadSavedGame();
						setCurrentScreen((byte) 8, currentTime);
					}
				} else if (keyHeld[6] > 0) {
					setCurrentScreen((byte) 3, currentTime);
				}
				break;

			// Category list: each row switches a category, and the closing entry starts the game.
			case 8:
				if (keyDown[1] || keyDown[15]) {
					moveDown();
				} else if (keyDown[0] || keyDown[9]) {
					moveUp();
				} else if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					// Every row except the closing texts[25] entry switches its category; the
					// repaint shows the new marker at once.
					if (!items[selectedIndex].equals(texts[25])) {
						// toggle the highlighted category
						categoryUnlocked[selectedIndex - 1] = !categoryUnlocked[selectedIndex - 1];
						needsRepaint = true;
						break;
					}
					// The game starts only when at least one category is on, since chooseCategory
					// must find one to settle on.
					boolean anySelected = false;
					for (int j = 0; j < 6; j++) {
						if (categoryUnlocked[j]) {
							anySelected = true;
						}
					}
					if (anySelected) {
						setScreenState((byte) 3, currentTime);
					}
				} else if (keyHeld[6] > 0) {
					setCurrentScreen((byte) 7, currentTime);
				}
				break;

			// Resume prompt: texts[25] continues the saved game, texts[64] asks for confirmation
			// before starting over (state 18).
			case 9:
				if (keyDown[1] || keyDown[15]) {
					moveDown();
				} else if (keyDown[0] || keyDown[9]) {
					moveUp();
				} else if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					if (selectedItem.equals(texts[64])) {
						setCurrentScreen((byte) 18, currentTime);
					} else if (selectedItem.equals(texts[25])) {
						resumeAvailable = true;
						setScreenState((byte) 3, currentTime);
					}
				} else if (keyHeld[6] > 0) {
					setCurrentScreen((byte) 7, currentTime);
				}
				break;

			// Stats screen: it reacts only to a select press, and only in difficulty 2.
			case 10:
				if (keyHeld[5] <= 0 && keyHeld[4] <= 0 && keyHeld[12] <= 0 || difficulty != 2) {
					break;
				}
				// The score is offered for upload only when it is positive and scores are enabled.
				// The question, the code check and the request run in that order and stop at the
				// first refusal or failure, which falls back to the main menu; success shows the
				// table (state 11).
				if (score > 0 && GameMIDlet.scoresEnabled && askChoice(messages[0]) == 1 && verifyCode()
						&& sendRequest((byte) 1)) {
					setCurrentScreen((byte) 11, currentTime);
					break;
				}
				// setCurrentScreen runs first, so when setScreenState rebuilds the menu, state is
				// already 3.
				setCurrentScreen((byte) 3, currentTime);
				setScreenState((byte) 2, currentTime);
				break;

			case 11:
				if (keyDown[1] || keyDown[15]) {
					if (scrollable) {
						// The list scrolls 5 px per step with 27 px rows. gridY is the offset
						// within the top row: fadeStep 32 gives contentY - 5.
						fadeStep += 5;
						gridY = contentY - fadeStep % 27;
						// At the bottom the offset is clamped and firstRow set to the last page,
						// so the remaining rows exactly fill the view.
						if (fadeStep > gridHeight - contentHeight) {
							fadeStep = gridHeight - contentHeight;
							firstRow = gridRows - visibleRows + 1;
							gridY = contentY - fadeStep % 27;
						}
						// firstRow is the 1-based top row. With firstRow 1, it advances once
						// fadeStep reaches 27.
						if (fadeStep >= firstRow * 27) {
							firstRow++;
							lastRow++;
							// lastRow never passes gridRows, so paintGrid never reads beyond the
							// last entry.
							if (lastRow > gridRows) {
								lastRow = gridRows;
							}
						}
						needsRepaint = true;
					}
				} else if (keyDown[0] || keyDown[9]) {
					if (scrollable) {
						fadeStep -= 5;
						if (fadeStep < 0) {
							fadeStep = 0;
						}
						// Stepping back a row puts lastRow on the last visible row. Both values
						// are clamped so firstRow never drops below 1.
						if (fadeStep < (firstRow - 1) * 27) {
							firstRow--;
							lastRow = firstRow + visibleRows - 1;
							if (firstRow <= 0) {
								firstRow = 1;
								lastRow = visibleRows;
							}
						}
						gridY = contentY - fadeStep % 27;
						needsRepaint = true;
					}
				} else if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					// Select leaves the score table for the main menu.
					setCurrentScreen((byte) 3, currentTime);
				}
				break;

			// Score submenu: each entry resets the session counters, then requests a table; 1 and
			// 2 are the request kinds writeSave sends as its first byte.
			case 13:
				if (keyDown[1] || keyDown[15]) {
					moveDown();
				} else if (keyDown[0] || keyDown[9]) {
					moveUp();
				} else if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					score = 0;
					hintsUsed = 0;
					hintCount = 0;
					if (selectedItem.equals(texts[47])) {
						// On failure the same state is set again, which only asks for a repaint
						// because state does not change.
						if (verifyCode() && sendRequest((byte) 1)) {
							setCurrentScreen((byte) 11, currentTime);
						} else {
							setCurrentScreen((byte) 13, currentTime);
						}
					} else if (selectedItem.equals(texts[48])) {
						if (verifyCode() && sendRequest((byte) 2)) {
							setCurrentScreen((byte) 11, currentTime);
						} else {
							setCurrentScreen((byte) 13, currentTime);
						}
					}
				} else if (keyHeld[6] > 0) {
					setCurrentScreen((byte) 3, currentTime);
				}
				break;

			// About text: up and down scroll it, back returns to the main menu.
			case 14:
				if (keyDown[0] || keyDown[9]) {
					scrollTextUp();
				} else if (keyDown[1] || keyDown[15]) {
					scrollTextDown();
				} else if (keyHeld[6] > 0) {
					setCurrentScreen((byte) 3, currentTime);
				}
				break;

			case 15:
				if (keyDown[1] || keyDown[15]) {
					moveDown();
				} else if (keyDown[0] || keyDown[9]) {
					moveUp();
				} else if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					if (selectedItem.equals(texts[58])) {
						setCurrentScreen((byte) 16, currentTime);
					} else if (selectedItem.equals(texts[57])) {
						setCurrentScreen((byte) 17, currentTime);
					}
				} else if (keyHeld[6] > 0) {
					setCurrentScreen((byte) 3, currentTime);
				}
				break;

			case 16:
			case 17:
				if (keyDown[0] || keyDown[9]) {
					scrollTextUp();
				} else if (keyDown[1] || keyDown[15]) {
					scrollTextDown();
				} else if (keyHeld[6] > 0) {
					setCurrentScreen((byte) 15, currentTime);
				}
				break;

			// Confirms starting over: resumeAvailable is cleared so setupGame picks a new word
			// instead of restoring the saved one, and the counters restart.
			case 18:
				if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					resumeAvailable = false;
					Storage.write(displayTime, 0, 1, 0);
					hintCount = 0;
					hintsUsed = 0;
					elapsed = 0L;
					clockTime = 0L;
					score = 0;
					setScreenState((byte) 3, currentTime);
				} else if (keyHeld[6] > 0) {
					setCurrentScreen((byte) 9, currentTime);
				}
				break;

			default:
				break;
			}
			break;

		// Play layer: keys act on the screen in state.
		case 4:
			switch (state) {
			// Opening screens: select skips straight to play (29) and back opens the pause menu
			// (47).
			case 20:
			case 21:
			case 22:
			case 25:
			case 26:
			case 27:
				if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					setCurrentScreen((byte) 29, currentTime);
				} else if (keyHeld[6] > 0) {
					setScreenState((byte) 5, currentTime);
					setCurrentScreen((byte) 47, currentTime);
				}
				break;

			case 23:
				if (keyHeld[5] > 0) {
					// step through the reveal animation before moving on
					if (boardPage != -1 && boardPages != 0 && boardPage < boardPages) {
						boardPage++;
						stepAdvanced = true;
						animStart = currentTime;
						textSliding = true;
						break;
					}
					// After the last page, a player whose mode already has a saved record skips
					// the second speech (24) and goes on to 25.
					if (boardPage + 1 >= boardPages) {
						if (difficulty == 2 && compLoaded || difficulty == 1 && contraLoaded) {
							setCurrentScreen((byte) 25, currentTime);
						} else {
							setCurrentScreen((byte) 24, currentTime);
						}
					}
				} else if (keyHeld[6] > 0) {
					setScreenState((byte) 5, currentTime);
					setCurrentScreen((byte) 47, currentTime);
				}
				break;

			case 24:
				if (keyHeld[5] > 0) {
					if (boardPage != -1 && boardPages != 0 && boardPage < boardPages) {
						boardPage++;
						stepAdvanced = true;
						animStart = currentTime;
						textSliding = true;
						break;
					}
					if (boardPage + 1 >= boardPages) {
						setCurrentScreen((byte) 25, currentTime);
					}
				} else if (keyHeld[6] > 0) {
					setScreenState((byte) 5, currentTime);
					setCurrentScreen((byte) 47, currentTime);
				}
				break;

			// Main play input: select submits, back pauses, and in cheat mode # shows the word and
			// * also reveals every cell.
			case 29:
				if (keyHeld[5] > 0 || keyHeld[4] > 0) {
					handleGuess();
				} else if (keyHeld[6] > 0) {
					setScreenState((byte) 5, currentTime);
					setCurrentScreen((byte) 47, currentTime);
				} else if (keyHeld[18] > 0) {
					if (cheated) {
						revealWord();
					}
				} else if (keyHeld[19] > 0) {
					if (cheated) {
						revealWord();
						// Setting [2] to 1 marks every cell as revealed.
						for (int j = 0; j < currentWord.length(); j++) {
							cellPositions[j][2] = 1;
						}
					}
				} else if (keyHeld[9] > 0 || keyHeld[10] > 0 || keyHeld[11] > 0 || keyHeld[12] > 0 || keyHeld[13] > 0
						|| keyHeld[14] > 0 || keyHeld[15] > 0 || keyHeld[16] > 0) {
					// Keys 9 to 16 take the typed text from inputBuffer and set inputSubmitted.
					inputText = String.valueOf(inputBuffer);
					inputSubmitted = true;
				}
				break;

			// Miss screens: select continues play, or when every try is used goes to the loss
			// screen of the mode (38 for difficulty 2, 37 otherwise).
			case 32:
			case 33:
			case 34:
			case 35:
				if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					if (wrongCount >= maxWrong) {
						if (difficulty == 2) {
							setCurrentScreen((byte) 38, currentTime);
						} else {
							setCurrentScreen((byte) 37, currentTime);
						}
					} else {
						setCurrentScreen((byte) 29, currentTime);
					}
				} else if (keyHeld[6] > 0) {
					setScreenState((byte) 5, currentTime);
					setCurrentScreen((byte) 47, currentTime);
				}
				break;

			case 36:
				if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					setCurrentScreen((byte) 29, currentTime);
				} else if (keyHeld[6] > 0) {
					setScreenState((byte) 5, currentTime);
					setCurrentScreen((byte) 47, currentTime);
				}
				break;

			// Loss screens: select returns to the main menu.
			case 37:
			case 38:
				if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					setCurrentScreen((byte) 3, currentTime);
					setScreenState((byte) 2, currentTime);
				} else if (keyHeld[6] > 0) {
					setScreenState((byte) 5, currentTime);
					setCurrentScreen((byte) 47, currentTime);
				}
				break;

			// Win screens: select skips ahead to 46. In difficulty 2 the extra tries are granted
			// here, and clearing bonusPending stops setCurrentScreen(46) from granting them a
			// second time.
			case 39:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
				if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					if (difficulty == 2) {
						// grant up to two extra tries without exceeding six remaining
						extraSlots = 2;
						// Tries left plus the bonus may not pass 6. Example: maxWrong 6 and
						// wrongCount 1 leave 5, so extraSlots drops to 1 and maxWrong becomes 6;
						// with wrongCount 4 it stays 2 and maxWrong becomes 4.
						while (maxWrong - wrongCount + extraSlots > 6) {
							extraSlots = extraSlots - 1;
						}
						// maxWrong now counts the tries carried into the next word, since
						// startNewWord sets wrongCount back to 0.
						maxWrong = maxWrong - wrongCount + extraSlots;
						bonusPending = false;
					}
					setCurrentScreen((byte) 46, currentTime);
				} else if (keyHeld[6] > 0) {
					setScreenState((byte) 5, currentTime);
					setCurrentScreen((byte) 47, currentTime);
				}
				break;

			default:
				break;
			}
			break;

		// Pause layer.
		case 5:
			switch (state) {
			case 6:
				if (keyDown[1] || keyDown[15]) {
					moveDown();
				} else if (keyDown[0] || keyDown[9]) {
					moveUp();
				} else if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					setCurrentScreen((byte) 47, currentTime);
				} else if (keyHeld[6] > 0 && state == 6) {
					setCurrentScreen((byte) 47, currentTime);
				}
				break;

			// Pause menu: texts[25] resumes, texts[14] opens screen 6, and texts[56] or texts[12]
			// saves by mode and returns to the main menu.
			case 47:
				if (keyDown[1] || keyDown[15]) {
					moveDown();
				} else if (keyDown[0] || keyDown[9]) {
					moveUp();
				} else if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					if (selectedItem.equals(texts[25])) {
						// An empty inputText makes handleGuess only check for a win or loss and
						// return to the right play screen instead of guessing.
						inputText = "";
						handleGuess();
					} else if (selectedItem.equals(texts[14])) {
						setCurrentScreen((byte) 6, currentTime);
					} else if (selectedItem.equals(texts[56]) || selectedItem.equals(texts[12])) {
						// Difficulty 2 saves the whole game so it can be resumed; difficulty 1
						// only records the time through Storage.
						if (difficulty == 2) {
							saveGame();
						}
						if (difficulty == 1) {
							Storage.write(displayTime, 0, 0, 0);
						}
						// The difficulty 1 budget is reset to 5 minutes for the next game.
						idleTimeout = 300000L;
						clockTime = (int) idleTimeout;
						elapsed = 0L;
						setCurrentScreen((byte) 3, currentTime);
						setScreenState((byte) 2, currentTime);
					}
				} else if (keyHeld[6] > 0) {
					// Back resumes the same way, then sets play screen 29 and screenState 4
					// explicitly.
					inputText = "";
					handleGuess();
					setCurrentScreen((byte) 29, currentTime);
					setScreenState((byte) 4, currentTime);
				}
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	// Cheat mode: shows the word in the speech box for as long as screen 36 shows its remarks.
	private void revealWord() {
		setCurrentScreen((byte) 36, currentTime);
		// The board is indented by a quarter of manWidth and narrowed by the girl's width so it
		// fits between the two sprites; its bottom sits 2 px above the man.
		setWord(currentWord, manWidth >> 1 >> 1, (176 - manHeight) - 2, 132 - (manWidth >> 1 >> 1) - girlWidth, 176);
		// Set after setCurrentScreen, whose applyStateFlags clears it; this keeps paint state 36
		// from replacing the word with its own remark.
		countdown = true;
	}

	/**
	 * Moves the text page up 8 px at most once every 300 ms, so holding the key scrolls at that
	 * rate; it stops at the top.
	 */
	private void scrollTextUp() {
		if (currentTime - lastKeyTime >= 300L) {
			lastKeyTime = currentTime;
			if (scrollable) {
				scrollOffset -= 8;
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
				needsRepaint = true;
			}
		}
	}

	/**
	 * The largest offset is the wrapped line count minus the lines per page, times the line
	 * height. Example: 20 lines, 12 per page and 10 px lines give 80 px.
	 */
	private void scrollTextDown() {
		if (currentTime - lastKeyTime >= 300L) {
			lastKeyTime = currentTime;
			if (scrollable) {
				scrollOffset += 8;
				if (scrollOffset >= (wrappedLines.length - linesPerPage) * (currentFont.height + currentFont.lineSpacing)) {
					scrollOffset = (wrappedLines.length - linesPerPage) * (currentFont.height + currentFont.lineSpacing);
				}
				needsRepaint = true;
			}
		}
	}
    private long frameTime;
    private long pauseTime;
    private boolean resumed;
    /**
     * Makes paintMenu and the play screens draw the play soft key.
     */
    private boolean hintShown;
    private boolean loaded;
    private boolean stopped;
    /**
     * When set, paintScreen draws items[0] in a title box and paint skips the animated logo.
     */
    private boolean showTitle;
    private int barWidth;
    /**
     * Resting y of the first board text line; the sliding text stops there.
     */
    public int textY;

    /**
     * While it is non-null, paint draws only this dialog and nothing of the game.
     */
    public DialogUtil overlay;

    /**
     * Draws the frame for screenState and state. Play screens repaint in layers, each gated by
     * redraw or its own flag (fontReady background, animating banner, drawn soft keys, canPause
     * frame lines, canPlay try boxes, canRestart timer), so a frame can repaint only what changed.
     * Some states clear redraw afterwards to stop full repaints; others keep it so every frame
     * redraws while they animate.
     */
    public final void paint(Graphics graphics) {
        if (!active) {
            return;
        }

        // ── Dialog overlay takes priority over everything ─────────────────────
        if (overlay != null) {
            overlay.draw(graphics);
            return;
        }

        switch (screenState) {

            // Play layer.
            case 4 -> {
                switch (state) {
                    case 20 -> {
                        // Intro screen: the background is drawn at -backgroundOverflow, which puts
                        // its right edge on the screen's right edge.
                        if (redraw) {
                            if (redraw || fontReady) {
                                graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                                // The background and the letter grid both shift left by
                                // backgroundOverflow, so they scroll together. Anchor 20 is TOP | LEFT.
                                graphics.drawImage(background, -backgroundOverflow, bannerHeight + 3, 20);
                                drawLetterGrid(graphics, -backgroundOverflow);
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
                                canPause = false;
                            }
                            // Clearing redraw stops further repaints of this still screen.
                            redraw = false;
                        }
                    }

                    // The background slides in: updateState moves backgroundX from
                    // -backgroundOverflow to 0 over 1.5 s, and since redraw stays set every frame
                    // repaints.
                    case 21 -> {
                        if (redraw) {
                            // Both the background and the letter grid are offset by backgroundX here.
                            graphics.drawImage(background, backgroundX, bannerHeight + 3, 20);
                            drawLetterGrid(graphics, backgroundX);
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

                    // The man slides in from the left while the scene stays in place.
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
                                canPause = false;
                            }
                            clipScreen(graphics);
                            // Drawn at manX, which updateState moves from -manWidth to 0 over 500
                            // ms.
                            manSprite.drawFrame(graphics, 0, manX, manY, (byte) 0);
                            if (hintShown) {
                                paintPlayButton(graphics);
                            }
                        }
                    }

                    // First speech: the man talks through texts[18], paged with the select key.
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
                            // The man's animation is timed from startTime, so it restarts each
                            // time this state is entered.
                            manSprite.drawAnimation(graphics, 0, currentTime - startTime, manX, manY, (byte) 0, true);
                            if (hintShown) {
                                paintPlayButton(graphics);
                            }

                            // Hint text (set once)
                            if (!countdown) {
                                // manWidth >> 1 >> 1 is a quarter of manWidth, used as the left
                                // margin; shifting it back << 1 gives both margins. With manWidth
                                // 20 the text starts at x 5 and is 132 - 10 = 122 wide.
                                setWord(texts[18], manWidth >> 1 >> 1, (176 - manHeight) - 2, 132 - (manWidth >> 1 >> 1 << 1), (176 - manHeight) - 2);
                                countdown = true;
                            }

                            if (redraw || isLocked) {
                                drawWordBoard(graphics, true);
                                // The word board keeps redrawing until boardY settles at textY
                                // plus half the font's line spacing. With a line spacing of 12
                                // that is textY + 6; only then does isLocked stop the repeat.
                                if (boardY == textY + (frameRenderer.lineSpacing >> 1)) {
                                    isLocked = false;
                                }
                            }
                        }
                    }

                    // Second speech: texts[20] in difficulty 2, texts[19] in difficulty 1.
                    case 24 -> {
                        if (redraw) {
                            if (redraw || animating) {
                                drawTileRow(graphics);
                                animating = false;
                            }
                            if (redraw || fontReady) {
                                graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                                graphics.drawImage(background, backgroundX, bannerHeight + 3, 20);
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
                            manSprite.drawAnimation(graphics, 0, currentTime - startTime, manX, manY, (byte) 0, true);
                            if (hintShown) {
                                paintPlayButton(graphics);
                            }
                            if (!countdown) {
                                int y = (176 - manHeight) - 2;
                                if (difficulty == 2) {
                                    setWord(texts[20], manWidth >> 1 >> 1, y, 132 - (manWidth >> 1 >> 1 << 1), y);
                                } else if (difficulty == 1) {
                                    setWord(texts[19], manWidth >> 1 >> 1, y, 132 - (manWidth >> 1 >> 1 << 1), y);
                                }
                                countdown = true;
                            }

                            if (redraw || isLocked) {
                                drawWordBoard(graphics, true);
                                isLocked = false;
                            }
                        }
                    }

                    // The man leaves while the scene stays.
                    case 25 -> {
                        if (redraw) {
                            if (redraw || animating) {
                                drawTileRow(graphics);
                                animating = false;
                            }
                            if (redraw || fontReady) {
                                graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                                graphics.drawImage(background, backgroundX, bannerHeight + 3, 20);
                                drawLetterGrid(graphics, 0);
                            }
                            if (redraw || drawn) {
                                paintMenu(graphics);
                            }
                            if (canPause) {
                                drawFrameLines(graphics);
                            }
                            clipScreen(graphics);
                            manSprite.drawFrame(graphics, 0, manX, manY, (byte) 0);
                            if (hintShown) {
                                paintPlayButton(graphics);
                            }
                        }
                    }

                    // One still frame before the board builds up.
                    case 26 -> {
                        if (redraw) {
                            if (redraw || fontReady) {
                                graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                                graphics.drawImage(background, backgroundX, bannerHeight + 3, 20);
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

                    // Board build-up: the left strip slides in (gallowsX from -15 to 0), the girl
                    // enters from the right, the category caption blinks, and from 1332 ms every
                    // word cell plays its opening animation.
                    case 27 -> {
                        if (redraw) {
                            if (redraw || fontReady) {
                                graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                                graphics.drawImage(background, backgroundX, bannerHeight + 3, 20);
                                drawLetterGrid(graphics, 0);
                            }
                            if (redraw || canPause) {
                                drawFrameLines(graphics);
                            }
                            if (redraw || canPlay) {
                                // Try boxes are drawn at x 2 + gallowsX, so they slide with the
                                // strip.
                                for (int m = 0; m < maxWrong; m++) {
                                    drawLetterBox(graphics, m);
                                }
                            }
                            // Timer display
                            if (redraw || canRestart) {
                                // The timer area is cleared with a box as wide as the sample
                                // "99:99:99", then the current time and the clock icon are drawn
                                // over it.
                                graphics.setColor(0x003366);
                                int q = textRenderer.stringWidth("99:99:99".toCharArray());
                                byte v = textRenderer.height;
                                graphics.fillRect(clockX, clockY, q, v);
                                String s = formatTime(clockTime);
                                textRenderer.drawString(graphics, s, clockX, clockY, textRenderer.stringWidth(s.toCharArray()), v, 3);
                                clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, clockIconY, true);
                                canRestart = false;
                            }
                            if (redraw || drawn) {
                                paintMenu(graphics);
                            }
                            clipScreen(graphics);
                            girlSprite.drawFrame(graphics, 0, girlX, girlY, (byte) 0);
                            if (redraw || animating) {
                                drawScrollingTiles(graphics);
                                if (redraw && flashOn) {
                                    clipScreen(graphics);
                                    // Category caption in the top banner, shown only while flashOn
                                    // is set.
                                    frameRenderer.drawString(graphics, optionTexts[categoryIndex], 0, 2, 132, frameRenderer.height, 3);
                                }
                                // From 1332 ms each word cell plays drawTimedCell's animation,
                                // then letterBoxes animation 0 from animOffset; whenever either
                                // returns -1, the cell's still frame is drawn instead.
                                if (redraw && hasTimeout) {
                                    for (int m = 0; m < hintGrid.length; m++) {
                                        for (int k = hintGrid[m][0]; k <= hintGrid[m][1]; k++) {
                                            if (currentWord.charAt(k) != ' ') {
                                                clipScreen(graphics);
                                                if (drawTimedCell(graphics, false, false, false, false, cellPositions[k][0], cellPositions[k][1], false) == -1) {
                                                    drawCellFrame(graphics, k == hintGrid[m][0] || k > 1 && currentWord.charAt(k - 1) == ' ', true, true, true, cellPositions[k][0], cellPositions[k][1], false);
                                                }
                                                if (letterBoxes.drawAnimation(graphics, 0, animOffset, cellPositions[k][0], cellPositions[k][1], (byte) 0, false) == -1) {
                                                    letterBoxes.drawFrame(graphics, 5, cellPositions[k][0], cellPositions[k][1], (byte) 0);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Short pause on the finished board with the typed-letter cell and help key
                    // shown before play starts.
                    case 28 -> {
                        if (redraw) {
                            graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                            graphics.drawImage(background, backgroundX, bannerHeight + 3, 20);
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
                                graphics.fillRect(clockX, clockY, q, v);
                                String s = formatTime(clockTime);
                                textRenderer.drawString(graphics, s, clockX, clockY, textRenderer.stringWidth(s.toCharArray()), v, 3);
                                clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, clockIconY, true);
                            }
                        }
                    }

                    // Main play screen. redraw is forced on at the top, so the word row (banner,
                    // cell frames, revealed letters and category) is repainted every frame, and
                    // the other layers follow their own flags.
                    case 29 -> {
                        redraw = true;

                        if (redraw || hasTimeout) {
                            drawTileRow(graphics);
                            for (int m = 0; m < hintGrid.length; m++) {
                                for (int k = hintGrid[m][0]; k <= hintGrid[m][1]; k++) {
                                    // Spaces, apostrophes and hyphens get no cell frame; they
                                    // start revealed, so drawLetter writes them in place.
                                    if (currentWord.charAt(k) != ' ' && currentWord.charAt(k) != '\'' && currentWord.charAt(k) != '-') {
                                        clipScreen(graphics);
                                        drawCellFrame(graphics, k == hintGrid[m][0] || k > 1 && (currentWord.charAt(k - 1) == ' ' || currentWord.charAt(k - 1) == '\'' || currentWord.charAt(k - 1) == '-'), true, true, true, cellPositions[k][0], cellPositions[k][1], false);
                                    }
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
                            // The stickman frame counts misses on a six-try scale. Example:
                            // maxWrong 4 with one miss shows frame 3, as if three of six tries
                            // were gone.
                            stickmanSprite.drawFrame(graphics,
                                    0 + wrongCount + (6 - maxWrong),
                                    stickmanX,
                                    stickmanY,
                                    (byte) 0);
                            drawLetterGrid(graphics, 0);
                            drawFrameLines(graphics);
                            fontReady = false;
                        } else {
                            graphics.setClip(16, bannerHeight + 3, 132, 176);
                            clipScreen(graphics);
                            backgroundSprite.drawAnimation(graphics, 2, currentTime - startTime, 19, bannerHeight + 0 + 43, (byte) 0, true);
                            stickmanSprite.drawFrame(graphics, 0, stickmanX, stickmanY, (byte) 0);
                            stickmanSprite.drawFrame(graphics, 0 + wrongCount + (6 - maxWrong), stickmanX, stickmanY, (byte) 0);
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
                            // Letters revealed by the last guess are drawn once, then the flag is
                            // cleared.
                            for (int m = 0; m < guessed.length; m++) {
                                if (guessed[m] == 1) {
                                    drawLetter(graphics, m);
                                }
                            }
                            flashing = false;
                        }

                        // Only the newest miss box is drawn: index wrongCount - 1.
                        if (armed) {
                            drawLetterBox(graphics, wrongCount - 1);
                            armed = false;
                        }

                        if (canRestart) {
                            graphics.setColor(0x003366);
                            int q = textRenderer.stringWidth("99:99:99".toCharArray());
                            byte v = textRenderer.height;
                            graphics.fillRect(clockX, clockY, q, v);
                            String s = formatTime(clockTime);
                            textRenderer.drawString(graphics, s, clockX, clockY, textRenderer.stringWidth(s.toCharArray()), v, 3);
                            clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, clockIconY, true);
                        }

                        redraw = false;
                    }

                    // Correct guess: every cell is redrawn and the cells just guessed play their
                    // reveal animation; bonusReady tells updateState when it has finished.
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
                                if (guessed[m] == 1) {
                                    clipScreen(graphics);
                                    graphics.setColor(0x000000);
                                    graphics.fillRect(cellPositions[m][0] + 1, cellPositions[m][1] + 1, 7, 10);
                                    int cellResult = drawTimedCell(graphics, false, false, false, false, cellPositions[m][0], cellPositions[m][1], false);
                                    // bonusReady ends up reflecting the last guessed cell checked,
                                    // true only once its animation has returned -1.
                                    bonusReady = false;
                                    if (cellResult == -1) {
                                        drawLetter(graphics, m);
                                        bonusReady = true;
                                    }
                                }
                            }

                            if (fontReady) {
                                graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                                graphics.drawImage(background, 0, bannerHeight + 3, 20);
                                stickmanSprite.drawFrame(graphics,
                                        0 + wrongCount + (6 - maxWrong),
                                        stickmanX,
                                        stickmanY,
                                        (byte) 0);
                                drawLetterGrid(graphics, 0);
                                drawFrameLines(graphics);
                                fontReady = false;
                            } else {
                                graphics.setClip(16, bannerHeight + 3, 132, 176);
                                clipScreen(graphics);
                                backgroundSprite.drawAnimation(graphics, 2, currentTime - startTime, 19, bannerHeight + 0 + 43, (byte) 0, true);
                                stickmanSprite.drawFrame(graphics, 0, stickmanX, stickmanY, (byte) 0);
                                stickmanSprite.drawFrame(graphics, 0 + wrongCount + (6 - maxWrong), stickmanX, stickmanY, (byte) 0);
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
                            graphics.fillRect(clockX, clockY, q, v);
                            String s = formatTime(clockTime);
                            textRenderer.drawString(graphics, s, clockX, clockY, textRenderer.stringWidth(s.toCharArray()), v, 3);
                            clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, clockIconY, true);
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

                    // Miss: the newest try box plays letterBoxes animation 1 and, once it returns
                    // -1, the missed letter is written into it; the man's remark is chosen by how
                    // many tries are gone.
                    case 32 -> {
                        if (redraw) {
                            graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                            graphics.drawImage(background, 0, bannerHeight + 3, 20);
                            drawFrameLines(graphics);

                            for (int m = 0; m < maxWrong; m++) {
                                drawLetterBox(graphics, m);
                            }

                            // Try boxes are 17 px apart from y 58; the third miss lands at 58 + 2
                            // * 17 = 92.
                            int y = 58 + (wrongCount - 1) * 17;
                            stickmanSprite.drawFrame(graphics,
                                    0 + wrongCount + (6 - maxWrong),
                                    stickmanX,
                                    stickmanY,
                                    (byte) 0);
                            drawLetterGrid(graphics, 0);

                            // 'a' marks an empty slot, so nothing is written until a real letter
                            // is there.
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
                            graphics.fillRect(clockX, clockY, q, v);
                            String s = formatTime(clockTime);
                            textRenderer.drawString(graphics, s, clockX, clockY, textRenderer.stringWidth(s.toCharArray()), v, 3);
                            clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, clockIconY, true);
                            girlSprite.drawAnimation(graphics, 0, currentTime - startTime, girlX, girlY, (byte) 0, true);

                            // draw hint text
                            if (!countdown) {
                                // The remark grows with the misses on a six-try scale: maxWrong 6
                                // with one miss picks texts[33], a second miss texts[34].
                                setWord(texts[(33 + (6 - maxWrong) + wrongCount) - 1], manWidth >> 1 >> 1, (176 - manHeight) - 2, 132 - (manWidth >> 1 >> 1) - girlWidth, (176 - manHeight) - 2);
                                countdown = true;
                            }

                            drawWordBoard(graphics, false);
                        }
                    }

                    // Man and girl swap places: 33 brings the man in before the last try and 35
                    // takes him out again, while updateState moves both sprites.
                    case 33, 35 -> {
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

                        stickmanSprite.drawFrame(graphics,
                                0 + wrongCount + (6 - maxWrong),
                                stickmanX,
                                stickmanY,
                                (byte) 0);
                        drawLetterGrid(graphics, 0);

                        paintMenu(graphics);
                        drawTitle(graphics, inputText);
                        graphics.setColor(0x003366);
                        int q = textRenderer.stringWidth("99:99:99".toCharArray());
                        byte v = textRenderer.height;
                        graphics.fillRect(clockX, clockY, q, v);
                        String s = formatTime(clockTime);
                        textRenderer.drawString(graphics, s, clockX, clockY, textRenderer.stringWidth(s.toCharArray()), v, 3);
                        clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, clockIconY, true);

                        manSprite.drawFrame(graphics, 0, manX, manY, (byte) 0);
                        if (hintShown) {
                            paintPlayButton(graphics);
                        }
                        girlSprite.drawFrame(graphics, 0, girlX, girlY, (byte) 0);
                        redraw = false;
                    }

                    // The man's warning before the last try, with the newest miss box animated as
                    // in state 32.
                    case 34 -> {
                        if (redraw) {
                            graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                            graphics.drawImage(background, 0, bannerHeight + 3, 20);
                            drawFrameLines(graphics);
                            for (int m = 0; m < maxWrong; m++) {
                                drawLetterBox(graphics, m);
                            }

                            int y = 58 + (wrongCount - 1) * 17;
                            stickmanSprite.drawFrame(graphics,
                                    0 + wrongCount + (6 - maxWrong),
                                    stickmanX,
                                    stickmanY,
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
                            graphics.fillRect(clockX, clockY, q, v);
                            String s = formatTime(clockTime);
                            textRenderer.drawString(graphics, s, clockX, clockY, textRenderer.stringWidth(s.toCharArray()), v, 3);
                            clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, clockIconY, true);
                            clipScreen(graphics);
                            manSprite.drawAnimation(graphics, 0, currentTime - startTime, manX, manY, (byte) 0, true);
                            if (hintShown) {
                                paintPlayButton(graphics);
                            }

                            if (!countdown) {
                                setWord(texts[(33 + (6 - maxWrong) + wrongCount) - 1], manWidth >> 1 >> 1, (176 - manHeight) - 2, 132 - (manWidth >> 1 >> 1 << 1), (176 - manHeight) - 2);
                                countdown = true;
                            }

                            drawWordBoard(graphics, true);
                        }
                    }

                    // Repeated letter: the timer and letter cell are redrawn and the man gives one
                    // of two remarks.
                    case 36 -> {
                        if (redraw) {
                            graphics.setColor(0x003366);
                            int q = textRenderer.stringWidth("99:99:99".toCharArray());
                            byte v = textRenderer.height;
                            graphics.fillRect(clockX, clockY, q, v);
                            String s = formatTime(clockTime);
                            textRenderer.drawString(graphics, s, clockX, clockY, textRenderer.stringWidth(s.toCharArray()), v, 3);
                            clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, clockIconY, true);
                            if (redraw || blinking) {
                                paintMenu(graphics);
                                drawTitle(graphics, inputText);
                                blinking = false;
                            }
                            // draw hint text
                            if (!countdown) {
                                // Picks texts[31] or texts[32] depending on whether
                                // randomBetween(0, 1) returns 0 or 1. The choice is made once per
                                // countdown, so the message does not flicker between paints.
                                int random = randomBetween(0, 1);
                                setWord(texts[31 + random], manWidth >> 1 >> 1, (176 - manHeight) - 2, 132 - (manWidth >> 1 >> 1) - girlWidth, 176);
                                countdown = true;
                            }

                            drawWordBoard(graphics, false);
                        }
                    }

                    // Loss: every cell is shown with its letter, background animation 1 plays
                    // once, then texts[22] is written over its last frame.
                    case 37, 38 -> {
                        if (redraw) {
                            String loseMessage = texts[22];

                            if (redraw || hasTimeout) {
                                drawTileRow(graphics);
                                for (int m = 0; m < hintGrid.length; m++) {
                                    for (int k = hintGrid[m][0]; k <= hintGrid[m][1]; k++) {
                                        if (currentWord.charAt(k) != ' ' && currentWord.charAt(k) != '\'' && currentWord.charAt(k) != '-') {
                                            clipScreen(graphics);
                                            drawCellFrame(graphics, k == hintGrid[m][0] || k > 1 && (currentWord.charAt(k - 1) == ' ' || currentWord.charAt(k - 1) == '\'' || currentWord.charAt(k - 1) == '-'), true, true, true, cellPositions[k][0], cellPositions[k][1], false);
                                        }
                                        // drawLetter runs for every character here, so the hidden
                                        // letters are revealed.
                                        drawLetter(graphics, k);
                                        hasTimeout = false;
                                    }
                                    clipScreen(graphics);
                                    frameRenderer.drawString(graphics, optionTexts[categoryIndex], 0, 2, 132, frameRenderer.height, 3);
                                }

                                redraw = false;
                            }

                            if (redraw || fontReady) {
                                graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                                graphics.drawImage(background, 0, bannerHeight + 3, 20);
                                clipScreen(graphics);
                                // This is the non-looping background animation variant 1. When it
                                // returns -1, the background stops redrawing and messagePending is
                                // set, so the lose message is drawn once over the last frame.
                                int hit = backgroundSprite.drawAnimation(graphics, 1, currentTime - startTime, 19, bannerHeight + 0 + 43, (byte) 0, false);

                                drawLetterGrid(graphics, 0);
                                drawFrameLines(graphics);
                                if (hit == -1) {
                                    fontReady = false;
                                    messagePending = true;
                                }
                            }
                            if (redraw || messagePending) {
                                drawLetterGrid(graphics, 0);
                                clipScreen(graphics);
                                // The message box lies over the gallows area, 3 px below the top
                                // of the background animation.
                                frameRenderer.drawString(graphics, loseMessage, 21, bannerHeight + 43 + 3, 53, 44, 3);
                                messagePending = false;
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
                                graphics.fillRect(clockX, clockY, q, v);
                                String s1 = formatTime(clockTime);
                                textRenderer.drawString(graphics, s1, clockX, clockY, textRenderer.stringWidth(s1.toCharArray()), v, 3);
                                clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, clockIconY, true);
                            }
                        }
                    }

                    // Win: the man starts to come in while the girl leaves.
                    case 39 -> {
                        if (redraw) {
                            graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                            graphics.drawImage(background, 0, bannerHeight + 3, 20);
                            drawFrameLines(graphics);
                            for (int i = 0; i < maxWrong; i++) {
                                drawLetterBox(graphics, i);
                            }

                            stickmanSprite.drawFrame(graphics,
                                    0 + wrongCount + (6 - maxWrong),
                                    stickmanX,
                                    stickmanY,
                                    (byte) 0);
                            drawLetterGrid(graphics, 0);

                            paintMenu(graphics);
                            drawTitle(graphics, inputText);

                            graphics.setColor(0x003366);
                            int q = textRenderer.stringWidth("99:99:99".toCharArray());
                            byte v = textRenderer.height;
                            graphics.fillRect(clockX, clockY, q, v);
                            String s = formatTime(clockTime);
                            textRenderer.drawString(graphics, s, clockX, clockY, textRenderer.stringWidth(s.toCharArray()), v, 3);
                            clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, clockIconY, true);

                            manSprite.drawFrame(graphics, 0, manX, manY, (byte) 0);
                            if (hintShown) {
                                paintPlayButton(graphics);
                            }
                            girlSprite.drawFrame(graphics, 0, girlX, girlY, (byte) 0);
                        }
                    }

                    // Win remark: texts[62] for a word solved with no miss in difficulty 2,
                    // otherwise texts[45].
                    case 40 -> {
                        if (redraw) {
                            graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                            graphics.drawImage(background, 0, bannerHeight + 3, 20);
                            drawFrameLines(graphics);
                            for (int i = 0; i < maxWrong; i++) {
                                drawLetterBox(graphics, i);
                            }

                            stickmanSprite.drawFrame(graphics,
                                    0 + wrongCount + (6 - maxWrong),
                                    stickmanX,
                                    stickmanY,
                                    (byte) 0);
                            drawLetterGrid(graphics, 0);

                            paintMenu(graphics);
                            drawTitle(graphics, inputText);

                            graphics.setColor(0x003366);
                            int q = textRenderer.stringWidth("99:99:99".toCharArray());
                            byte v = textRenderer.height;
                            graphics.fillRect(clockX, clockY, q, v);
                            String s = formatTime(clockTime);
                            textRenderer.drawString(graphics, s, clockX, clockY, textRenderer.stringWidth(s.toCharArray()), v, 3);
                            clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, clockIconY, true);
                            manSprite.drawAnimation(graphics, 0, currentTime - startTime, manX, manY, (byte) 0, true);
                            if (hintShown) {
                                paintPlayButton(graphics);
                            }

                            if (!countdown) {
                                int y = (176 - manHeight) - 2;
                                if (difficulty == 2 && wrongCount == 0) {
                                    setWord(texts[62], manWidth >> 1 >> 1, y, 132 - (manWidth >> 1 >> 1 << 1), y);
                                } else {
                                    setWord(texts[45], manWidth >> 1 >> 1, y, 132 - (manWidth >> 1 >> 1 << 1), y);
                                }
                                countdown = true;
                            }

                            drawWordBoard(graphics, true);

                            girlSprite.drawFrame(graphics, 0, girlX, girlY, (byte) 0);

                            paintHelpButton(graphics);
                        }
                    }

                    // The man leaves after the win remark.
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

                        stickmanSprite.drawFrame(graphics,
                                0 + wrongCount + (6 - maxWrong),
                                stickmanX,
                                stickmanY,
                                (byte) 0);
                        drawLetterGrid(graphics, 0);
                        paintMenu(graphics);
                        drawTitle(graphics, inputText);

                        graphics.setColor(0x003366);
                        int q = textRenderer.stringWidth("99:99:99".toCharArray());
                        byte v = textRenderer.height;
                        graphics.fillRect(clockX, clockY, q, v);
                        String s = formatTime(clockTime);
                        textRenderer.drawString(graphics, s, clockX, clockY, textRenderer.stringWidth(s.toCharArray()), v, 3);
                        clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, clockIconY, true);
                        manSprite.drawFrame(graphics, 0, manX, manY, (byte) 0);
                        if (hintShown) {
                            paintPlayButton(graphics);
                        }

                        girlSprite.drawFrame(graphics, 0, girlX, girlY, (byte) 0);
                        redraw = false;
                    }

                    // Counts the used tries away: after background animation 1, each miss box from
                    // the bottom plays letterBoxes animation 2 in turn, with texts[46] and the
                    // number still to go shown in the box area.
                    case 42 -> {
                        if (redraw) {
                            graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                            graphics.drawImage(background, 0, bannerHeight + 3, 20);
                            drawFrameLines(graphics);
                            for (int i = 0; i <= cursorPos; i++) {
                                drawLetterBox(graphics, i);
                            }
                            if (countedRow == wrongCount) {
                                countedRow++;
                            }

                            clipScreen(graphics);
                            int hit = backgroundSprite.drawAnimation(graphics, 1, currentTime - startTime, 19, bannerHeight + 0 + 43, (byte) 0, false);

                            drawLetterGrid(graphics, 0);
                            if (hit == -1) {
                                if (!rowTimerSet) {
                                    lastInputTime = currentTime;
                                    rowTimerSet = true;
                                }

                                for (int i = 0; i < wrongCount && hit == -1; i++) {
                                    if (countedRow == i) {
                                        if (countedRow < wrongCount) {
                                            clipScreen(graphics);
                                            // Box i is counted from the bottom slot upward: y = 58
                                            // + (maxWrong - 1) * 17 - i * 17.
                                            hit = letterBoxes.drawAnimation(graphics, 2, currentTime - lastInputTime, 2, 58 + (maxWrong - 1) * 17 - i * 17, (byte) 0, false);
                                        }

                                        if (hit != -1) {
                                            drawLetterGrid(graphics, 0);
                                            clipScreen(graphics);
                                            frameRenderer.drawString(graphics, texts[46] + " X " + String.valueOf(wrongCount - i), 21, bannerHeight + 43 + 3, 53, 44, 3);
                                        } else {
                                            countedRow++;
                                            cursorPos--;
                                            // cursorPos stops at maxWrong - wrongCount - 1, the
                                            // top box that remains.
                                            if (cursorPos < (maxWrong - wrongCount) - 1) {
                                                cursorPos = (maxWrong - wrongCount) - 1;
                                            }
                                            lastInputTime = currentTime;
                                        }
                                    }
                                }

                                // countedRow must be exactly wrongCount + 1 here. The bump above
                                // pushes it one past wrongCount, so with no misses (wrongCount 0)
                                // the loop does nothing and this state moves straight on to 43
                                // once the background animation returns -1.
                                if (hit == -1 && countedRow == wrongCount + 1) {
                                    // Extra tries must fit under six boxes: with cursorPos 4 only
                                    // one fits, since 4 + 2 reaches 6.
                                    extraSlots = 2;
                                    while (cursorPos + extraSlots >= 6) {
                                        extraSlots = extraSlots - 1;
                                    }
                                    setCurrentScreen((byte) 43, currentTime);
                                }
                            }
                        }
                    }

                    // Bonus tries: background animation 0 plays, then each extra box appears below
                    // cursorPos with letterBoxes animation 3 while the stickman shows frame
                    // extraSlots; state 45 or 46 follows.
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
                                if (!rowTimerSet) {
                                    lastInputTime = currentTime;
                                    rowTimerSet = true;
                                }

                                for (int i = 0; i <= cursorPos + countedRow; i++) {
                                    drawLetterBox(graphics, i);
                                }

                                // Boxes play one after another: countedRow picks the box that is
                                // animating and rises when it ends.
                                for (int i = 0; i < extraSlots && hit == -1; i++) {
                                    if (countedRow == i) {
                                        clipScreen(graphics);
                                        hit = letterBoxes.drawAnimation(graphics, 3, currentTime - lastInputTime, 2, 58 + (cursorPos + 1 + i) * 17, (byte) 0, false);
                                        stickmanSprite.drawFrame(graphics, 0 + extraSlots, stickmanX, stickmanY, (byte) 0);
                                        drawLetterGrid(graphics, 0);

                                        if (hit == -1 && countedRow < extraSlots) {
                                            countedRow++;
                                            lastInputTime = currentTime;
                                        }
                                    }
                                }

                                if (hit == -1 && countedRow == extraSlots) {
                                    // A score under 10 first shows the notice of state 45.
                                    if (score < 10) {
                                        setCurrentScreen((byte) 45, currentTime);
                                    } else {
                                        setCurrentScreen((byte) 46, currentTime);
                                    }
                                }
                            }
                        }
                    }

                    // Shows texts[59] in the gallows area over the current try boxes.
                    case 44 -> {
                        if (redraw) {
                            graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                            graphics.drawImage(background, 0, bannerHeight + 3, 20);
                            drawFrameLines(graphics);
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
                            graphics.fillRect(clockX, clockY, q, v);
                            String s = formatTime(clockTime);
                            textRenderer.drawString(graphics, s, clockX, clockY, textRenderer.stringWidth(s.toCharArray()), v, 3);
                            clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, clockIconY, true);

                            girlSprite.drawFrame(graphics, 0, girlX, girlY, (byte) 0);
                        }
                    }

                    // Low-score notice in the banner: texts[61] below 5 points, texts[60] below
                    // 10, otherwise an empty caption.
                    case 45 -> {
                        if (redraw) {
                            clipScreen(graphics);
                            drawTileRow(graphics);
                            String slotMessage = "";
                            if (score < 5) {
                                slotMessage = texts[61];
                            } else if (score < 10) {
                                slotMessage = texts[60];
                            }
                            clipScreen(graphics);
                            frameRenderer.drawString(graphics, slotMessage, 0, 0, 132, bannerHeight, 3);
                            graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                            graphics.drawImage(background, 0, bannerHeight + 3, 20);
                            drawFrameLines(graphics);
                            for (int i = 0; i <= (cursorPos + extraSlots); i++) {
                                drawLetterBox(graphics, i);
                            }
                            stickmanSprite.drawFrame(graphics,
                                    0 + wrongCount + (6 - maxWrong),
                                    stickmanX,
                                    stickmanY,
                                    (byte) 0);
                            drawLetterGrid(graphics, 0);
                            paintMenu(graphics);
                            drawTitle(graphics, inputText);

                            graphics.setColor(0x003366);
                            int q = textRenderer.stringWidth("99:99:99".toCharArray());
                            byte v = textRenderer.height;
                            graphics.fillRect(clockX, clockY, q, v);
                            String s = formatTime(clockTime);
                            textRenderer.drawString(graphics, s, clockX, clockY, textRenderer.stringWidth(s.toCharArray()), v, 3);
                            clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, clockIconY, true);
                        }
                    }

                    // New word board: like state 27 without the strip sliding in; the girl enters,
                    // the caption blinks and the cells play their opening animation.
                    case 46 -> {
                        if (redraw) {
                            graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                            graphics.drawImage(background, 0, bannerHeight + 3, 20);
                            drawFrameLines(graphics);

                            for (int i = 0; i < maxWrong; i++) {
                                drawLetterBox(graphics, i);
                            }

                            stickmanSprite.drawFrame(graphics,
                                    0 + wrongCount + (6 - maxWrong),
                                    stickmanX,
                                    stickmanY,
                                    (byte) 0);
                            drawLetterGrid(graphics, 0);

                            paintMenu(graphics);
                            drawTitle(graphics, inputText);

                            graphics.setColor(0x003366);
                            int q = textRenderer.stringWidth("99:99:99".toCharArray());
                            byte v = textRenderer.height;
                            graphics.fillRect(clockX, clockY, q, v);
                            String s = formatTime(clockTime);
                            textRenderer.drawString(graphics, s, clockX, clockY, textRenderer.stringWidth(s.toCharArray()), v, 3);
                            clockSprite.drawLoop(graphics, 2, currentTime - startTime, 23, clockIconY, true);

                            girlSprite.drawFrame(graphics, 0, girlX, girlY, (byte) 0);

                            if (redraw || animating) {
                                drawScrollingTiles(graphics);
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
                                                if (letterBoxes.drawAnimation(graphics, 0, animOffset, cellPositions[i][0], cellPositions[i][1], (byte) 0, false) == -1) {
                                                    letterBoxes.drawFrame(graphics, 5, cellPositions[i][0], cellPositions[i][1], (byte) 0);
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

            // Intro splash, drawn step by step by paintStage.
            case 0 -> {
                if (redraw) {
                    paintStage(graphics);
                }
            }

            // Loading progress bar
            case 1 -> {
                // Each paint extends the bar by one step: width = 62 * menuCursor / initStep + 1.
                // Example: initStep 8 and menuCursor 4 give 32 px. The count rises after drawing
                // and returns to 0 when it reaches initStep, so the bar cycles from 1 px.
                if (redraw) {
                    clipScreen(graphics);
                    graphics.setColor(0x00ffff);
                    graphics.drawRect(33, 161, 66, 6);
                    if (initStep > 0) {
                        graphics.setColor(0xffcc00);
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
            }

            // Loading progress bar on a cleared screen
            case 3 -> {
                // The screen is cleared only when the bar restarts (menuCursor 0), so later paints
                // draw on top of the earlier ones.
                clipScreen(graphics);
                if (menuCursor <= 0) {
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 132, 176);
                }
                graphics.setColor(0x00ffff);
                graphics.drawRect(33, 161, 66, 6);
                if (initStep > 0) {
                    graphics.setColor(0xffcc00);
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

            // Menu layers.
            case 2, 5 -> {
                switch (state) {
                    case 2 -> {
                        // Splash: the menu background, bottom bar and texts[65] caption are drawn
                        // once.
                        if (redraw) {
                            paintBackground(graphics);
                            drawBottomBar(graphics);
                            clipScreen(graphics);
                            frameRenderer.drawString(graphics, texts[65], 0, (176 - bottomBarHeight), 132, bottomBarHeight, 3);
                            redraw = false;
                        }
                    }
                    default -> {
                        // The list repaints only on request, but the animated logo is drawn every
                        // frame while no title box covers it.
                        if (needsRepaint) {
                            paintScreen(graphics);
                            needsRepaint = false;
                        }
                        if (!showTitle) {
                            paintEffects(graphics);
                        }
                    }
                }

                // ── Cheat mode: show the message over the screen ────
                if (blinkVisible && cheated) {
                    clipScreen(graphics);
                    // MIDP setColor ignores the top byte, so this fills black.
                    graphics.setColor(0xff000000);
                    graphics.fillRect(0, 10, 132, 176);
                    frameRenderer.drawString(graphics, message, 0, 10, 132, 176 - 10, 20);
                }
            }
        }
    }
	/**
	 * Frame time not yet turned into logic steps; gameLoop takes 60 ms from it per step.
	 */
	private long accumulatedTime;
	/**
	 * Soft-key switches read by paintMenu: muted shows clockSprite frame 2 and clearBoard the
	 * options key.
	 */
	private boolean muted, clearBoard, animating4;
	/**
	 * Position in the current key's letter row during multi-tap; the other values place the logo
	 * image of the intro.
	 */
	public static int charIndex, playwX, playwY, playwWidth, playwHeight, introCounter;
	public static long introStepTime;
	/**
	 * Placement of the first intro image; stages 2 to 4 draw their effects around it.
	 */
	public static int keyboardX, keyboardY, keyboardHeight;
	/**
	 * Soft-key and label positions, set in loadResources from the bottom bar height.
	 */
	private int spriteButtonX, optionsLabelX, helpButtonX, spriteButtonY, playButtonY, labelY, helpButtonY;

	/**
	 * Left soft key: clockSprite frame 1, or texts[0] as a text label while state is 1.
	 */
	public final void paintPlayButton(Graphics g) {
		clipScreen(g);
		if (state != 1) {
			clockSprite.draw(g, 1, 8, playButtonY, (byte) 0, 6);
		} else {
			frameRenderer.drawString(g, texts[0], 8, playButtonY, 6);
		}
	}

	/**
	 * Right soft key variant shown when muted is set.
	 */
	private void paintMenusprite(Graphics g) {
		clipScreen(g);
		clockSprite.draw(g, 2, spriteButtonX, spriteButtonY, (byte) 0, 10);
	}

	/**
	 * Right soft key: clockSprite frame 3, or texts[1] as a label while state is 1.
	 */
	public final void paintOptionsButton(Graphics g) {
		clipScreen(g);
		if (state != 1) {
			clockSprite.draw(g, 3, spriteButtonX, spriteButtonY, (byte) 0, 10);
		} else {
			// Right-align the label once the texts are loaded
			if (optionsLabelX == 0 && texts != null) {
				optionsLabelX = 132 - frameRenderer.stringWidth(texts[1].toCharArray()) - 8;
			}
			frameRenderer.drawString(g, texts[1], optionsLabelX, labelY, 6);
		}
	}

	public final void paintCreditButton(Graphics g) {
		clipScreen(g);
		frameRenderer.drawString(g, "C", creditX, labelY, 10);
	}

	/**
	 * Right soft key variant using clockSprite frame 0.
	 */
	private void paintHelpButton(Graphics g) {
		clipScreen(g);
		clockSprite.draw(g, 0, helpButtonX, helpButtonY, (byte) 0, 1 | 2);
	}

	/**
	 * Draws the bottom bar and then at most one right-hand key: muted wins over clearBoard, which
	 * wins over canQuit; the left play key is drawn independently when hintShown is set.
	 */
	private void paintMenu(Graphics g) {
		clipScreen(g);
		drawBottomBar(g);
		if (this.hintShown || this.clearBoard || this.muted || this.canQuit) {
			if (this.hintShown) {
				paintPlayButton(g);
			}
			if (this.muted) {
				paintMenusprite(g);
			} else if (this.clearBoard) {
				paintOptionsButton(g);
			} else if (this.canQuit) {
				paintHelpButton(g);
			}
		}
	}

	/**
	 * Resets the clip to the whole screen. A clip set by setClip stays on the Graphics object, so
	 * drawing code calls this after any narrower clip.
	 */
	public static void clipScreen(Graphics g) {
		g.setClip(0, 0, 132, 176);
	}

	/**
	 * Requests a repaint and waits for it with serviceRepaints, so the loaders can show the
	 * progress bar between loads on the same thread.
	 */
	public final void repaintNow() {
		this.repaint();
		this.serviceRepaints();
	}

	/**
	 * Loops the title animation at the top left, timed from startTime.
	 */
	public final void paintEffects(Graphics g) {
		clipScreen(g);
		menuLogo.drawLoop(g, 0, (currentTime - startTime), 0, 0, true);
	}

	/**
	 * Menu background: the splash picture on state 2, otherwise a dark red band between the bars
	 * when the list is selectable, or plain black.
	 */
	public final void paintBackground(Graphics g) {
		clipScreen(g);
		if (state == 2) {
			g.drawImage(backgroundImage, 0, 0, 16 | 4);
		} else if (selectable) {
			clipScreen(g);
			g.setColor(0x990000); // dark red
			// Fills only the band inside the bars from paintBars. With bannerHeight 20 and
			// bottomBarHeight 16 it covers rows 23..156, between the cyan lines at 22 and 157.
			g.fillRect(0, bannerHeight + 3, 132, (176 - bottomBarHeight)
					- bannerHeight - 6);
		} else {
			g.setColor(0x000000); // black
			g.fillRect(0, 0, 132, 176);
		}
	}

	/**
	 * Frame lines of the menus: yellow at bannerHeight and one row above the bottom bar, cyan two
	 * rows further inside each.
	 */
	public final void paintBars(Graphics g) {
		clipScreen(g);
		int y1 = bannerHeight;
		int y2 = 176 - bottomBarHeight;
		g.setColor(0xFFCC00); // yellow
		g.drawLine(0, y1, 132, y1);
		g.drawLine(0, y2 - 1, 132, y2 - 1);
		g.setColor(0xFFFF); // cyan
		g.drawLine(0, y1 + 2, 132, y1 + 2);
		g.drawLine(0, y2 - 3, 132, y2 - 3);
	}

	/**
	 * Covering the canvas during play (29) opens the pause menu, so play does not run on unseen;
	 * in any case the next paint redraws everything.
	 */
	public final void hideNotify() {
		if (screenState == 4 && state == 29) {
			this.setScreenState((byte) 5, this.currentTime);
			this.setCurrentScreen((byte) 47, this.currentTime);
		}
		this.needsRepaint = true;
		this.redraw = true;
	}

	/**
	 * Same as hideNotify: play in state 29 is paused and the screen is fully redrawn.
	 */
	public final void showNotify() {
		if (screenState == 4 && state == 29) {
			this.setScreenState((byte) 5, this.currentTime);
			this.setCurrentScreen((byte) 47, this.currentTime);
		}
		this.needsRepaint = true;
		this.redraw = true;
	}

	/**
	 * One logic step: currentTime advances by the step, keys are handled, then the layer's update
	 * runs. Keys come first, so a screen they switch to is updated in the same step.
	 */
	private void updateState(long frameTimeMs) {
		if (!this.active) {
			return;
		}
		this.currentTime += frameTimeMs;
		processKeys();
		switch (screenState) {
		case 0:
			updateStage();
			break;
		// Loading: without a saved language (-1) the resources load and the language list (state
		// 0) follows; otherwise the saved language's texts load first and the main menu (state 3)
		// follows.
		case 1:
			busy = false;
			if (GameMIDlet.languageIndex == -1) {
				// The bar gets its step count before the loads repaint it.
				initStep += 5;
				loadBackground();
				this.loadResources();
				this.loadLogo();
				this.setCurrentScreen((byte) 0, this.currentTime);
			} else {
				loadLanguage(GameMIDlet.languageIndex);
				initStep += 5;
				loadBackground();
				this.loadResources();
				this.loadLogo();
				this.setCurrentScreen((byte) 3, this.currentTime);
			}

			// initialize then resets initStep, loads whatever is not loaded yet and builds the
			// menu layout.
			this.setScreenState((byte) 2, this.currentTime);
			this.initialize();
			break;
		case 2:
			checkIdleTimeout();
			this.menuCursor = 0;
			break;
		// Game setup: a word is picked or restored, and canContinue either sends a finished game
		// to its result screen or returns true so the opening screen (20) starts.
		case 3:
			this.repaintNow();
			this.setupGame();
			if (canContinue()) {
				this.setCurrentScreen((byte) 20, this.currentTime);
				this.setScreenState((byte) 4, this.currentTime);
			}
			busy = false;
			break;
		case 4:
			this.updateState();
		}
	}

	/**
	 * Runs on the caller's thread until active is cleared. computeFrameDelta caps each pass at 180
	 * ms, so with up to 60 ms left over a pass runs at most three 60 ms steps; the canvas is
	 * repainted only after a step has run.
	 */
	public final void gameLoop() {
		int isDrawing = 0;
		for (this.active = true; this.active;) {
			isDrawing = 0;
			this.accumulatedTime += this.computeFrameDelta();
			// Run fixed 60 ms logic steps for the accumulated time
			for (; this.accumulatedTime > 60L; this.accumulatedTime -= 60L) {
				this.deadline = this.deadline + 60L;
				// Presses are moved into keyHeld once per step, so processKeys sees each press in
				// exactly one step.
				flushKeyPresses();
				this.updateState(60L);
				isDrawing = 1;
			}
			// elapsed uses real wall time rather than the 60 ms steps, so the play clock keeps
			// true time even when steps are capped.
			long nn = System.currentTimeMillis();
			// elapsed gains wall-clock time only while state is 29, 32, 31 or 36; in every other
			// state that time is skipped.
			if (state == 29 || state == 32 || state == 31 || state == 36) {
				this.elapsed = this.elapsed + (nn - this.lastTickTime);
			}
			this.lastTickTime = nn;
			if (isDrawing != 0) {
				this.repaintNow();
			}
			// The 10 ms sleep gives the event and paint threads time to run.
			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces every occurrence, scanning the remaining tail left to right. Example: "A¬B¬" with
	 * "¬" replaced by "\n" gives "A\nB\n". Empty text or an empty search returns the text
	 * unchanged.
	 */
	private static final String replaceAll(String text, String search, String replacement) {
		if (text.length() == 0) {
			return text;
		}
		int searchLength = search.length();
		if (searchLength == 0) {
			return text;
		}
		StringBuffer buffer = new StringBuffer();
		int index;
		while ((index = text.indexOf(search)) != -1) {
			if (index != 0) {
				buffer.append(text.substring(0, index)).append(replacement);
			} else {
				buffer.append(replacement);
			}
			text = text.substring(index + searchLength);
		}
		buffer.append(text);
		return buffer.toString();
	}

	// Reads a resource as ISO-8859-1 lines, upper-cased
	private static String[] loadLines(String path) {
		// Lines end at byte 10, and bytes after the last line feed are dropped. For a line that
		// ends in a carriage return, that character is removed and each ¬ becomes a line break.
		// Any failure prints the exception and returns null.
		String[] lines = null;
		try {
			byte[] data = ResourceLoader.getInstance().loadBytes(path);
			Vector list = new Vector();
			ByteArrayInputStream in = new ByteArrayInputStream(data);
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int read;
			while ((read = in.read()) != -1) {
				if (read != 10) {
					line.write(read);
				}
				if (read == 10) {
					// ISO-8859-1 maps each byte to one char, so accented letters such as É come
					// through for stripAccents to handle.
					list.addElement(new String(line.toByteArray(), "ISO-8859-1"));
					line.reset();
				}
			}
			lines = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				lines[i] = (String) list.elementAt(i);
				if (lines[i].endsWith("\r")) {
					lines[i] = replaceAll(lines[i].substring(0, lines[i].length() - 1), "\u00ac", "\n");
				}
				lines[i] = lines[i].toUpperCase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lines;
	}

	// Linear interpolation in 16.16 fixed point
	private static int interpolate(int from, int to, long time, long duration) {
		// Returns from at or before time 0 and to at or after duration. Example: from -20 to 0
		// over 500 ms at 250 ms: (250 << 16) / 500 = 32768, times 20 is 655360, >> 16 is 10, so
		// the result is -10.
		if (time <= 0L) {
			return from;
		}
		if (time >= duration) {
			return to;
		}
		return (int) (from + ((time << 16) / duration * (to - from) >> 16));
	}

	/**
	 * Returns a value from min to max inclusive, so randomBetween(0, 1) gives 0 or 1; each call
	 * makes a new Random.
	 */
	private static int randomBetween(int min, int max) {
		Random random = new Random();
		return Math.abs(random.nextInt()) % (max - min + 1) + min;
	}

	/**
	 * Key events go straight to the static handler, which only records them; the logic step acts
	 * on them later.
	 */
	public final void keyPressed(int keyCode) {
		handleKey(keyCode, true);
	}

	public final void keyReleased(int keyCode) {
		handleKey(keyCode, false);
	}

	/**
	 * Maps the key codes of the characters '0' to '9' (48 to 57) to 0 to 9, and any other code to
	 * -1.
	 */
	private static int keyDigit(int keyCode) {
		switch (keyCode) {
		case 48:
			return 0;
		case 49:
			return 1;
		case 50:
			return 2;
		case 51:
			return 3;
		case 52:
			return 4;
		case 53:
			return 5;
		case 54:
			return 6;
		case 55:
			return 7;
		case 56:
			return 8;
		case 57:
			return 9;
		default:
			return -1;
		}
	}

	/**
	 * Turns a key code into a logical index 0 to 19: KeyMapper's game actions first, then # to 18,
	 * * to 19 and the digits 0 to 9 to 7 to 16. keyDown follows press and release, presses are
	 * counted for the next step, and while text input is on digit keys type multi-tap letters.
	 */
	private static void handleKey(int keyCode, boolean pressed) {
		// Every event is dropped while busy is false, such as during loading, setup and the
		// game-over screens.
		if (!busy) {
			return;
		}
		int index = -1;
		switch (KeyMapper.toGameKey(keyCode)) {
		case 0:
			index = 5;
			break;
		case 1:
			index = 6;
			break;
		case 2:
			index = 4;
			break;
		case 3:
			index = 3;
			break;
		case 4:
			index = 2;
			break;
		case 5:
			index = 0;
			break;
		case 6:
			index = 1;
			break;
		case 9:
			index = 17;
			break;
		default:
			break;
		}
		// The digit fallback applies only when KeyMapper gave none of the listed actions, so a key
		// KeyMapper maps is not also counted as a digit.
		if (index == -1) {
			switch (keyCode) {
			case 35:
				index = 18;
				break;
			case 42:
				index = 19;
				break;
			case 48:
				index = 7;
				break;
			case 49:
				index = 8;
				break;
			case 50:
				index = 9;
				break;
			case 51:
				index = 10;
				break;
			case 52:
				index = 11;
				break;
			case 53:
				index = 12;
				break;
			case 54:
				index = 13;
				break;
			case 55:
				index = 14;
				break;
			case 56:
				index = 15;
				break;
			case 57:
				index = 16;
				break;
			default:
				break;
			}
		}
		if (index != -1) {
			keyDown[index] = pressed;
		}
		if (pressed) {
			if (index != -1) {
				keyPressPending[index]++;
			}
			// Typing is live in the menus and, during play, only while checking is set.
			if (textInputEnabled && (screenState == 4 && checking || screenState == 2)) {
				// KeyMapper action 9 deletes the last typed character.
				if (KeyMapper.toGameKey(keyCode) == 9 && inputBuffer.length() > 0) {
					inputBuffer.deleteCharAt(inputBuffer.length() - 1);
				}
				int digit = keyDigit(keyCode);
				if (digit != -1) {
					long now = System.currentTimeMillis();
					char[] chars = activeCharTable[digit];
					if (chars.length != 0) {
						// Multi-tap: the same key within a second cycles the last character
						if (now - lastTapTime < 1000L && lastKeyCode == keyCode && inputBuffer.length() > 0) {
							charIndex = (charIndex + 1) % chars.length;
							inputBuffer.deleteCharAt(inputBuffer.length() - 1);
						} else {
							charIndex = 0;
						}
						// With a one-letter limit a new key replaces the letter. Example: typing A
						// then D on another key leaves D.
						if (maxInputLength == 1 && inputBuffer.length() == 1) {
							inputBuffer.deleteCharAt(0);
						}
						if (inputBuffer.length() < maxInputLength) {
							inputBuffer.append(chars[charIndex]);
						}
						lastTapTime = now;
						lastKeyCode = keyCode;
					}
				}
			}
		}
	}

	// Moves the key presses collected since the last tick into keyHeld
	public static void flushKeyPresses() {
		// keyHeld is cleared first so a press counts for one step only; several presses of one key
		// within a step add up.
		for (int i = 0; i < 20; i++) {
			keyHeld[i] = 0;
		}
		for (int i = 0; i < 20; i++) {
			while (keyPressPending[i] > 0) {
				keyHeld[i]++;
				keyPressPending[i]--;
			}
		}
	}

	/**
	 * Centres the logo on the 132 x 176 screen and places the first intro image at x 37, centred
	 * vertically.
	 */
	private static void loadImages() {
		logoImage = ResourceLoader.getInstance().loadImage("playw.png");
		playwWidth = logoImage.getWidth();
		playwHeight = logoImage.getHeight();
		playwX = (132 / 2) - (playwWidth / 2);
		playwY = (176 / 2) - (playwHeight / 2);
		keyboardImage = ResourceLoader.getInstance().loadImage("zed.png");
		keyboardHeight = keyboardImage.getHeight();
		keyboardX = 37;
		keyboardY = (176 / 2) - (keyboardHeight / 2);
	}

	/**
	 * Drops both intro images when the splash ends.
	 */
	private static void unloadImages() {
		logoImage = null;
		keyboardImage = null;
		// Let the GC reclaim the intro images
		System.gc();
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves to the next intro stage and restarts its timer.
	 */
	private void nextStage() {
		introStepTime = this.currentTime;
		introStage++;
	}

	/**
	 * Fills a triangle upward from y1: row i runs from x1 + i to x1 + height, so each row is one
	 * pixel shorter than the one below.
	 */
	private static void fillSlant(Graphics g, int x1, int y1, int height) {
		for (int i = 0; i < height; i++) {
			g.drawLine(x1 + i, y1 - i, x1 + height, y1 - i);
		}
	}

	/**
	 * Draws a 2 px grid over the rectangle: height / 2 horizontal and width / 2 vertical lines, so
	 * every second pixel row and column is drawn.
	 */
	private static void drawHatch(Graphics g, int x, int y, int width,
			int height) {
		int spacing = 2;
		int tmp = height >> 1;
		for (int i = 0; i < tmp; i++) {
			g.drawLine(x, y + spacing * i, x + width, y + spacing * i);
		}
		tmp = width >> 1;
		for (int i = 0; i < tmp; i++) {
			g.drawLine(x + spacing * i, y, x + spacing * i, y + height);
		}
	}

	// Draws the current step of the intro splash sequence
	private void paintStage(Graphics g) {
		// Stage 3 fills one black rectangle around the image for each introCounter value from 0 to
		// 7; stages 5 and 6 show the logo, first hatched, then plain.
		switch (introStage) {
		case 0:
			break;
		case 1:
			g.setColor(0x99CC00); // green
			g.fillRect(0, 0, 132, 176);
			g.drawImage(keyboardImage, keyboardX, keyboardY, 16 | 4);
			break;
		case 2:
			g.setColor(0x000000); // black
			// Stage 2 draws the image's edge lines extended outward by introCounter, which
			// updateStage grows by 2 each step.
			fillSlant(g, keyboardX + 59 - 9, keyboardY + keyboardHeight, 9);
			g.drawLine(keyboardX - introCounter, keyboardY, keyboardX + 59 + introCounter, keyboardY);
			g.drawLine(keyboardX - introCounter, keyboardY + keyboardHeight, keyboardX + 59 + introCounter, keyboardY + keyboardHeight);
			g.drawLine(keyboardX, keyboardY - introCounter, keyboardX, keyboardY + keyboardHeight + introCounter);
			g.drawLine(keyboardX + 59, keyboardY - introCounter, keyboardX + 59, keyboardY + keyboardHeight + introCounter);
			break;
		case 3:
			clipScreen(g);
			g.setColor(0x000000); // black
			switch (introCounter) {
			case 0:
				g.fillRect(0, keyboardY + keyboardHeight, keyboardX, 176 - (keyboardY + keyboardHeight));
				break;
			case 1:
				g.fillRect(keyboardX, 0, 59, keyboardY);
				break;
			case 2:
				g.fillRect(keyboardX + 59, keyboardY + keyboardHeight, 132 - (keyboardX + 59), 176 - (keyboardY + keyboardHeight));
				break;
			case 3:
				g.fillRect(keyboardX + 59, 0, 132 - (keyboardX + 59), keyboardY);
				break;
			case 4:
				g.fillRect(0, keyboardY, keyboardX, keyboardHeight);
				break;
			case 5:
				g.fillRect(keyboardX, keyboardY + keyboardHeight, 59, 176 - (keyboardY + keyboardHeight));
				break;
			case 6:
				g.fillRect(0, 0, 59, keyboardY);
				break;
			case 7:
				g.fillRect(keyboardX + 59, keyboardY, 132 - (keyboardX + 59), keyboardHeight);
				break;
			}
			break;
		case 4:
			g.setColor(0x000000); // black
			drawHatch(g, keyboardX, keyboardY, keyboardImage.getWidth(),
					keyboardHeight);
			break;
		case 5:
			g.setColor(0x000000); // black
			g.drawImage(logoImage, playwX, playwY, 16 | 4);
			drawHatch(g, playwX, playwY, playwWidth, playwHeight);
			break;
		case 6:
			g.setColor(0x000000); // black
			g.drawImage(logoImage, playwX, playwY, 16 | 4);
			break;
		}
	}

	// Advances the intro splash sequence
	private void updateStage() {
		// Each stage waits on currentTime. Stage 2 ends once introCounter passes both keyboardX
		// and keyboardY, stage 3 adds one rectangle every 100 ms, and stage 7 moves to loading
		// (screenState 1) and frees the images.
		switch (introStage) {
		case 0:
			loadImages();
			nextStage();
			break;
		case 1:
			if (this.currentTime - introStepTime > 1000L) {
				nextStage();
			}
			break;
		case 2:
			introCounter += 2;
			if (introCounter > keyboardX && introCounter > keyboardY) {
				nextStage();
				introCounter = 0;
			}
			break;
		case 3:
			if (this.currentTime - introStepTime > 100L && introCounter < 8) {
				introCounter++;
				introStepTime = this.currentTime;
			}
			if (introCounter >= 8 && this.currentTime - introStepTime > 100L) {
				nextStage();
			}
			break;
		case 4:
			if (this.currentTime - introStepTime > 100L) {
				nextStage();
			}
			break;
		case 5:
			if (this.currentTime - introStepTime > 100L) {
				nextStage();
			}
			break;
		case 6:
			if (this.currentTime - introStepTime > 100L) {
				nextStage();
			}
			break;
		case 7:
			setScreenState((byte) 1, System.currentTimeMillis());
			unloadImages();
			break;
		}
	}
    private long lastUpdate;
    private long nextUpdate;
    /**
     * Layer switches set per menu state by setupScreen and read by paintScreen.
     */
    private boolean showBars;
    private boolean hasSelectOption;
    private boolean hasBackOption;
    private boolean hasExtraOption;
    private boolean showMenu;
    private boolean showBackground;
    private boolean showContent;
    public int contentX;
    public int itemWidth;
    public int viewHeight;
    public int contentWidth;
    /**
     * While false, initialize switches every category on.
     */
    private boolean optionsLoaded = false;
    /**
     * When 1, the pause menu offers texts[12] instead of texts[56] as its last entry.
     */
    public byte endMode = 0;
    private boolean keyConsumed;
    /**
     * Set once setupScreen has built a layout; paintScreen draws nothing before that.
     */
    public boolean screenReady;
    /**
     * Height of the logo's first frame; menus start their content below it.
     */
    public int titleHeight;
    public int arrowUpY;
    public int arrowDownY;
    public int cheatY;
    /**
     * Rows of the score table, parsed by readSave and drawn by paintGrid.
     */
    public static Entry[] animationFrames;

    /**
     * Prepares the menus after loading: drops the splash picture unless the splash is showing,
     * restarts the bar count, loads whatever has not been loaded yet, then builds the layout.
     */
    private void initialize() {
        if (backgroundImage != null && state != 2) {
            backgroundImage = null;
        }
        initStep = 0;

        if (!this.logoLoaded && !this.initialized) {
            initStep += 5;
            loadResources();
            loadLogo();
        } else if (!this.initialized) {
            initStep += 3;
            loadResources();
        } else if (!this.logoLoaded) {
            initStep += 2;
            loadLogo();
        }

        updateItemWidth();
        setupScreen();
        if (!this.optionsLoaded) {
            for (int i1 = 0; i1 < this.categoryUnlocked.length; ++i1) {
                this.categoryUnlocked[i1] = true;
            }
        }
    }

    /**
     * contentWidth leaves a border on each side as wide as clockSprite frame 1 plus 4 px;
     * setupScreen later sets it to 112 for the lists.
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

    /**
     * Loads the title animation once. On the splash it repaints before and after the load, so the
     * screen is painted during it.
     */
    private void loadLogo() {
        if (this.logoLoaded) {
            return;
        }

        int[] frameLen = new int[1];
        frameLen[0] = 0;

        if (state == 2) {
            repaintNow();
        }

        menuLogo = new SpriteSheet(
                ResourceLoader.getInstance().loadData("menulogo.aej"),
                frameLen,
                false,
                3350);

        this.titleHeight = menuLogo.getFrameHeight(0);

        if (state == 2) {
            repaintNow();
        }

        this.logoLoaded = true;
    }

    // Leaves the splash screen after five seconds.
    private void checkIdleTimeout() {
        switch (state) {
            case 2:
                if ((this.currentTime - this.startTime) > 5000L) {
                    setCurrentScreen((byte) 3, this.currentTime);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Full menu paint: setupScreen (which returns at once unless the state changed), a black
     * clear, then background, content (stats panel, score table, scrolled text or item list by
     * state), soft keys, title box and bars in that order, so each layer covers the ones before
     * it.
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
                if (state == 10) {
                    drawStatsPanel(g);
                } else if (state != 14 && state != 16 && state != 17) {
                    if (state == 11) {
                        paintGrid(g);
                    } else if (state != 11) {
                        if (this.scrollable) {
                            clockSprite.drawFrame(g, 4, this.spriteX, this.arrowUpY, (byte) 0);
                            clockSprite.drawFrame(g, 0, this.spriteX, this.arrowDownY, (byte) 0);
                        }
                        paintItems(g);
                    }
                } else {
                    clipScreen(g);
                    if (this.scrollable) {
                        clockSprite.drawFrame(g, 4, this.spriteX, this.arrowUpY, (byte) 0);
                        clockSprite.drawFrame(g, 0, this.spriteX, this.arrowDownY, (byte) 0);
                    }

                    g.setClip(0, this.contentY, 132, this.viewHeight);
                    if (this.scrollable) {
                        // The whole wrapped text is drawn shifted up by scrollOffset and clipped
                        // to the view, so only the visible part shows.
                        textRenderer.drawString(g, this.items[1], this.contentX, this.contentY - this.scrollOffset, this.contentWidth, this.wrappedLines.length * (this.currentFont.lineSpacing + this.currentFont.height), 3);
                    } else {
                        textRenderer.drawString(g, this.items[1], this.contentX, this.contentY, this.contentWidth, this.viewHeight, 3);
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
     * Draws rows firstRow to lastRow from gridY, clipped to the view so rows at the edges are cut
     * off. Each row shows index and value on its first line, name and code on its second, and the
     * player's row is yellow with dark red text.
     */
    private void paintGrid(Graphics g) {
        this.drawY = this.contentY;

        clipScreen(g);
        if (this.scrollable) {
            clockSprite.drawFrame(g, 4, this.spriteX, this.arrowUpY, (byte) 0);
            clockSprite.drawFrame(g, 0, this.spriteX, this.arrowDownY, (byte) 0);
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

            g.drawRect(this.contentX + 1, v + 1, this.contentWidth - 3, 22);

            frameRenderer.drawString(g, String.valueOf(animationFrames[row - 1].index), this.contentX + 6, v + 3, 20);
            frameRenderer.drawString(g, String.valueOf(animationFrames[row - 1].value), this.contentX + this.contentWidth - 6, v + 3, 24);
            frameRenderer.drawString(g, String.valueOf(animationFrames[row - 1].name), this.contentX + 6, v + 13, 20);
            frameRenderer.drawString(g, String.valueOf(animationFrames[row - 1].code), this.contentX + this.contentWidth - 6, v + 13, 24);

            v += 27;
        }
    }

    /**
     * Title box: bright red on the table and text screens, dark red elsewhere, with the text drawn
     * in the current font.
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
        this.currentFont.drawString(g, text, x, y, width, height, 3);
    }

    /**
     * Draws rows firstVisibleIndex onward, one line height each, in one of three layouts: the
     * category list (state 8) with on/off markers, a lone entry as wrapped text filling the space,
     * or centred rows with a rounded highlight on the selection.
     */
    private void paintItems(Graphics g) {
        int xPos = 0;
        int cat_width = 0;
        clipScreen(g);
        this.drawY = this.contentY;
        for (int i = this.firstVisibleIndex; i < this.visibleCount + this.firstVisibleIndex; i++) {

            if (state == 8) {
                // In state 8 the rows before the last are option rows with an on/off marker. With
                // a title, six options and one closing entry, itemCount is 8 and the closing entry
                // is items[7].
                if (i != this.itemCount - 1) {
                    if (this.items[i].equals(this.selectedItem)) {
                        g.setColor(0);
                        g.fillRect(0, this.drawY, this.itemWidth, this.currentFont.lineSpacing + this.currentFont.height);
                    }
                    clipScreen(g);
                    this.currentFont.drawString(g, this.items[i], 132 - this.contentWidth >> 1, this.drawY, this.itemWidth, this.currentFont.lineSpacing + this.currentFont.height, 6);

                    // On/off marker at the right edge of the row.
                    int r = (this.currentFont.lineSpacing + this.currentFont.height) >> 1;
                    int x = 132 - r - 10;
                    // The marker is a circle half the row height across, 10 px from the right edge
                    // and centred in the row: a 14 px row gives r 7 and y = drawY + 3.
                    int y = this.drawY + ((this.currentFont.lineSpacing + this.currentFont.height) - r >> 1);

                    // Row i maps to categoryUnlocked[i - 1] because entries start at items[1].
                    if (this.categoryUnlocked[i - 1]) {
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
                    if (this.items[i].equals(this.selectedItem)) {
                        g.setColor(0);
                        cat_width = this.currentFont.stringWidth(this.items[i].toCharArray()) + 6;
                        xPos = 132 - cat_width;

                        // The remaining width is made even so the highlight sits exactly at half
                        // of it.
                        if (xPos % 2 != 0) {
                            xPos += 1;
                        }

                        g.fillRect(xPos >> 1, this.drawY, cat_width, this.currentFont.lineSpacing + this.currentFont.height);
                    }
                    this.currentFont.drawString(g, this.items[i], 132 - this.contentWidth >> 1, this.drawY, this.contentWidth, this.currentFont.lineSpacing + this.currentFont.height, 3);
                }
            } else if ((this.showTitle && this.itemCount == 2) || (!this.showTitle && this.itemCount == 1)) {
                // A single entry is shown as wrapped text.
                short[][] lines = this.currentFont.wrapText(this.items[i].toCharArray(), this.itemWidth);

                this.drawY = this.titleHeight + 3;
                int height = 176 - this.titleHeight - this.bottomBarHeight - 6;
                clipScreen(g);
                this.currentFont.drawWrappedText(g, this.items[i].toCharArray(), 132 - this.itemWidth >> 1, this.drawY, this.itemWidth, height, 3, lines);
            } else {
                // Same even-width rounding for ordinary rows, whose left edge is half the free
                // width.
                xPos = 132 - this.itemWidth;
                if (xPos % 2 != 0) {
                    ++xPos;
                }
                cat_width = xPos >> 1;

                if (this.items[i].equals(this.selectedItem)) {
                    g.setColor(0);
                    g.fillRoundRect(cat_width, this.drawY, this.itemWidth, this.currentFont.lineSpacing + this.currentFont.height, 10, 10);
                }
                clipScreen(g);
                this.currentFont.drawString(g, this.items[i], cat_width, this.drawY, this.itemWidth, this.currentFont.lineSpacing + this.currentFont.height, 3);
            }

            this.drawY += this.currentFont.lineSpacing + this.currentFont.height;
        }
    }

    /**
     * Rebuilds the layout only when state differs from lastScreenId, so calling it every frame is
     * cheap. It clears the entries and selection, fills items[0] (title) and items[1..]
     * (entries) for the new state, then sizes the view.
     */
    private void setupScreen() {
        int i;
        if (this.lastScreenId == state) {
            return;
        }

        this.needsRepaint = true;
        this.screenReady = true;
        this.keyConsumed = false;
        clearPageLines();
        this.selectedItem = "";
        this.selectedIndex = -1;
        // Keys are accepted again once the new menu exists.
        busy = true;

        switch (state) {
            case 0:
                this.currentFont = textRenderer;
                this.selectable = true;
                this.showBars = true;
                this.hasSelectOption = true;
                this.hasBackOption = false;
                this.hasExtraOption = false;
                this.showMenu = true;
                // The start-up list is titled in the first language, since no language has been
                // chosen yet.
                this.items[0] = languageTitles[0];
                this.showTitle = true;
                for (i = 0; i < languageNames.length; ++i) {
                    this.items[i + 1] = languageNames[i];
                }
                break;
            case 2:
                this.currentFont = frameRenderer;
                computePageSize();
                this.lastScreenId = state;
                // The splash screen only needs its font and page size, so it skips the list layout
                // below. lastScreenId is still recorded so the next call returns at once.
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
                // countItems() + 1 is the next free slot. showTitle is set first because
                // countItems subtracts the title; with no title the first entry lands in items[1]
                // since items[0] stays empty.
                this.items[countItems() + 1] = texts[6];
                this.items[countItems() + 1] = texts[13];
                // The scores and extras entries appear only when GameMIDlet enables them.
                if (GameMIDlet.scoresEnabled) {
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
                // The title is the word for language in the current language, and that language
                // starts selected.
                for (i = 0; i < languageNames.length; ++i) {
                    this.items[i + 1] = languageNames[i];
                    if (i != GameMIDlet.languageIndex) {
                        continue;
                    }
                    this.items[0] = languageTitles[i];
                    this.showTitle = true;
                }
                if (GameMIDlet.languageIndex != -1) {
                    this.selectedItem = languageNames[GameMIDlet.languageIndex];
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
                // Lists the six categories and then texts[25] as the closing entry.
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
                // About text: texts[51], the version from GameMIDlet, a blank line, then
                // texts[52].
                this.items[countItems() + 1] = new StringBuffer().append(texts[51]).append(" V. ").append(GameMIDlet.version).append("\n\n").append(texts[52]).toString();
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
                // endMode 1 ends the pause menu with texts[12] instead of texts[56].
                if (this.endMode == 1) {
                    this.items[countItems() + 1] = texts[12];
                    break;
                }
                this.items[countItems() + 1] = texts[56];
                break;
            default:
                break;
        }

        // showMenu is recomputed from the soft-key options, overriding the values set above.
        this.showMenu = this.hasSelectOption || this.hasBackOption || this.hasExtraOption;
        // showContent is only ever turned on here, when the first entry is non-empty.
        if (!this.items[1].equals("")) {
            this.showContent = true;
        }

        this.showBackground = true;

        // Without a preset selection the first entry is selected; a preset one, as on the language
        // list, is looked up to find its index.
        if (this.selectedItem.equals("")) {
            this.selectedItem = this.items[1];
            this.selectedIndex = 1;
        } else {
            for (i = 0; i < this.items.length && this.selectedIndex == -1; ++i) {
                if (this.selectedItem.equals(this.items[i])) {
                    this.selectedIndex = i;
                }
            }
        }

        this.visibleCount = countItems();

        // itemCount also counts the title row; paintItems relies on this to spot the single-entry
        // and last-row cases.
        if (this.showTitle) {
            this.itemCount = this.visibleCount + 1;
        } else {
            this.itemCount = this.visibleCount;
        }

        this.contentWidth = 112;

        // The score table has its own layout: fixed rows of 25 px with 2 px gaps instead of text
        // rows.
        if (state == 11) {
            this.contentX = 132 - this.contentWidth >> 1;

            // With five or more entries the table shows 5 rows, or 6 when the player's row lies
            // past the fifth.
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
            this.contentHeight = this.gridHeight;

            // View height: the screen minus the bottom bar, the title, an arrow band (arrow height
            // + 4) above and below, and 6 px of frame lines.
            this.viewHeight = 176 - this.bottomBarHeight - this.titleHeight - ((clockSprite.getFrameHeight(4) + 4) << 1) - 6;
            this.arrowUpY = this.titleHeight + 2 + 3;
            this.arrowDownY = ((176 - this.bottomBarHeight) - 2) - clockSprite.getFrameHeight(0) - 3;
            this.scrollable = false;
            // A table taller than the view plus both arrow bands scrolls: contentHeight is cut to
            // viewHeight and the table starts below the top arrow. Otherwise the arrow bands are
            // given back to the view.
            if (this.contentHeight > this.viewHeight + ((clockSprite.getFrameHeight(4) + 4) << 1)) {
                while (this.contentHeight > this.viewHeight) {
                    this.contentHeight--;
                    this.scrollable = true;
                }
                this.contentY = this.titleHeight + clockSprite.getFrameHeight(4) + 4;
            } else {
                this.viewHeight += ((clockSprite.getFrameHeight(4) + 4) << 1);
                this.contentY = this.titleHeight;
            }

            this.contentY += 3;

            if (this.scrollable) {
                // Rows drawn while scrolling: the view's whole rows plus two for the rows cut at
                // the edges, one fewer if that exceeds gridRows.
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
            if (this.contentHeight < this.viewHeight) {
                // A table shorter than the view is centred vertically in it.
                this.gridY += this.viewHeight - this.contentHeight >> 1;
            }

            while (animationFrames.length < this.lastRow - this.firstRow + 1) {
                while (this.gridRows < this.lastRow - this.firstRow + 1) {
                    this.lastRow--;
                }
            }
        } else {
            this.contentX = 132 - this.contentWidth >> 1;
            this.viewHeight = 176 - this.bottomBarHeight - this.titleHeight - ((clockSprite.getFrameHeight(4) + 4) << 1) - 6;
            this.arrowUpY = this.titleHeight + 2 + 3;
            this.arrowDownY = ((176 - this.bottomBarHeight) - 2) - clockSprite.getFrameHeight(0) - 3;

            if (state != 14 && state != 17 && state != 16) {
                if (state != 8) {
                    int widthMax = 0;
                    // itemWidth becomes the widest entry plus 8 px of padding, capped at the
                    // screen width.
                    for (i = 1; i <= this.itemCount; ++i) {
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
                this.contentHeight = this.visibleCount * (this.currentFont.lineSpacing + this.currentFont.height);
                // Rows are dropped one at a time until they fit. Example: a 100 px view, 14 px
                // rows and 9 entries: 126 px, then 112, then 98, so visibleCount becomes 7.
                for (this.scrollable = false; this.contentHeight > this.viewHeight; this.contentHeight -= this.currentFont.lineSpacing + this.currentFont.height) {
                    --this.visibleCount;
                    this.scrollable = true;
                }
            } else {
                // Text screens wrap items[1] to contentWidth; contentHeight is trimmed to the view
                // when the text is taller, which makes it scrollable.
                this.wrappedLines = this.currentFont.wrapText(this.items[1].toCharArray(), this.contentWidth);
                this.contentHeight = this.wrappedLines.length * (this.currentFont.height + this.currentFont.lineSpacing);

                for (this.scrollable = false; this.contentHeight > this.viewHeight; ) {
                    --this.contentHeight;
                    this.scrollable = true;
                }

                this.linesPerPage = this.viewHeight / (this.currentFont.height + this.currentFont.lineSpacing);
            }

            if (this.scrollable) {
                this.contentY = this.titleHeight + clockSprite.getFrameHeight(4) + 4 + 3;
            } else {
                // Unscrolled content is centred in the space between the title and the bottom bar.
                this.contentY = this.titleHeight + 3 + (176 - this.titleHeight - this.bottomBarHeight - this.contentHeight - 6 >> 1);
            }
        }

        // computePageSize then places the visible window around the selection.
        computePageSize();
        this.lastScreenId = state;
    }
    private int frameCount;
    private boolean opaque;
    
    private int bottomBoxY;
    private int lettersY;
    private int headerY;
    private int lineHeight;

    /**
     * Pixel width each word is wrapped to for its cell rows; pickNextWord also centres each row of
     * 8 px cells within it.
     */
    private static final int JACKTAM = 130;

    private boolean bonusShown = false;
    private boolean timeUp = false;
    
    private boolean keyPressed;
    private boolean keyReleased;
    
    /**
     * Sets firstVisibleIndex so the selected row is visible: the first row when entry 1 is
     * selected, the last page when the last entry is selected, otherwise the smallest start that
     * still shows the selection.
     */
    private void computePageSize() {
        if (selectedIndex == 1) {
            firstVisibleIndex = 1;
        } else if (items[selectedIndex + 1].equals("")) {
            firstVisibleIndex = selectedIndex - visibleCount + 1;
        } else {
            int pageSize = 1;
            firstVisibleIndex = pageSize;
            // Finds the smallest value p with selectedIndex < visibleCount + p - 1. For example,
            // visibleCount 3 and selectedIndex 5 give p = 4.
            while (selectedIndex >= visibleCount + firstVisibleIndex - 1) {
                pageSize++;
                firstVisibleIndex = pageSize;
            }
        }
    }

    /**
     * Empties every slot, the title included, so countItems starts from 0.
     */
    private void clearPageLines() {
        for (int i = 0; i < items.length; i++) {
            items[i] = "";
        }
    }

    /**
     * Prepares a game: loads the play assets and fonts if needed, sizes the stats panel, switches
     * on one-letter input with the language's keypad table, and, unless a saved game is being
     * resumed, starts a word with six tries.
     */
    private void setupGame() {
        if (!assetsLoaded) {
            initStep = 5;
            loadAssets();
        }
        if (!initialized) {
            initStep += 3;
            loadResources();
        }
        applyStateFlags();
        // The black box starts 3 + 5 px under the banner's frame lines plus the caption row and
        // gap, and ends just above the bottom bar.
        blackBoxH = 176 - bottomBarHeight - bannerHeight - 6 - 5 - (frameRenderer.height + frameRenderer.lineSpacing) - 3 - 5 - 2;
        blackBoxW = 104;
        blackBoxY = bannerHeight + 3 + 5 + (frameRenderer.height + frameRenderer.lineSpacing) + 3 + 5;
        blackBoxX = 14;
        redBoxY = bannerHeight + 3 + 5 + 3;
        redBoxX = 17;
        redBoxW = 98;
        redBoxH = frameRenderer.height + frameRenderer.lineSpacing;
        // One-letter input: each new key replaces the typed letter.
        maxInputLength = 1;
        textInputEnabled = true;
        if (!charTableSet) {
            switch (GameMIDlet.languageIndex) {
                case 0:
                case 1:
                case 3:
                    activeCharTable = keypadCharsAlt3;
                    charTableSet = true;
                    break;
                case 2:
                    activeCharTable = keypadCharsAlt2;
                    charTableSet = true;
                    break;
                case 4:
                    activeCharTable = keypadCharsAlt1;
                    charTableSet = true;
                    break;
                default:
                    break;
            }
        }
        // A new difficulty 2 game always draws from every category.
        if (!resumeAvailable && difficulty == 2) {
            for (int i = 0; i < categoryUnlocked.length; i++) {
                categoryUnlocked[i] = true;
            }
        }
        // When resuming, loadSavedGame has already restored the word, tries and cells, so none are
        // reset here.
        if (!resumeAvailable) {
            maxWrong = 6;
            startNewWord();
        }
        redraw = true;
    }
    
    // Escoge categoría y palabra nuevas y reinicia las letras falladas
    
    private void startNewWord() {
        // 1) Si estamos en la PC y hay bonusPending, damos hasta 2 casillas extra sin superar 6
        if (difficulty == 2 && bonusPending) {
            extraSlots = 2;
            while (maxWrong - wrongCount + extraSlots > 6) {
                extraSlots--;
            }
            // maxWrong becomes the tries left plus the bonus, carried into the new word because
            // wrongCount is set to 0 below.
            maxWrong = maxWrong - wrongCount + extraSlots;
            bonusPending = false;
        }
        
        // 2) Escoger una categoría y cargar sus palabras
        
        chooseCategory();
        // Loads the chosen category's words if not cached, freeing the previous category's list
        // first.
        loadLanguageTable();
        
        // When resuming with stored flags, they replace the fresh ones so already played words
        // stay excluded.
        if (resumeAvailable && categoryCompleted[categoryIndex]) {
            loadCategoryFlags(categoryIndex);
        }
        
        finished = false;
        
        // 3) Reiniciar penalizaciones y letras usadas
        wrongCount = 0;
        // letters is resized to the current maxWrong and filled with 'a', the empty-slot marker.
        letters = null;
        letters = new char[maxWrong];
        for (int i = 0; i < letters.length; i++){
            letters[i] = 'a';
        }
        
        // pickNextWord reads found[categoryIndex], which is created when the category's words
        // load.
        pickNextWord();
        // findHeaderLine needs a line starting with # somewhere before the new word.
        findHeaderLine();

        redraw = true;
        // Difficulty 2 saves after every new word, so a resumed game restarts at this word.
        if (difficulty == 2) saveGame();
        System.out.println("theWord:"+currentWord);                
        System.out.println("posibleErrors: " + maxWrong);
    }
    
    /**
     * Creates the category's found table if absent, one slot more than its lines: slot 0 is the
     * all-used flag and slot 1 + i belongs to line i. Lines marked here can never be picked as
     * words.
     */
    private void markShortSegments() {
        if (found[categoryIndex] == null) {
            found[categoryIndex] = new boolean[1 + cachedLines[categoryIndex].length];
        }
        // Marca como usadas las cabeceras "#" y las palabras de más de dos líneas
        for (int i = 0; i < cachedLines[categoryIndex].length; i++) {
            if (!cachedLines[categoryIndex][i].startsWith("#")) {
                hintGrid = BitmapFont.wrapLines(cachedLines[categoryIndex][i].toCharArray(), JACKTAM, 8, 0);
                if (hintGrid.length <= 2) {
                    continue;
                }
            }
            found[categoryIndex][1 + i] = true;
        }
    }
    
    /**
     * Walks back from the line before the current word to the nearest line starting with #. There
     * must be such a header before the word, or the index runs below 0 and
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private void findHeaderLine() {
        int index = currentWordIndex - 1;
        while (!cachedLines[categoryIndex][index].startsWith("#")) {
            index--;
        }
    }
    
    /**
     * Picks a random usable line: a random index; if it is used or equals the current word, a
     * random jump up or down; if still unusable, a walk one line at a time in that direction,
     * turning at either end. The choice is then marked used, the all-used flag updated, and the
     * cells laid out.
     */
    private void pickNextWord() {

        // found has one slot more than there are lines, so found.length - 2 is the last line
        // index.
        int index = randomBetween(0, found[categoryIndex].length - 1 - 1);
        int position;
        if (found[categoryIndex][1 + index] || currentWord.equals(cachedLines[categoryIndex][index])) {
            position = randomBetween(0, 1);
            // At the first or last line the jump can only go inward; randomBetween(1, index) keeps
            // it inside the list.
            if (index == 0) {
                position = 1;
            } else if (index == found[categoryIndex].length - 1 - 1) {
                position = 0;
            }
            if (position == 0) {
                index -= randomBetween(1, index);
            } else {
                index += randomBetween(1, found[categoryIndex].length - 1 - 1 - index);
            }
            if (found[categoryIndex][1 + index] || currentWord.equals(cachedLines[categoryIndex][index])) {
                boolean handled = false;
                while (!handled) {
                    if (index == 0) {
                        position = 1;
                    } else if (index == found[categoryIndex].length - 1 - 1) {
                        position = 0;
                    }
                    if (position == 0) {
                        index--;
                    } else {
                        index++;
                    }
                    if (!found[categoryIndex][1 + index] && !currentWord.equals(cachedLines[categoryIndex][index])) {
                        handled = true;
                    }
                }
            }
        }
        // The accents are removed only from currentWord; cachedLines keeps the original line for
        // drawLetter.
        currentWord = cachedLines[categoryIndex][index];

        // Eliminar los acentos antes de inicializar cualquier matriz
        stripAccents();
        currentWordIndex = index;
        hintGrid = BitmapFont.wrapLines(cachedLines[categoryIndex][index].toCharArray(), JACKTAM, 8, 0);
        found[categoryIndex][1 + currentWordIndex] = true;
        // found[0] is recomputed: true only when every line of the category is used.
        found[categoryIndex][0] = true;
        for (int i = 1; i <= found[categoryIndex].length - 1; i++) {
            if (!found[categoryIndex][i]) {
                found[categoryIndex][0] = false;
            }
        }
        if (found[categoryIndex][0]) {
            boolean allFound = true;
            for (int i = 0; i < found.length; i++) {
                // A category whose words have not loaded yet has no flags: not used up.
                if (categoryUnlocked[i] && (found[i] == null || !found[i][0])) {
                    allFound = false;
                }
            }
            if (allFound) {
                // Every chosen category starts afresh; its headers and long entries are marked
                // again when its words load.
                for (int i = 0; i < found.length; i++) {
                    if (categoryUnlocked[i]) {
                        found[i] = null;
                        if (i != categoryIndex) {
                            cachedLines[i] = null;
                        }
                    }
                }
                // The current category's table is rebuilt at once because its words stay cached;
                // the word just played is kept out by the currentWord check rather than by a mark.
                markShortSegments();
            }
        }
        letterCount = 0;
        cellPositions = null;
        cellPositions = new int[currentWord.length()][3];
        guessed = null;
        guessed = new int[currentWord.length()];
        hintGrid = BitmapFont.wrapLines(cachedLines[categoryIndex][index].toCharArray(), JACKTAM, 8, 0);
        // Calcular las celdas de cada letra
        
        for (int i = 0; i < hintGrid.length; i++) {
            for (int j = hintGrid[i][0]; j <= hintGrid[i][1]; j++) {
                // A one-row word sits at y 19, while longer words start at y 13 and step 15 px per
                // row. Each row is centred: x = 1 + (JACKTAM - row width) / 2, then 8 px per
                // character; a 40 px row starts at x 46, then 54.
                if (hintGrid.length == 1) {
                    if (j == hintGrid[i][0]) {
                        cellPositions[j][0] = 1 + ((JACKTAM - hintGrid[i][2]) >> 1);
                    } else {
                        cellPositions[j][0] = cellPositions[j - 1][0] + 8 + 0;
                    }
                    cellPositions[j][1] = 19;
                } else if (j == hintGrid[i][0]) {
                    cellPositions[j][0] = 1 + ((JACKTAM - hintGrid[i][2]) >> 1);
                    cellPositions[j][1] = 13 + i * 15;
                } else {
                    cellPositions[j][0] = cellPositions[j - 1][0] + 8 + 0;
                    cellPositions[j][1] = cellPositions[j - 1][1];
                }
                // Marcar si es espacio, apostrofe o guion
                if (currentWord.charAt(j) == ' ' ||
                    currentWord.charAt(j) == '\''||
                    currentWord.charAt(j) == '-') {
                        cellPositions[j][2] = 1;
                    } else {
                        letterCount++;
                        cellPositions[j][2] = 0;
                    }
            }
            // Characters between the end of one row and the start of the next (the break spaces)
            // are marked revealed so they never hold up the win check.
            for (int j = hintGrid[i][1] + 1; (i <= hintGrid.length - 2) && (j < hintGrid[i + 1][0]); j++) {
                cellPositions[j][2] = 1;
            }
        }
    }
    
    /**
     * Replaces the acute, grave, diaeresis and circumflex forms of A, E, I, O and U with the plain
     * letters, so a plain E guess also matches É. Other letters such as Ñ and ß stay as they are.
     */
    private void stripAccents() {
        for (int i = 0; i < currentWord.length(); i++) {
            if (currentWord.charAt(i) == 'Á' ||
                currentWord.charAt(i) == 'À' ||
                currentWord.charAt(i) == 'Ä' ||
                currentWord.charAt(i) == 'Â') {
                    // String.replace changes every copy of the character at once, and the loop
                    // goes on scanning the new string.
                    currentWord = currentWord.replace(currentWord.charAt(i), 'A');
            } else if (currentWord.charAt(i) == 'É' ||
                       currentWord.charAt(i) == 'È' ||
                       currentWord.charAt(i) == 'Ë' ||
                       currentWord.charAt(i) == 'Ê') {
                           currentWord = currentWord.replace(currentWord.charAt(i), 'E');
            } else if (currentWord.charAt(i) == 'Í' ||
                       currentWord.charAt(i) == 'Ì' ||
                       currentWord.charAt(i) == 'Ï' ||
                       currentWord.charAt(i) == 'Î') {
                           currentWord = currentWord.replace(currentWord.charAt(i), 'I');
            } else if (currentWord.charAt(i) == 'Ó' ||
                       currentWord.charAt(i) == 'Ò' ||
                       currentWord.charAt(i) == 'Ö' ||
                       currentWord.charAt(i) == 'Ô') {
                           currentWord = currentWord.replace(currentWord.charAt(i), 'O');
            } else if (currentWord.charAt(i) == 'Ú' ||
                       currentWord.charAt(i) == 'Ù' ||
                       currentWord.charAt(i) == 'Ü' ||
                       currentWord.charAt(i) == 'Û') {
                           currentWord = currentWord.replace(currentWord.charAt(i), 'U');
            }
        }
    }
    
    /**
     * Picks a random category 0 to 5; if it is switched off or used up, it jumps a random distance
     * up or down, then walks one step at a time in that direction, turning at 0 and 5, until a
     * switched-on category with unused words is found. A category without a found table counts as
     * unused. The previous category goes to currentCommand.
     */
    private void chooseCategory() {
        int index = randomBetween(0, 5);
        // Recordar categoría anterior
        if (categoryIndex != -1) {
            currentCommand = categoryIndex;
        }

        categoryIndex = index;
        
        if (categoryUnlocked[categoryIndex] && (found[categoryIndex] == null || !found[categoryIndex][0])) {
            return;
        }
        int randomVal = randomBetween(0, 1);
        // At category 0 or 5 only one direction stays in range.
        if (categoryIndex == 0) {
            randomVal = 1;
        } else if (categoryIndex == 5) {
            randomVal = 0;
        }
        
        if (randomVal == 0) {
            final int offset = randomBetween(1, categoryIndex);
            categoryIndex -= offset;
        } else {
            final int offset = randomBetween(1, 5 - categoryIndex);
            categoryIndex += offset;
        }
        
        if (categoryUnlocked[categoryIndex] && (found[categoryIndex] == null || !found[categoryIndex][0])) {
            return;
        }
        
        boolean handled = false;
        while (!handled) {
            if (categoryIndex == 0) {
                randomVal = 1;
            } else if (categoryIndex == 5) {
                randomVal = 0;
            }
            
            if (randomVal == 0) {
                categoryIndex--;
            } else {
                categoryIndex++;
            }
            
            if (categoryUnlocked[categoryIndex] && (found[categoryIndex] == null || !found[categoryIndex][0])) {
                handled = true;
            }
        }
    }
    
    /**
     * Called after setup. For a restored game that is already lost (last try slot filled) it opens
     * loss screen 38, and for one already solved (no hidden cell) screen 31; both return false.
     * true lets the opening screens begin.
     */
    private boolean canContinue() {
        if (letters[maxWrong - 1] != 'a') {
            setScreenState((byte) 4, currentTime);
            setCurrentScreen((byte) 38, currentTime);
            return false;
        }
	finished = true;
        for (int i = 0; i < cellPositions.length; i++) {
            if (cellPositions[i][2] == 0) {
		finished = false;
            }
	}
	if (finished) {
            setScreenState((byte) 4, currentTime);
            setCurrentScreen((byte) 31, currentTime);
            return false;
	}
        return true;
    }
    
    /**
     * Checks inputText's first letter against the word. Empty input only re-checks: full tries go
     * to the loss path, a complete board to 31, else back to play. Otherwise a letter already
     * missed or revealed goes to 36, a new miss fills the next try and goes to 32 (33 with one try
     * left), and a hit reveals every matching cell and goes to 31, scoring the word when it
     * completes.
     */
    private void handleGuess() {
        if (inputText.length() == 0) {
		redraw = true;
		if (letters[maxWrong - 1] != 'a') {
                    // wrongCount is forced to maxWrong so the state 32 check in updateState ends
                    // the game.
                    wrongCount = maxWrong;
                    setScreenState((byte) 4, currentTime);
                    setCurrentScreen((byte) 32, currentTime);
		} else {
                    finished = true;
                    for (int i = 0; i < cellPositions.length; i++) {
                        if (cellPositions[i][2] == 0) {
                            finished = false;
                        }
                    }
                    if (finished) {
                        Storage.write(0L, 1, 0, 0);
                        setScreenState((byte) 4, currentTime);
                        setCurrentScreen((byte) 31, currentTime);
                    } else {
                        setScreenState((byte) 4, currentTime);
                        setCurrentScreen((byte) 29, currentTime);
                    }
        	}
            } else {
                busy = false;
                // This local shadows the static state field; 1 means the letter was already tried.
                int state = 0;
                boolean continueLoop = true;
                for (int i = 0; i < guessed.length; i++){
                    guessed[i] = 0;
                }
                // A letter among the earlier misses counts as a repeat.
                for (int i = 0; i < wrongCount; i++){
                    if (letters[i] == inputText.charAt(0)) {
                        state = 1;
                        continueLoop = false;
                    }
                }
                // Every cell is checked: a match that is already revealed marks a repeat, while
                // hidden matches are revealed and marked in guessed for the animation.
                // continueLoop stays true only when the letter matches no cell and no earlier
                // miss.
                for (int i = 0; i < cellPositions.length; i++) {
                    if (currentWord.charAt(i) == inputText.charAt(0) &&
                        cellPositions[i][2] == 1) {
                            state = 1;
                            continueLoop = false;
                        } else if (currentWord.charAt(i) == inputText.charAt(0)) {
                            continueLoop = false;
                            cellPositions[i][2] = 1;
                            flashing = true;
                            guessed[i] = 1;
                        }
                }
                // A miss costs 10 s of the difficulty 1 budget; the screen before the last try
                // (wrongCount equal to maxWrong - 1) is 33.
                if (continueLoop) {
                    armed = true;
                    letters[wrongCount] = inputText.charAt(0);
                    wrongCount++;
                    idleTimeout += -10000L;
                    if (wrongCount == (maxWrong - 1)) {
                        setCurrentScreen((byte) 33, currentTime);
                    } else {
                        setCurrentScreen((byte) 32, currentTime);
                    }
                } else if (state != 0) {
                    setCurrentScreen((byte) 36, currentTime);
                } else {
                    finished = true;
                    for (int i = 0; i < cellPositions.length; i++) {
                        if (cellPositions[i][2] == 0) {
                            finished = false;
                        }
                    }
                    // A correct letter adds 2 s to the budget, and a completed word another 20 s
                    // plus its round score.
                    idleTimeout += 2000L;
                    if (finished) {
                        // hintCount counts words solved with no miss.
                        if (wrongCount == 0) {
                            hintCount++;
                        }
                        Storage.write(0L, 1, 0, 0);
                        idleTimeout += 20000L;
                        hintsUsed++;
                        scoreRound();
                        checkRecord();
                    }
                    setCurrentScreen((byte) 31, currentTime);
                }
                // setScreenState runs after the screen is chosen, so applyStateFlags runs for the
                // new state.
                setScreenState((byte) 4, currentTime);
            }
            // inputText is cleared after every call, so each submission is used once.
            inputText = "";
    }
    
    /**
     * Difficulty 1 only: saves when hintsUsed (words solved) beats the stored byte, or when the
     * record cannot be read, including when openRecord returns null.
     */
    private void checkRecord() {
        switch (difficulty) {
            case 1:
                DataInputStream dis = GameMIDlet.openRecord("hangman2contra");
                try {
                    byte hp = dis.readByte();
                    if (hintsUsed > hp) {
                        saveGame();
                    }
                } catch (Exception e) {
                    saveGame();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Reads the mode's record. Difficulty 1 only notes that a record exists. Difficulty 2 reads,
     * in saveGame's order, the resume flag and, when set, clock, counters, tries, category, word
     * index, three ints per cell, six category switches, the misses and which category tables were
     * stored. Any read error leaves resumeAvailable false.
     */
    private void loadSavedGame() {
        inputText = "";
        switch (difficulty) {
            case 1:
                try {
                    resumeAvailable = false;
                    DataInputStream dis = GameMIDlet.openRecord("hangman2contra");
                    if (dis != null) {
                        contraLoaded = true;
                        dis.readByte();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 2:
                try {
                    DataInputStream dis = GameMIDlet.openRecord("hangman2comp");
                    if (dis != null) {
                        compLoaded = true;
                        resumeAvailable = dis.readBoolean();
                        if (resumeAvailable) {
                            // clockTime, elapsed and displayTime all start from the saved time, so
                            // the clock continues from it.
                            clockTime = dis.readLong();
                            elapsed = clockTime;
                            displayTime = clockTime;
                            hintsUsed = dis.readByte();
                            hintCount = dis.readByte();
                            score = dis.readInt();
                            maxWrong = dis.readByte();
                            wrongCount = dis.readByte();
                            categoryIndex = dis.readByte();
                            currentWordIndex = dis.readInt();
                            letterCount = dis.readByte();
                            // The word list must be loaded before currentWordIndex can be looked
                            // up in it.
                            if (cachedLines[categoryIndex] == null) {
                                loadLanguageTable();
                            }
                            currentWord = cachedLines[categoryIndex][currentWordIndex];
                            stripAccents();
                            findHeaderLine();
                            hintGrid = BitmapFont.wrapLines(cachedLines[categoryIndex][currentWordIndex].toCharArray(), JACKTAM, 8, 0);
                            
                            cellPositions = null;
                            cellPositions = new int[currentWord.length()][3];
                            guessed = null;
                            guessed = new int[currentWord.length()];
                            letters = null;
                            // letters is sized to the saved maxWrong before the misses are read
                            // into it.
                            letters = new char[maxWrong];
                            for (int i = 0; i < letters.length; i++) {
                                letters[i] = 'a';
                            }
                            for (int i = 0; i < currentWord.length(); i++) {
                                for (int j = 0; j < 3; j++) {
                                    cellPositions[i][j] = dis.readInt();
                                }
                            }
                            for (int i = 0; i < 6; i++) {
                                categoryUnlocked[i] = dis.readBoolean();
                            }
                            for (int i = 0; i < wrongCount; i++) {
                                letters[i] = dis.readChar();
                            }
                            for (int p = 0; p < 6; p++) {
                                categoryCompleted[p] = dis.readBoolean();
                            }
                            if (categoryCompleted[categoryIndex]) {
                                loadCategoryFlags(categoryIndex);
                            }
                        }
                    } else {
                        resumeAvailable = false;
                    }
                } catch (Exception ex) {
                    resumeAvailable = false;
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Reads a category's found table from its record, one boolean per slot. The table is sized
     * from the current word list, so it reads correctly only if the list has as many lines as when
     * it was saved; errors are printed and keep the slots read so far.
     */
    private void loadCategoryFlags(int category) {
        try {
            DataInputStream dis = GameMIDlet.openRecord(categoryFiles[category]);
            if (dis != null) {
                if (found[category] == null) {
                    found[category] = new boolean[1 + cachedLines[category].length];
                }
                for (int i = 0; i < found[category].length; i++) {
                    found[category][i] = dis.readBoolean();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private boolean blinkOn;
    private boolean gameOver;
    /**
     * Horizontal offset of the left strip and try boxes; state 27 slides it from -15 to 0.
     */
    private int gallowsX = 0;

    /**
     * Loads the play sprites and background, repainting between loads so the loading bar advances,
     * and places the man just off the left edge and the girl just off the right edge.
     */
    private void loadAssets() {
        if (assetsLoaded) {
            return;
        }

        backgroundSprite = new SpriteSheet(ResourceLoader.getInstance().loadData("gamebackground.ajo"));
        background = ResourceLoader.getInstance().loadImage("gamebackground.png");
        // How far the background is wider than the screen.
        backgroundOverflow = background.getWidth() - 132;
        repaintNow();
        stickmanSprite = new SpriteSheet(ResourceLoader.getInstance().loadData("stickman.ajo"));
        // The stickman stands at a fixed place on the gallows.
        stickmanX = 27;
        stickmanY = bannerHeight + 49;
        repaintNow();
        manSprite = new SpriteSheet(ResourceLoader.getInstance().loadData("mancharacter.ajo"));
        // Positions taken from the man sprite's frame size
        manWidth = manSprite.getFrameWidth(0);
        manHeight = manSprite.getFrameHeight(0);
        // manX starts at -manWidth, fully off-screen left, and slides in from there.
        manX = -manWidth;
        manY = 176 - manHeight;
        repaintNow();
        int[] declineIndices = new int[1];
        declineIndices[0] = 0;
        // letterBoxes is static and loaded only while null, so it survives across canvases. The
        // other sprites load again whenever assetsLoaded is false.
        if (letterBoxes == null) {
            letterBoxes = new SpriteSheet(ResourceLoader.getInstance().loadData("letterboxes.aej"), declineIndices, false, 90);
        }
        repaintNow();
        girlSprite = new SpriteSheet(ResourceLoader.getInstance().loadData("girlcharacter.ajo"));
        // Positions taken from the girl sprite's frame size
        girlWidth = girlSprite.getFrameWidth(0);
        girlHeight = girlSprite.getFrameHeight(0);
        // girlX 132 puts the girl just past the right edge.
        girlX = 132;
        girlY = 176 - girlHeight;
        // The typed-letter cell sits 12 px in from the girl's left edge once she stands at 132 -
        // girlWidth.
        titleX = girlX - girlWidth + 12;
        titleY = 153;
        repaintNow();

        assetsLoaded = true;
    }

    /**
     * Loads the current category's word list when it is not cached, first dropping the list of
     * currentCommand, then marks its headers and long words. The file name is langCat, the 1-based
     * category number, the language suffix and .dat.
     */
    private void loadLanguageTable() {
        if (cachedLines[categoryIndex] == null) {
            if (currentCommand != -1) {
                cachedLines[currentCommand] = null; // Free previously cached category
            }
            // Load language strings from JAR: "langCat{n}{lang}.dat"
            cachedLines[categoryIndex] = loadLines(new StringBuffer().append("langCat").append(categoryIndex + 1).append(GameMIDlet.languageSuffixes[GameMIDlet.languageIndex]).append(".dat").toString());
            markShortSegments();
        }
    }

    /**
     * Tiles from x 0 until the screen is covered; the last tile may extend past 132.
     */
    private void drawTileRow(Graphics graphics) {
        // Repeat tile frame 1 across the screen width
        clipScreen(graphics);
        int i = 0;
        int stepWidth = banners.getFrameWidth(1);
        while (i < 132) {
            banners.drawFrame(graphics, 1, i, 0, (byte) 0);
            i += stepWidth;
        }
    }

    /**
     * Same tiling with banners animation 0 drawn under each tile, timed from startTime.
     */
    private void drawScrollingTiles(Graphics graphics) {
        clipScreen(graphics);
        long timeDelta = currentTime - startTime;
        int i = 0;
        int tileWidth = banners.getFrameWidth(1);
        while (i < 132) {
            banners.drawAnimation(graphics, 0, timeDelta, i, 0, (byte) 0);
            banners.drawFrame(graphics, 1, i, 0, (byte) 0);
            i += tileWidth;
        }
    }

    /**
     * The score table (state 11) gets a flat red bar; other screens tile banners frame 3, and the
     * do-while draws at least one tile.
     */
    public final void drawBottomBar(Graphics graphics) {
        clipScreen(graphics);
        if (state == 11) {
            graphics.setColor(0x990000);
            graphics.fillRect(0, 176 - bottomBarHeight, 132, bottomBarHeight);
        } else {
            int i = 0;
            int tileWidth = banners.getFrameWidth(3);
            do {
                banners.drawFrame(graphics, 3, i, 176 - bottomBarHeight, (byte) 0);
            } while ((i += tileWidth) < 132);
        }
    }

    /**
     * Draws a dark grey 3 by 3 grid, 54 x 45 px with 18 x 15 px cells, 20 px right of x and 44 px
     * below the banner.
     */
    private void drawLetterGrid(Graphics graphics, int x) {
        int gridX = x + 19 + 1;
        int gridY = bannerHeight + 43 + 1;
        // This clip stays in place; later drawing calls clipScreen to widen it again.
        graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
        graphics.setColor(0x333333);
        graphics.drawRect(gridX, gridY, 54, 45);
        for (int row = 1; row <= 2; row++) {
            graphics.drawLine(gridX, gridY + 15 * row, gridX + 54, gridY + 15 * row);
            graphics.drawLine(gridX + 18 * row, gridY, gridX + 18 * row, gridY + 45);
        }
    }

    /**
     * Frames the play area with black, yellow, black lines under the banner and above the bottom
     * bar. From state 27 on it also draws the vertical strip line at x 13 to 15, shifted by
     * gallowsX in state 27, and when canPlay a 1 px checkerboard in the 13 px strip left of it.
     */
    private void drawFrameLines(Graphics graphics) {
        switch (state) {
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                graphics.setClip(0, bannerHeight, 132, 176 - bannerHeight - bottomBarHeight);
                graphics.setColor(0);
                graphics.drawLine(0, bannerHeight, 132, bannerHeight);
                graphics.drawLine(0, bannerHeight + 2, 132, bannerHeight + 2);
                graphics.drawLine(0, 176 - bottomBarHeight - 1, 132, 176 - bottomBarHeight - 1);
                graphics.drawLine(0, 176 - bottomBarHeight - 3, 132, 176 - bottomBarHeight - 3);

                graphics.setColor(0xFFFF00);

                graphics.drawLine(0, bannerHeight + 1, 132, bannerHeight + 1);
                graphics.drawLine(0, 176 - bottomBarHeight - 2, 132, 176 - bottomBarHeight - 2);
                break;
            case 27:
                boolean shaded = false;
                // While the strip slides in, fewer columns are shaded because the loop stops at 13
                // + gallowsX.
                if (canPlay) {
                    // Checkerboard shading left of the vertical bar
                    graphics.setColor(0);
                    int c = 176 - bottomBarHeight;
                    if (c % 2 != 0) {
                        c++;
                    }
                    int x = 0;
                    while (x < 13 + gallowsX) {
                        shaded = !shaded;
                        int i = bannerHeight + 3;
                        while (i < c) {
                            if (shaded) {
                                graphics.drawLine(x + gallowsX, i + (0), x + gallowsX, i + (0));
                            }
                            shaded = !shaded;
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
                shaded = false;
                if (canPlay) {
                    // Checkerboard shading left of the vertical bar
                    graphics.setColor(0);
                    // The column height c is rounded up to even, so each column toggles shaded an
                    // even number of times and ends on its start value. The extra toggle per
                    // column then shifts the next column by one pixel, giving a checkerboard.
                    int c = 176 - bottomBarHeight - bannerHeight - 6;
                    if (c % 2 != 0) {
                        c++;
                    }
                    int x = 0;
                    while (x < 13) {
                        shaded = !shaded;
                        int i = bannerHeight + 3;
                        while (i < bannerHeight + 3 + c) {
                            if (shaded && c < 176 - bottomBarHeight) {
                                graphics.drawLine(x + gallowsX, i + (0), x + gallowsX, i + (0));
                            }
                            shaded = !shaded;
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

    /**
     * Stats screen: a red caption box with texts[26] and a black box listing score, time, words
     * solved with no miss (hintCount) and, under a divider, words solved (hintsUsed). Each label
     * and its value share a row box, drawn with anchors 6 and 10.
     */
    private void drawStatsPanel(Graphics graphics) {
        graphics.setColor(0xcc0000);
        graphics.fillRect(redBoxX, redBoxY, redBoxW, redBoxH);
        graphics.setColor(0);
        graphics.fillRect(blackBoxX, blackBoxY, blackBoxW, blackBoxH);
        graphics.setColor(0xFFFF);
        // Cyan outer and inner lines with a black line between them give each box a double frame.
        graphics.drawLine(redBoxX - 3, redBoxY - 3, redBoxX + redBoxW + 2, redBoxY - 3);
        graphics.drawLine(redBoxX - 1, redBoxY - 1, redBoxX + redBoxW, redBoxY - 1);
        graphics.drawLine(redBoxX - 1, redBoxY + redBoxH, redBoxX + redBoxW, redBoxY + redBoxH);
        graphics.drawLine(redBoxX - 3, redBoxY - 3, redBoxX - 3, redBoxY + redBoxH + 1);
        graphics.drawLine(redBoxX - 1, redBoxY - 1, redBoxX - 1, redBoxY + redBoxH - 1);
        graphics.drawLine(redBoxX + redBoxW + 2, redBoxY - 3, redBoxX + redBoxW + 2, redBoxY + redBoxH + 1);
        graphics.drawLine(redBoxX + redBoxW, redBoxY - 1, redBoxX + redBoxW, redBoxY + redBoxH - 1);
        graphics.drawLine(blackBoxX - 3, blackBoxY - 3, blackBoxX + blackBoxW + 2, blackBoxY - 3);
        graphics.drawLine(blackBoxX - 1, blackBoxY - 1, blackBoxX + blackBoxW, blackBoxY - 1);
        graphics.drawLine(blackBoxX, blackBoxY + blackBoxH, blackBoxX + blackBoxW, blackBoxY + blackBoxH);
        graphics.drawLine(blackBoxX - 3, blackBoxY - 3, blackBoxX - 3, blackBoxY + blackBoxH + 1);
        graphics.drawLine(blackBoxX - 1, blackBoxY - 1, blackBoxX - 1, blackBoxY + blackBoxH);
        graphics.drawLine(blackBoxX + blackBoxW + 2, blackBoxY - 3, blackBoxX + blackBoxW + 2, blackBoxY + blackBoxH + 1);
        graphics.drawLine(blackBoxX + blackBoxW, blackBoxY - 1, blackBoxX + blackBoxW, blackBoxY + blackBoxH - 1);

        graphics.setColor(0);
        graphics.drawLine(redBoxX - 2, redBoxY - 2, redBoxX + redBoxW + 1, redBoxY - 2);
        graphics.drawLine(redBoxX - 2, redBoxY + redBoxH + 1, redBoxX + redBoxW + 1, redBoxY + redBoxH + 1);
        graphics.drawLine(redBoxX - 2, redBoxY - 2, redBoxX - 2, redBoxY + redBoxH);
        graphics.drawLine(redBoxX + redBoxW + 1, redBoxY - 2, redBoxX + redBoxW + 1, redBoxY + redBoxH);
        graphics.drawLine(blackBoxX - 2, blackBoxY - 2, blackBoxX + blackBoxW + 1, blackBoxY - 2);
        graphics.drawLine(blackBoxX - 1, blackBoxY + blackBoxH + 1, blackBoxX + blackBoxW, blackBoxY + blackBoxH + 1);
        graphics.drawLine(blackBoxX - 2, blackBoxY - 2, blackBoxX - 2, blackBoxY + blackBoxH + 1);
        graphics.drawLine(blackBoxX + blackBoxW + 1, blackBoxY - 2, blackBoxX + blackBoxW + 1, blackBoxY + blackBoxH + 1);

        clipScreen(graphics);
        frameRenderer.drawString(graphics, texts[26], redBoxX, redBoxY, redBoxW, redBoxH, 3);
        textRenderer.drawString(graphics, texts[27], blackBoxX + 4, 68 + 4, blackBoxW - 8, textRenderer.height + textRenderer.lineSpacing, 6);
        textRenderer.drawString(graphics, String.valueOf(score), blackBoxX + 4, 68 + 4, blackBoxW - 8, textRenderer.height + textRenderer.lineSpacing, 10);
        textRenderer.drawString(graphics, texts[28], blackBoxX + 4, 86 + 4, blackBoxW - 8, textRenderer.height + textRenderer.lineSpacing, 6);
        textRenderer.drawString(graphics, formatTime(clockTime), blackBoxX + 4, 86 + 4, blackBoxW - 8, textRenderer.height + textRenderer.lineSpacing, 10);
        textRenderer.drawString(graphics, texts[29], blackBoxX + 4, 104 + 4, blackBoxW - 8, textRenderer.height + textRenderer.lineSpacing, 6);
        textRenderer.drawString(graphics, String.valueOf(hintCount), blackBoxX + 4, 104 + 4, blackBoxW - 8, textRenderer.height + textRenderer.lineSpacing, 10);

        graphics.setColor(0xFFD661);
        graphics.drawLine(blackBoxX + 4, 68 + 56, blackBoxX + blackBoxW - 1 - 4, 68 + 56);

        textRenderer.drawString(graphics, texts[30], blackBoxX + 4, 68 + 65, blackBoxW - 8, textRenderer.height + textRenderer.lineSpacing, 6);
        textRenderer.drawString(graphics, String.valueOf(hintsUsed), blackBoxX + 4, 68 + 65, blackBoxW - 8, textRenderer.height + textRenderer.lineSpacing, 10);
    }
    private static int flashCounter = 0;
    /**
     * Current y of the board text while it slides; drawWordBoard draws from it.
     */
    public int shownTextY = 176;

    /**
     * Play-screen logic for one step: restores the keypad table if needed, computes the clock,
     * then runs each state's timed animation and transition. All timings count from startTime,
     * which every setCurrentScreen resets.
     */
    private void updateState() {
        if (!charTableSet) {
            switch (GameMIDlet.languageIndex) {
                case 0:
                case 1:
                case 3:
                    activeCharTable = keypadCharsAlt3;
                    charTableSet = true;
                    break;
                case 2:
                    activeCharTable = keypadCharsAlt2;
                    charTableSet = true;
                    break;
                case 4:
                    activeCharTable = keypadCharsAlt1;
                    charTableSet = true;
            }
        }

        // Difficulty 1 counts down: with 300000 ms of budget and 65000 ms played the clock shows
        // 235000 ms, 00:03:55.
        this.clockTime = this.difficulty == 1 ? this.idleTimeout - this.elapsed : this.elapsed;
        this.displayTime = this.elapsed;

        switch (state) {
            case 20:
                if (this.currentTime - this.startTime >= 500L) {
                    this.setCurrentScreen((byte) 21, this.currentTime);
                }
                break;

            case 21:
                // backgroundX moves to 0 over 1500 ms, then state 22 starts.
                this.backgroundX = interpolate(-backgroundOverflow, 0, this.currentTime - this.startTime, 1500L);

                if (this.currentTime - this.startTime >= 1500L) {
                    this.setCurrentScreen((byte) 22, this.currentTime);
                }
                break;

            case 22:
                this.manX = interpolate(-this.manWidth, 0, this.currentTime - this.startTime, 500L);

                if (this.currentTime - this.startTime >= 500L) {
                    this.setCurrentScreen((byte) 23, this.currentTime);
                }
                break;

            case 23:
            case 24:
                if (this.textSliding) {
                    // The text slides up from boardHeight to textY over 2 s, and isLocked keeps
                    // the board redrawing meanwhile.
                    this.shownTextY = interpolate(this.boardHeight, this.textY, this.currentTime - this.animStart, 2000L);
                    this.isLocked = true;

                    if (this.shownTextY <= this.textY) {
                        this.textSliding = false;
                    }
                }
                break;

            case 25:
                this.manX = interpolate(0, -this.manWidth, this.currentTime - this.startTime, 500L);

                if (this.currentTime - this.startTime >= 500L) {
                    this.setCurrentScreen((byte) 26, this.currentTime);
                }
                break;

            case 26:
                // startTime equals currentTime on entry, so this holds and state 27 starts on the
                // next step.
                if (this.currentTime - this.startTime >= 0L) {
                    this.setCurrentScreen((byte) 27, this.currentTime);
                }
                break;

            case 27: {
                long elapsed2 = this.currentTime - this.startTime;
                // The strip and girl slide in over 2 s. At 666 ms the blinking stops and the first
                // cell animation clock starts; at 1332 ms it restarts and the cells draw; at 2000
                // ms state 28 follows.
                this.gallowsX = interpolate(-15, 0, elapsed2, 2000L);
                this.girlX = interpolate(132, 132 - this.girlWidth, elapsed2, 2000L);

                if (categoryFlashing) {
                    // flashOn flips every second step, so the caption blinks every 120 ms.
                    flashCounter++;
                    if (flashCounter % 2 == 0) {
                        this.flashOn = !this.flashOn;
                    }
                }

                if (elapsed2 >= 666L && elapsed2 < 1332L) {
                    this.animOffset = elapsed2 - 666L;
                    categoryFlashing = false;
                    this.flashOn = true;
                    this.canSkip = true;
                } else if (elapsed2 >= 1332L && elapsed2 <= 2000L) {
                    this.animOffset = elapsed2 - 1332L;
                    this.hasTimeout = true;
                } else if (elapsed2 >= 2000L) {
                    this.setCurrentScreen((byte) 28, this.currentTime);
                }
                break;
            }

            case 28:
                if (this.currentTime - this.startTime >= 1000L) {
                    this.setCurrentScreen((byte) 29, this.currentTime);
                }
                break;

            case 29:
                if (this.currentTime - this.startTime >= 1500L) {
                    // In difficulty 1 the time running out ends the game, once this screen has
                    // shown for 1.5 s.
                    if (this.difficulty == 1 && this.clockTime < 0L) {
                        this.setCurrentScreen((byte) 37, this.currentTime);
                    }
                }
                break;

            case 31:
                // bonusReady comes from paint, so state 31 waits for the reveal animation as well
                // as 250 ms.
                if (this.currentTime - this.startTime >= 250L && this.bonusReady) {
                    if (this.finished) {
                        // bonusPending makes the later win screens grant extra tries in difficulty
                        // 2.
                        this.bonusPending = true;
                        this.setCurrentScreen((byte) 39, this.currentTime);
                    } else {
                        this.setCurrentScreen((byte) 29, this.currentTime);
                    }
                }
                break;

            case 32:
                if (this.currentTime - this.startTime >= 1500L) {
                    // After the 1.5 s miss animation a game can end here: difficulty 1 also ends
                    // when the clock is below zero.
                    if (this.difficulty == 1 && (this.wrongCount >= this.maxWrong || this.clockTime < 0L)) {
                        this.checkRecord();
                        this.setCurrentScreen((byte) 37, this.currentTime);
                    } else if (this.difficulty == 2 && this.wrongCount >= this.maxWrong) {
                        this.setCurrentScreen((byte) 38, this.currentTime);
                        this.saveGame();
                    } else {
                        this.setCurrentScreen((byte) 29, this.currentTime);
                    }
                }
                break;

            case 33:
                if (this.currentTime - this.startTime >= 500L) {
                    if (this.difficulty == 1 && (this.wrongCount >= this.maxWrong || this.clockTime < 0L)) {
                        this.checkRecord();
                        this.setCurrentScreen((byte) 37, this.currentTime);
                    } else if (this.difficulty == 2 && this.wrongCount >= this.maxWrong) {
                        this.setCurrentScreen((byte) 38, this.currentTime);
                        this.saveGame();
                    } else {
                        this.setCurrentScreen((byte) 34, this.currentTime);
                    }
                } else {
                    this.manX = interpolate(-this.manWidth, 0, this.currentTime - this.startTime, 500L);
                    this.girlX = interpolate(132 - this.girlWidth, 132, this.currentTime - this.startTime, 500L);
                }
                break;

            case 34:
                if (this.currentTime - this.startTime >= 1500L) {
                    this.setCurrentScreen((byte) 35, this.currentTime);
                }
                break;

            case 35:
                if (this.currentTime - this.startTime >= 500L) {
                    this.setCurrentScreen((byte) 29, this.currentTime);
                } else {
                    this.manX = interpolate(0, -this.manWidth, this.currentTime - this.startTime, 500L);
                    this.girlX = interpolate(132, 132 - this.girlWidth, this.currentTime - this.startTime, 500L);
                }
                break;

            case 36:
                if (this.currentTime - this.startTime >= 1500L) {
                    this.setCurrentScreen((byte) 29, this.currentTime);
                }
                break;

            case 37:
            case 38:
                // After 3 s the game is recorded and the menus return: the stats screen (10) for
                // difficulty 2, the main menu otherwise. finishLevel runs on the first step while
                // confirmed is false.
                if (this.currentTime - this.startTime >= 3000L) {
                    Storage.write(this.displayTime, 0, 0, 0);
                    byte nextScreen = this.difficulty == 2 ? (byte) 10 : (byte) 3;
                    this.setCurrentScreen(nextScreen, this.currentTime);
                    this.setScreenState((byte) 2, this.currentTime);
                }
                if (!this.confirmed) {
                    this.finishLevel();
                    this.confirmed = true;
                }
                break;

            case 39: {
                long elapsed2 = this.currentTime - this.startTime;
                // The man comes in over 1 s while the girl leaves over 750 ms.
                this.manX = interpolate(-this.manWidth, 0, elapsed2, 1000L);
                this.girlX = interpolate(132 - this.girlWidth, 132, elapsed2, 750L);

                if (elapsed2 >= 1000L) {
                    this.setCurrentScreen((byte) 40, this.currentTime);
                }
                break;
            }

            case 40:
                if (this.currentTime - this.startTime >= 2000L) {
                    this.setCurrentScreen((byte) 41, this.currentTime);
                }
                break;

            case 41: {
                long elapsed2 = this.currentTime - this.startTime;
                this.manX = interpolate(0, -this.manWidth, elapsed2, 940L);

                if (elapsed2 >= 1000L) {
                    // startNewWord runs before the next screen is chosen, since the choice reads
                    // the new word's letterCount.
                    this.startNewWord();

                    // In difficulty 2 a word of fewer than 10 letters shows the notice of state 45
                    // first.
                    if (this.difficulty == 2 && this.letterCount < 10) {
                        this.setCurrentScreen((byte) 45, this.currentTime);
                    } else {
                        this.setCurrentScreen((byte) 46, this.currentTime);
                    }
                }
                break;
            }

            case 44:
                if (this.currentTime - this.startTime >= 2000L) {
                    if (this.letterCount < 10) {
                        this.setCurrentScreen((byte) 45, this.currentTime);
                    } else {
                        this.setCurrentScreen((byte) 46, this.currentTime);
                    }
                }
                break;

            case 45:
                if (this.currentTime - this.startTime >= 1000L) {
                    this.setCurrentScreen((byte) 46, this.currentTime);
                }
                break;

            case 46: {
                long elapsed2 = this.currentTime - this.startTime;
                this.girlX = interpolate(132, 132 - this.girlWidth, elapsed2, 500L);

                if (categoryFlashing) {
                    flashCounter++;
                    if (flashCounter % 2 == 0) {
                        this.flashOn = !this.flashOn;
                    }
                }

                if (elapsed2 >= 666L && elapsed2 < 1332L) {
                    this.animOffset = elapsed2 - 666L;
                    categoryFlashing = false;
                    this.flashOn = true;
                    this.canSkip = true;
                } else if (elapsed2 >= 1332L && elapsed2 <= 2000L) {
                    this.animOffset = elapsed2 - 1332L;
                    this.hasTimeout = true;
                } else if (elapsed2 >= 2000L) {
                    this.setCurrentScreen((byte) 29, this.currentTime);
                }
                break;
            }
        }
    }

    /**
     * Builds the score request body: the request kind, the data from Storage.prepare and writeTo,
     * a 5, the player name's length as one byte and its bytes, a 1, then score, words solved and
     * words solved with no miss.
     */
    private void writeSave(byte saveType, DataOutputStream dos) throws IOException {
        dos.writeByte(saveType);
        Storage.prepare();
        Storage.writeTo(dos);
        dos.writeByte(5);
        dos.writeByte(GameMIDlet.playerName.length());
        dos.write(GameMIDlet.playerName.getBytes());
        dos.writeByte(1);
        dos.writeInt(this.score);
        dos.writeByte(this.hintsUsed);
        dos.writeByte(this.hintCount);
    }

    /**
     * Parses the server's table: a count byte (0 gives an empty table); otherwise an int that
     * becomes highlightedRow, then per row a name, a 3-byte code, an int value and two ints that
     * are skipped. Rows are numbered 1 to count; when that int lies past the list, the last row
     * takes its number and is highlighted. It always returns true.
     */
    private boolean readSave(ByteArrayInputStream bais) throws IOException {
        DataInputStream dis = new DataInputStream(bais);
        byte count = dis.readByte();

        if (count == 0) {
            animationFrames = new Entry[0];
        }

        if (count != 0) {
            int totalRecords = dis.readInt();
            highlightedRow = totalRecords;
            animationFrames = new Entry[count];

            for (int i = 0; i < animationFrames.length; i++) {
                animationFrames[i] = new Entry();

                animationFrames[i].index = i + 1;
                animationFrames[i].name = GameMIDlet.readString(bais);

                byte[] codeBuf = new byte[3];
                dis.read(codeBuf);
                animationFrames[i].code = new String(codeBuf);

                animationFrames[i].value = dis.readInt();
                dis.readInt();
                dis.readInt();
            }

            if (totalRecords > count) {
                animationFrames[count - 1].index = totalRecords;
                highlightedRow = count;
            }
        }

        return true;
    }

    /**
     * Modal yes/no dialog; callers treat 1 as yes and 2 as no.
     */
    private int askChoice(String message) {
        return DialogUtil.showDialog(message, "", 1, this, frameRenderer);
    }

    /**
     * Shows a progress dialog while thread t runs the request.
     */
    private void waitForRequest(String message, Thread t) throws Exception {
        DialogUtil.showProgress(message, "", this, t, frameRenderer);
    }

    private void showMessage(String message) {
        DialogUtil.showDialog(message, "", 0, this, frameRenderer);
    }

    /**
     * Switches input to keypadCharsPrimary, which includes digits, for code entry, and clears
     * charTableSet so play restores the language table later.
     */
    private String fetchText(String message, int varId, int maxLen) {
        activeCharTable = keypadCharsPrimary;
        charTableSet = false;
        return DialogUtil.readText(message, "", this, varId, maxLen, frameRenderer);
    }

    /**
     * Closes the response stream and connection of a finished request, printing any IOException; a
     * null request is allowed.
     */
    private static void closeStreams(Storage d) {
        if (d != null && d.response != null) {
            try {
                d.response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (d != null && d.connection != null) {
            try {
                ((Connection) d.connection).close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        System.gc();
    }

    /**
     * Returns true at once when a code is registered. Otherwise it asks first (2 declines), then
     * runs kind 3 requests: status 0 leads to manual code entry, other statuses go to
     * handleResponse, and the loop repeats until that returns true or a code gets registered. Any
     * exception shows error -7.
     */
    private boolean verifyCode() {
        if (!GameMIDlet.registeredCode.equals("")) {
            return true;
        }
        if (this.askChoice(messages[2]) == 2) {
            return false;
        }
        Storage d = null;
        boolean success = false;

        try {
            while (!success) {
                d = new Storage(3, new ByteArrayOutputStream());
                Thread t = new Thread(d);
                t.start();
                this.waitForRequest(messages[8], t);
                if (d.status == 0) {
                    closeStreams(d);
                    return this.enterCode();
                }

                success = this.handleResponse(d);
                closeStreams(d);
                if (!GameMIDlet.registeredCode.equals("")) {
                    return true;
                }
            }
        } catch (Exception e) {
            this.showMessage("-7: " + messages[7]);
        }

        closeStreams(d);
        return false;
    }

    /**
     * Asks for a code of up to 8 characters; an empty entry counts as a cancel and returns false.
     */
    private boolean enterCode() {
        GameMIDlet.enteredCode = this.fetchText(messages[5], 3, 8);
        return !GameMIDlet.enteredCode.equals("") ? this.confirmCode() : false;
    }

    /**
     * Sends the entered code in a kind 2 request; status 0 registers and saves it, other statuses
     * go to handleResponse until it returns true.
     */
    private boolean confirmCode() {
        Storage d = null;
        boolean success = false;

        try {
            while (!success) {
                d = new Storage(2, new ByteArrayOutputStream());
                Thread t = new Thread(d);
                // The code is written into the request before the thread starts, so the worker
                // sends it.
                d.request.write(GameMIDlet.enteredCode.getBytes());
                t.start();
                this.waitForRequest(messages[6], t);

                if (d.status == 0) {
                    GameMIDlet.registeredCode = GameMIDlet.enteredCode;
                    GameMIDlet.saveSettings();
                    closeStreams(d);
                    return true;
                }

                success = this.handleResponse(d);
                closeStreams(d);
            }
        } catch (Exception e) {
            this.showMessage("-7: " + messages[7]);
        }

        closeStreams(d);
        return false;
    }

    /**
     * Sends the score in a kind 0 request with the body written first; status 0 parses the
     * returned table with readSave, and other statuses go through handleResponse until it returns
     * true.
     */
    private boolean sendRequest(byte saveType) {
        Storage d = null;
        boolean success = false;

        try {
            while (!success) {
                d = new Storage(0, new ByteArrayOutputStream());
                Thread t = new Thread(d);
                DataOutputStream dos = new DataOutputStream(d.request);
                this.writeSave(saveType, dos);
                t.start();
                this.waitForRequest(messages[6], t);
                dos.close();

                if (d.status == 0) {
                    boolean result = this.readSave(d.response);
                    closeStreams(d);
                    return result;
                }

                success = this.handleResponse(d);
                closeStreams(d);
            }
        } catch (Exception e) {
            this.showMessage("-7: " + messages[7]);
            closeStreams(d);
            return false;
        }

        closeStreams(d);
        return false;
    }

    /**
     * Shows the message for a non-zero status and returns true to stop or false to repeat the
     * request: 1 and 5 stop with a message, 2 and 7 may start code entry, 4 stores the code the
     * server sent, and for 3, 6 and unknown statuses any answer other than 2 repeats.
     */
    private boolean handleResponse(Storage d) throws Exception {
        switch (d.status) {
            case 1:
                this.showMessage(messages[9]);
                return true;

            case 2:
                this.showMessage(messages[10]);
                this.enterCode();
                return true;

            case 3:
                GameMIDlet.enteredCode = GameMIDlet.readString(d.response).toUpperCase();
                int choice = this.askChoice(messages[11] + " " + GameMIDlet.enteredCode);
                if (choice == 2) {
                    this.enterCode();
                    return true;
                }
                break;

            case 4:
                GameMIDlet.registeredCode = GameMIDlet.readString(d.response).toUpperCase();
                GameMIDlet.saveSettings();
                this.showMessage(messages[13] + " " + GameMIDlet.registeredCode);
                return true;

            case 5:
                this.showMessage(messages[12]);
                GameMIDlet.enteredCode = "";
                return true;

            case 6:
                byte errorCode = (byte) d.response.read();
                choice = this.askChoice(errorCode + ": " + messages[7] + ". " + messages[14]);
                if (choice == 2) {
                    return true;
                }
                break;

            case 7:
                GameMIDlet.registeredCode = "";
                GameMIDlet.saveSettings();
                choice = this.askChoice(messages[1]);
                if (choice == 1) {
                    this.enterCode();
                }

                return true;

            default:
                choice = this.askChoice(messages[7] + ". " + messages[14]);
                if (choice == 2) {
                    return true;
                }
        }

        return false;
    }

    /**
     * Builds a request from GameMIDlet.purchaseData (a 3-digit item number followed by hex bytes)
     * plus fixed trailing bytes and an int, encrypts it with encryptBlocks, hex-encodes it into
     * the dat parameter of GameMIDlet.purchaseUrl and asks the platform to open it; the game loop
     * then stops. Only IOException is caught here.
     */
    private void openPurchaseUrl() throws Exception {
        try {
            int itemId = Integer.parseInt(GameMIDlet.purchaseData.substring(0, 3));
            byte[] keyBytes = hexToBytes(GameMIDlet.purchaseData.substring(3));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(itemId);
            dos.write(keyBytes);
            dos.write(77);
            dos.write(1);
            dos.writeInt(1001);
            byte[] encrypted = encryptBlocks(baos.toByteArray());
            String hex = toHex(encrypted, false);
            this.midlet.platformRequest(GameMIDlet.purchaseUrl + "?dat=" + hex);
            this.active = false;
            this.midlet.running = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two hex digits per byte, any odd last digit ignored. Example: "0aFF" gives the bytes 10 and
     * -1.
     */
    private static byte[] hexToBytes(String hexStr) {
        byte[] bytes = new byte[hexStr.length() / 2];

        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
        }

        return bytes;
    }

    /**
     * Zero-pads the data to a multiple of 8 bytes and encrypts each 8-byte block on its own.
     * Example: 15 bytes become two blocks and 16 bytes of output.
     */
    private static byte[] encryptBlocks(byte[] data) {
        int blocks = data.length / 8;

        if (data.length % 8 > 0) {
            blocks++;
        }

        byte[] padded = new byte[blocks * 8];
        byte[] encrypted = new byte[padded.length];
        System.arraycopy(data, 0, padded, 0, data.length);

        for (int i = 0; i < blocks; i++) {
            byte[] encBlock = cipherBlock(padded, i * 8, false);
            System.arraycopy(encBlock, 0, encrypted, i * 8, 8);
        }

        return encrypted;
    }

    // XTEA over one 8-byte block, 32 rounds
    private static byte[] cipherBlock(byte[] data, int pos, boolean decrypt) {
        // Bytes are read little-endian: data[pos] is the low byte of v0 and data[pos + 4] the low
        // byte of v1. The top byte needs no mask because shifting it by 24 drops its sign
        // extension.
        int v0 = (data[pos++] & 255 | (data[pos++] & 255) << 8 | (data[pos++] & 255) << 16 | data[pos++] << 24);
        int v1 = (data[pos++] & 255 | (data[pos++] & 255) << 8 | (data[pos++] & 255) << 16 | data[pos] << 24);
        int remaining = 32;

        if (!decrypt) {
            // Subtracting 1640531527 is the same as adding 2654435769 in 32-bit arithmetic, the
            // XTEA round step.
            for (int sum = 0; remaining-- > 0; v1 += (v0 << 4 ^ v0 >> 5) + v0 ^ sum + checksumKeys[sum >> 11 & 3]) {
                v0 += (v1 << 4 ^ v1 >> 5) + v1 ^ sum + checksumKeys[sum & 3];
                sum -= 1640531527;
            }
        } else {
            // Decryption starts from 32 times that step modulo 2^32, which is -957401312, the sum
            // encryption ends with, and undoes the rounds in reverse order.
            int sum = -957401312;

            while (remaining-- > 0) {
                v1 -= (v0 << 4 ^ v0 >> 5) + v0 ^ sum + checksumKeys[sum >> 11 & 3];
                sum += 1640531527;
                v0 -= (v1 << 4 ^ v1 >> 5) + v1 ^ sum + checksumKeys[sum & 3];
            }
        }

        // The result is written back little-endian, matching the input order.
        byte[] result = new byte[8];
        result[0] = (byte) v0;
        result[1] = (byte) (v0 >>> 8);
        result[2] = (byte) (v0 >>> 16);
        result[3] = (byte) (v0 >>> 24);
        result[4] = (byte) v1;
        result[5] = (byte) (v1 >>> 8);
        result[6] = (byte) (v1 >>> 16);
        result[7] = (byte) (v1 >>> 24);
        return result;
    }

    /**
     * Two upper-case hex digits per byte, with a space after each when spaced. Example: the bytes
     * 10 and -1 give "0AFF".
     */
    private static String toHex(byte[] data, boolean spaced) {
        StringBuffer sb = new StringBuffer(data.length * 2);

        for (int i = 0; i < data.length; i++) {
            int val = data[i] & 255;

            if (val < 16) {
                sb.append('0');
            }

            sb.append(Integer.toHexString(val));

            if (spaced) {
                sb.append(' ');
            }
        }

        return sb.toString().toUpperCase();
    }

    // One row of the score table received from the server
    public static final class Entry {
        /**
         * 1-based position in the table; readSave may replace the last row's number with the
         * player's own position.
         */
        public int index;
        /**
         * The three bytes sent for the row, turned into a String.
         */
        public String code;
        public String name;
        /**
         * Number shown at the right of the row's first line.
         */
        public int value;
    }

    /**
     * Moves the selection up at most once every 300 ms, stopping at entry 1, and scrolls the
     * window when the selection reaches its top row. On the start-up language list the title
     * follows the selection.
     */
    private void moveUp() {
        if (currentTime - lastKeyTime >= 300L) {
            lastKeyTime = currentTime;
            selectedIndex--;
            if (selectedIndex <= 0) {
                selectedIndex = 1;
            }
            if (selectedIndex <= firstVisibleIndex) {
                firstVisibleIndex--;
            }
            if (firstVisibleIndex < 1) {
                firstVisibleIndex = 1;
            }
            selectedItem = items[selectedIndex];
            if (lastScreenId == 0) {
                populateItems();
            }
            needsRepaint = true;
            redraw = true;
        }
    }

    /**
     * Moves down at most once every 300 ms, stopping at the last entry; scrolls when the selection
     * reaches the window's bottom row, and pins the window to the last page once the slot after it
     * is empty or past the array.
     */
    private void moveDown() {
        if (currentTime - lastKeyTime >= 300L) {
            lastKeyTime = currentTime;
            selectedIndex++;
            if (selectedIndex > countItems()) {
                selectedIndex = countItems();
            }
            if (selectedIndex >= firstVisibleIndex + visibleCount - 1) {
                firstVisibleIndex++;
            }
            // Example: 7 entries with 5 visible can start the window at most at 7 - 5 + 1 = 3.
            if (firstVisibleIndex + visibleCount >= items.length || items[firstVisibleIndex + visibleCount].equals("")) {
                firstVisibleIndex = countItems() - visibleCount + 1;
            }
            selectedItem = items[selectedIndex];
            if (lastScreenId == 0) {
                populateItems();
            }
            needsRepaint = true;
            redraw = true;
        }
    }

    /**
     * Counts the non-empty slots of items, minus one for the title when showTitle is set; without
     * a title items[0] stays empty, so the result is the entry count either way.
     */
    private int countItems() {
        int count = 0;
        for (int j = 0; j < items.length; j++) {
            if (!items[j].equals("")) {
                count++;
            }
        }
        if (showTitle) {
            count--;
        }
        return count;
    }

    /**
     * Rewrites the language rows and sets the title to the selected language's word for language.
     */
    private void populateItems() {
        for (int i = 0; i < languageNames.length; i++) {
            // Identity comparison works because selectedItem is always read from items,
            // whose entries 1 to 5 are the very languageNames strings stored below. Selecting
            // "DEUTSCH" sets the header in slot 0 to "SPRACHE".
            if (selectedItem == languageNames[i]) {
                items[0] = languageTitles[i];
            }
            items[i + 1] = languageNames[i];
        }
    }

    /**
     * Loads a language's texts, category names and, when scores or extras are on, dialog messages;
     * each file name is a prefix, the language's suffix and .dat. It does not touch cachedLines,
     * which processKeys clears after a change.
     */
    private static void loadLanguage(int language) {
        // The suffix lookups below index by GameMIDlet.languageIndex, so it must be set first.
        GameMIDlet.languageIndex = language;
        GameMIDlet.applyLanguage();
        texts = loadLines(new StringBuffer().append("lang").append(GameMIDlet.languageSuffixes[GameMIDlet.languageIndex]).append(".dat").toString());
        optionTexts = loadLines(new StringBuffer().append("categories").append(GameMIDlet.languageSuffixes[GameMIDlet.languageIndex]).append(".dat").toString());
        if (GameMIDlet.scoresEnabled || GameMIDlet.extrasEnabled) {
            messages = loadLines(new StringBuffer().append("highlang").append(GameMIDlet.languageSuffixes[GameMIDlet.languageIndex]).append(".dat").toString());
        }
    }

    /**
     * Loads both fonts, the banner tiles and the icon sheet once, repainting between loads so the
     * bar advances, and derives the bar heights and soft-key positions from their sizes.
     */
    private void loadResources() {
        if (initialized) {
            return;
        }
        int[] ids = {0};
        frameRenderer = BitmapFont.create(ResourceLoader.getInstance().loadData("smallfont.nfont"));
        textRenderer = BitmapFont.create(ResourceLoader.getInstance().loadData("standardfont.nfont"));
        repaintNow();
        banners = new SpriteSheet(ResourceLoader.getInstance().loadData("bannerslarge.aej"), ids, false, 710);
        bannerHeight = banners.getFrameHeight(1);
        bottomBarHeight = banners.getFrameHeight(3);
        repaintNow();
        clockSprite = new SpriteSheet(ResourceLoader.getInstance().loadData("ticks.ajo"));
        spriteButtonX = 124;
        helpButtonX = 124;
        // Soft keys sit in the vertical middle of the bottom bar: a 16 px bar gives y = 176 - 16 +
        // 8 = 168.
        spriteButtonY = 176 - bottomBarHeight + (bottomBarHeight >> 1);
        playButtonY = spriteButtonY;
        labelY = spriteButtonY;
        helpButtonY = spriteButtonY;
        creditX = 124 - frameRenderer.charWidth('C');
        // The subtraction binds before >> 1, so spriteX = (132 - frame width) / 2.
        spriteX = 132 - clockSprite.getFrameWidth(4) >> 1;
        // Timer text starts 6 px after the clock icon, which is drawn at x 23.
        clockX = 23 + clockSprite.getFrameWidth(5) + 6;
        clockIconY = bannerHeight + 3;
        // Same precedence: the shift halves (frame height - font height) to centre the text on
        // frame 5.
        clockY = clockIconY + (clockSprite.getFrameHeight(5) - textRenderer.height >> 1);
        repaintNow();
        initialized = true;
    }

    // Time since the previous call, capped at 180 ms.
    private long computeFrameDelta() {
        // Capping at 180 ms limits catch-up to at most three 60 ms steps per loop pass.
        long now;
        long delta = (now = System.currentTimeMillis()) - lastTimeMillis;
        lastTimeMillis = now;
        if (delta < 180L) {
            return delta;
        }
        return 180L;
    }

    /**
     * Enters the screen and stamps startTime, so timed states restart; re-entering the same state
     * also requests a repaint. It drops the splash picture above state 2 and reloads it for 2,
     * resets the play flags (screenState 4) or rebuilds the menu (2 and 5), then sets up state 29
     * input, state 42 counters, state 43 and 46 tries and words.
     */
    public final void setCurrentScreen(byte screen, long time) {
        if (state == screen) {
            needsRepaint = true;
        }
        state = screen;
        this.startTime = time;
        // Only menu states 0 to 2 keep the large splash picture in memory.
        if (state > 2) {
            backgroundImage = null;
        } else if (state == 2 && backgroundImage == null) {
            loadBackground();
        }
        // screenState must already be set for the new screen; processKeys therefore calls
        // setScreenState(5) before setCurrentScreen(47), so 47 gets a menu layout.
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
                countedRow = 0;
                cursorPos = maxWrong - 1;
                rowTimerSet = false;
                return;
            case 43:
                letters = null;
                letters = new char[6];
                for (int i = 0; i < letters.length; i++) {
                    letters[i] = 'a';
                }
                countedRow = 0;
                rowTimerSet = false;
                startNewWord();
                return;
            case 46:
                if (difficulty == 2 && bonusPending) {
                    // Reduce the extra slots until the wrong-guess limit is at most 6.
                    HangmanCanvas self = this;
                    int index = 2;
                    while (true) {
                        self.extraSlots = index;
                        if (maxWrong - wrongCount + extraSlots <= 6) {
                            break;
                        }
                        self = this;
                        index = self.extraSlots - 1;
                    }
                    // Same grant as in processKeys: the tries left plus the bonus, at most 6.
                    maxWrong = maxWrong - wrongCount + extraSlots;
                    bonusPending = false;
                }
                // finished marks a solved word, so state 46 draws the next word.
                if (finished) {
                    startNewWord();
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Changes the layer. Entering play (4) clears input, loads the play assets if needed and
     * resets the flags of the current state, and in difficulty 1 starts the clock at the full
     * budget. Entering a menu layer loads the logo and rebuilds the list.
     */
    public final void setScreenState(byte screen, long time) {
        screenState = screen;
        this.lastKeyTime = time;
        if (screenState == 4) {
            inputText = "";
            loadAssets();
            applyStateFlags();
            if (difficulty == 1) {
                clockTime = (int) idleTimeout;
                return;
            }
        } else if (screenState == 2 || screenState == 5) {
            loadLogo();
            setupScreen();
        }
    }
    private static final String[] saveNames = {"LANGUAGE", "LANGUE", "SPRACHE", "LINGUA", "IDIOMA"};
    public boolean textCentred;
    /**
     * Width and height last passed to setWord; givenHeight is 176 outside states 23 and 24.
     */
    public int givenWidth = 0, givenHeight = 0;

    /**
     * Writes the mode's record. Difficulty 1 stores only hintsUsed (words solved); difficulty 2
     * stores the whole game in the order loadSavedGame reads it, then one record per category with
     * its found flags, empty when the category has none. Errors are printed, not thrown.
     */
    private void saveGame() {
        ByteArrayOutputStream buffer;
        DataOutputStream stream;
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
                    // A game that is lost, out of tries or solved is saved as not resumable, so
                    // the next start begins fresh.
                    canContinue = (state == 38 || wrongCount >= maxWrong || finished) ? false : true;
                    stream.writeBoolean(canContinue);
                    stream.writeLong(clockTime);
                    stream.writeByte(hintsUsed);
                    stream.writeByte(hintCount);
                    stream.writeInt(score);
                    stream.writeByte(maxWrong);
                    stream.writeByte(wrongCount);
                    stream.writeByte(categoryIndex);
                    stream.writeInt(currentWordIndex);
                    stream.writeByte(letterCount);
                    // This loop runs over currentWord.length(), not letterCount, so cellPositions
                    // needs at least that many rows, each with 3 entries.
                    for (int i = 0; i < currentWord.length(); i++) {
                        for (int j = 0; j < 3; j++) {
                            stream.writeInt(cellPositions[i][j]);
                        }
                    }
                    for (int i = 0; i < categoryUnlocked.length; i++) {
                        stream.writeBoolean(categoryUnlocked[i]);
                    }
                    for (int i = 0; i < wrongCount; i++) {
                        stream.writeChar(letters[i]);
                    }
                    // which categories have a found-words table
                    for (int i = 0; i < 6; i++) {
                        stream.writeBoolean(found[i] != null);
                    }

                    GameMIDlet.saveRecord("hangman2comp", buffer);
                    // one record per category, each in the emptied buffer
                    for (int i = 0; i < found.length; i++) {
                        // The buffer is emptied for each category so every record holds only that
                        // category's flags.
                        buffer.reset();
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

    /**
     * Score for a solved word: 100, plus 150 with no miss or minus 10 per miss, then a length
     * bonus of 50% up to 5 letters, 20% for 6 to 10 and none above. Example: 2 misses and 7
     * letters give 100 - 20 = 80, plus 16, so 96.
     */
    private void scoreRound() {
        roundScore = 100;
        timeBonus = (wrongCount == 0) ? 150 : (-10 * wrongCount);
        roundScore += timeBonus;
        bonusPercent = (letterCount <= 5) ? 50 : ((letterCount > 10) ? 0 : 20);
        roundScore += (roundScore * bonusPercent) / 100;
        score += roundScore;
    }

    /**
     * Adds 10% of the score for every five words solved, using integer division: 4 solved words
     * add nothing, 12 add 20%.
     */
    private void finishLevel() {
        timeBonusPct = (hintsUsed / 5) * 10;
        score += (score * timeBonusPct) / 100;
        // Saving happens after the bonus, so the stored score already includes it. The clock
        // mode's record is only replaced by a higher one.
        if (difficulty == 1) {
            checkRecord();
        } else {
            saveGame();
        }
    }

    /**
     * Lays out the speech board: wraps the word to width - 6 in the small font, shows the lines
     * that fit the height minus one per page, counts the pages, and raises the box so its bottom
     * is at bottom (or 5 px from the top if it would leave the screen). It resets to page 1 and
     * places the first text line, centring a short text.
     */
    private void setWord(String word, int x, int bottom, int width, int height) {
        boardX = x;
        boardY = bottom;
        this.boardText = word;
        givenWidth = width;
        // Only the intro speeches (23 and 24) use the passed height; other screens get the full
        // 176.
        givenHeight = ((state == 23) || (state == 24)) ? height : 176;
        boardLines = frameRenderer.wrapText(word.toCharArray(), givenWidth - 6);

        boardHeight = (frameRenderer.height + frameRenderer.lineSpacing) * boardLines.length;
        this.boardWidth = givenWidth;
        linesShown = (givenHeight / (frameRenderer.height + frameRenderer.lineSpacing));
        --linesShown;
        if (linesShown > boardLines.length) {
            linesShown = boardLines.length;
        }
        // Page count is lines / visible lines, rounded up and at least 1. Example: 20 lines with
        // 13 visible gives 1, then 2 because 13 < 20. linesShown must not reach 0: with fewer than
        // two line heights of space, or no wrapped lines, this division throws
        // ArithmeticException.
        boardPages = boardLines.length / linesShown;
        if ((boardPages != 0) && (boardPages * linesShown < boardLines.length)) {
            ++boardPages;
        }
        if (boardPages == 0) {
            ++boardPages;
        }

        boardHeight = (frameRenderer.height + frameRenderer.lineSpacing) * linesShown;
        boardY -= boardHeight;
        if (boardY < 0) {
            boardY = 5;
        }
        boardPage = 1;
        // Text starts half a line spacing below the top of the box.
        textY = boardY + (frameRenderer.lineSpacing >> 1);
        shownTextY = textY;
        int windowStart = (boardPage - 1) * (linesShown - 1);
        if (windowStart + linesShown > boardLines.length) {
            textY = boardY + ((boardHeight - (boardLines.length - windowStart) * (frameRenderer.height + frameRenderer.lineSpacing)) >> 1);
            shownTextY = textY;
        }
        // State 24 sets textSliding, which pins the text start to 176.
        if (textSliding) {
            shownTextY = 176;
        }
    }

    /**
     * Draws the yellow rounded box with a black border and an 8 px pointer below it, on the left
     * third when tailLeft and at the right end otherwise, then the lines of the current page from
     * shownTextY.
     */
    private void drawWordBoard(Graphics g, boolean tailLeft) {
        clipScreen(g);
        int markStartX = tailLeft ? (boardX + 8) + boardWidth / 3 : (boardX + boardWidth) - 8 - 5;
        int markEndY = boardY + boardHeight;
        g.setColor(0x00FFFF66);
        g.fillRoundRect(boardX, boardY, boardWidth, boardHeight, 10, 10);
        g.setColor(0);
        g.drawRoundRect(boardX, boardY, boardWidth, boardHeight, 10, 10);
        int i;
        if (tailLeft) {
            // Pointer column i is filled for 8 - i rows and ends in a black pixel, giving a
            // triangle with a black outline; the other branch mirrors it.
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
        // Page p starts at line (p - 1) * linesShown.
        int windowStart = (boardPage - 1) * linesShown;
        if (windowStart + (linesShown - 1) > boardLines.length && !textCentred) {
            textY = boardY + ((givenHeight - (boardLines.length - windowStart) * (frameRenderer.height + frameRenderer.lineSpacing)) >> 1);
            // textCentred latches to true, so this adjustment happens once.
            textCentred = true;
        }
        // Clipping to the box keeps wrapped text from drawing past it. Only linesShown lines
        // starting at windowStart are drawn.
        g.setClip(boardX, boardY, boardWidth, boardHeight);
        frameRenderer.drawLines(g, boardText.toCharArray(), boardLines, boardX, shownTextY, boardWidth, 3, windowStart, linesShown);
    }

    /**
     * Draws a letterBoxes frame (5, or 7 when highlighted) at x, y, then optional 1 px edges on
     * the 9 x 12 cell: 0xFFFF99 (16777113) on the left and top, 0xFFCC00 (16763904) on the right
     * and bottom.
     */
    private void drawCellFrame(Graphics g, boolean left, boolean right
            , boolean top, boolean bottom, int x, int y, boolean highlighted) {
        clipScreen(g);
        int frameIndex = 5;
        if (highlighted) {
            frameIndex = 7;
        }

        letterBoxes.drawFrame(g, frameIndex, x, y, (byte) 0);

        if (left) {
            g.setColor(16777113);
            g.drawLine(x, y, x, y + 11);
        }
        if (right) {
            g.setColor(16763904);
            g.drawLine(x + 8, y, x + 8, y + 11);
        }
        if (top) {
            g.setColor(16777113);
            g.drawLine(x, y, x + 8, y);
        }
        if (bottom) {
            g.setColor(16763904);
            g.drawLine(x, y + 11, x + 8, y + 11);
        }
    }

    /**
     * Draws the optional edges, then the cell's animation timed from startTime: unhighlighted
     * cells also get a full frame and letterBoxes animation 0, highlighted ones animation 1. It
     * returns drawAnimation's result, and callers draw a still image when that is -1.
     */
    private int drawTimedCell(Graphics g, boolean left, boolean right, boolean top, boolean bottom, int x, int y, boolean highlighted) {
        clipScreen(g);
        if (left) {
            g.setColor(16777113);
            g.drawLine(x, y, x, y + 11);
        }
        if (right) {
            g.setColor(16763904);
            g.drawLine(x + 8, y, x + 8, y + 11);
        }
        if (top) {
            g.setColor(16777113);
            g.drawLine(x, y, x + 8, y);
        }
        if (bottom) {
            g.setColor(16763904);
            g.drawLine(x, y + 11, x + 8, y + 11);
        }
        long elapsed = currentTime - startTime;
        if (!highlighted) {
            drawCellFrame(g, true, true, true, true, x, y, false);
            return letterBoxes.drawAnimation(g, 0, elapsed, x, y, (byte) 0, false);
        }
        return letterBoxes.drawAnimation(g, 1, elapsed, x, y, (byte) 0, false);
    }

    /**
     * Formats milliseconds as HH:MM:SS without wrapping the hours; a negative time, a clock that
     * has run out, shows --:--:--. Example: 3725000 gives 01:02:05.
     */
    private static String formatTime(long time) {
        if(time >= 0) {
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

    /**
     * Draws character num of the word's original line, accents kept, in the 7 x 10 area 1 px
     * inside its cell.
     */
    private void drawLetter(Graphics g, int num) {
        clipScreen(g);
        textRenderer.drawString(g, String.valueOf(cachedLines[categoryIndex][currentWordIndex].charAt(num)), cellPositions[num][0] + 1, cellPositions[num][1] + 1, 7, 10, 3);
    }

    /**
     * Redraws the girl first, then the typed letter in its cell at titleX, titleY, so she never
     * covers it.
     */
    private void drawTitle(Graphics g, String text) {
        clipScreen(g);
        girlSprite.drawFrame(g, 0, girlX, girlY, (byte) 0);
        textRenderer.drawString(g, text, titleX + 1, titleY + 1, 7, 11, 3);
    }

    /**
     * Draws try box index at (2 + gallowsX, 58 + 17 * index) and writes its missed letter when the
     * slot holds one, 'a' meaning empty.
     */
    private void drawLetterBox(Graphics graphics, int index) {
        int x = 2 + gallowsX;
        int y = 58 + index * 17;
        drawCellFrame(graphics, true, true, true, true, x, y, true);
        if (letters != null && letters[index] != 'a') {
            clipScreen(graphics);
            textRenderer.drawString(graphics, String.valueOf(letters[index]), x + 1, y + 1, 7, 10, 3);
        }
    }

    /**
     * Resets the per-screen flags of the play screens. Every state starts with a full redraw, a
     * fresh speech board, no sliding text and keys accepted; each case then picks which layers
     * redraw, which soft keys show and where the sprites start, so the update and paint code begin
     * from known values.
     */
    private void applyStateFlags() {
        redraw = true;
        countdown = false;
        textSliding = false;
        busy = true;
        // checking lets typed keys reach inputBuffer; the result and animation states turn it off
        // again below.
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
                categoryFlashing = false;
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
                categoryFlashing = false;
                backgroundX = -backgroundOverflow;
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
                categoryFlashing = false;
                manX = -manWidth;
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
                categoryFlashing = false;
                manX = 0;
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
                categoryFlashing = false;
                // Only state 24 sets textSliding and stamps animStart; setWord reads textSliding to
                // fix the text start.
                textSliding = true;
                animStart = currentTime;
                manX = 0;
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
                categoryFlashing = false;
                manX = 0;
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
                categoryFlashing = false;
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
                categoryFlashing = true;
                // Start positions for the state 27 slide: the strip hidden 15 px to the left and
                // the girl just right of the screen.
                gallowsX = -15;
                girlX = 132;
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
                // Play keeps the girl at her resting place and the strip fully shown.
                girlX = 132 - girlWidth;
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
                    manX = -manWidth;
                } else if (state == 34 || state == 35) {
                    manX = 0;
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
                canRestart = difficulty == 1;
                blinking = false;
                armed = false;
                flashing = false;
                hasTimeout = true;
                girlX = 132 - girlWidth;
                if (state == 37 || state == 38) {
                    // The game-over screens accept no keys; updateState leaves them after 3 s.
                    busy = false;
                }
                messagePending = false;
                if (state == 39) {
                    manX = -manWidth;
                }
                checking = false;
                break;

            case 40:
                manX = 0;
                checking = false;
                break;

            case 41:
                animating = true;
                manX = 0;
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
                categoryFlashing = true;
                girlX = 132;
                break;
        }
    }
}
