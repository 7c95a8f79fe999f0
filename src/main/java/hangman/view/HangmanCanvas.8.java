package hangman.view;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Canvas;

import z.playw.hangman2.GameMIDlet;

public final class HangmanCanvas extends Canvas {

    private static final String[] languageNames = {"LANGUAGE", "LANGUE", "SPRACHE", "LINGUA", "IDIOMA"};
    public static BitmapFont frameRenderer;
    private static SpriteSheet banners;
    private boolean active;
    private long startTime2;
    private long elapsed;
    public long currentTime;
    private GameMIDlet midlet;
    public static byte state;
    public long startTime;
    private byte lastScreenId = -1;
    private int itemCount;
    private int firstLine;
    private boolean inTransition;
    private boolean gameOver;
    public boolean needsRepaint;
    public String message = "";
    public static boolean[] keyDown = new boolean[20];
    public static byte[] keyHeld = new byte[20];
    public static boolean charTableSet = false;
    public static char[][] activeCharTable;
    private boolean contraLoaded = false;
    private boolean finished;
    private int letterCount;
    public byte difficulty = 0;
    private int maxWrong = 6;
    private boolean bonusPending = false;
    private boolean bonusReady = false;
    private int wrongCount = 0;
    private int score;
    private int hintsUsed = 0;
    private byte hintCount = 0;
    private boolean confirmed = false;
    private long idleTimeout = 300000L;
    private long deadline2;
    private long displayTime = 0L;
    private static int frameCounter;
    private boolean animating;
    private boolean canSkip;
    private boolean hasTimeout;
    private boolean flashOn;
    private boolean isLocked;
    private long animOffset;
    private int figureX;
    private int figureStep;
    private int bodyX;
    private int bodyX2;
    private int bodySwing;
    private int gallowsX = 0;
    private static int flashCounter = 0;
    private static boolean flashing2;
    public boolean animating3;
    public long animStart;
    public int lifeCount;
    public int screenDensity = 176;
    public int boardHeight = 0;
    private static String[] messages;
    public static Entry[] animationFrames;
    public static int highlightedRow;
    // XTEA key
    public static int[] checksumKeys = new int[]{0, 0, 0, 0};

