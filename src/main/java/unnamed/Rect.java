package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class Rect {

    int x;

    int y;

    int width;

    int height;

    int right;

    int bottom;

    Rect() {
    }

    Rect(int a0, int a1, int a2, int a3) {
    }

    void set(int a0, int a1, int a2, int a3) {
    }

    void set(Rect a0) {
    }

    void move(int a0, int a1, boolean a2) {
    }

    void paint(Graphics2 a0) {
    }

    boolean contains(Vec2 a0) { return false;
    }

    boolean matches(Rect a0) { return false;
    }

    void begin(Graphics2 a0) {
    }
}
