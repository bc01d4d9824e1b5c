package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class TableData {

    static TableData[][] attributes;

    int value;
}
