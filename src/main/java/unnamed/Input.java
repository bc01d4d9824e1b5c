package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class Input {

    static Rect pressedKeys;

    static void register(Actor a0) {
    }

    static void draw(Graphics2 a0) {
    }

    static void poll() {
    }

    static void reset() {
    }
}
