package hangman.view;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.hangman2.GameMIDlet;

public final class HangmanCanvas extends Canvas {

	private static final String[] languageNames = { "LANGUAGE", "LANGUE", "SPRACHE", "LINGUA", "IDIOMA" };
	
	private static String[] texts, optionTexts;
	private static String[][] cachedLines = new String[6][];

	public static BitmapFont sysFont, sfxFont;
	private static SpriteSheet menuSprites;
	public static SpriteSheet fontDefault;
	private static Image backgroundImage;

	private boolean active;
	private long elapsedTime2, deadline, elapsed, elapsed2, currentTime2;

	public long currentTime;
	public static byte screenState = 0, state;

	public long startTime;
	private int itemCount;
	private boolean inTransition, dirty, hintShown, muted, clearBoard, animating4;
	public boolean needsRepaint;
	private byte menuCursor = 0;

	public static boolean[] keyDown = new boolean[20];
	public static byte[] keyHeld = new byte[20];
	public static byte[] keyPressPending = new byte[20];
	public static final StringBuffer logBuffer = new StringBuffer();
	public static int maxInputLength = 8;
	public static boolean textInputEnabled = false;
	public static char[][] keyCharacters;
	public static long lastKeyTime;
	public static int charIndex, lastKeyCode, playwX, playwY, playwWidth, playwHeight, introCounter;
	public static long introStepTime;
	public static int difficulty2 = 0;
	public static int keyboardX, keyboardY, keyboardHeight;
	public static Image logoImage, keyboardImage;
	private static byte initStep = 0;
	private boolean isLoaded;
	private static boolean busy = false, checking = false;
	private boolean canQuit;
	public boolean redraw;
	private int spriteButtonX, optionsLabelX, helpButtonX, spriteButtonY, playButtonY, labelY, helpButtonY;
	public int canvasWidth, creditX, statusBarHeight;

	public final void paintPlayButton(Graphics g) {
		clipScreen(g);
		if (state != 1) {
			menuSprites.draw(g, 1, 8, playButtonY, (byte) 0, 6);
		} else {
			sfxFont.drawText(g, texts[0], 8, playButtonY, 6);
		}
	}

	private void paintMenusprite(Graphics g) {
		clipScreen(g);
		menuSprites.draw(g, 2, spriteButtonX, spriteButtonY, (byte) 0, 10);
	}

	public final void paintOptionsButton(Graphics g) {
		clipScreen(g);
		if (state != 1) {
			menuSprites.draw(g, 3, spriteButtonX, spriteButtonY, (byte) 0, 10);
		} else {
			// Right-align the label once the texts are loaded
			if (optionsLabelX == 0 && texts != null) {
				// Cached after the first call; zero means not yet measured. A 40 px label lands at
				// 132 - 40 - 8 = 84.
				optionsLabelX = 132 - sfxFont.stringWidth(texts[1].toCharArray()) - 8;
			}
			sfxFont.drawText(g, texts[1], optionsLabelX, labelY, 6);
		}
	}

	public final void paintCreditButton(Graphics g) {
		clipScreen(g);
		sfxFont.drawText(g, "C", creditX, labelY, 10);
	}

	private void paintHelpButton(Graphics g) {
		clipScreen(g);
		menuSprites.draw(g, 0, helpButtonX, helpButtonY, (byte) 0, 1 | 2);
	}

