package unnamed;

/**
 * The QA menu of the play-calling board (PlayScreen state 2): after keyUp, keyDown, keyOk, keyBack
 * the keys edit the clock, the down and the scores in the scoreboard boxes itemB..itemF.
 * The keys are ones the board ignores ('3', '9', '1', '7').
 */
final class CheatMenu {

    static boolean active = true;

    static boolean showing;

    static int highlight = 0xFF0000;

    static int blink;

    static int step;

    static final int keyUp = 1024;

    static final int keyDown = 65536;

    static final int keyOk = 256;

    static final int keyBack = 16384;

    static final Rect itemB = new Rect();

    static final Rect itemC = new Rect();

    static final Rect itemD = new Rect();

    static final Rect itemE = new Rect();

    static final Rect itemF = new Rect();

    static Rect current;
}
