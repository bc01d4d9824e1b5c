package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class HudPanel {

    static Rect viewport;

    static Rect messageRect;

    static Bitmap cornerIcon;

    static PackedString hintBuffer;

    static PackedString subBuffer;

    static PackedString slideBuffer;

    static int hudX;

    static int hudY;

    static int bottomY;

    static int panelFlags;

    static int buttonMode;

    static int pendingMsg;

    static int slideStep;

    static int slideX;

    static int slideHeight;

    static boolean menuOpen;

    static boolean pendingFlag;

    static boolean showAlt;

    static boolean altFlag;

    static boolean showBadge;

    static void init() {
    }

    static boolean isOpen() { return false;
    }

    static void openPanel(int a0, boolean a1) {
    }

    static void closePanel() {
    }

    static void resetPanel() {
    }

    static void confirmPanel() {
    }

    static void finishPanel() {
    }

    static void refresh() {
    }

    static void update() {
    }

    static void advance() {
    }

    static void settle() {
    }

    static int offsetX() { return 0;
    }

    static int offsetY() { return 0;
    }

    static void drawBase(Graphics2 a0, int a1, int a2) {
    }

    static void drawMenu(Graphics2 a0) {
    }

    static void drawBadge(Graphics2 a0) {
    }

    static void drawBar(Graphics2 a0) {
    }

    static void drawFrame(Graphics2 a0) {
    }

    static void drawOverlay(Graphics2 a0) {
    }

    static void drawOverlayBar(Graphics2 a0) {
    }

    static void setupImages() {
    }

    static void setupState() {
    }

    static void setupFonts() {
    }

    static void setupIcons() {
    }
}
