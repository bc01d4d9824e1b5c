package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class Font {

    Object value;

    Font(int a0, int a1, byte[] a2) {
    }

    int getHeight() { return 0;
    }

    void drawString(PackedString a0, int a1, int a2, int a3, int a4, int a5) {
    }

    int measure(PackedString a0) { return 0;
    }
}
