package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class Controls {

    static Point3 cursor;

    static int pressed;

    static int selected;

    static void setMask(int a0) {
    }

    static void clearMask() {
    }

    static void update() {
    }

    static void select(int a0) {
    }

    static void release() {
    }

    static void resetAll() {
    }
}
