package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class Debug {

    static int depth;

    static int mode;

    static int nextScreen;

    static boolean ready;

    static boolean restartFlag;

    static boolean running;

    static int[] debugCounts;

    static int[] panelImageIds;

    static Bitmap backgroundTile;

    static Graphics2 debugImage;

    static Font defaultFont;

    static Rect textRect;

    static boolean isEnabled() { return false;
    }

    static boolean isValid(int a0) { return false;
    }

    static void report(String a0, int a1) {
    }

    static void open() {
    }

    static void close() {
    }

    static void resume() {
    }

    static void suspend() {
    }

    static void release() {
    }

    static void skip() {
    }

    static void restart() {
    }

    static void setLevel(int a0) {
    }

    static void tick(long a0) {
    }

    static void drawOverlay(Graphics2 a0) {
    }

    static void dispatch(ClipRegion a0) {
    }
}
