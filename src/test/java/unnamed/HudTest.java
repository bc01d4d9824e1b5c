package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The HUD and the game's course in one booted phone; the tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HudTest {

	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot();
		assertTrue(Phone.await(() -> Debug.screenTicks > 2));
	}

	static Object get(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** Plays on ('5' to call, snap and continue) until cond holds; false after 60 s. */
	static boolean playUntil(BooleanSupplier cond) {
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Phone.frames(2)) {
			if (cond.getAsBoolean())
				return true;
			int m = BattleData.mode;
			if (m == 2 && BattleData.playTicks > 5 || m == 3 && BattleData.playTicks > 5 || m == 4 && BattleData.playTicks > 30 || m == 6 && BattleData.playTicks > 12)
				Phone.key('5');
		}
		return false;
	}

	/**
	 * '1' on the main menu. The frame that takes it loads the game (Debug.running at its end); with
	 * its System.gc calls that one frame takes seconds on a desktop JVM, more on a busy machine.
	 */
	static void newGame() throws Exception {
		Phone.key('1');
		assertTrue(Phone.await(() -> Debug.mode == 5 && Debug.running, 60));
		assertTrue(Phone.await(() -> BattleData.mode >= 2 && BattleData.playTicks > 2));
	}

	static String text() {
		return GameMenu.textBuffer.toString();
	}

	static String text(int id) {
		return ResourceManager.loadTempBuffer(id).toString();
	}

	/**
	 * The screen's pixels (x, y, w, h) as the last frame left them, read between two paints: the game
	 * paints into the same buffer (busy while it does, lastFrameTime new for each frame).
	 */
	static int[] pixels(int x, int y, int w, int h) throws Exception {
		Field f = GameCanvas.class.getDeclaredField("offscreenBuffer");
		f.setAccessible(true);
		Field t = GameScreen.class.getDeclaredField("lastFrameTime");
		t.setAccessible(true);
		int[] rgb = new int[w * h];
		long frame;
		do {
			frame = t.getLong(GameHost.canvas);
			while (GameHost.canvas.busy)
				Thread.sleep(1);
			((Image) f.get(GameHost.canvas)).getRGB(rgb, 0, w, x, y, w, h);
		} while (GameHost.canvas.busy || frame != t.getLong(GameHost.canvas));
		return rgb;
	}

	/** Pixels of this colour, or with rgb -1 the pixels that are not black. */
	static int count(int[] px, int rgb) {
		int n = 0;
		for (int p : px)
			n += (p & 0xFFFFFF) == rgb || rgb < 0 && (p & 0xFFFFFF) != 0 ? 1 : 0;
		return n;
	}

	static int meter() throws Exception {
		return (Integer) get(HudPanel.class, "meter");
	}

	@Test
	public void a_tickerShowsKickPrompt() throws Exception {
		newGame();
		// the user kicks off the first half or, after the halftime summary, the second
		if (Layout.kickoffSide == 0) {
			Layout.stage = 1;
			endPeriod();
			Phone.key('5');
		}
		assertTrue(playUntil(() -> BattleData.mode == 3 && HudPanel.meterOpen && BattleData.offenseSide == 0));
		// a prompt left over from before the period's end may slide out first
		assertTrue(Phone.await(() -> HudPanel.slideStep == 9 && HudPanel.slideBuffer.toString().equals(text(HudPanel.buttonMode == 2 ? 297 : 299))));
		int y = HudPanel.bottomY - (Integer) get(HudPanel.class, "barH");
		assertTrue(count(pixels(0, y, 240, HudPanel.bottomY - y), -1) > 20);
	}

	@Test
	public void b_kickPanelMeterRunsAndLocks() throws Exception {
		assertTrue(HudPanel.meterOpen);
		int m = meter();
		Phone.frames(3);
		assertNotEquals(m, meter());
		Phone.key('5');
		assertTrue(HudPanel.meterLocked);
		m = meter();
		assertTrue(Phone.await(() -> BattleData.mode == 4));
		Phone.frames(5);
		assertEquals(m, meter());
		Rect r = (Rect) get(HudPanel.class, "panel");
		assertEquals(m > 0, count(pixels(r.x + 2, r.y + 4, 1, 1), 0xFFFF00) == 1);
	}

	@Test
	public void c_scoreboardShowsTheGame() throws Exception {
		// wait for a frame with every box of the scoreboard drawn
		assertTrue(Phone.await(() -> {
			try {
				for (int[] box : new int[][] { pixels(61, 1, 17, 9), pixels(78, 1, 25, 9), pixels(106, 1, 48, 9), pixels(154, 1, 48, 9), pixels(61, 10, 40, 9) })
					if (count(box, -1) <= 5)
						return false;
				return true;
			} catch (Exception e) {
				return false;
			}
		}));
		int[] home = pixels(106, 1, 48, 9), away = pixels(154, 1, 48, 9);
		assertEquals(72, count(pixels(154, 11, 20, 6), 0xFFFF00));
		Layout.scores[1] += 3;
		assertTrue(Phone.await(() -> {
			try {
				return count(pixels(154, 1, 48, 9), -1) != count(away, -1);
			} catch (Exception e) {
				return false;
			}
		}));
		assertArrayEquals(home, pixels(106, 1, 48, 9));
		Layout.scores[1] -= 3;
		assertTrue(playUntil(() -> BattleData.mode == 3 && Layout.gameType == 3));
		assertTrue(HudPanel.subBuffer.toString().matches(new String[] { "1st", "2nd", "3rd", "4th" }[Layout.level] + " & (\\d+|G)"));
	}

	@Test
	public void d_timeoutStopsClockAndIsRefusedWhenNoneLeft() throws Exception {
		// the clock runs during a live down
		assertTrue(playUntil(() -> BattleData.isInPlay() && Layout.gameType == 3 && BattleData.playTicks > 10 && !BattleData.ballDead));
		int c = Layout.clock;
		assertTrue(Phone.await(() -> Layout.clock < c));
		assertEquals("the clock fell during the live down", 4, BattleData.mode);
		// and, after a down that ends in bounds, between downs until the next snap
		int[] last = { -1 };
		assertTrue(playUntil(() -> {
			int was = last[0];
			last[0] = (BattleData.mode == 2 || BattleData.mode == 3) && Layout.gameType == 3 ? Layout.clock : -1;
			return last[0] >= 0 && last[0] < was;
		}));
		int left = Layout.timeouts;
		Phone.key('#');
		assertEquals(left - 1, Layout.timeouts);
		assertTrue(Control.hasItem);
		assertEquals(text(178), text());
		int stopped = Layout.clock;
		Phone.frames(10);
		assertEquals(stopped, Layout.clock);
		Phone.key('#');
		assertEquals("one timeout a turn", left - 1, Layout.timeouts);
		// the next turn with none left refuses it
		Layout.timeouts = 0;
		assertTrue(playUntil(() -> BattleData.mode == 4));
		assertTrue(playUntil(() -> BattleData.mode == 2 && Layout.gameType == 3 && BattleData.playTicks > 5));
		Phone.key('#');
		assertEquals(0, Layout.timeouts);
		assertNotEquals(text(178), text());
		// the two-minute warning stops the clock too
		Layout.stage = 1;
		Layout.clock = 121000;
		assertTrue(playUntil(() -> text().equals(text(180))));
		int warned = Layout.clock;
		Phone.frames(10);
		assertEquals(warned, Layout.clock);
		Layout.stage = 0;
	}

	@Test
	public void e_inGameMenuOpensResumesAndLeaves() {
		assertTrue(playUntil(() -> BattleData.mode == 4 && GameState.slotIds[1] == 135));
		Phone.key(-7);
		assertTrue(Phone.await(() -> BattleData.mode == 5 && BattleData.playTicks > 2));
		assertEquals(text(225), text());
		assertNotNull(GameMenu.itemList.find(2048));
		int ticks = BattleData.returnMode == 4 ? 0 : -1;
		Phone.key('4');
		assertTrue(Phone.await(() -> BattleData.mode == 4));
		assertTrue("resumed, not restarted", BattleData.playTicks > ticks + 5);
		assertEquals(135, GameState.slotIds[1]);
		Phone.key(-7);
		assertTrue(Phone.await(() -> BattleData.mode == 5 && BattleData.playTicks > 2));
		Phone.key('1');
		assertTrue(Phone.await(() -> Debug.mode == 4 && Debug.screenTicks > 2));
	}

	/** The cheat menu ends the 4th quarter at 50 - 0; the game ends in the result and the main menu. */
	@Test
	public void f_wholeGameEndsInResultAndMainMenu() throws Exception {
		newGame();
		assertTrue(playUntil(() -> BattleData.mode == 2 && BattleData.playTicks > 5));
		for (char k : "3917".toCharArray())
			Phone.key(k);
		assertTrue(CheatMenu.showing);
		Phone.key('1');
		Phone.key('1');
		Phone.key('3');
		Phone.key('7');
		assertFalse(CheatMenu.showing);
		assertEquals(50, Layout.scores[0]);
		assertEquals(3, Layout.stage);
		assertTrue(playUntil(HudTest::summaryUp));
		assertTrue(text().startsWith("End of Q4"));
		Phone.frames(30);
		assertTrue("one press on the result box leaves the summary up", text().startsWith("End of Q4"));
		Phone.key('5');
		String won = Table.entries[Layout.defaultTeam].name + " " + text(320) + Layout.scores[0] + " - " + Layout.scores[1];
		assertTrue(Phone.await(() -> text().startsWith(won)));
		Phone.key('5');
		assertTrue(Phone.await(() -> Debug.mode == 4 && Debug.screenTicks > 2));
	}

	static void endPeriod() {
		Layout.clock = 0;
		assertTrue(Phone.await(HudTest::summaryUp));
	}

	/**
	 * The period's summary is up and a frame after the one that opened it has run. That first frame
	 * may start the sound's first player, which on this host holds it past the game's stall check
	 * (over BaseMidlet.maxGap), and the next frame then drops the keys queued meanwhile.
	 */
	static boolean summaryUp() {
		return BattleData.mode == 7 && BattleData.playTicks > 1 && Control.hasItem;
	}

	@Test
	public void g_periodsOvertimeAndRematch() throws Exception {
		newGame();
		int ks = Layout.kickoffSide;
		Layout.stage = 1;
		Layout.timeouts = 1;
		endPeriod();
		assertTrue(text().startsWith("End of Q2"));
		Phone.key('5');
		assertTrue(Phone.await(() -> BattleData.mode == 2 || BattleData.mode == 3));
		assertEquals(2, Layout.stage);
		assertEquals("three timeouts a half", 3, Layout.timeouts);
		assertEquals("the other team receives", ks ^ 1, Layout.side);
		assertEquals(1, Layout.gameType);
		assertEquals(900000, Layout.clock);
		// a tie after the 4th quarter: overtime with two timeouts
		Layout.stage = 3;
		Layout.scores[0] = Layout.scores[1] = 7;
		endPeriod();
		Phone.key('5');
		assertTrue(Phone.await(() -> BattleData.mode == 2 || BattleData.mode == 3));
		assertEquals(4, Layout.stage);
		assertEquals(2, Layout.timeouts);
		assertEquals(1, Layout.gameType);
		// in overtime the first play that leaves the scores apart ends the game
		Layout.scores[1] = 30;
		assertTrue(playUntil(HudTest::summaryUp));
		assertTrue(Layout.clock > 0);
		if (text().startsWith("End of OT"))
			Phone.key('5');
		assertTrue(Phone.await(() -> text().contains(" - ")));
		Phone.key('5');
		assertTrue(Phone.await(() -> text().equals(text(222))));
		Phone.key('*');
		assertTrue(Phone.await(() -> BattleData.mode == 2 || BattleData.mode == 3));
		assertEquals(0, Layout.stage);
		assertEquals(0, Layout.scores[1]);
		assertEquals(900000, Layout.clock);
	}
}
