package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class CharMap {

    static final int HCENTER = 1;

    static final int VCENTER = 2;

    static final int LEFT = 4;

    static final int RIGHT = 8;

    static final int TOP = 16;

    static final int BOTTOM = 32;

    static MIDlet midlet;

    static short fromCode(short a0) { return 0;
    }

    static short toCode(short a0) { return 0;
    }

    static void setup(byte[] a0) {
    }

    static void setup(int a0) {
    }

    static PackedString load(int a0, PackedString a1) { return null;
    }

    static short readShort(byte[] a0, int a1) { return 0;
    }

    static void setFont(Object a0) {
    }

    static int getFontHeight() { return 0;
    }

    static int getLineGap() { return 0;
    }

    static int stringWidth(PackedString a0) { return 0;
    }

    static void drawText(PackedString a0, int a1, int a2, int a3) {
    }

    static Bitmap decode(byte[] a0, int a1, int a2) { return null;
    }

    static Bitmap create(int a0, int a1) { return null;
    }

    static Bitmap fromRgb(int[] a0, int a1, int a2, int a3) { return null;
    }

    static Bitmap loadImage(String a0) { return null;
    }

    static Graphics2 loadScreen() { return null;
    }

    static void paint(Graphics2 a0) {
    }

    static void store(int a0, byte[] a1) {
    }

    static byte[] fetch(int a0) { return null;
    }

    static void remove(int a0) {
    }

    static boolean exists(int a0) { return false;
    }
    static short[] wrapText(PackedString a0, short[] a1, int a2, short a3) { return null;
    }

    static void drawWrappedText(PackedString a0, short[] a1, int a2, int a3, int a4, int a5, int a6) {
    }
}
