package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class Table {

    static TeamInfo[] entries;

    static void flush() {
    }
}
