package unnamed;

import com.ea.game.MainMIDlet;

import javax.microedition.lcdui.Display;

/**
 * The host object (BaseMidlet.host): game clock, pause flag, and the frame loop on its own thread
 * (render, events, game tick, flush, about 20 frames a second).
 */
public final class Engine implements Runnable {

    private static final int FRAME_MS = 50;

    private static GameScreen canvas;

    private static MainMIDlet app;

    private static Thread thread;

    private static volatile boolean running;

    long startTime = System.currentTimeMillis();

    volatile boolean paused;

    /** Set while the MIDlet is paused (pauseApp until startApp). */
    volatile boolean halted;

    void refresh() {
        paused = false;
        halted = false;
        GameScreen.resetInput();
    }

    void suspend() {
        paused = true;
    }

    /** First call: builds the canvas and starts the loop; later calls (after a pause) resume. */
    public static void launch(BaseMidlet midlet, MainMIDlet main) {
        if (thread != null) {
            main.resume(false);
            return;
        }
        CharMap.midlet = midlet;
        app = main;
        BaseMidlet.host = new Engine();
        canvas = new GameScreen();
        main.resume(true);
        Display.getDisplay(midlet).setCurrent(canvas);
        running = true;
        thread = new Thread(BaseMidlet.host);
        thread.start();
    }

    public void run() {
        try {
            canvas.start();
            while (running) {
                long t0 = System.currentTimeMillis();
                // A paused game whose canvas is shown resumes, unless pauseApp halted it.
                if (paused && !halted && canvas.isShown()) {
                    refresh();
                }
                if (!paused) {
                    canvas.render();
                    canvas.processEvents();
                    GameHost.advanceTime(GameScreen.now());
                    canvas.flushGraphics();
                }
                Thread.sleep(Math.max(1, FRAME_MS - (System.currentTimeMillis() - t0)));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (running) {
                app.quit();
            }
        }
    }

    /** Stops the loop and sound and releases the menus and fonts. */
    public static void releaseResources() {
        running = false;
        Sound.getInstance().stop();
        Thread t = thread;
        thread = null;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
            }
        }
        try {
            GameHost.releaseGame();
        } catch (Throwable e) {
        }
    }

    /** Writes the learned play weights to record 18. */
    public static void saveState() {
        Layout.offset = 0;
        BoardScreen.saveState();
        if (Layout.offset > 0) {
            ResourceManager.saveRecord(18, Layout.saveData, Layout.offset);
        }
    }
}
