package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class PlayerInfo {

    int id;

    int flags;

    int distance;

    int category;

    int layout;

    PackedString name;

    Slot[] players;
}
