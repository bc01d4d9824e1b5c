package unnamed;

/**
 * The play screen's message box (GameMenu.textBuffer laid out by GameMenu.openList, drawn by
 * PlayScreen), the scoreboard strip, the player markers and the "press a key" cue.
 */
final class Control {

    static boolean cuePending;

    static boolean overlayPending;

    static boolean hasItem;

    // 0 no box, 1 a box that waits for a key (results, summary), 2 a box that closes by itself
    static int pickState;

    private static final Rect boxRect = new Rect();
    private static final PackedString line = new PackedString(32);
    private static int delay;
    private static int hintIdx = -1;
    private static int hintTicks;
    private static int blink;
    private static boolean busy;
    private static boolean locked;

    // opens the box on the text in GameMenu.textBuffer; ticks < 0 waits for a key
    static void openBox(int ticks) {
        GameMenu.openList(GameMenu.fonts[0], boxRect, 3);
        hasItem = true;
        delay = ticks;
        pickState = ticks < 0 ? 1 : 2;
        cuePending = ticks < 0;
    }

    static void setBusy(boolean on) {
        busy = on;
    }

    static boolean isBusy() {
        return busy;
    }

    static void setLocked(boolean on) {
        locked = on;
    }

    static void unlock() {
        locked = false;
    }

    static void clear() {
        hideAll();
    }

    static void update() {
        if (delay > 0 && --delay == 0) {
            closeMenu();
        }
        if (hintTicks > 0 && --hintTicks == 0) {
            overlayPending = false;
        }
        blink++;
    }

    static boolean handleInput(int keys) {
        return true;
    }

    // closes the box that the confirm answers
    static boolean confirmBox() {
        closeMenu();
        return true;
    }

    // the name of the player with the ball, shown over him for 60 ticks
    static void showHint(int idx) {
        HudPanel.hintBuffer.setLength(0);
        HudPanel.hintBuffer.append(BattleData.players[idx].label.text());
        hintIdx = idx;
        hintTicks = 60;
        overlayPending = true;
    }

    static void hideAll() {
        closeMenu();
        overlayPending = false;
        hintTicks = 0;
        hintIdx = -1;
    }

    // closes the box and clears its text
    static void closeMenu() {
        hasItem = cuePending = false;
        pickState = delay = 0;
        GameMenu.textBuffer.setLength(0);
    }

    // opens the period's summary; drops the ticker prompt and the keys still held
    static void openSummary() {
        HudPanel.slideStep = 0;
        HudPanel.pendingMsg = -1;
        Layout.scrollMode = 0;
        PackedString t = GameMenu.textBuffer;
        t.setLength(0);
        t.append("End of ").append(period());
        team(t.append("|"), Layout.homeTeam, Layout.scores[0], 99);
        team(t.append("|"), Layout.awayTeam, Layout.scores[1], 99);
        openBox(-1);
        GameMenu.resetInput();
    }

    static void resetMenus() {
        hideAll();
        busy = locked = false;
    }

    static void setup() {
        boxRect.set(8, 24, HudPanel.viewport.width - 16, HudPanel.bottomY - 48);
        resetMenus();
    }

    static void drawOverlay(Graphics2 g) {
        Point3 p = BattleData.players[hintIdx].position;
        HudPanel.viewport.paint(g);
        GameMenu.drawText(g, GameMenu.fonts[2], 0xFFFF00, HudPanel.hintBuffer, HudPanel.screenX(p), HudPanel.screenY(p) - 16, CharMap.TOP | CharMap.HCENTER);
    }

    // the scoreboard: period, clock, both teams' scores, down and distance, the user's timeouts
    static void drawTop(Graphics2 g) {
        int x = HudPanel.hudX, y = HudPanel.hudY, s = (Layout.clock + 999) / 1000;
        HudPanel.viewport.paint(g);
        g.setColor(0);
        g.fillRect(0, y, HudPanel.viewport.width, 19);
        line.setLength(0);
        text(g, line.append(period()), x + 61, y + 1);
        line.setLength(0);
        text(g, line.appendInt(s / 60).append(s % 60 < 10 ? ":0" : ":").appendInt(s % 60), x + 78, y + 1);
        line.setLength(0);
        text(g, team(line, Layout.homeTeam, Layout.scores[0], 3), x + 106, y + 1);
        line.setLength(0);
        text(g, team(line, Layout.awayTeam, Layout.scores[1], 3), x + 154, y + 1);
        HudPanel.refresh();
        text(g, HudPanel.subBuffer, x + 61, y + 10);
        g.setColor(0xFFFF00);
        for (int i = 0; i < Layout.timeouts; i++) {
            g.fillRect(x + 154 + 6 * i, y + 11, 4, 6);
        }
    }

    private static String period() {
        return Layout.stage < 4 ? "Q" + (Layout.stage + 1) : "OT";
    }

    // the team's name cut to n characters, then its score
    private static PackedString team(PackedString t, TeamInfo team, int score, int n) {
        return t.append(team.name.substring(0, Math.min(n, team.name.size()))).append(" ").appendInt(score);
    }

    private static void text(Graphics2 g, PackedString s, int x, int y) {
        GameMenu.drawText(g, GameMenu.fonts[0], 0xFFFFFF, s, x, y, CharMap.TOP | CharMap.LEFT);
    }

    // a yellow box round the player the user controls
    static void drawHud(Graphics2 g) {
        if (BattleData.isActive()) {
            Point3 p = BattleData.activePlayer().position;
            g.setColor(0xFFFF00);
            g.drawRect(HudPanel.screenX(p) - 4, HudPanel.screenY(p) - 4, 8, 8);
        }
    }

    // a blinking arrow under the box while it waits for a key
    static void drawCue(Graphics2 g) {
        if ((blink & 8) != 0) {
            int x = HudPanel.viewport.width - 12, y = HudPanel.bottomY - 20;
            g.setColor(0xFFFFFF);
            for (int k = 3; k >= 0; k--) {
                g.drawLine(x - k, y - k, x + k, y - k);
            }
        }
    }
}
