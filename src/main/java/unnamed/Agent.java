package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class Agent {

    int controlMode;

    int nextSlot() { return 0;
    }

    boolean isGoalie() { return false;
    }

    void moveTo(int a0, int a1, int a2) {
    }
}
