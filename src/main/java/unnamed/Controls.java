package unnamed;

/**
 * The football: its position (ballPos), its state (ballState: 512 spotted, 32 on the tee, 0 held by
 * ballTarget, 8 snap, 2 pass, 128 punt or kickoff, 256 field goal in flight) and its holder or target.
 */
final class Controls {

    static Point3 ballPos = new Point3();

    static int ballState = 512;

    static int ballTarget = -1;

    /** Flight: start, landing point, length (0 = no flight) and time flown in simulated ms, arc height. */
    static int fromX, fromZ, toX, toZ, flightMs, flightT, arc;

    private static Actor ball;

    static void setMask(int mask) {
        ballState = mask;
    }

    static void clearMask() {
        ballState = 0;
    }

    /** Long snap to player i; BattleData starts the flight. */
    static void select(int i) {
        ballState = 8;
        ballTarget = i;
    }

    /** Throws or kicks the ball (kind as ballState) from where it is to (x, z) in ms. */
    static void launch(int kind, int target, int x, int z, int ms, int height) {
        fromX = ballPos.x;
        fromZ = ballPos.z;
        toX = x;
        toZ = z;
        flightMs = ms < 1 ? 1 : ms;
        flightT = 0;
        arc = height;
        ballState = kind;
        ballTarget = target;
    }

    /** Moves the ball in flight on by ms of play time. */
    static void fly(int ms) {
        int t = flightT = Math.min(flightT + ms, flightMs);
        ballPos.x = fromX + (toX - fromX) * t / flightMs;
        ballPos.z = fromZ + (toZ - fromZ) * t / flightMs;
        ballPos.y = 4 * arc * t / flightMs * (flightMs - t) / flightMs;
    }

    static void update() {
        if (ballState == 0 && ballTarget >= 0) {
            Point3 p = BattleData.players[ballTarget].position;
            ballPos.set(p.x, 288, p.z);
        } else if (ballState == 512 || ballState == 32) {
            ballPos.set(Layout.centerX, 0, Layout.scrollPos);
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
            ball.position.move(HudPanel.screenX(ballPos), HudPanel.screenY(ballPos), true);
        }
    }

    static void release() {
        if (ball != null) {
            ball.visible = false;
            ball = null;
        }
    }

    static void resetAll() {
        ballState = 512;
        ballTarget = -1;
        flightMs = 0;
        ballPos.set(0, 0, 0);
    }
}
