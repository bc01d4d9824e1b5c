package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The play screen's frame: the field camera and pitch, the kick meter panel, the message ticker,
 * the soft keys and corner icon while the game runs, the cheat highlight and the panel flags.
 * A world point (x, z) is drawn at (240 + offsetX() + x/32, 540 + offsetY() + z/32): 9 px a yard.
 */
final class HudPanel {

    static Rect viewport;

    static Rect messageRect;

    static Bitmap cornerIcon;

    static PackedString hintBuffer;

    static PackedString subBuffer;

    static PackedString slideBuffer;

    static int hudX;

    static int hudY;

    static int bottomY;

    static int panelFlags;

    static int buttonMode;

    static int pendingMsg = -1;

    static int slideStep;

    static int slideX;

    static int slideHeight;

    static boolean meterOpen;

    static boolean meterLocked;

    static boolean showAlt;

    static boolean altFlag;

    static boolean showBadge;

    private static final String[] DOWNS = {"1st", "2nd", "3rd", "4th"};
    private static final Rect panel = new Rect();
    private static Bitmap badge;
    private static int barH;
    private static int camX;
    private static int camZ;
    private static int targetX;
    private static int targetZ;
    // the meter runs 0..100 and back over 40 ticks; phase is its position in that cycle
    private static int phase;
    private static int meter;

    static void init() {
        int w = GameHost.canvas.getWidth(), h = GameHost.canvas.getHeight();
        viewport = new Rect(0, 0, w, h);
        messageRect = new Rect(0, 0, w, h);
        slideBuffer = new PackedString(256);
        hintBuffer = new PackedString(64);
        subBuffer = new PackedString(64);
        pendingMsg = -1;
    }

    // bit 4: the opening choice was made (bit 16 '5', bit 32 '0'); bit 2 would mean it is pending
    static boolean isOpen() {
        return (panelFlags & 4) != 0;
    }

    // opens the kick meter: kind 1 for a punt, 2 for a place kick
    static void openPanel(int kind, boolean flag) {
        meterOpen = true;
        buttonMode = kind;
        meterLocked = false;
        phase = meter = 0;
    }

    static void closePanel() {
        meterOpen = meterLocked = showAlt = altFlag = false;
        buttonMode = phase = meter = 0;
    }

    static void resetPanel() {
        panelFlags = 0;
        closePanel();
    }

    // locks the meter: the same press snaps the kick
    static void confirmPanel() {
        meterLocked = true;
    }

    static void finishPanel() {
        closePanel();
    }

    // the scoreboard's second row: down and distance to the engine's spot ("G" when goal to go),
    // "Try" or "Kick"
    static void refresh() {
        PackedString s = subBuffer;
        s.setLength(0);
        if (Layout.gameType == 1) {
            s.append("Kick");
        } else if (Layout.level > 3) {
            s.append("Try");
        } else {
            s.append(DOWNS[Layout.level]).append(" & ");
            if (BattleData.yardMark <= -14400) {
                s.append("G");
            } else {
                s.appendInt(Math.max(1, (BattleData.yardLine - BattleData.yardMark + 144) / 288));
            }
        }
    }

    // the camera eases toward the ball: its carrier, or the ball itself
    static void update() {
        if (target()) {
            camX += (targetX - camX) / 4;
            camZ += (targetZ - camZ) / 4;
        }
    }

    static void settle() {
        if (target()) {
            camX = targetX;
            camZ = targetZ;
        }
    }

    private static boolean target() {
        if (BattleData.players == null || Controls.ballPos == null) {
            return false;
        }
        Point3 p = Debug.isValid(BattleData.ballCarrier) ? BattleData.players[BattleData.ballCarrier].position : Controls.ballPos;
        targetX = p.x;
        targetZ = p.z;
        return true;
    }

    // screen x of the field's left sideline; the field stays on screen
    static int offsetX() {
        return Math.max(viewport.width - 480, Math.min(0, viewport.width / 2 - 240 - (camX >> 5)));
    }

    // screen y of the field's far end line
    static int offsetY() {
        return Math.max(viewport.height - 1080, Math.min(0, viewport.height / 2 - 540 - (camZ >> 5)));
    }

    static int screenX(Point3 p) {
        return 240 + offsetX() + (p.x >> 5);
    }

    static int screenY(Point3 p) {
        return 540 + offsetY() + ((p.z - p.y) >> 5);
    }

    // the pitch with world (0,0) at (cx, cy): end zones, yard lines every 5 yards, the line of
    // scrimmage (blue) and on a down the line to gain (yellow)
    static void drawBase(Graphics2 g, int cx, int cy) {
        int l = cx - 240, t = cy - 540;
        g.setClip(0, 0, viewport.width, viewport.height);
        g.setColor(0x228B22);
        g.fillRect(0, 0, viewport.width, viewport.height);
        g.setColor(0x1A6B1A);
        g.fillRect(l, t, 480, 90);
        g.fillRect(l, t + 990, 480, 90);
        g.setColor(0xFFFFFF);
        for (int y = 90; y <= 990; y += 45) {
            g.drawLine(l, t + y, l + 479, t + y);
        }
        g.drawLine(l, t, l, t + 1079);
        g.drawLine(l + 479, t, l + 479, t + 1079);
        g.setColor(0x4060FF);
        g.drawLine(l, cy + (Layout.scrollPos >> 5), l + 479, cy + (Layout.scrollPos >> 5));
        if (Layout.gameType == 3) {
            g.setColor(0xFFFF00);
            g.drawLine(l, cy + (Layout.lineToGain >> 5), l + 479, cy + (Layout.lineToGain >> 5));
        }
    }

