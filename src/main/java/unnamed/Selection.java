package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class Selection {

    ClipRegion current;

    void select(ClipRegion a0) {
    }
}
