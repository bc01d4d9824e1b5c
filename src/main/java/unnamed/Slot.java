package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class Slot {

    int x;

    int y;

    int flags;

    int route;
}
