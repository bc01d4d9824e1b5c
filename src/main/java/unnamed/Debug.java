/*
 * Runs a screen state machine from a per-frame tick. tick runs the current mode's update, catching
 * runtime exceptions and reporting them with the mode number, then applies the one pending screen
 * request. A switch resets input and screenTicks, tears the game down when leaving mode 5, and
 * calls enter to build the new screen. Boot loads resources and asks for the main menu, which
 * leads to the game, the two text pages or the shop; each of those returns to the menu.
 */
package unnamed;

import com.ea.game.MainMIDlet;

/**
 * The screen controller: boot (mode 0), main menu (4), game (5), text pages (29, 33) and the
 * More Games shop (34). Screens update in tick and draw in drawOverlay; switches asked for with
 * requestScreen happen at the end of the tick. Also the load guard and error report of the loaders.
 */
final class Debug {

    private static final int T_MAIN_MENU = 226;

    private static final int T_MORE_GAMES = 227;

    /**
     * Frames since the last switch, capped at 3 by tick.
     */
    static int screenTicks;

    static int mode;

    /**
     * Text page (29 or 33) that the next entry to mode 4 opens instead of the menu; enter clears
     * it.
     */
    static int nextScreen;

    static boolean ready;

    static boolean restartFlag;

    static boolean running;

    static int[] debugCounts = new int[2];

    static int[] panelImageIds = {165};

    static Bitmap backgroundTile;

    static Graphics2 offscreenGraphics;

    static Font defaultFont;

    static Rect textRect = new Rect();

    private static boolean loadOk = true;

    private static boolean skipKey;

    /**
     * Mode asked for by requestScreen, or -1 for none; a later request in the same tick replaces
     * an earlier one.
     */
    private static int pending = -1;

    /**
     * Play time summed from tick's dt and passed to PlayScreen.updateFrame; nothing here resets it
     * between games.
     */
    private static long gameTime;

    static boolean isEnabled() {
        return loadOk;
    }

    /** Player indices: -1 means none. */
    static boolean isValid(int i) {
        // Valid indices are 0 to 21, so -1 and 22 or more give false.
        return i >= 0 && i < 22;
    }

    static void report(String file, int line) {
        System.out.println("!! " + file + ":" + line);
    }

    static void open() {
        mode = 0;
        screenTicks = 0;
        pending = -1;
        running = false;
        nextScreen = 0;
        GameMenu.itemList.cursor = new Selection();
    }

    static void close() {
    }

    static void resume() {
        screenTicks = 0;
    }

    static void suspend() {
        Sfx.stopEffects();
        if (running)
            Engine.saveState();
    }

    static void release() {
        // From here on isEnabled reports false; nothing shown sets it back.
        loadOk = false;
        offscreenGraphics = null;
        backgroundTile = null;
        if (mode == 5) {
            ImageCache.release();
            BoardScreen.clearRefs();
            running = false;
        }
    }

    /** The main menu's key completed a hidden shop override sequence. */
    static void skip() {
        skipKey = true;
    }

    static void restart() {
        restartFlag = true;
    }

    static void requestScreen(int m) {
        pending = m;
    }

    static void tick(long dt) {
        // A screen shown for a long time reads 3, not an ever-growing count.
        if (screenTicks < 3)
            screenTicks++;
        try {
            switch (mode) {
                case 0: boot(); break;
                case 4: menuTick(); break;
                case 29: case 33:
                    // Text pages scroll by 4 each tick; item 25, put in the soft-key slot by
                    // enter, goes back to the menu.
                    GameMenu.scrollBy(4);
                    if (GameMenu.selectionActive && GameMenu.selectedItem == 25)
                        requestScreen(4);
                    break;
                case 34:
                    GameHost.currentView.handleKeys();
                    if (!GameHost.currentView.isReady())
                        requestScreen(4);
                    break;
                case 5:
                    // A finished game stays in mode 5 without updating until the switch to the
                    // menu applies.
                    if (!running)
                        break;
                    gameTime += dt;
                    PlayScreen.updateFrame(gameTime);
                    // After this, the switch below also runs leaveGame, because the old mode is 5,
                    // so the game state is saved.
                    if (PlayScreen.exitRequested) {
                        running = false;
                        nextScreen = 0;
                        restart();
                        requestScreen(4);
                    }
                    break;
            }
        } catch (RuntimeException e) {
            report("Debug", mode);
        }
        // The switch waits until the whole update has run in the old mode.
        if (pending < 0)
            return;
        int old = mode;
        mode = pending;
        pending = -1;
        screenTicks = 0;
        GameMenu.resetInput();
        // Each stage has its own try, so a failure while leaving the game still lets enter run;
        // reports name the old mode, then the new one.
        try {
            if (old == 5)
                leaveGame();
        } catch (RuntimeException e) {
            report("Debug", old);
        }
        try {
            enter();
        } catch (RuntimeException e) {
            report("Debug", mode);
        }
    }

