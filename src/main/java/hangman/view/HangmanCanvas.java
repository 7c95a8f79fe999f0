package hangman.view;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import z.playw.hangman2.GameMIDlet;

public final class HangmanCanvas extends Canvas {

    // Category and language data
    private static final String[] categoryFiles = new String[]{"hangman2cat1","hangman2cat2","hangman2cat3","hangman2cat4","hangman2cat5","hangman2cat6"};
    /**
     * Parallel to languageNames2: entry i is the word for "language" in the language named at
     * languageNames2[i], and both arrays hold five entries in the same order.
     */
    private static final String[] languageNames = new String[]{"LANGUAGE","LANGUE","SPRACHE","LINGUA","IDIOMA"};
    private static final String[] languageNames2 = new String[]{"ENGLISH","FRANÇAIS","DEUTSCH","ITALIANO","ESPAÑOL"};
    private static String[] texts = null;
    private static String[] optionTexts;
    // Cached word lists per category
    private static String[][] cachedLines = new String[6][];

    // General state
    private GameMIDlet midlet;
    /**
     * Static, so every HangmanCanvas instance shares one screen state, as they share state and the
     * loaded fonts and sprites.
     */
    public static byte screenState = 0;
    private byte lastScreenId = (byte)-1;

    /**
     * Fixed capacity of 21 entries; the array is never resized here.
     */
    private String[] guessedWords = new String[21];
    private int itemCount;
    private int firstLine;
    private String selectedItem;
    private int selectedIndex = 0;
    private int firstVisibleIndex = 1;
    private boolean inTransition;
    private boolean dirty;
    private boolean waiting;
    private boolean paused;
    private boolean shown;
    private boolean pending;
    private boolean selected;
    private boolean locked;
    private boolean changed;

    public static BitmapFont textRenderer;
    public static BitmapFont frameRenderer;
    private static SpriteSheet clockSprite;
    private static SpriteSheet banners;
    public static SpriteSheet fontDefault;
    private static Image backgroundImage;
    private boolean initialized;
    private boolean logoLoaded;
    private int scrollOffset;
    private boolean active;
    private long startTime2;
    private long deadline;
    private long elapsedTime;
    private long elapsed;
    private long lastTimeMillis;

    public long currentTime;

    public HangmanCanvas(GameMIDlet midlet) {
        // Full-screen mode gives the canvas the whole display with no title bar or command area.
        // Any size read afterwards reflects the full screen.
        applyFullScreen(true);

        this.midlet = midlet;
    }

    public static byte state;

    public long lastKeyTime;
    public long startTime;

    public boolean started;
    private byte menuCursor  = 0;
    private int tickCount;
    public boolean blinkVisible = false;
    public String  message     = "";

    // ==================== Key State ====================
    public static boolean[] keyDown = new boolean[20];
    /**
     * Indexed like keyDown, with 20 slots each, so a key index must stay below 20 in all three
     * arrays.
     */
    public static byte[]    keyHeld = new byte[20];
    public static byte[]    keyPressPending = new byte[20];

    private void applyFullScreen(boolean fullscreen) {
        super.setFullScreenMode(fullscreen);
    }
    
    /**
     * Shared by every instance because it is static and final. StringBuffer methods are
     * synchronized, so a single append call from one thread is not interleaved with another.
     */
    public static final StringBuffer logBuffer = new StringBuffer();
    
    public  static       int  drawMode        = 8;
    public  static       boolean ready        = false;
    public  static       boolean charTableSet = false;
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
     * Same 12-slot layout as keypadCharsPrimary: slot n holds the letters on digit key n, and the
     * last two slots are empty. Unlike the primary table, keys 0 and 1 carry nothing and no digits
     * are appended. Key 6 adds Ñ after N.
     */
    public static char[][] keypadCharsAlt1 = new char[][]{
        new char[0],       new char[0],
        {'A','B','C'},     {'D','E','F'},    {'G','H','I'},
        {'J','K','L'},     {'M','N','Ñ','O'}, {'P','Q','R','S'},
        {'T','U','V'},     {'W','X','Y','Z'},
        new char[0], new char[0]
    };
    /**
     * Same layout as keypadCharsAlt1, except that key 7 adds ß after S.
     */
    public static char[][] keypadCharsAlt2 = new char[][]{
        new char[0],       new char[0],
        {'A','B','C'},     {'D','E','F'},    {'G','H','I'},
        {'J','K','L'},     {'M','N','O'},    {'P','Q','R','S','ß'},
        {'T','U','V'},     {'W','X','Y','Z'},
        new char[0], new char[0]
    };
    /**
     * Plain A–Z layout with no digits and no accented letters; keys 0 and 1 and both trailing
     * slots are empty.
     */
    public static char[][] keypadCharsAlt3 = new char[][]{
        new char[0],       new char[0],
        {'A','B','C'},     {'D','E','F'},    {'G','H','I'},
        {'J','K','L'},     {'M','N','O'},    {'P','Q','R','S'},
        {'T','U','V'},     {'W','X','Y','Z'},
        new char[0], new char[0]
    };

    public static long lastKeyTime2;
    public static int  letterIndex;
    public static int  lastKeyCode;

