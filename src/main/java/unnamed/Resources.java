package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class Resources {

    Resources(int a0) {
    }

    int size() { return 0;
    }

    int read(byte[] a0, int a1, int a2) { return 0;
    }

    long skip(long a0) { return 0;
    }

    void close() {
    }

    static byte[] readBytes(int a0) { return null;
    }
}
