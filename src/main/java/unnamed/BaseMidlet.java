package unnamed;

import javax.microedition.midlet.MIDlet;

/** MIDlet base: the host Engine, the stall limits of render, and the pause/resume/destroy hooks. */
public abstract class BaseMidlet extends MIDlet {

    static Engine host;

    /** A frame gap longer than this (ms) counts as a stall. */
    static long maxGap = 1000;

    /** Game time a stall advances (ms). */
    static long offsetStep = 100;

    public static String getProperty(String key) {
        return CharMap.midlet.getAppProperty(key);
    }

    /** Releases everything as on destroy; the caller calls notifyDestroyed. */
    public static void shutdown() {
        ((BaseMidlet) CharMap.midlet).destroyApp(true);
    }

    protected void startApp() {
        host.refresh();
    }

    /** Halts the loop and sound until startApp; saves the shown screen and the weights. */
    protected void pauseApp() {
        if (host != null) {
            host.halted = true;
            host.suspend();
        }
        Sound.getInstance().stop();
        GameHost.saveOnPause();
    }

    protected void destroyApp(boolean unconditional) {
    }
}
