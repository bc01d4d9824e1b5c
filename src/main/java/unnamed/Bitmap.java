package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class Bitmap {

    Image image;

    Graphics2 graphics() { return null;
    }

    void getRgb(int[] a0, int a1, int a2, int a3, int a4, int a5) {
    }
}
