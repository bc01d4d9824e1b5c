package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class TeamInfo {

    PackedString name;

    int[] tileX;

    int[] tileY;
}
