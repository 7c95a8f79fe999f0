package hangman.view;

import java.io.DataInputStream;
import javax.microedition.lcdui.Canvas;

import z.playw.hangman2.GameMIDlet;

public final class HangmanCanvas extends Canvas{
    
    private static final String[] categoryFiles = {
        "hangman2cat1", "hangman2cat2",
        "hangman2cat3", "hangman2cat4",
        "hangman2cat5", "hangman2cat6"
    };
    
    private static final String[] languageNames = {
        "LANGUAGE", // English
        "LANGUE", // Français
        "SPRACHE", // Deutsch
        "LINGUA", // Italiano
        "IDIOMA" // Español
    };
    
    /**
     * This is static, so loaded word lists outlive any one canvas. They are filled on demand per
     * category by index 0..5.
     */
    private static String[][] cachedLines = new String[6][]; // Palabras de cada categoría
    
    public static BitmapFont frameRenderer;
    
    private boolean resourcesLoaded;
    private int frameCount;
    private long startTime;
    private long deadline;
    private long elapsed;
    public long currentTime;
    
    private String[] guessedWords = new String[21];
    private int firstLine;
    
    // Variables del menú
    
    private int selectedIndex = 0;  // Línea que actualmente se muestra "seleccionada"
    private int firstVisibleIndex = 1;
    
    private boolean drawn;
    private boolean opaque;
    
    public static int drawMode = 8;
    public static boolean ready = false;
    public static boolean charTableSet = false;
    public static char[][] activeCharTable;
    
    private static byte initStep = 0;
    
    private boolean initialized;
    
    private int bottomBoxY;
    private int blackBoxW;
    private int blackBoxX;
    private int lettersY;
    private int headerY;
    private int blackBoxH;
    private int blackBoxY;
    private int lineHeight;
    
    private boolean contraLoaded = false; // Existe el registro "hangman2contra"
    private boolean compLoaded = false; // Existe el registro "hangman2comp"
    private boolean backgroundReady = false; // Hay una partida guardada que continuar
    
    private boolean waiting;

    private static final int JACKTAM = 130;

    // --- Lógica y datos del juego ---
    private int[][] cellPositions;

    private boolean finished;

    private int[] guessed;

    private short[][] hintGrid;

    /**
     * Each category's array has one slot per line plus slot 0. Slot 0 is set when every line has
     * been used.
     */
    private boolean[][] found = new boolean[6][];

    private boolean[] categoryUnlocked = new boolean[6];
    private boolean[] categoryCompleted = new boolean[6];

    private String currentWord = "";
    
    private int letterCount;

    private String inputText = "";            // Para el rápido input de teclas

    private static boolean busy = false;
    private static boolean checking = false;

    // Números aleatorios & selección de categoría

    private int categoryIndex = -1;
    private int currentCommand = categoryIndex;
    private int currentWordIndex = -1;

    public byte difficulty = 0;

    private char[] letters; // letras falladas

    private int maxWrong = 6;

    // Bonus para el modo CPU

    private boolean bonusPending = false;
    private boolean bonusReady = false;
    
    private int wrongCount = 0;
    
    private int score;
    private int hintsUsed = 0;
    private byte hintCount = 0;

    private boolean bonusShown = false;
    private int extraSlots;
    private boolean timeUp = false;

    // Tiempo restante: 5 min.
    
    private long idleTimeout = 300000L;
    private long deadline2;
    private long displayTime = 0L;
    
    private boolean keyPressed;
    private boolean keyReleased;
    
    public boolean redraw;
    
    private boolean flashing;
    private boolean armed;
    private boolean assetsLoaded;
    
    public int topBarHeight;
    public int bottomBarHeight;
    
    private void computePageSize() {
        if (selectedIndex == 1) {
            firstVisibleIndex = 1;
        } else if (guessedWords[selectedIndex + 1].equals("")) {
            firstVisibleIndex = selectedIndex - firstLine + 1;
        } else {
            int pageSize = 1;
            firstVisibleIndex = pageSize;
            // Finds the smallest value p with selectedIndex < firstLine + p - 1. For example,
            // firstLine 3 and selectedIndex 5 give p = 4.
            while (selectedIndex >= firstLine + firstVisibleIndex - 1) {
                pageSize++;
                firstVisibleIndex = pageSize;
            }
        }
    }

    private void clearPageLines() {
        for (int i = 0; i < guessedWords.length; i++) {
            guessedWords[i] = "";
        }
    }

