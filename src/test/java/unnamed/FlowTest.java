/*
 * Drives one booted phone through its menu screens by keys and taps, checking each landing screen
 * by Debug.mode. The tests share that phone, so each must end back on the main menu (mode 4) for
 * the next one, and z_quitEndsMidlet runs last because it destroys the MIDlet. The helper to waits
 * for a mode, and region polls GameMenu's hit list, which tapRegion uses to tap a region's centre.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The screen flow in one booted phone: the tests run in name order and each starts on the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlowTest {

	/**
	 * Holds every byte printed after boot installs the tee, including the startup echo of the JAD
	 * property that the first test checks.
	 */
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeClass
	public static void boot() throws Exception {
		final PrintStream sys = System.out;
		// Installed before Phone.boot, which wraps System.out again, so output passes through
		// Phone's report check, then this copy, then the console.
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public void write(int b) {
				out.write(b);
				sys.write(b);
			}
		}, true));
		Phone.boot("Subscription_Enable: 1");
	}

	static boolean to(int mode) {
		// Requiring more than two screen ticks means the new screen has run frames, not just set
		// its mode.
		return Phone.await(() -> Debug.mode == mode && Debug.screenTicks > 2);
	}

	/** The region list is rebuilt by every paint on the phone's thread, so look until it is there. */
	static Rect region(int id) {
		// A one-element array lets the lambda hand out the rect it found.
		Rect[] r = new Rect[1];
		Phone.await(() -> {
			try {
				return (r[0] = GameMenu.itemList.find(id)) != null;
			} catch (RuntimeException e) {
				// A lookup that throws while the list is being rebuilt counts as not found yet.
				return false;
			}
		});
		// Null if the region did not appear within await's 10 seconds.
		return r[0];
	}

	static void tapRegion(int id) {
		Rect r = region(id);
		assertNotNull("region " + id, r);
		Phone.tap(r.x + r.width / 2, r.y + r.height / 2);
	}

	static int scrollPos() throws Exception {
		Field f = GameMenu.class.getDeclaredField("scrollPos");
		f.setAccessible(true);
		return f.getInt(null);
	}

	@Test
	public void a_startShowsMainMenuWithSoftKeys() {
		assertTrue(out.toString().contains("Subscription_Enable = 1"));
		assertTrue(to(4));
		assertEquals(1, GameState.slotIds[1]);
		assertEquals("Quit", ResourceManager.loadTempBuffer(1).toString());
		assertNotNull(region(64));
	}

	@Test
	public void b_keysAndTapsChooseMenuLines() {
		Phone.key('2');
		assertTrue(to(29));
		Phone.key(-7);
		assertTrue(to(4));
		Phone.key('3');
		assertTrue(to(33));
		Phone.key(-8);
		assertTrue(to(4));
		tapRegion(512);
		assertTrue(to(29));
		tapRegion(64);
		assertTrue(to(4));
		tapRegion(1024);
		assertTrue(to(33));
		tapRegion(64);
		assertTrue(to(4));
	}

	@Test
	public void c_pageScrollsAndBackReturns() throws Exception {
		Phone.key('2');
		assertTrue(to(29));
		assertEquals(0, scrollPos());
		// Holding the key for 8 frames scrolls further than a single press would.
		GameHost.canvas.keyPressed(-2);
		Phone.frames(8);
		GameHost.canvas.keyReleased(-2);
		Phone.frames(3);
		int down = scrollPos();
		assertTrue(down > 0);
		Phone.key(-1);
		int up = scrollPos();
		assertTrue(up < down);
		tapRegion(2);
		down = scrollPos();
		assertTrue(down > up);
		tapRegion(1);
		up = scrollPos();
		assertTrue(up < down);
		Phone.frames(5);
		// If the tap had left its key held, scrolling would go on during these frames.
		assertEquals("the tap's key is released", up, scrollPos());
		tapRegion(64);
		assertTrue(to(4));
	}

	/** A game's in-game menu (right soft key during a play): '3' opens page 33, then in a second game '2' opens page 29. */
	@Test
	public void d_inGameMenuOpensPagesAndBackReturns() {
		for (int page : new int[] { 33, 29 }) {
			Phone.key('1');
			assertTrue(HudTest.playUntil(() -> Debug.mode == 5 && BattleData.mode == 4 && GameState.slotIds[1] == 135));
			Phone.key(-7);
			assertTrue(Phone.await(() -> BattleData.mode == 5 && BattleData.playTicks > 2));
			Phone.key(page == 33 ? '3' : '2');
			assertTrue("page " + page, to(page));
			assertFalse(Debug.running);
			Phone.key(-7);
			assertTrue(to(4));
		}
	}

	@Test
	public void z_quitEndsMidlet() {
		assertFalse(Phone.destroyed());
		// The same key that leaves the pages returns from the main menu by ending the MIDlet.
		Phone.key(-7);
		assertTrue(Phone.await(Phone::destroyed));
	}
}
