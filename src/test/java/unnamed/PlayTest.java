/*
 * Drives whole downs of the game without its own loop running. boot() starts the emulated MIDlet
 * once and halts its host. setUp() resets the HUD, battle data and layout before each test. turn()
 * stages a down at state 3, which frame() then steps by setting GameMenu's key fields and calling
 * PlayScreen.updateFrame with a clock that only moves forward. snap(), carrier() and finish() loop
 * frames, each with a cap, until a mode or field changes; tests move players or the ball's landing
 * spot between frames to force an outcome, then check result fields and the play-by-play text. All
 * this state is static and shared, so the looping tests call setUp() themselves on each attempt.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays downs through PlayScreen's states 3 (line-up), 4 (the play) and 6 (the result) on the
 * MIDlet booted in MicroEmulator, its own frame loop held still so the test drives the frames.
 */
public class PlayTest {

    /**
     * Clock passed to PlayScreen.updateFrame; frame() adds 50 before every call, so it keeps
     * growing across all tests in the class.
     */
    static long now = 1000;

    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
        // Both flags are set so the host stops stepping frames on its own; from here only frame()
        // advances play.
        BaseMidlet.host.halted = BaseMidlet.host.paused = true;
        Phone.frames(3);
        ImageCache.init();
        ImageCache.loadTiles();
        // Every one of the 22 players is reset with its own index; the assertion then checks that
        // the last one got an actor image.
        for (short i = 0; i < 22; i++) {
            BattleData.players[i].reset(i);
        }
        assertNotNull(BattleData.players[21].actor.image);
    }

    @Before
    public void setUp() {
        HudPanel.init();
        BattleData.init();
        Layout.clock = 900000;
        Layout.stage = 0;
        Layout.scores[0] = Layout.scores[1] = 0;
        // False is the value every test starts from; kickoffOutOfBoundsDeepGoesToTheForty calls
        // set with true before its turn instead.
        Layout.set(8192, false);
    }

    /** A turn at state 3: kind of play, the team whose turn it is, the spot, the down, the user's and the CPU's play. */
    static void turn(int gameType, int side, int line, int down, PlayerInfo user, PlayerInfo cpu) {
        Layout.gameType = gameType;
        Layout.level = down;
        BattleData.setSide(side);
        BattleData.rotate(line);
        BattleData.placeBall();
        BattleData.moveB = 0;
        // For gameType 1 the offence is the other team from side (side 1 gives 0, side 0 gives 1);
        // every other game type keeps side as the offence.
        BattleData.offenseSide = gameType == 1 ? side ^ 1 : side;
        BattleData.prepareTurn();
        PlayScreen.teamA = user;
        PlayScreen.teamB = cpu;
        // Both set to 3 so the down starts at line-up, with playTicks zeroed; the empty frame
        // after runs that state once before the caller acts.
        BattleData.mode = BattleData.nextState = 3;
        BattleData.playTicks = 0;
        frame(0);
    }

    static PlayerInfo off(int id) {
        return BattleData.offensePlays[id];
    }

    static PlayerInfo def(int id) {
        return BattleData.defensePlays[id];
    }

    static PlayerEntity p(int i) {
        return BattleData.players[i];
    }

    /** One frame with these keys newly pressed. */
    static void frame(int keys) {
        // A nonzero mask counts as a new press, and the same mask goes into every key field, so
        // frame(0) releases all keys.
        GameMenu.prevNewPress = keys != 0;
        GameMenu.activeKeys = GameMenu.lastActiveKeys = GameMenu.prevDirectionKey = keys;
        PlayScreen.updateFrame(now += 50);
    }

    /** Presses 5 until the snap (state 4). */
    static void snap() {
        // Capped at 100 frames so a line-up that never snaps fails on the assert below instead of
        // looping forever.
        for (int i = 0; i < 100 && BattleData.mode == 3; i++) {
            frame(4112);
        }
        assertEquals(4, BattleData.mode);
    }

    /** Frames until the first tick of the result state (6) has run. */
    static void finish() {
        // Waits for playTicks above zero as well as state 6, so the result tick has set its fields
        // and text before the test reads them.
        for (int i = 0; i < 3000 && !(BattleData.mode == 6 && BattleData.playTicks > 0); i++) {
            frame(0);
        }
        assertEquals(6, BattleData.mode);
    }

    static String text() {
        return GameMenu.textBuffer.toString();
    }

    /** Frames of state 4 until the ball carrier is known. */
    static int carrier() {
        // Ends once a carrier index is set or the ball is dead; if neither happens in 200 frames
        // the result can still be negative.
        for (int i = 0; i < 200 && BattleData.ballCarrier < 0 && !BattleData.ballDead; i++) {
            frame(0);
        }
        return BattleData.ballCarrier;
    }

    @Test
    public void userKicksOffAndTheCpuReturns() {
        // Side 1 with the user's play taken from the defence list and the CPU's from the offence
        // list; the kick meter must be open at line-up.
        turn(1, 1, 5760, 0, def(16), off(15));
        assertTrue(HudPanel.meterOpen);
        snap();
        // the kick comes down in the field and the returner steps out of bounds: no touchback, no tackle roll
        for (int i = 0; i < 200 && Controls.ballState != 128; i++) {
            frame(0);
        }
        // Once ballState reaches 128 the landing spot is forced to x 0, z -9000, and returner
        // p(11) is then moved out to x 7800 to end the return out of bounds.
        Controls.toX = 0;
        Controls.toZ = -9000;
        assertEquals(11, carrier());
        p(11).position.set(7800, 0, -6000);
        finish();
        assertSame(p(0), BattleData.kicker);
        assertEquals(11, BattleData.receiverIdx);
        assertEquals(3, BattleData.playState);
        assertEquals(1, BattleData.side);
        assertEquals(3, BattleData.nextGameType);
        assertEquals(-BattleData.deadZ, BattleData.yardLine);
        assertTrue(text(), text().startsWith("No. 12 returns the kick to the 30. "));
    }

    @Test
    public void cpuKicksOffAndTheUserReturns() {
        turn(1, 0, 5760, 0, off(15), def(16));
        frame(0);
        assertSame(p(0), BattleData.activePlayer());
        assertTrue(BattleData.pendingFlag);
        // The user presses nothing, so up to 60 idle frames let the CPU kick off on its own.
        for (int i = 0; i < 60 && BattleData.mode == 3; i++) {
            frame(0);
        }
        // The kick may be fielded by someone else; only when p(0) carries does key mask 2 get
        // checked to switch it to control mode 1 facing direction 4.
        if (carrier() == 0) {
            frame(2);
            assertEquals(1, p(0).agent.controlMode);
            assertEquals(4, p(0).dir);
        }
        finish();
        assertEquals(0, BattleData.side);
        // Either the return ends with next game type 3 or in playState 4, the state the touchdown
        // test reaches; the text is only checked for playState 1.
        assertTrue(BattleData.nextGameType == 3 || BattleData.playState == 4);
        if (BattleData.playState == 1) {
            assertEquals(-BattleData.deadZ, BattleData.yardLine);
            assertTrue(text().startsWith("No. 12 returns the kick to the "));
        }
    }

    @Test
    public void runPlayHandoffSteeredToATackle() {
        turn(3, 0, 0, 0, off(1), def(2));
        snap();
        assertEquals(9, carrier());
        assertSame(p(9), BattleData.activePlayer());
        // Key mask 1 takes user control of the carrier; on the following idle frame its z must not
        // grow.
        frame(1);
        assertEquals(1, p(9).agent.controlMode);
        int z = p(9).position.z;
        frame(0);
        assertTrue(p(9).position.z <= z);
        finish();
        // Either a defender (index 11 or more) made the tackle, or the play ended in a playState
        // other than 1.
        assertTrue(BattleData.tacklerIdx >= 11 || BattleData.playState != 1);
        // No. 28 is the carrier named in the other run tests; the recovery text covers a fumble.
        assertTrue(text(), text().matches(".*No\\. 28 .*|.* recovers .*"));
    }

    @Test
    public void passesAreCompleteIncompleteOrIntercepted() {
        boolean[] seen = new boolean[3];
        // The same staged throw can end three ways, so the down is replayed, up to 60 times, until
        // each has been seen.
        for (int n = 0; n < 60 && !(seen[0] && seen[1] && seen[2]); n++) {
            setUp();
            turn(3, 0, 0, 0, off(3), def(5));
            snap();
            // Waits until player 0 holds the ball; one press of the snap mask then throws it.
            for (int i = 0; i < 100 && BattleData.ballOwner != 0; i++) {
                frame(0);
            }
            frame(4112);
            assertEquals(0, BattleData.passerIdx);
            assertEquals(2, Controls.ballState);
            int r = Controls.ballTarget;
            assertEquals(0, p(r).receiver);
            // The receiver stands 200 to one side of the landing spot and defender 13 100 to the
            // other, both pinned at status 2 with a far-off until; all other defenders get state 2
            // and 13 alone state 1, so only 13 contests the ball.
            p(r).position.set(Controls.toX + 200, 0, Controls.toZ);
            p(13).position.set(Controls.toX - 100, 0, Controls.toZ);
            p(r).status = p(13).status = 2;
            p(r).until = p(13).until = 1 << 30;
            for (int k = 11; k < 22; k++) {
                p(k).state = k == 13 ? 1 : 2;
            }
            finish();
            // playState 6 is incomplete (1), targetPlayer 13 is an interception (2), primaryIdx
            // equal to the receiver is a catch (0); anything else gives -1 and fails.
            int c = BattleData.playState == 6 ? 1 : BattleData.targetPlayer == 13 ? 2 : BattleData.primaryIdx == r ? 0 : -1;
            assertTrue(text(), c >= 0);
            seen[c] = true;
            assertTrue(text(), c != 1 || text().startsWith("Incomplete pass. Broken up by No. 66."));
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
    }

    @Test
    public void puntGoesToTheOtherTeam() {
        // Down index 3 with offence play 11 punts; afterwards side 1 has the ball at down index 0.
        turn(3, 0, 0, 3, off(11), def(0));
        snap();
        finish();
        assertSame(p(0), BattleData.kicker);
        assertEquals(2, BattleData.playType);
        assertEquals(1, BattleData.side);
        assertEquals(0, BattleData.downIdx);
    }

    /** A 47-yard field goal, then an extra point, each kicked until it has been seen both good and no good. */
    @Test
    public void fieldGoalAndExtraPoint() {
        boolean[] seen = new boolean[4];
        // Each kick's result can differ; the field goal is tried until seen good and no good, then
        // the extra point likewise, 1000 tries at most.
        for (int n = 0; n < 1000 && !(seen[2] && seen[3]); n++) {
            boolean fieldGoal = !(seen[0] && seen[1]);
            setUp();
            if (fieldGoal) {
                turn(3, 0, -5760, 3, off(9), def(14));
            } else {
                turn(2, 0, -13824, 4, off(10), def(14));
            }
            snap();
            finish();
            boolean good = BattleData.playState == 7;
            if (!good) {
                assertEquals(8, BattleData.playState);
            }
            // Slots 0 and 1 are field goal good and no good, 2 and 3 extra point good and no good.
            seen[(fieldGoal ? 0 : 2) + (good ? 0 : 1)] = true;
            if (fieldGoal) {
                assertTrue(text(), text().startsWith(good ? "The 47-yard field goal is good! " : "The 47-yard field goal is no good. "));
                assertEquals(good ? 3 : 0, BattleData.scoreDelta[0]);
                assertEquals(1, BattleData.side);
                // After a good field goal side 1 starts at 5760, the kickoff line used in turn()
                // elsewhere; after a miss it gets the ball at 3744.
                assertEquals(good ? 5760 : 3744, BattleData.yardLine);
            } else {
                assertTrue(text(), text().startsWith(good ? "The extra point is good. " : "The extra point is no good. "));
                assertEquals(good ? 1 : 0, BattleData.scoreDelta[0]);
                assertEquals(1, BattleData.nextGameType);
            }
        }
        assertTrue(seen[0] && seen[1] && seen[2] && seen[3]);
    }

    @Test
    public void cpuOffencePlaysOnItsOwn() {
        turn(3, 1, 0, 0, def(5), off(4));
        // With the CPU on offence the user's active player is p(3).
        assertSame(p(3), BattleData.activePlayer());
        finish();
        // Player 11 must have either thrown or carried, with no key pressed all play.
        assertTrue(BattleData.passerIdx == 11 || BattleData.ballCarrier == 11);
    }

    /** A run from the spot, its carrier then put at (x, z). */
    static void runTo(int line, int down, int x, int z) {
        turn(3, 0, line, down, off(1), def(2));
        snap();
        carrier();
        // Moving the carrier right after the handoff decides where the run ends: over a goal line,
        // out of bounds or just ahead of the line.
        p(9).position.set(x, 0, z);
        finish();
    }

    @Test
    public void touchdownAndTryGoToTheScorer() {
        // From -12000, putting the carrier at z -14500 scores 6; the try is set up as game type 2
        // from -13824, the spot fieldGoalAndExtraPoint kicks its extra points from.
        runTo(-12000, 0, 0, -14500);
        assertEquals(4, BattleData.playState);
        assertTrue(BattleData.pending > 0);
        assertEquals(6, BattleData.scoreDelta[0]);
        assertEquals(-13824, BattleData.yardLine);
        assertEquals(2, BattleData.nextGameType);
        assertTrue(text().startsWith("Touchdown! No. 28 runs it in."));
    }

    @Test
    public void safetyAndTouchback() {
        // From 11000, x 7800 and z 14600 give a safety: 2 points to team 1, moveA cleared, side 1
        // to play, and the next play is not a kickoff.
        runTo(11000, 0, 7800, 14600);
        assertEquals(5, BattleData.playState);
        assertEquals(2, BattleData.scoreDelta[1]);
        assertEquals(0, BattleData.moveA);
        assertEquals(1, BattleData.side);
        assertFalse(BattleData.isKickOff());
        setUp();
        turn(1, 0, 5760, 0, off(15), def(16));
        for (int i = 0; i < 200 && Controls.ballState != 128; i++) {
            frame(0);
        }
        // A kickoff forced to land at z -15000 ends as a touchback, playState 9, with side 0 at
        // 8640.
        Controls.toZ = -15000;
        finish();
        assertEquals(9, BattleData.playState);
        assertEquals(8640, BattleData.yardLine);
        assertEquals(0, BattleData.side);
    }

    @Test
    public void outOfBoundsFirstDownAndTurnoverOnDowns() {
        runTo(0, 1, 7800, -3000);
        assertEquals(3, BattleData.playState);
        // The regex allows any gain of 10 to 19 yards; the down resets to 0 and the new mark lies
        // 2880 below the new line.
        assertTrue(text(), text().matches("First down! No\\. 28 runs for 1\\d yards\\. \\|.*"));
        assertEquals(0, Layout.level);
        assertEquals(BattleData.yardLine - 2880, BattleData.yardMark);
        setUp();
        // On down index 3 a short gain turns over on downs, and the line is minus deadZ for the
        // other side.
        runTo(0, 3, 7800, -1000);
        assertTrue(text(), text().matches("Turnover on downs\\. No\\. 28 runs for \\d yards\\. \\|.*"));
        assertEquals(1, Layout.side);
        assertEquals(-BattleData.deadZ, BattleData.yardLine);
        setUp();
        // Out the other sideline on a short gain the same side keeps the ball, so the line is
        // deadZ unflipped, the down goes to 2 and the mark stays at -2880.
        runTo(0, 1, -7800, -1000);
        assertEquals(2, Layout.level);
        assertEquals(BattleData.deadZ, BattleData.yardLine);
        assertEquals(-2880, BattleData.yardMark);
    }

    @Test
    public void incompleteOnFourthDownTurnsOverAtTheLine() {
        turn(3, 0, -2000, 3, off(3), def(5));
        snap();
        for (int i = 0; i < 100 && BattleData.ballOwner != 0; i++) {
            frame(0);
        }
        frame(4112);
        // A target far out of reach makes the pass incomplete; on down index 3 side 1 takes over
        // at 2000, the -2000 line with its sign flipped.
        Controls.toX = 8000;
        Controls.toZ = 17000;
        finish();
        assertEquals(6, BattleData.playState);
        assertTrue(text().startsWith("Incomplete pass. Turnover on downs."));
        assertEquals(2000, BattleData.yardLine);
        assertEquals(1, Layout.side);
    }

    @Test
    public void fumbleHappens() {
        // a tackle fumbles 3 times in 100, and the carrier's own team may fall on it: play until the defence recovers one
        for (int n = 0; n < 2000 && !(BattleData.fumbled && BattleData.side == 1); n++) {
            setUp();
            // The carrier is put at z -288, a short gain that ends in a tackle.
            runTo(0, 0, 0, -288);
            // Every attempt must either fumble or end with a playState other than 2 and below 5.
            assertTrue(text(), BattleData.fumbled || BattleData.playState != 2 && BattleData.playState < 5);
        }
        assertTrue(BattleData.fumbled);
        assertEquals(1, BattleData.side);
        assertTrue(BattleData.blockerIdx >= 11);
        assertTrue(text(), text().matches("No\\. \\d+ \\w+ recovers the ball\\. Fumble forced by No\\. \\d+ \\w+\\. 1st down.*"));
    }

    @Test
    public void defensiveOffsideReplaysTheDown() {
        turn(3, 0, 0, 2, off(1), def(2));
        // Calling assign with 2 on defender p(12) before the snap draws the offside call; the down
        // stays at index 2 and the ball moves from 0 to -1440.
        BattleData.assign((byte) 2, p(12));
        snap();
        finish();
        assertEquals(10, BattleData.playState);
        assertTrue(BattleData.noResult);
        assertTrue(text().startsWith("Offside, defense. 5 yards."));
        assertEquals(-1440, BattleData.yardLine);
        assertEquals(2, Layout.level);
    }

    @Test
    public void kickoffOutOfBoundsDeepGoesToTheForty() {
        // Set with true, unlike setUp, so a kickoff out of bounds at x 8000 gives the kicking side
        // 0 the ball at 2880.
        Layout.set(8192, true);
        turn(1, 0, 5760, 0, off(15), def(16));
        for (int i = 0; i < 200 && Controls.ballState != 128; i++) {
            frame(0);
        }
        Controls.toX = 8000;
        Controls.toZ = -9000;
        finish();
        assertEquals(2, BattleData.playState);
        assertTrue(text(), text().matches("Kickoff out of bounds\\. Ball at the +40\\..*"));
        assertEquals(2880, BattleData.yardLine);
        assertEquals(0, Layout.side);
    }
}
