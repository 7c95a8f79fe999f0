package hangman.view;
import javax.microedition.lcdui.Canvas;

import z.playw.hangman2.GameMIDlet;

/**
 * Canvas that runs the menus and game screens. screenState picks the outer group (2, 4 or 5) and
 * state picks the screen within it. Navigation reads keyDown, and actions need a keyHeld count
 * above zero.
 */
public final class HangmanCanvas extends Canvas {

	private static final String[] languageNames={"LANGUAGE","LANGUE","SPRACHE","LINGUA","IDIOMA"};

	private static String[] texts;

	private static String[] optionTexts;
	
	/**
	 * Cleared to null on a language change, since these lines were built from the previous
	 * language's texts.
	 */
	private static String[][] cachedLines = new String[6][];
	public static BitmapFont frameRenderer;
	
	private static SpriteSheet clockSprite;

	private int scrollOffset;
	private boolean active;

	private long startTime2;
	private long elapsed;

	public long currentTime;

	private GameMIDlet midlet;

	public static byte screenState = 0;

	public static byte state;

	public long lastKeyTime;

	/**
	 * Labels of the list on screen. Only the first itemCount entries are scanned when applying a
	 * language.
	 */
	private String[] guessedWords = new String[21];

	private int itemCount;

	private int firstLine;

	private String selectedItem;

	private int selectedIndex = 0;

	public boolean needsRepaint;

	public boolean blinkVisible = false;
	
	public String message = "";

	public static boolean[] keyDown = new boolean[20];

	public static byte[] keyHeld = new byte[20];

	public static final StringBuffer logBuffer = new StringBuffer();

	public static boolean charTableSet = false;

	public int cursorOrigin;

	public int contentHeight;

	private int hiddenCols;

	private short[][] board;

	private BitmapFont cellMetrics;

	private int boardHeight;

	private int fadeStep = 0;

	private boolean isLoaded;

	private int gridCount;

	private int pageWindow;

	private int firstPage;

	private int cursorX;

	private int cursorX2;

	public static boolean cheated = false;

	// key index sequence that switches cheat mode on
	public static int[] keyCodeMap = {8, 16, 15, 7};

	public int codeProgress = 0;

	private boolean contraLoaded = false;

	private boolean compLoaded = false;

	private boolean resumeAvailable = false;

	private int[][] cellPositions;

	private boolean[] categoryUnlocked = new boolean[6];

	private String currentWord = "";

	private String inputText = "";

	private static boolean checking = false;

	public byte difficulty = 0;

	private int maxWrong = 6;

	private boolean bonusPending = false;

	private boolean bonusReady = false;

	private int wrongCount = 0;

	private int score;

	private int hintsUsed = 0;

	private byte hintCount = 0;

	private boolean confirmed = false;

	private int extraSlots;

	private long idleTimeout = 300000L;//in milliseconds

	private long deadline2;

	private long displayTime = 0L;

	public boolean redraw;

	private boolean inputSubmitted;

	private boolean stepAdvanced;

	private int animFrame = -1;

	private int animFrames = 0;

	public boolean animating3;

	public long animStart;

	private static String[] messages;
	
