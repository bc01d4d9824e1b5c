package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

public abstract class BaseMidlet extends MIDlet {

    static Engine host;

    static long maxGap;

    static long offsetStep;

    public static String getProperty(String a0) { return null;
    }

    public static void shutdown() {
    }

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean a0) {
    }
}
