package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class ClipRegion {

    Rect rect;

    int value;

    int extra;

    int id;

    ClipRegion(Rect a0, int a1) {
    }

    ClipRegion(Rect a0, int a1, int a2, int a3) {
    }
}