    private void setupScreen2() {
        if (!assetsLoaded) {
            initStep = 5;
            loadAssets();
        }
        if (!resourcesLoaded) {
            initStep += 3;
            loadResources();
        }
        applyStateFlags();
        bottomBoxY = 176 - bottomBarHeight - topBarHeight - 6 - 5 - (frameRenderer.charHeight + frameRenderer.lineSpacing) - 3 - 5 - 2;
        blackBoxW = 104;
        lettersY = topBarHeight + 3 + 5 + (frameRenderer.charHeight + frameRenderer.lineSpacing) + 3 + 5;
        blackBoxX = 14;
        headerY = topBarHeight + 3 + 5 + 3;
        blackBoxH = 17;
        blackBoxY = 98;
        lineHeight = frameRenderer.charHeight + frameRenderer.lineSpacing;
        drawMode = 1;
        ready = true;
        if (!charTableSet) {
            // Indices 0, 1 and 3 share one table, and 2 and 4 each have their own. Any other index
            // leaves charTableSet false, so the choice is tried again on the next call.
            switch (GameMIDlet.languageIndex) {
                case 0:
                case 1:
                case 3:
                    activeCharTable = keypadCharsAlt1;
                    charTableSet = true;
                    break;
                case 2:
                    activeCharTable = keypadCharsAlt2;
                    charTableSet = true;
                    break;
                case 4:
                    activeCharTable = keypadCharsAlt3;
                    charTableSet = true;
                    break;
                default:
                    break;
            }
        }
        // Without a saved game, the slots go back to 6 and a fresh word is drawn. With a saved
        // game, the restored state is kept.
        if (!backgroundReady) {
            maxWrong = 6;
            startNewWord();
        }
        redraw = true;
        if (!backgroundReady && difficulty == 2) {
            for (int i = 0; i < categoryUnlocked.length; i++) {
                categoryUnlocked[i] = true;
            }
        }
    }
    
    // Escoge categoría y palabra nuevas y reinicia las letras falladas
    
    private void startNewWord() {
        // 1) Si estamos en la PC y hay bonusPending, damos hasta 2 casillas extra sin superar 6
        if (difficulty == 2 && bonusPending) {
            extraSlots = 2;
            // Lives carry over between words in CPU mode. The new maxWrong is the lives left plus
            // up to 2 extra, capped at 6. For example, maxWrong 6 and wrongCount 3 give 3 + 2 = 5.
            // With no misses, 6 + 2 would pass 6, so extraSlots drops to 0.
            while (maxWrong - wrongCount + extraSlots > 6) {
                extraSlots--;
            }
            maxWrong = maxWrong - wrongCount + extraSlots;
            bonusPending = false;
        }
        
        // 2) Escoger una categoría y cargar sus palabras
        
        chooseCategory();
        // The category's lines must be loaded before loadCategoryFlags and pickNextWord, because
        // both size or index found from cachedLines.
        loadLanguageTable();
        
        if (backgroundReady && categoryCompleted[categoryIndex]) {
            loadCategoryFlags(categoryIndex);
        }
        
        finished = false;
        
        // 3) Reiniciar penalizaciones y letras usadas
        wrongCount = 0;
        letters = null;
        // 'a' marks an empty slot for a missed letter. A non-'a' value in the last slot,
        // letters[maxWrong - 1], is what later counts as the game being lost.
        letters = new char[maxWrong];
        for (int i = 0; i < letters.length; i++){
            letters[i] = 'a';
        }
        
        pickNextWord();
        findHeaderLine();

        redraw = true;
        // In CPU mode, the state is saved each time a new word starts.
        if (difficulty == 2) saveGame();
        System.out.println("theWord:"+currentWord);                
        System.out.println("posibleErrors: " + maxWrong);
    }
    
    private void markShortSegments() {
        if (found[categoryIndex] == null) {
            found[categoryIndex] = new boolean[1 + cachedLines[categoryIndex].length];
        }
        // Marca como usadas las cabeceras "#" y las palabras de más de dos líneas
        for (int i = 0; i < cachedLines[categoryIndex].length; i++) {
            if (!cachedLines[categoryIndex][i].startsWith("#")) {
                // An entry that wraps to more than two rows at width 130 with 8-pixel cells is
                // marked as used, just like a "#" header. This leaves only one- and two-row
                // entries playable.
                hintGrid = BitmapFont.wrapLines(cachedLines[categoryIndex][i].toCharArray(), JACKTAM, 8, 0);
                if (hintGrid.length <= 2) {
                    continue;
                }
            }
            found[categoryIndex][1 + i] = true;
        }
    }
    
    private void findHeaderLine() {
        int index = currentWordIndex - 1;
        // Needs a "#" header somewhere before currentWordIndex. Without one, the index drops below
        // zero and the array access throws.
        while (!cachedLines[categoryIndex][index].startsWith("#")) {
            index--;
        }
    }
    
