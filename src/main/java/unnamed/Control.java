package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class Control {

    static boolean cuePending;

    static boolean overlayPending;

    static boolean hasItem;

    static int pickState;

    static void setDelay(int a0) {
    }

    static void setBusy(boolean a0) {
    }

    static boolean isBusy() { return false;
    }

    static void setLocked(boolean a0) {
    }

    static void unlock() {
    }

    static void clear() {
    }

    static void update() {
    }

    static boolean handleInput(int a0) { return false;
    }

    static boolean canConfirm() { return false;
    }

    static void showHint(int a0) {
    }

    static void hideAll() {
    }

    static void closeMenu() {
    }

    static void openSummary() {
    }

    static void resetMenus() {
    }

    static void setup() {
    }

    static void drawOverlay(Graphics2 a0) {
    }

    static void drawTop(Graphics2 a0) {
    }

    static void drawHud(Graphics2 a0) {
    }

    static void drawCue(Graphics2 a0) {
    }
}