    private void updateState() {
        if (!charTableSet) {
            switch (GameMIDlet.language) {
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

        this.deadline2 = this.difficulty == 1 ? this.idleTimeout - this.elapsed : this.elapsed;
        this.displayTime = this.elapsed;

        switch (state) {
            case 20:
                if (this.currentTime - this.startTime >= 500L) {
                    this.setCurrentScreen((byte) 21, this.currentTime);
                }
                break;

            case 21:
                this.bodyX = interpolate(-frameCounter, 0, this.currentTime - this.startTime, 1500L);

                if (this.currentTime - this.startTime >= 1500L) {
                    this.setCurrentScreen((byte) 22, this.currentTime);
                }
                break;

            case 22:
                this.bodyX2 = interpolate(-this.bodySwing, 0, this.currentTime - this.startTime, 500L);

                if (this.currentTime - this.startTime >= 500L) {
                    this.setCurrentScreen((byte) 23, this.currentTime);
                }
                break;

            case 23:
            case 24:
                if (this.animating3) {
                    this.screenDensity = interpolate(this.boardHeight, this.lifeCount, this.currentTime - this.animStart, 2000L);
                    this.isLocked = true;

                    if (this.screenDensity <= this.lifeCount) {
                        this.animating3 = false;
                    }
                }
                break;

            case 25:
                this.bodyX2 = interpolate(0, -this.bodySwing, this.currentTime - this.startTime, 500L);

                if (this.currentTime - this.startTime >= 500L) {
                    this.setCurrentScreen((byte) 26, this.currentTime);
                }
                break;

            case 26:
                if (this.currentTime - this.startTime >= 0L) {
                    this.setCurrentScreen((byte) 27, this.currentTime);
                }
                break;

            case 27: {
                long elapsed2 = this.currentTime - this.startTime;
                this.gallowsX = interpolate(-15, 0, elapsed2, 2000L);
                this.figureX = interpolate(132, 132 - this.figureStep, elapsed2, 2000L);

                if (flashing2) {
                    flashCounter++;
                    if (flashCounter % 2 == 0) {
                        this.flashOn = !this.flashOn;
                    }
                }

                if (elapsed2 >= 666L && elapsed2 < 1332L) {
                    this.animOffset = elapsed2 - 666L;
                    flashing2 = false;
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
                    if (this.difficulty == 1 && this.deadline2 < 0L) {
                        this.setCurrentScreen((byte) 37, this.currentTime);
                    }
                }
                break;

            case 31:
                if (this.currentTime - this.startTime >= 250L && this.bonusReady) {
                    if (this.finished) {
                        this.bonusPending = true;
                        this.setCurrentScreen((byte) 39, this.currentTime);
                    } else {
                        this.setCurrentScreen((byte) 29, this.currentTime);
                    }
                }
                break;

            case 32:
                if (this.currentTime - this.startTime >= 1500L) {
                    if (this.difficulty == 1 && (this.wrongCount >= this.maxWrong || this.deadline2 < 0L)) {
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
                    if (this.difficulty == 1 && (this.wrongCount >= this.maxWrong || this.deadline2 < 0L)) {
                        this.checkRecord();
                        this.setCurrentScreen((byte) 37, this.currentTime);
                    } else if (this.difficulty == 2 && this.wrongCount >= this.maxWrong) {
                        this.setCurrentScreen((byte) 38, this.currentTime);
                        this.saveGame();
                    } else {
                        this.setCurrentScreen((byte) 34, this.currentTime);
                    }
                } else {
                    this.bodyX2 = interpolate(-this.bodySwing, 0, this.currentTime - this.startTime, 500L);
                    this.figureX = interpolate(132 - this.figureStep, 132, this.currentTime - this.startTime, 500L);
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
                    this.bodyX2 = interpolate(0, -this.bodySwing, this.currentTime - this.startTime, 500L);
                    this.figureX = interpolate(132, 132 - this.figureStep, this.currentTime - this.startTime, 500L);
                }
                break;

            case 36:
                if (this.currentTime - this.startTime >= 1500L) {
                    this.setCurrentScreen((byte) 29, this.currentTime);
                }
                break;

            case 37:
            case 38:
                if (this.currentTime - this.startTime >= 3000L) {
                    Storage.saveResult(this.displayTime, 0, 0, 0);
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
                this.bodyX2 = interpolate(-this.bodySwing, 0, elapsed2, 1000L);
                this.figureX = interpolate(132 - this.figureStep, 132, elapsed2, 750L);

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
                this.bodyX2 = interpolate(0, -this.bodySwing, elapsed2, 940L);

                if (elapsed2 >= 1000L) {
                    this.startNewWord();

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
                this.figureX = interpolate(132, 132 - this.figureStep, elapsed2, 500L);

                if (flashing2) {
                    flashCounter++;
                    if (flashCounter % 2 == 0) {
                        this.flashOn = !this.flashOn;
                    }
                }

                if (elapsed2 >= 666L && elapsed2 < 1332L) {
                    this.animOffset = elapsed2 - 666L;
                    flashing2 = false;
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

    private int askChoice(String message) {
        return DialogUtil.showDialog(message, "", 1, this, frameRenderer);
    }

    private void waitForRequest(String message, Thread t) throws Exception {
        DialogUtil.showProgress(message, "", this, t, frameRenderer);
    }

    private void showMessage(String message) {
        DialogUtil.showDialog(message, "", 0, this, frameRenderer);
    }

    private String fetchText(String message, int varId, int maxLen) {
        activeCharTable = keypadCharsPrimary;
        charTableSet = false;
        return DialogUtil.readText(message, "", this, varId, maxLen, frameRenderer);
    }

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

    private boolean enterCode() {
        GameMIDlet.enteredCode = this.fetchText(messages[5], 3, 8);
        return !GameMIDlet.enteredCode.equals("") ? this.confirmCode() : false;
    }

    private boolean confirmCode() {
        Storage d = null;
        boolean success = false;

        try {
            while (!success) {
                d = new Storage(2, new ByteArrayOutputStream());
                Thread t = new Thread(d);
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

    private static byte[] hexToBytes(String hexStr) {
        byte[] bytes = new byte[hexStr.length() / 2];

        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
        }

        return bytes;
    }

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
        int v0 = (data[pos++] & 255 | (data[pos++] & 255) << 8 | (data[pos++] & 255) << 16 | data[pos++] << 24);
        int v1 = (data[pos++] & 255 | (data[pos++] & 255) << 8 | (data[pos++] & 255) << 16 | data[pos] << 24);
        int remaining = 32;

        if (!decrypt) {
            for (int sum = 0; remaining-- > 0; v1 += (v0 << 4 ^ v0 >> 5) + v0 ^ sum + checksumKeys[sum >> 11 & 3]) {
                v0 += (v1 << 4 ^ v1 >> 5) + v1 ^ sum + checksumKeys[sum & 3];
                sum -= 1640531527;
            }
        } else {
            int sum = -957401312;

            while (remaining-- > 0) {
                v1 -= (v0 << 4 ^ v0 >> 5) + v0 ^ sum + checksumKeys[sum >> 11 & 3];
                sum += 1640531527;
                v0 -= (v1 << 4 ^ v1 >> 5) + v1 ^ sum + checksumKeys[sum & 3];
            }
        }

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
        public int index;
        public String code;
        public String name;
        public int value;
    }
}