    private void pickNextWord() {

        // The index covers cachedLines entries 0..n-1, where n is found.length - 1. Slot 0 of
        // found is the "category exhausted" flag, so entry i lives at found[1 + i].
        int index = randomInRange(0, found[categoryIndex].length - 1 - 1);
        int position;
        // currentWord still holds the previous word at this point, so the same text is not drawn
        // twice in a row.
        if (found[categoryIndex][1 + index] || currentWord.equals(cachedLines[categoryIndex][index])) {
            position = randomInRange(0, 1);
            if (index == 0) {
                position = 1;
            } else if (index == found[categoryIndex].length - 1 - 1) {
                position = 0;
            }
            if (position == 0) {
                // After a jump to a random entry on the chosen side, the loop below steps one
                // entry at a time and turns back at either end. It needs at least one entry that
                // is unmarked and differs from currentWord, or it never stops.
                index -= randomInRange(1, index);
            } else {
                index += randomInRange(1, found[categoryIndex].length - 1 - 1 - index);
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
        currentWord = cachedLines[categoryIndex][index];

        // Eliminar los acentos antes de inicializar cualquier matriz
        stripAccents();
        currentWordIndex = index;
        // The wrap is taken from the cachedLines entry, not from currentWord. This only lines up
        // because stripAccents swaps one character for one, so lengths and indices stay the same.
        hintGrid = BitmapFont.wrapLines(cachedLines[categoryIndex][index].toCharArray(), JACKTAM, 8, 0);
        // Marks the chosen entry as used. Slot 0 is then true only when every entry of this
        // category is marked.
        found[categoryIndex][1 + currentWordIndex] = true;
        found[categoryIndex][0] = true;
        for (int i = 1; i <= found[categoryIndex].length - 1; i++) {
            if (!found[categoryIndex][i]) {
                found[categoryIndex][0] = false;
            }
        }
        if (found[categoryIndex][0]) {
            boolean allFound = true;
            for (int i = 0; i < found.length; i++) {
                if (categoryUnlocked[i] && !found[i][0]) {
                    allFound = false;
                }
            }
            if (allFound) {
                for (int i = 0; i < found.length; i++) {
                    if (categoryUnlocked[i]) {
                        for (int j = 0; j < found[categoryIndex].length - 1; j++) {
                            found[i][j] = false;
                        }
                        markShortSegments();
                    }
                }
            }
        }
        letterCount = 0;
        cellPositions = null;
        // Each entry holds {x, y, state} for one character of currentWord. A state of 0 means a
        // letter still hidden. A state of 1 means the cell is shown, either because it was guessed
        // or because it never needs guessing. The round is won once no cell has state 0.
        cellPositions = new int[currentWord.length()][3];
        guessed = null;
        guessed = new int[currentWord.length()];
        hintGrid = BitmapFont.wrapLines(cachedLines[categoryIndex][index].toCharArray(), JACKTAM, 8, 0);
        // Calcular las celdas de cada letra
        
        for (int i = 0; i < hintGrid.length; i++) {
            // Each hintGrid row is read here as {first char index, last char index inclusive, row
            // width}. The indices point into the word as stored in cachedLines, which has the same
            // length as currentWord.
            for (int j = hintGrid[i][0]; j <= hintGrid[i][1]; j++) {
                if (hintGrid.length == 1) {
                    if (j == hintGrid[i][0]) {
                        // Centres the row inside JACKTAM (130). For example, a row width of 48
                        // gives x = 1 + (130 - 48) / 2 = 42, and each later letter sits 8 further
                        // right.
                        cellPositions[j][0] = 1 + ((JACKTAM - hintGrid[i][2]) >> 1);
                    } else {
                        cellPositions[j][0] = cellPositions[j - 1][0] + 8 + 0;
                    }
                    // A word that fits on one row is drawn at y 19. Wrapped words put row i at 13
                    // + 15 * i, which gives 13 and 28 for two rows.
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
            // Characters that fall between the end of one row and the start of the next are the
            // wrap break. They get state 1, so they never block a win, and their x and y stay 0.
            for (int j = hintGrid[i][1] + 1; (i <= hintGrid.length - 2) && (j < hintGrid[i + 1][0]); j++) {
                cellPositions[j][2] = 1;
            }
        }
    }
    
    private void stripAccents() {
        for (int i = 0; i < currentWord.length(); i++) {
            if (currentWord.charAt(i) == 'Á' ||
                currentWord.charAt(i) == 'À' ||
                currentWord.charAt(i) == 'Ä' ||
                currentWord.charAt(i) == 'Â') {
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
    
    private void chooseCategory() {
        int index = randomInRange(0, 5);
        // Recordar categoría anterior
        if (categoryIndex != -1) {
            currentCommand = categoryIndex;
        }

        categoryIndex = index;
        
        // A category is accepted only if it is unlocked and not yet exhausted. A null flag array
        // counts as not exhausted.
        if (categoryUnlocked[categoryIndex] && (found[categoryIndex] == null || !found[categoryIndex][0])) {
            return;
        }
        int randomVal = randomInRange(0, 1);
        if (categoryIndex == 0) {
            randomVal = 1;
        } else if (categoryIndex == 5) {
            randomVal = 0;
        }
        
        if (randomVal == 0) {
            final int offset = randomInRange(1, categoryIndex);
            categoryIndex -= offset;
        } else {
            final int offset = randomInRange(1, 5 - categoryIndex);
            categoryIndex += offset;
        }
        
        if (categoryUnlocked[categoryIndex] && (found[categoryIndex] == null || !found[categoryIndex][0])) {
            return;
        }
        
        boolean handled = false;
        // Steps one category at a time and turns back at 0 and 5. It ends only if some category
        // passes the check above.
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
    
    private boolean canContinue() {
        // Returns false once the word is lost or fully shown, after switching screens. Callers go
        // on only when it returns true.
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
    
    private void handleGuess() {
        // With no pending key, this only decides which screen to show next: loss, win, or keep
        // playing.
        if (inputText.length() == 0) {
		redraw = true;
		if (letters[maxWrong - 1] != 'a') {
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
                        Storage.update(0L, 1, 0, 0);
                        setScreenState((byte) 4, currentTime);
                        setCurrentScreen((byte) 31, currentTime);
                    } else {
                        setScreenState((byte) 4, currentTime);
                        setCurrentScreen((byte) 29, currentTime);
                    }
        	}
            } else {
                busy = false;
                int state = 0;
                boolean continueLoop = true;
                // guessed flags only the cells revealed by this guess, so it is cleared before
                // each one.
                for (int i = 0; i < guessed.length; i++){
                    guessed[i] = 0;
                }
                // A letter already listed as a miss, or one that matches an already shown cell, is
                // reported as a repeat (state 1). It costs nothing.
                for (int i = 0; i < wrongCount; i++){
                    if (letters[i] == inputText.charAt(0)) {
                        state = 1;
                        continueLoop = false;
                    }
                }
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
                // continueLoop stays true only when the letter is nowhere in the word and was not
                // missed before. That is the one case that uses up a slot.
                if (continueLoop) {
                    armed = true;
                    letters[wrongCount] = inputText.charAt(0);
                    wrongCount++;
                    // Each miss takes 10 s off the time limit. A correct letter adds 2 s, and
                    // solving the word adds 20 s more.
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
                    idleTimeout += 2000L;
                    if (finished) {
                        // hintCount goes up only for a word solved with no misses.
                        if (wrongCount == 0) {
                            hintCount++;
                        }
                        Storage.update(0L, 1, 0, 0);
                        idleTimeout += 20000L;
                        hintsUsed++;
                        scoreRound();
                        checkRecord();
                    }
                    setCurrentScreen((byte) 31, currentTime);
                }
                setScreenState((byte) 4, currentTime);
            }
            inputText = "";
    }
    
    private void checkRecord() {
        switch (difficulty) {
            case 1:
                // Any failure to read the stored byte leads to a save, including a null stream,
                // which throws NullPointerException. A missing record therefore gets created.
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
    
    private void loadSavedGame() {
        inputText = "";
        switch (difficulty) {
            case 1:
                try {
                    backgroundReady = false;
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
                        // The record is read in this fixed order: boolean, long, byte, byte, int,
                        // byte, byte, byte, int, byte. Then come three ints per character of the
                        // word, 6 unlock booleans, wrongCount chars and 6 completion booleans.
                        backgroundReady = dis.readBoolean();
                        if (backgroundReady) {
                            deadline2 = dis.readLong();
                            elapsed = deadline2;
                            displayTime = deadline2;
                            hintsUsed = dis.readByte();
                            hintCount = dis.readByte();
                            score = dis.readInt();
                            maxWrong = dis.readByte();
                            wrongCount = dis.readByte();
                            categoryIndex = dis.readByte();
                            currentWordIndex = dis.readInt();
                            letterCount = dis.readByte();
                            // categoryIndex must already be set before the language table is
                            // loaded for it.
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
                            letters = new char[maxWrong];
                            // The slots are filled with 'a' first, so that only the first
                            // wrongCount slots hold misses read from the record.
                            for (int i = 0; i < letters.length; i++) {
                                letters[i] = 'a';
                            }
                            // The saved {x, y, state} cells bring back which letters were already
                            // revealed.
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
                        backgroundReady = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
    
    private void loadCategoryFlags(int category) {
        try {
            DataInputStream dis = GameMIDlet.openRecord(categoryFiles[category]);
            if (dis != null) {
                // The array is sized from cachedLines, so that category's lines must be loaded
                // first. The record supplies every slot, including the exhausted flag at index 0.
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
}