	/**
	 * Keys 5, 4 and 12 confirm, 6 goes back, 0 and 9 move up, 1 and 15 move down. Screen 29 is the
	 * exception: key 12 is text input there, not confirm.
	 */
	private void processKeys() {
		switch (screenState) {
		case 2:
			switch (state) {
			case 0:
			case 4:
				if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					// apply the highlighted language if it differs from the current one
					int i = 1;
					while (i < itemCount) {
						// Compares references, so it matches only when selectedItem is the very
						// array element. Entry 0 is never checked, and entry i maps to language i
						// - 1.
						if (selectedItem != guessedWords[i]) {
							i++;
							continue;
						}
						if (GameMIDlet.language != i - 1) {
							loadLanguage(i - 1);
							for (int j = 0; j < cachedLines.length; j++) {
								cachedLines[j] = null;
							}
							// Forces the character table to be set again for the new language.
							charTableSet = false;
						}
						break;
					}
					// State 0 moves on to screen 2, state 4 goes back to screen 3.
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

			case 2:
				if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					setCurrentScreen((byte) 3, currentTime);
				}
				break;

			case 3: {
				if (!cheated) {
					int index = -1;
					// If several keys are held, the highest index wins.
					for (int j = 0; j < 20; j++) {
						if (keyHeld[j] > 0) {
							index = j;
						}
					}
					if (index != -1) {
						// A wrong key resets progress to 0 without counting itself as a new start.
						// With 8,16,15,7, pressing 8 then 8 leaves progress at 0, not 1.
						if (keyCodeMap[codeProgress] == index) {
							codeProgress++;
							// Once set, cheated is never cleared here, so this check stops
							// running.
							if (codeProgress == keyCodeMap.length) {
								redraw = true;
								needsRepaint = true;
								cheated = true;
							}
						} else {
							codeProgress = 0;
						}
					}
				}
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
					// Entries are matched by their localized text, so the labels of one language
					// must differ from each other.
					if (selectedItem.equals(texts[6])) {
						setCurrentScreen((byte) 7, currentTime);
					} else if (selectedItem.equals(texts[8])) {
						setCurrentScreen((byte) 13, currentTime);
					} else if (selectedItem.equals(texts[9])) {
						// Only a result of 1 tries the purchase. On success the loop stops and the
						// method returns. If an exception is thrown, the menu is shown again.
						if (DialogUtil.show(messages[16], "", 1, this, frameRenderer) == 1) {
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

			case 7:
				if (keyDown[1] || keyDown[15]) {
					moveDown();
				} else if (keyDown[0] || keyDown[9]) {
					moveUp();
				} else if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					// Difficulty 2 offers screen 9 when a saved game loads. Otherwise it clears
					// stored progress and counters before play starts.
					elapsed = 0L;
					hintsUsed = 0;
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
						deadline2 = 0L;
						score = 0;
						setScreenState((byte) 3, currentTime);
					} else if (selectedItem.equals(texts[15])) {
						// Difficulty 1 goes to category selection (screen 8) instead of starting
						// at once.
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

			case 8:
				if (keyDown[1] || keyDown[15]) {
					moveDown();
				} else if (keyDown[0] || keyDown[9]) {
					moveUp();
				} else if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					// The texts[25] entry starts the game. Any other entry at selectedIndex
					// toggles categoryUnlocked[selectedIndex - 1], so list index 0 is never a
					// category.
					if (!guessedWords[selectedIndex].equals(texts[25])) {
						// toggle the highlighted category
						categoryUnlocked[selectedIndex - 1] = !categoryUnlocked[selectedIndex - 1];
						needsRepaint = true;
						break;
					}
					boolean anySelected = false;
					for (int j = 0; j < 6; j++) {
						if (categoryUnlocked[j]) {
							anySelected = true;
						}
					}
					// Play starts only if at least one of the six categories is on.
					if (anySelected) {
						setScreenState((byte) 3, currentTime);
					}
				} else if (keyHeld[6] > 0) {
					setCurrentScreen((byte) 7, currentTime);
				}
				break;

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

			case 10:
				// && binds tighter than ||, so this breaks unless a confirm key is held and
				// difficulty is 2.
				if (keyHeld[5] <= 0 && keyHeld[4] <= 0 && keyHeld[12] <= 0 || difficulty != 2) {
					break;
				}
				// The score table is offered only if every check passes, in this order. Any
				// failure falls back to the menu.
				if (score > 0 && GameMIDlet.scoresEnabled && confirm(messages[0]) == 1 && openScoreStore()
						&& loadScores((byte) 1)) {
					setCurrentScreen((byte) 11, currentTime);
					break;
				}
				setCurrentScreen((byte) 3, currentTime);
				setScreenState((byte) 2, currentTime);
				break;

			case 11:
				if (keyDown[1] || keyDown[15]) {
					if (isLoaded) {
						// The list scrolls 5 px per step with 27 px rows. cursorX2 is the offset
						// within the top row: fadeStep 32 gives cursorOrigin - 5.
						fadeStep += 5;
						cursorX2 = cursorOrigin - fadeStep % 27;
						if (fadeStep > boardHeight - contentHeight) {
							fadeStep = boardHeight - contentHeight;
							firstPage = gridCount - pageWindow + 1;
							cursorX2 = cursorOrigin - fadeStep % 27;
						}
						// firstPage is the 1-based top row. With firstPage 1, it advances once
						// fadeStep reaches 27.
						if (fadeStep >= firstPage * 27) {
							firstPage++;
							cursorX++;
							if (cursorX > gridCount) {
								cursorX = gridCount;
							}
						}
						needsRepaint = true;
					}
				} else if (keyDown[0] || keyDown[9]) {
					if (isLoaded) {
						fadeStep -= 5;
						if (fadeStep < 0) {
							fadeStep = 0;
						}
						// Stepping back a row puts cursorX on the last visible row. Both values
						// are clamped so firstPage never drops below 1.
						if (fadeStep < (firstPage - 1) * 27) {
							firstPage--;
							cursorX = firstPage + pageWindow - 1;
							if (firstPage <= 0) {
								firstPage = 1;
								cursorX = pageWindow;
							}
						}
						cursorX2 = cursorOrigin - fadeStep % 27;
						needsRepaint = true;
					}
				} else if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					setCurrentScreen((byte) 3, currentTime);
				}
				break;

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
						// A failed open or load keeps this screen.
						if (openScoreStore() && loadScores((byte) 1)) {
							setCurrentScreen((byte) 11, currentTime);
						} else {
							setCurrentScreen((byte) 13, currentTime);
						}
					} else if (selectedItem.equals(texts[48])) {
						if (openScoreStore() && loadScores((byte) 2)) {
							setCurrentScreen((byte) 11, currentTime);
						} else {
							setCurrentScreen((byte) 13, currentTime);
						}
					}
				} else if (keyHeld[6] > 0) {
					setCurrentScreen((byte) 3, currentTime);
				}
				break;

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

			case 18:
				if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					resumeAvailable = false;
					// Discarding the saved game resets all counters before play starts.
					Storage.write(displayTime, 0, 1, 0);
					hintCount = 0;
					hintsUsed = 0;
					elapsed = 0L;
					deadline2 = 0L;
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

		case 4:
			switch (state) {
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
					if (animFrame != -1 && animFrames != 0 && animFrame < animFrames) {
						animFrame++;
						stepAdvanced = true;
						animStart = currentTime;
						animating3 = true;
						break;
					}
					if (animFrame + 1 >= animFrames) {
						// Screen 25 needs the data flag that matches the difficulty. Otherwise
						// screen 24 is shown first.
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
					if (animFrame != -1 && animFrames != 0 && animFrame < animFrames) {
						animFrame++;
						stepAdvanced = true;
						animStart = currentTime;
						animating3 = true;
						break;
					}
					if (animFrame + 1 >= animFrames) {
						setCurrentScreen((byte) 25, currentTime);
					}
				} else if (keyHeld[6] > 0) {
					setScreenState((byte) 5, currentTime);
					setCurrentScreen((byte) 47, currentTime);
				}
				break;

			case 29:
				if (keyHeld[5] > 0 || keyHeld[4] > 0) {
					commitInput();
				} else if (keyHeld[6] > 0) {
					setScreenState((byte) 5, currentTime);
					setCurrentScreen((byte) 47, currentTime);
				} else if (keyHeld[18] > 0) {
					if (cheated) {
						revealWord();
					}
				} else if (keyHeld[19] > 0) {
					// Keys 18 and 19 act only in cheat mode. Key 19 also marks every cell;
					// cellPositions needs at least currentWord.length() rows.
					if (cheated) {
						revealWord();
						for (int j = 0; j < currentWord.length(); j++) {
							cellPositions[j][2] = 1;
						}
					}
				} else if (keyHeld[9] > 0 || keyHeld[10] > 0 || keyHeld[11] > 0 || keyHeld[12] > 0 || keyHeld[13] > 0
						|| keyHeld[14] > 0 || keyHeld[15] > 0 || keyHeld[16] > 0) {
					// Keys 9 to 16 take the typed text from logBuffer and set inputSubmitted.
					inputText = String.valueOf(logBuffer);
					inputSubmitted = true;
				}
				break;

			case 32:
			case 33:
			case 34:
			case 35:
				if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					// The round ends once wrongCount reaches maxWrong, and the end screen depends
					// on difficulty.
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
						// Keeps the remaining tries plus extras at 6 or fewer. With maxWrong 6 and
						// wrongCount 1, extraSlots drops to 1 and maxWrong stays 6. With
						// wrongCount 4, maxWrong becomes 4.
						while (maxWrong - wrongCount + extraSlots > 6) {
							extraSlots = extraSlots - 1;
						}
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

			case 47:
				if (keyDown[1] || keyDown[15]) {
					moveDown();
				} else if (keyDown[0] || keyDown[9]) {
					moveUp();
				} else if (keyHeld[5] > 0 || keyHeld[4] > 0 || keyHeld[12] > 0) {
					if (selectedItem.equals(texts[25])) {
						inputText = "";
						commitInput();
					} else if (selectedItem.equals(texts[14])) {
						setCurrentScreen((byte) 6, currentTime);
					} else if (selectedItem.equals(texts[56]) || selectedItem.equals(texts[12])) {
						// Leaving saves the game on difficulty 2 and writes progress on difficulty
						// 1. It then restores the 300000 ms idle timeout before returning to the
						// menu.
						if (difficulty == 2) {
							saveGame();
						}
						if (difficulty == 1) {
							Storage.write(displayTime, 0, 0, 0);
						}
						idleTimeout = 300000L;
						deadline2 = (int) idleTimeout;
						elapsed = 0L;
						setCurrentScreen((byte) 3, currentTime);
						setScreenState((byte) 2, currentTime);
					}
				} else if (keyHeld[6] > 0) {
					// Going back commits empty input, then returns to screen 29 in group 4.
					inputText = "";
					commitInput();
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

	private void scrollTextUp() {
		// Scrolling is throttled to one step per 300 ms and moves 8 px.
		if (currentTime - lastKeyTime >= 300L) {
			lastKeyTime = currentTime;
			if (isLoaded) {
				scrollOffset -= 8;
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
				needsRepaint = true;
			}
		}
	}

	private void scrollTextDown() {
		if (currentTime - lastKeyTime >= 300L) {
			lastKeyTime = currentTime;
			if (isLoaded) {
				scrollOffset += 8;
				// The lower limit is the height of the visible rows: 20 rows, 5 hidden, height 10
				// and spacing 2 give 180.
				if (scrollOffset >= (board.length - hiddenCols) * (cellMetrics.height + cellMetrics.spacing)) {
					scrollOffset = (board.length - hiddenCols) * (cellMetrics.height + cellMetrics.spacing);
				}
				needsRepaint = true;
			}
		}
	}
}