	private void paintMenu(Graphics g) {
		clipScreen(g);
		drawBottomBar(g);
		// Only one of muted, clearBoard and canQuit is painted, in that priority order.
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
	 * All drawing assumes a fixed 132x176 screen.
	 */
	public static void clipScreen(Graphics g) {
		g.setClip(0, 0, 132, 176);
	}

	public final void repaintNow() {
		this.repaint();
		// Blocks until the paint has finished, so each frame is drawn before the next logic step.
		this.serviceRepaints();
	}

	public final void paintEffects(Graphics g) {
		clipScreen(g);
		fontDefault.draw(g, 0, (currentTime - startTime), 0, 0, true);
	}

	public final void paintBackground(Graphics g) {
		clipScreen(g);
		if (state == 2) {
			g.drawImage(backgroundImage, 0, 0, 16 | 4);
		} else if (inTransition) {
			clipScreen(g);
			g.setColor(0x990000); // dark red
			// Fills only the band inside the bars from paintBars. With canvasWidth 20 and
			// statusBarHeight 16 it covers rows 23..156, between the cyan lines at 22 and 157.
			g.fillRect(0, canvasWidth + 3, 132, (176 - statusBarHeight)
					- canvasWidth - 6);
		} else {
			g.setColor(0x000000); // black
			g.fillRect(0, 0, 132, 176);
		}
	}

	public final void paintBars(Graphics g) {
		clipScreen(g);
		int y1 = canvasWidth;
		int y2 = 176 - statusBarHeight;
		g.setColor(0xFFCC00); // yellow
		g.drawLine(0, y1, 132, y1);
		g.drawLine(0, y2 - 1, 132, y2 - 1);
		g.setColor(0xFFFF); // cyan
		g.drawLine(0, y1 + 2, 132, y1 + 2);
		g.drawLine(0, y2 - 3, 132, y2 - 3);
	}

	public final void hideNotify() {
		// A visibility change in screen state 4, state 29 forces the switch to state 5 and screen
		// 47.
		if (screenState == 4 && state == 29) {
			this.setScreenState((byte) 5, this.currentTime);
			this.setCurrentScreen((byte) 47, this.currentTime);
		}
		// The display may have been covered, so the next frame repaints everything.
		this.needsRepaint = true;
		this.redraw = true;
	}

	public final void showNotify() {
		if (screenState == 4 && state == 29) {
			this.setScreenState((byte) 5, this.currentTime);
			this.setCurrentScreen((byte) 47, this.currentTime);
		}
		this.needsRepaint = true;
		this.redraw = true;
	}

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
		case 1:
			busy = false;
			if (GameMIDlet.languageIndex == -1) {
				// Both branches load the same resources; only the language load and the next
				// screen differ.
				initStep += (byte) 5;
				loadBackground();
				this.loadResources();
				this.loadLogo();
				this.setCurrentScreen((byte) 0, this.currentTime);
			} else {
				loadLanguage(GameMIDlet.languageIndex);
				initStep += (byte) 5;
				loadBackground();
				this.loadResources();
				this.loadLogo();
				this.setCurrentScreen((byte) 3, this.currentTime);
			}

			this.setScreenState((byte) 2, this.currentTime);
			this.initialize();
			break;
		case 2:
			checkIdleTimeout();
			this.menuCursor = (byte) 0;
			break;
		case 3:
			this.repaintNow();
			this.setupScreen2();
			if (canContinue()) {
				this.setCurrentScreen((byte) 20, this.currentTime);
				this.setScreenState((byte) 4, this.currentTime);
			}
			busy = false;
			break;
		case 4:
			this.updateGame();
		}
	}

	public final void gameLoop() {
		int isDrawing = 0;
		for (this.active = true; this.active;) {
			isDrawing = 0;
			this.elapsedTime2 += this.measureFrameTime();
			// Run fixed 60 ms logic steps for the accumulated time
			for (; this.elapsedTime2 > 60L; this.elapsedTime2 -= 60L) {
				this.deadline = this.deadline + 60L;
				flushKeyPresses();
				this.updateState(60L);
				isDrawing = 1;
			}
			long nn = System.currentTimeMillis();
			// elapsed2 gains wall-clock time only while state is 29, 32, 31 or 36; in every other
			// state that time is skipped.
			if (state == 29 || state == 32 || state == 31 || state == 36) {
				this.elapsed2 = this.elapsed2 + (nn - this.elapsed);
			}
			this.elapsed = nn;
			// Repaint only when at least one logic step ran, so frames with no update cost no
			// drawing.
			if (isDrawing != 0) {
				this.repaintNow();
			}
			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private static final String replaceAll(String text, String search, String replacement) {
		if (text.length() == 0) {
			return text;
		}
		int searchLength = search.length();
		// An empty search must return early, because indexOf("") is always 0 and the loop would
		// never shrink the text.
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
		String[] lines = null;
		try {
			byte[] data = ResourceLoader.instance().loadBytes(path);
			Vector list = new Vector();
			ByteArrayInputStream in = new ByteArrayInputStream(data);
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int read;
			// Only LF-terminated lines are kept; bytes after the last LF are dropped.
			while ((read = in.read()) != -1) {
				if (read != 10) {
					line.write(read);
				}
				if (read == 10) {
					list.addElement(new String(line.toByteArray(), "ISO-8859-1"));
					line.reset();
				}
			}
			lines = new String[list.size()];
			for (int i6 = 0; i6 < list.size(); i6++) {
				lines[i6] = (String) list.elementAt(i6);
				if (lines[i6].endsWith("\r")) {
					lines[i6] = replaceAll(lines[i6].substring(0, lines[i6].length() - 1), "\u00ac", "\n");
				}
				lines[i6] = lines[i6].toUpperCase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null if the resource could not be read.
		return lines;
	}

	// Linear interpolation in 16.16 fixed point
	private static int interpolate(int from, int to, long time, long duration) {
		// A zero duration never reaches the division: time <= 0 returns from, and any positive
		// time is >= 0 and returns to.
		if (time <= 0L) {
			return from;
		}
		if (time >= duration) {
			return to;
		}
		// 16.16 fixed point: 0 to 100 at time 30 of 60 gives (30<<16)/60 = 32768, times 100 is
		// 3276800, shifted right by 16 is 50.
		return (int) (from + ((time << 16) / duration * (to - from) >> 16));
	}

	private static int randomBetween(int min, int max) {
		Random random = new Random();
		return Math.abs(random.nextInt()) % (max - min + 1) + min;
	}

	public final void keyPressed(int keyCode) {
		handleKey(keyCode, true);
	}

	public final void keyReleased(int keyCode) {
		handleKey(keyCode, false);
	}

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

	private static void handleKey(int keyCode, boolean pressed) {
		// Key events are ignored unless busy is set.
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
		// Keys without a game action fall back to the keypad codes: '#' to slot 18, '*' to 19,
		// '0'..'9' to 7..16. Slots stay within the 20-entry arrays.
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
			// Text entry runs only in screen state 2, or in state 4 while checking is set.
			if (textInputEnabled && (screenState == 4 && checking || screenState == 2)) {
				if (keyCode == 9 && logBuffer.length() > 0) {
					logBuffer.deleteCharAt(logBuffer.length() - 1);
				}
				int digit = keyDigit(keyCode);
				if (digit != -1) {
					long now = System.currentTimeMillis();
					char[] chars = keyCharacters[digit];
					if (chars.length != 0) {
						// Multi-tap: the same key within a second cycles the last character
						if (now - lastKeyTime < 1000L && lastKeyCode == keyCode) {
							charIndex = (charIndex + 1) % chars.length;
							logBuffer.deleteCharAt(logBuffer.length() - 1);
						} else {
							charIndex = 0;
						}
						// With a one-character limit, a new key replaces the existing character
						// instead of being rejected.
						if (maxInputLength == 1 && logBuffer.length() == 1) {
							logBuffer.deleteCharAt(0);
						}
						if (logBuffer.length() < maxInputLength) {
							logBuffer.append(chars[charIndex]);
						}
						lastKeyTime = now;
						lastKeyCode = keyCode;
					}
				}
			}
		}
	}

	// Moves the key presses collected since the last tick into keyHeld
	public static void flushKeyPresses() {
		for (int i6 = 0; i6 < 20; i6++) {
			keyHeld[i6] = 0;
		}
		for (int i6 = 0; i6 < 20; i6++) {
			// Clears every pending count to zero; keyHeld is nonzero only for keys pressed since
			// the previous tick.
			while (keyPressPending[i6] > 0) {
				keyHeld[i6] += keyPressPending[i6]--;
			}
		}
	}

	private static void loadImages() {
		logoImage = ResourceLoader.instance().loadImage("playw.png");
		playwWidth = logoImage.getWidth();
		playwHeight = logoImage.getHeight();
		// Centres the logo: a 60 px wide image gets x = 66 - 30 = 36.
		playwX = (132 / 2) - (playwWidth / 2);
		playwY = (176 / 2) - (playwHeight / 2);
		keyboardImage = ResourceLoader.instance().loadImage("zed.png");
		keyboardHeight = keyboardImage.getHeight();
		keyboardX = 37;
		keyboardY = (176 / 2) - (keyboardHeight / 2);
	}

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

	private void nextStage() {
		// Records when the step began, for the timed waits in updateStage.
		introStepTime = this.currentTime2;
		difficulty2++;
	}

	/**
	 * Draws height rows, each one pixel higher and starting one pixel further right, forming a
	 * right triangle.
	 */
	private static void fillSlant(Graphics g, int x1, int y1, int height) {
		for (int i6 = 0; i6 < height; i6++) {
			g.drawLine(x1 + i6, y1 - i6, x1 + height, y1 - i6);
		}
	}

	/**
	 * Lines every 2 px: height/2 horizontal lines and width/2 vertical ones.
	 */
	private static void drawHatch(Graphics g, int x, int y, int width,
			int height) {
		int spacing = 2;
		int tmp = height >> 1;
		for (int i6 = 0; i6 < tmp; i6++) {
			g.drawLine(x, y + spacing * i6, x + width, y + spacing * i6);
		}
		tmp = width >> 1;
		for (int i6 = 0; i6 < tmp; i6++) {
			g.drawLine(x + spacing * i6, y, x + spacing * i6, y + height);
		}
	}

	// Draws the current step of the intro splash sequence
	private void paintStage(Graphics g) {
		switch (difficulty2) {
		case 0:
			break;
		case 1:
			g.setColor(0x99CC00); // green
			g.fillRect(0, 0, 132, 176);
			g.drawImage(keyboardImage, keyboardX, keyboardY, 16 | 4);
			break;
		case 2:
			g.setColor(0x000000); // black
			// The frame uses 59 as the image width, while drawHatch reads the real width.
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
		switch (difficulty2) {
		case 0:
			loadImages();
			nextStage();
			break;
		case 1:
			if (this.currentTime2 - introStepTime > 1000L) {
				nextStage();
			}
			break;
		case 2:
			introCounter += 2;
			// The frame lines grow 2 px per tick until they pass both the left and top margins.
			// The counter is then reset for the next step.
			if (introCounter > keyboardX && introCounter > keyboardY) {
				nextStage();
				introCounter = 0;
			}
			break;
		case 3:
			// Paints one of eight black rectangles every 100 ms, then moves on 100 ms after the
			// last one.
			if (this.currentTime2 - introStepTime > 100L && introCounter < 8) {
				introCounter++;
				introStepTime = this.currentTime2;
			}
			if (introCounter >= 8 && this.currentTime2 - introStepTime > 100L) {
				nextStage();
			}
			break;
		case 4:
			if (this.currentTime2 - introStepTime > 100L) {
				nextStage();
			}
			break;
		case 5:
			if (this.currentTime2 - introStepTime > 100L) {
				nextStage();
			}
			break;
		case 6:
			if (this.currentTime2 - introStepTime > 100L) {
				nextStage();
			}
			break;
		case 7:
			// Last intro step: leaves the intro and frees its images.
			setScreenState((byte) 1, System.currentTimeMillis());
			unloadImages();
			break;
		}
	}
}