    public static int  splashX;
    public static int  columnCount;
    public static int  splashWidth;
    public static int  splashHeight;
    public static int  animStep;

    public static long lastSaveTime;
    
    public static int difficulty2 = 0;
    public static int bestTime;
    public static int bestScore;
    public static int bestLevel;
    public static Image logoImage;
    public static Image keyboardImage;
    private static byte initStep = (byte) 0;
    public int drawX;
    public int cursorOrigin;
    public int contentHeight;
    public int drawHeight;
    public int availableHeight;
    public int drawY2;
    
    private int buttonWidth; 
    private short[][] board;
    private int drawY = 0;
    
    private BitmapFont cellMetrics;
    private int timeoutValue;
    private int fadeStep = 0;
    private boolean isLoaded;
    
    private int gridCount;
    private int pageWindow;
    private int firstPage;
    private int cursorX;
    private int cursorX2; 

    private static SpriteSheet backgroundSprite;
    private static SpriteSheet bodySprite;
    private static SpriteSheet fontBold;
    private static SpriteSheet fontHeader;
    private static SpriteSheet cursorSprite;
    private static Image background;
    private static int animTick;
    private static int animPhase;
    public static boolean cheated = false;
    public static int[] keyCodeMap = new int[]{
        8, 16, 15, 7
    };
    public int codeProgress = 0;

    
    private int blackBoxH;
    private int blackBoxW;
    private int blackBoxX;
    private int blackBoxY;

    
    private int hintX;
    private int hintHeight2;
    private int buttonY2;
    private int borderWidth;

    private boolean contraLoaded = false;
    private boolean compLoaded = false;
    private boolean backgroundReady = false;

    private boolean canContinue;
    private int[][] cellPositions;
    private boolean finished;

    

    private int[] guessed;
    private short[][] hintGrid;
    /**
     * Outer length 6 matches the six category files and cachedLines, so a category index 0–5
     * selects the same entry in all of them. The inner arrays stay null until assigned.
     */
    private boolean[][] found = new boolean[6][];
    /**
     * Indexed by category 0–5 like found; every entry starts false.
     */
    private boolean[] categoryUnlocked = new boolean[6];
    private boolean[] categoryCompleted = new boolean[6];
    private String currentWord = "";
    private int letterCount;
    private String inputText = "";

    private static boolean busy = false;
    private static boolean checking = false;


    private int categoryIndex = -1;
    /**
     * Field initializers run in textual order, so this copies categoryIndex's starting value of -1
     * once; later changes to categoryIndex are not reflected here.
     */
    private int currentCommand = categoryIndex;
    private int currentWordIndex = -1;
    public byte difficulty = 0;

    private char[] letters;
    private int maxWrong = 6;

    private boolean bonusPending = false;
    private boolean bonusReady = false;

    private int wrongCount = 0;

    private int score;
    private int roundScore;
    private int timeBonus;
    private int timeBonusPct;
    private int bonusPercent;
    private int hintsUsed = 0;
    private byte hintCount = 0;
    private boolean confirmed = false;
    private int cursorX4;
    private int cursorPos;
    private int extraSlots;
    private long lastInputTime;
    private boolean confirmed2 = false;
    /**
     * In milliseconds: 5 × 60 × 1000 = 300000.
     */
    private long idleTimeout = 300000L; // 5 minutes
    private long deadline2;
    private long displayTime = 0L;

    private static int frameCounter;
    private boolean animating;
    private boolean drawn;
    private boolean fontReady;
    
    private boolean canPlay;
    private boolean canPause;
    private boolean canRestart;
    private boolean canSkip;
    private boolean canQuit;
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

    private boolean assetsLoaded;

    private int gridX;
    private int gridY;    
    private int buttonY;
    private int gridHeight;

    private int cellWidth;
    private int cellHeight;
    private int cellPadding;
    private int figureX;
    private int colOffset;
    private int figureStep;

    private int girlHeight;
    

    private int cursorX3;
    private int cursorY; 
    private int textX;
    private int textX2;
    private int textWidth;
    public int canvasWidth;

    public int creditX;
    public int spriteX;

    public int topSpriteY;
    public int bottomSpriteY;
    public int bottomBarHeight;
    public int bannerHeight;
    private int animFrame = -1;
    private int animFrames = 0; 

    private int focusIndex = 0;
    private int bodyX;
    private int bodyX2;

    private int hintLength;
    private int bodySwing;
    private int hintHeight;
    private int pageCounter = 0;
    private static int flashing2Counter = 0;
    private static boolean flashing2;

    public String titleText = "";

    
    public short[][] tileMap;

    public boolean comboActive;
    public boolean comboShown;
    public long currentTime2;

    public int areaX;
    public int areaY;
    public int areaHeight;
    public int baseWidth = 176;

    public int boardWidth = 0;
    public int boardHeight = 0;
    public int boardX = 0;
    public int boardY = 0;

    public GameData gameData;
    private static String[] loadedTexts;
    public static Item[] items;

    public static int  highlightedRow;
    public static int[] checksumKeys = new int[] {
        0, 0, 0, 0
    };
}
