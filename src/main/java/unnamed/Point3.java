package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class Point3 {

    int x;

    int y;

    int z;
}