    // the kick meter above the ticker band; a tap on it kicks like '5'
    static void drawMeter(Graphics2 g) {
        viewport.paint(g);
        panel.set((viewport.width - 104) / 2, bottomY - barH - 16, 104, 12);
        GameMenu.drawRectBorder(g, panel, 0, true);
        GameMenu.drawRectBorder(g, panel, 0xFFFFFF, false);
        g.setColor(meterLocked ? 0xFFFF00 : 0x00C000);
        g.fillRect(panel.x + 2, panel.y + 2, meter, 8);
        if (!GameMenu.redrawPending) {
            GameMenu.itemList.addOrUpdate(new ClipRegion(panel, 4112));
        }
    }

    static void advance() {
        if (!meterLocked) {
            phase = (phase + 5) % 200;
            meter = phase < 100 ? phase : 200 - phase;
        }
    }

    static void drawBadge(Graphics2 g) {
        viewport.paint(g);
        Point3 p = BattleData.activePlayer().position;
        g.drawImage(badge, screenX(p), screenY(p) - 14, Graphics.HCENTER | Graphics.VCENTER);
    }

    static void drawBar(Graphics2 g) {
    }

    // the soft keys (GameMenu.paintMenu leaves them to the game) and the corner icon
    static void drawFrame(Graphics2 g) {
        viewport.paint(g);
        if (GameState.isLoaded() && BattleData.mode != 0 && Debug.mode == 5) {
            g.setColor(0);
            g.fillRect(0, bottomY, viewport.width, viewport.height - bottomY);
            for (int i = 0; i < 2; i++) {
                if (GameState.slotIds[i] != -1) {
                    GameMenu.drawTextIdRect(g, GameState.labelFont, 0xFFFFFF, GameState.slotIds[i], GameState.labelRects[i], i == 0 ? CharMap.BOTTOM | CharMap.LEFT : CharMap.BOTTOM | CharMap.RIGHT);
                    if (!GameMenu.redrawPending) {
                        GameMenu.itemList.addOrUpdate(new ClipRegion(GameState.touchRects[i], 32 << i));
                    }
                }
            }
        }
        g.drawImage(cornerIcon, viewport.width, 0, Graphics.TOP | Graphics.RIGHT);
    }

    // the cheat menu's edit box, over a fresh scoreboard (the board may cover it)
    static void drawOverlay(Graphics2 g) {
        viewport.paint(g);
        Rect r = CheatMenu.current;
        if (CheatMenu.showing && r != null) {
            Control.drawTop(g);
            g.setColor(CheatMenu.highlight);
            g.drawRect(r.x - 1, r.y - 1, r.width + 1, r.height + 1);
        }
    }

    // the ticker band above the soft keys; PlayScreen slides slideBuffer through it
    static void drawOverlayBar(Graphics2 g) {
        if (slideStep == 0) {
            return;
        }
        int h = barH * slideStep / 9, y = bottomY - h;
        viewport.paint(g);
        g.setColor(0);
        g.fillRect(0, y, viewport.width, h);
        g.setClip(0, y, viewport.width, h);
        GameMenu.drawText(g, Debug.defaultFont, 0xFFFFFF, slideBuffer, slideX, y + 1, CharMap.TOP | CharMap.LEFT);
        viewport.paint(g);
    }

    // the badge over the player of a special move: a yellow square with a black edge
    static void setupImages() {
        badge = icon(0xFFFF00, 0);
    }

    static void setupState() {
        resetPanel();
        showBadge = false;
        slideStep = slideX = slideHeight = 0;
        pendingMsg = -1;
        Layout.scrollMode = 0;
        slideBuffer.setLength(0);
        hintBuffer.setLength(0);
        subBuffer.setLength(0);
        hudX = hudY = 0;
        bottomY = viewport.height - GameState.labelHeight;
        camX = camZ = 0;
        refresh();
    }

    static void setupFonts() {
        barH = Debug.defaultFont.getHeight() + 2;
    }

    static void setupIcons() {
        cornerIcon = icon(0, 0xFFFFFF);
    }

    private static Bitmap icon(int fill, int edge) {
        Bitmap b = ResourceManager.createImage(12, 12);
        Graphics2 g = b.graphics();
        g.setColor(fill);
        g.fillRect(0, 0, 12, 12);
        g.setColor(edge);
        g.drawRect(0, 0, 11, 11);
        return b;
    }
}
