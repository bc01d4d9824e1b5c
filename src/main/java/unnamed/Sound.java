package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class Sound {

    static Sound getInstance() { return null;
    }

    void register(Sfx a0) {
    }

    void play(int a0) {
    }

    void stop() {
    }
}
