package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class PlayerEntity {

    Point3 position;

    Agent agent;

    Label label;

    int state;

    int status;

    int slotIndex;

    int targetSlot;

    int group;

    boolean benched;

    boolean lockedFlag;

    void reset(int a0) {
    }

    void selectAction(int a0) {
    }

    void press(int a0) {
    }

    int distanceTo(int a0) { return 0;
    }

    int scoreAt(Vec2 a0) { return 0;
    }

    boolean canReach(int a0) { return false;
    }

    boolean isBusy(boolean a0) { return false;
    }

    void release() {
    }
}
