package hangman.view;

/**
 * Turns the host's key codes into the game actions that HangmanCanvas.handleKey expects: 0 left
 * soft key, 1 right soft key, 2 select, 3 right, 4 left, 5 up, 6 down, 9 clear; -1 for any
 * other key, such as the digits, '*' and '#'.
 */
public final class KeyMapper {

    /**
     * Only these eight negative codes are mapped. Every other code, positive or negative, gives
     * -1.
     */
    public static int toGameKey(int keyCode) {
        switch (keyCode) {
            case -6:
                return 0;
            case -7:
                return 1;
            case -5:
                return 2;
            case -4:
                return 3;
            case -3:
                return 4;
            case -1:
                return 5;
            case -2:
                return 6;
            case -8:
                return 9;
            default:
                return -1;
        }
    }
}
