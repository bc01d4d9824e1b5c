package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class Label {

    PackedString text() { return null;
    }
}
