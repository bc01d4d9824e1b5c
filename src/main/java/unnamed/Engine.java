package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

public final class Engine {

    long startTime;

    boolean paused;

    void refresh() {
    }

    void suspend() {
    }

    public static void launch(MIDlet a0, BaseMidlet a1) {
    }

    public static void releaseResources() {
    }

    public static void saveState() {
    }
}