    private static void boot() {
        nextScreen = 0;
        // Asked for first, but applied only at the end of this tick, after the loads below.
        requestScreen(4);
        GameMenu.loadResources();
        defaultFont = GameMenu.fonts[0];
        try {
            GameHost.createScreen();
        } catch (Exception e) {
            report("Debug", 1);
        }
        try {
            new Sfx();
        } catch (Exception e) {
            report("Debug", 2);
        }
        // A restore is needed when record 18 exists; Engine.saveState writes it.
        BoardScreen.needsRestore = !ResourceManager.isRecordMissing(18);
    }

    private static void enter() {
        if (mode == 4) {
            restartFlag = false;
            // Mode changes here, so the branches below build the text page, not the menu.
            if (nextScreen == 29 || nextScreen == 33)
                mode = nextScreen;
            nextScreen = 0;
        }
        GameMenu.refreshItems();
        if (mode == 4) {
            GameMenu.setItemSlot(1, 2);
            shopSlot();
            GameMenu.setupList(T_MAIN_MENU, GameMenu.fonts[0], GameMenu.bodyRect, 0);
        } else if (mode == 29 || mode == 33) {
            GameMenu.setItemSlot(25, 2);
            GameMenu.setupList(mode, GameMenu.fonts[0], GameMenu.scrollRect, 0);
        } else if (mode == 34) {
            GameHost.currentView.init();
        } else if (mode == 5) {
            enterGame();
        }
    }

    private static void menuTick() {
        if (skipKey) {
            skipKey = false;
            shopSlot();
            return;
        }
        // A fresh press of key 256 starts the game; 512 and 1024 open the two text pages.
        if (GameMenu.prevNewPress) {
            int k = GameMenu.lastActiveKeys;
            if (k == 256)
                requestScreen(5);
            else if (k == 512)
                requestScreen(29);
            else if (k == 1024)
                requestScreen(33);
        }
        if (GameMenu.selectionActive) {
            // The shop opens only if shopSlot finds products; the same call also refreshes the
            // soft key.
            if (GameMenu.selectedItem == T_MORE_GAMES && shopSlot())
                requestScreen(34);
            else if (GameMenu.selectedItem == 1)
                ((MainMIDlet) CharMap.midlet).quit();
        }
    }

    /** The More Games soft key shows while the shop has products; returns whether it does. */
    private static boolean shopSlot() {
        boolean on = false;
        try {
            // A missing view, or a runtime exception from hasProducts, counts as having no
            // products.
            on = GameHost.currentView != null && GameHost.currentView.hasProducts();
        } catch (RuntimeException e) {
        }
        if (on)
            GameMenu.setItemSlot(T_MORE_GAMES, 4);
        else
            GameMenu.clearItemSlot(T_MORE_GAMES);
        return on;
    }

    /** A fresh game: teams, then the tiles, then PlayScreen's own load, then the round reset. */
    private static void enterGame() {
        PlayScreen.showResults = PlayScreen.resultsShown = PlayScreen.rematchOffered = false;
        Layout.resetTeams(true);
        ImageCache.loadTiles();
        // Made once and kept across games until release clears it.
        if (offscreenGraphics == null)
            offscreenGraphics = ResourceManager.createImage(HudPanel.viewport.width, HudPanel.viewport.height).graphics();
        PlayScreen.reloadResources();
        BattleData.setTossDue(true);
        BattleData.resetBoard();
        Controls.resetAll();
        Control.resetMenus();
        Layout.clearTeams();
        Layout.resetRound();
        Layout.nextRound();
        BattleData.mode = 0;
        BattleData.playTicks = 0;
        BattleData.nextState = 1;
        // Set last, so tick updates the game only after the setup above has finished.
        running = true;
    }

    private static void leaveGame() {
        running = false;
        Sfx.stopEffects();
        Engine.saveState();
        ImageCache.release();
        BoardScreen.clearRefs();
        BattleData.mode = 0;
        BattleData.nextState = 0;
    }

    static void drawOverlay(Graphics2 g) {
        // Each frame starts with an empty item list and a redraw request before the current mode
        // draws.
        GameMenu.itemList.items.removeAllElements();
        GameMenu.clearRedraw(true);
        GameMenu.redrawRequest = true;
        GameMenu.drawRectBorder(g, GameMenu.bodyRect, 0, true);
        if (mode == 4 || mode == 29 || mode == 33) {
            CharMap.setFont(GameMenu.fonts[0].value);
            if (mode == 4)
                GameMenu.drawItems(g, 0);
            else
                GameMenu.drawList(g, 0, true);
        } else if (mode == 34) {
            GameHost.currentView.paint(g);
        } else if (mode == 5) {
            PlayScreen.paint(g);
        }
    }

    static void dispatch(ClipRegion r) {
        // A touch region acts as a key press of its id.
        GameMenu.pressKey(r.id);
    }
}
