package unnamed;

/**
 * The football: its position (cursor), its state (pressed: 512 spotted, 32 on the tee, 0 held by
 * selected, 8 snap, 2 pass, 128 punt or kickoff, 256 field goal in flight) and its holder or target.
 */
final class Controls {

    static Point3 cursor = new Point3();

    static int pressed = 512;

    static int selected = -1;

    /** Flight: start, landing point, length (0 = no flight) and time flown in simulated ms, arc height. */
    static int fromX, fromZ, toX, toZ, flightMs, flightT, arc;

    private static Actor ball;

    static void setMask(int mask) {
        pressed = mask;
    }

    static void clearMask() {
        pressed = 0;
    }

    /** Long snap to player i; BattleData starts the flight. */
    static void select(int i) {
        pressed = 8;
        selected = i;
    }

    /** Throws or kicks the ball (kind as pressed) from where it is to (x, z) in ms. */
    static void launch(int kind, int target, int x, int z, int ms, int height) {
        fromX = cursor.x;
        fromZ = cursor.z;
        toX = x;
        toZ = z;
        flightMs = ms < 1 ? 1 : ms;
        flightT = 0;
        arc = height;
        pressed = kind;
        selected = target;
    }

    /** Moves the ball in flight on by ms of play time. */
    static void fly(int ms) {
        int t = flightT = Math.min(flightT + ms, flightMs);
        cursor.x = fromX + (toX - fromX) * t / flightMs;
        cursor.z = fromZ + (toZ - fromZ) * t / flightMs;
        cursor.y = 4 * arc * t / flightMs * (flightMs - t) / flightMs;
    }

    static void update() {
        if (pressed == 0 && selected >= 0) {
            Point3 p = BattleData.players[selected].position;
            cursor.set(p.x, 288, p.z);
        } else if (pressed == 512 || pressed == 32) {
            cursor.set(Layout.centerX, 0, Layout.scrollPos);
        }
        if (ball == null) {
            Bitmap b = ResourceManager.createImage(4, 4);
            b.graphics().setColor(0x8B4513);
            b.graphics().fillRect(0, 0, 4, 4);
            ball = new Actor(b, null);
            ball.offset.move(2, 2, true);
        }
        place();
    }

    /** Puts the ball Actor where the ball is on screen. */
    static void place() {
        if (ball != null) {
            ball.position.move(HudPanel.screenX(cursor), HudPanel.screenY(cursor), true);
        }
    }

    static void release() {
        if (ball != null) {
            ball.visible = false;
            ball = null;
        }
    }

    static void resetAll() {
        pressed = 512;
        selected = -1;
        flightMs = 0;
        cursor.set(0, 0, 0);
    }
}
